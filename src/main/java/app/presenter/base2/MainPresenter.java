/*
 * Wires a BaseView into LoggingPresenter, installs a SignatureDocViewModel delegate and forwards
 * refresh to owner.
 */
package app.presenter.base2;

import share.base.LoggingPresenter;
import app.view.BaseView;
import ui.SignatureDocViewModel;

public class MainPresenter extends LoggingPresenter {
	public MainPresenter(BaseView view) {
		super(view);
		delegate = new SignatureDocViewModel(this);
	}

	@Override
	public void refresh() {
		owner.refresh();
	}
}
