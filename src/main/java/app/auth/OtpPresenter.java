/*
 * Runs the two network steps of phone verification for sign-up. requestOtp asks the server to send
 * a code and passes the returned OTP token back. registerUser submits the code with its client
 * UUID and reference so the server validates it and saves the user. Results and errors go to the
 * inherited presenter cast to SignUpPresenter, while authentication errors call its refresh
 * instead.
 */
package app.auth;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import share.base.Presenter;
import signup.SignUpPresenter;

public class OtpPresenter extends BasePresenter {

    public OtpPresenter(Presenter view) {
        super(view);
    }

    public void requestOtp(String email, String mobileNumber, boolean withAudio) {
        // The platform is always sent as "android", and withAudio is forwarded unchanged.
        NetworkManager.sendOtp(email, mobileNumber, withAudio, "android", new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                SendOTPResponse verifyOtpResponse = (SendOTPResponse) object;
                // A null response body is reported as an error instead of being read, so
                // checkOtpToken only receives a token taken from a present response.
                if (verifyOtpResponse.getResponse() != null) {
                    String id = verifyOtpResponse.getResponse().getOtpToken();
                    ((SignUpPresenter) presenter).checkOtpToken(id);
                } else {
                    ((SignUpPresenter) presenter).showError("Returned response is null.");
                }
            }

            @Override
            public void onError(String object) {
                ((SignUpPresenter)presenter).showError(object);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void registerUser(String mobileOrId, String otp, String otpClientUUId, String otpReference) {
        NetworkManager.validateOtpAndSave(mobileOrId, otp, otpClientUUId, otpReference, 0, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                ((SignUpPresenter) presenter).showUser((User) object);
            }

            @Override
            public void onError(String object) {
                ((SignUpPresenter)presenter).showTokenError(object);

            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }
}
