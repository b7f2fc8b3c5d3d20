/*
 * Sends a user's late-return date through NetworkManager and hands the outcome back to the wrapped
 * presenter, logging each callback.
 */
package app.login;

import com.priberia.buzz_car.network.server.NetworkManager;

import share.base.Presenter;
import app.base2.BasePresenter;
import app.detail.LateReturnPresenter;
import app.network.NetworkCallback;

/**
 * The wrapped presenter must be a LateReturnPresenter. Success shows its empty state, and
 * errors show a message.
 */
public class UpdateLateReturnPresenter extends BasePresenter {
    /**
     * The presenter given here is the one the callbacks cast and call.
     */
    public UpdateLateReturnPresenter(Presenter presenter) {
        super(presenter);
    }

    public void updateLateReturn(String userId, String returnDate) {
        NetworkManager.updateLateReturn(userId, returnDate, new NetworkCallback() {
            @Override
            public void onSuccess(Object obj) {
                logShare("NetworkManagerCallback -> gotten response :" + obj.toString());
                ((LateReturnPresenter) presenter).showEmptyState();
            }

            @Override
            public void onError(String errMsg) {
                logShare("NetworkManagerCallback -> Error: " + errMsg);
                ((LateReturnPresenter) presenter).showMessage(errMsg);
            }

            @Override
            public void onAuthenticationError() {
                logShare("NetworkManagerCallback -> Authentication error");
                // Authentication errors reuse onError with a fixed message, so they are logged
                // twice and reach the user as that message.
                onError("An error has occurred, please restart app");
            }
        });
    }
}
