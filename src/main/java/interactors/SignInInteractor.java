package interactors;

import android.content.Context;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.SignInResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;
import signin.SignInPresenter;

/**
 * Server side of sign-in: login, OTP check and push token. The presenter must be a
 * SignInPresenter.
 */
public class SignInInteractor extends BasePresenter {

    public SignInInteractor(Presenter presenter) {
        super(presenter);
    }

    /**
     * Logs in with the ID type ("ID"/"PS"), ID number, licence number and birth date. The app token
     * saved by the splash is loaded first, because the request is sent with it. A reply that
     * carries an OTP token opens the OTP step with the reply code kept for routing; any other
     * reply is shown as an error with its code.
     */
    public void registerUser(Context context, String idType, String idNumber, String licenseNumber,
                             String birthDate, boolean resend) {
        NetworkManager.loadAppToken(context);
        logShare("registerUser resend: " + resend);
        NetworkManager.signIn(idType, idNumber, licenseNumber, birthDate, "Android", new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                SignInResponse response = (SignInResponse) data;
                SignInResponse.Response res = response.getResponse();
                if (res != null && res.getOtpToken() != null) {
                    ((SignInPresenter) presenter).showLoginFailure(res.getOtpToken(), res.getOtpPhone(), res.getAid(), response.getError());
                } else {
                    ((SignInPresenter) presenter).showError(response.getError(), response.getErrorDescription());
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((SignInPresenter) presenter).showError(0, errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    /**
     * Checks the OTP code of a registered user (registeredUser 1). The activity stores the
     * returned user's tokens.
     */
    public void verifyOtp(String otpToken, String otpCode, String phone, String email) {
        NetworkManager.validateOtpAndSave(otpToken, otpCode, phone, email, 1, new NetworkCallback() {
            @Override
            public void onSuccess(Object user) {
                ((SignInPresenter) presenter).onSignInSuccess((User) user);
            }

            @Override
            public void onError(String errorMessage) {
                ((SignInPresenter) presenter).showMessage(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    /**
     * Registers the FCM token for the user; the outcome is only logged.
     */
    public void updateDeviceToken(User user, String pushToken, String deviceType) {
        NetworkManager.sendPushToken(user.getAuthToken(), pushToken, deviceType, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                logShare("updateDeviceToken onResponse");
            }

            @Override
            public void onError(String errorMessage) {
                logShare("updateDeviceToken onError = " + errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                logShare("updateDeviceToken onAuthenticationError");
            }
        });
    }
}
