package app.detail;

import app.brineza.BrineZaFragment;
import app.login.LoginPresenter;
import app.view.BaseView;

import share.base.LoggingPresenter;

/**
 * The view must be a BrineZaFragment and the model a LoginPresenter, since both are cast on
 * every call.
 */
public class ReceiptDetailsPresenter extends LoggingPresenter {

    public ReceiptDetailsPresenter(BaseView view) {
        super(view);
        model = new LoginPresenter(this);
    }

    @Override
    public void refresh() {
        view.onReady();
    }

    public void requestReceipt(String first, String second) {
        ((LoginPresenter) model).login(first, second);
    }

    public void showEmptyState() {
        ((BrineZaFragment) view).closeScreen();
    }

    public void showMessage(String message) {
        ((BrineZaFragment) view).showScreen(message);
    }
}
