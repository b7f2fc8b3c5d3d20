/*
 * Sends a receipt name change for the current car booking, reports the outcome to the wrapped
 * presenter and logs failures to the server. submitReceiptName reads the booking id and driver
 * token from DriverSetting. When both exist, it calls NetworkManager.changeReceiptName; otherwise
 * it fails locally with a string resource. Each failure path passes an error message and context
 * text to sendReceiptNameChange, whose own results only go to logShare.
 */
package receipt;

import android.content.Context;

import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

import app.base2.BasePresenter;
import doors.presenter.ChangeReceiptNamePresenter;
import share.base.Presenter;
import app.network.NetworkCallback;

/**
 * Callbacks cast the wrapped presenter to ChangeReceiptNamePresenter, so it must be one, or they throw
 * ClassCastException.
 */
public class ReceiptNamePresenter extends BasePresenter {

    public ReceiptNamePresenter(Presenter presenter) {
        super(presenter);
    }

    public void submitReceiptName(Context context, String text, String agreementId) {

        // Both values must be non-null; a missing booking id or token skips the network call and
        // takes the else branch.
        if (DriverSetting.loadInstance(context).getCarBookingId() != null
                && DriverSetting.loadInstance(context).getDriverToken(context) != null) {
            NetworkManager.changeReceiptName(DriverSetting.loadInstance(context).getCarBookingId(), DriverSetting.loadInstance(context).getDriverToken(context), text, agreementId, new NetworkCallback() {
                @Override
                public void onSuccess(Object response) {
                    ((ChangeReceiptNamePresenter) presenter).hideLoading();
                }

                @Override
                public void onError(String error) {
                    // The logged content joins agreementId, the stored booking id and "***" in
                    // place of the token, or the text null when no token is stored.
                    sendReceiptNameChange(error, agreementId + ", agreement id: " + DriverSetting.getOrCreateInstance().getCarBookingId() + ", driver token: " + (DriverSetting.getOrCreateInstance().getDriverToken(context) != null ? "***" : null));
                    ((ChangeReceiptNamePresenter) presenter).showMessage(error);

                }

                @Override
                public void onAuthenticationError() {
                    sendReceiptNameChange("onAuthenticationError", agreementId);
                    ((ChangeReceiptNamePresenter) presenter).onAuthenticationError();
                }
            });

        } else {
            // Follows the same logging and messaging steps as the network error path, but uses the
            // local resource text as the error.
            String message = context.getString(R.string.error_no_driverTokenOrAgreementId);
            sendReceiptNameChange(message, agreementId + ", agreement id: " + DriverSetting.loadInstance(context).getCarBookingId() + ", driver token: " + (DriverSetting.loadInstance(context).getDriverToken(context) != null ? "***" : null));
            ((ChangeReceiptNamePresenter) presenter).showMessage(message);
        }
    }

    public void sendReceiptNameChange(String errorMessage, String content) {
        // errorMessage fills two arguments, with a level of 1; the result of this log call only
        // reaches logShare.
        NetworkManager.writeLog(content, "Change receipt name", 1, errorMessage, errorMessage, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                showResponse("onResponse");
            }

            @Override
            public void onError(String error) {
                showError("onError = " + error);
            }

            @Override
            public void onAuthenticationError() {
                showAuthenticationError("onAuthenticationError");

            }
        });
    }

    private void showAuthenticationError(String message) {
        logShare(message);
    }

    private void showError(String message) {
        logShare(message);
    }

    private void showResponse(String message) {
        logShare(message);
    }
}
