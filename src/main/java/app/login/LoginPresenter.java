package app.login;

import com.priberia.buzz_car.network.server.NetworkManager;

import share.base.Presenter;
import app.base2.BasePresenter;
import app.detail.ReceiptDetailsPresenter;
import app.network.NetworkCallback;

/**
 * The wrapped presenter must be a ReceiptDetailsPresenter. Success shows its empty state, and
 * errors show a message.
 */
public class LoginPresenter extends BasePresenter {
    public LoginPresenter(Presenter presenter) {
        super(presenter);
    }

    public void login(String bn, String dl) {
        NetworkManager.updateLateReturn(bn, dl, new NetworkCallback() {
            @Override
            public void onSuccess(Object obj) {
                logShare("NetworkManagerCallback -> gotten response :" + obj.toString());
                ((ReceiptDetailsPresenter) presenter).showEmptyState();
            }

            @Override
            public void onError(String errMsg) {
                logShare("NetworkManagerCallback -> Error: " + errMsg);
                ((ReceiptDetailsPresenter) presenter).showMessage(errMsg);
            }

            @Override
            public void onAuthenticationError() {
                logShare("NetworkManagerCallback -> Authentication error");
                // Authentication errors go through onError with a fixed message; there is no
                // refresh.
                onError("An error has occurred, please restart app");
            }
        });
    }
}
