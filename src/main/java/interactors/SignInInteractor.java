package interactors;

import android.content.Context;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.SignInResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.util2.LocaleUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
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
     * carries an OTP token opens the OTP step with the reply code kept for routing; 700 (an ID the
     * server does not know) goes on to sign-up; any other reply is shown as an error with its code.
     * The reply is read here, not through NetworkManager.signIn, which hands 700 on with only its
     * description.
     */
    public void registerUser(Context context, String idType, String idNumber, String licenseNumber,
                             String birthDate, boolean resend) {
        NetworkManager.loadAppToken(context);
        logShare("registerUser resend: " + resend);
        MyApp.api.signIn(NetworkManager.appToken, idType, idNumber, licenseNumber, birthDate, idType.equals("PS") ? 1 : 0,
                "Android", LocaleUtil.getSavedLanguage(context, LocaleUtil.getCurrentLanguage())).enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> reply) {
                SignInResponse response = reply.body();
                SignInResponse.Response res = response != null ? response.getResponse() : null;
                if (res != null && res.getOtpToken() != null) {
                    ((SignInPresenter) presenter).showLoginFailure(res.getOtpToken(), res.getOtpPhone(), res.getAid(), response.getError());
                } else if (response != null && response.getError() == 700) {
                    SignInActivity activity = (SignInActivity) ((SignInPresenter) presenter).owner;
                    activity.dismissLoadingDialog();
                    activity.setUserError(700);
                    activity.goToNextActivity();
                } else {
                    ((SignInPresenter) presenter).showError(response != null ? response.getError() : 0,
                            response != null ? response.getErrorDescription() : MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                ((SignInPresenter) presenter).showError(0, MyApp.generalErrorMessage);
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
