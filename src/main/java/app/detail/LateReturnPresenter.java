package app.detail;

import app.brineza.LateReturnFragment;
import app.login.UpdateLateReturnPresenter;
import app.view.BaseView;

import share.base.LoggingPresenter;

/**
 * The view must be a LateReturnFragment and the model an UpdateLateReturnPresenter, since both
 * are cast on every call.
 */
public class LateReturnPresenter extends LoggingPresenter {

    public LateReturnPresenter(BaseView view) {
        super(view);
        delegate = new UpdateLateReturnPresenter(this);
    }

    @Override
    public void refresh() {
        owner.onReady();
    }

    public void updateLateReturn(String userId, String returnDate) {
        ((UpdateLateReturnPresenter) delegate).updateLateReturn(userId, returnDate);
    }

    public void showEmptyState() {
        ((LateReturnFragment) owner).closeScreen();
    }

    public void showMessage(String message) {
        ((LateReturnFragment) owner).showScreen(message);
    }
}
