package app.detail;

import app.brineza.LateReturnFragment;
import app.login.LoginPresenter;
import app.view.BaseView;

import share.base.LoggingPresenter;

/**
 * The view must be a LateReturnFragment and the model a LoginPresenter, since both are cast on
 * every call.
 */
public class ReceiptDetailsPresenter extends LoggingPresenter {

    public ReceiptDetailsPresenter(BaseView view) {
        super(view);
        delegate = new LoginPresenter(this);
    }

    @Override
    public void refresh() {
        owner.onReady();
    }

    public void requestReceipt(String first, String second) {
        ((LoginPresenter) delegate).login(first, second);
    }

    public void showEmptyState() {
        ((LateReturnFragment) owner).closeScreen();
    }

    public void showMessage(String message) {
        ((LateReturnFragment) owner).showScreen(message);
    }
}
