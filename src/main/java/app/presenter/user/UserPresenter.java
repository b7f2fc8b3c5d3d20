/*
 * Connects user-related screens to NetworkManager: each public method starts one asynchronous
 * request with an anonymous NetworkCallback whose success, error and authentication branches
 * report back to the wrapped presenter, mostly cast to ProfilePresenter. In the profile and
 * sign-up flows an authentication failure becomes a refresh of the presenter. The push-token and
 * error-report requests only log their outcome through logShare. Arguments the callbacks read
 * later are declared final so the anonymous classes can capture them.
 */
package app.presenter.user;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.SignUpResponse;
import com.priberia.buzz_car.network.server.responses.put.UpdateImageResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.signup.ProfilePresenter;
import share.base.Presenter;

public class UserPresenter extends BasePresenter {

    public UserPresenter(Presenter presenter) {
        super(presenter);
    }

    /**
     * Registers anotherDriver as an additional driver of user; the string the server returns is
     * stored on user as its driver token before the user is shown.
     */
    public void updateUser(final User user, User anotherDriver) {

        // A null second driver sends no request; the profile is shown again with the message "User
        // is null".
        if (anotherDriver != null)
            NetworkManager.addAdditionalDriver(user, anotherDriver, new NetworkCallback() {
                @Override
                public void onSuccess(Object object) {
                    // A null success result goes through onError, so the profile is shown again
                    // with "object is null" and the user gets no token.
                    if (object != null) {
                        user.setDriverToken(object.toString());
                        ((ProfilePresenter) presenter).showUser(user);
                    } else
                        onError("object is null");
                }

                @Override
                public void onError(String msg) {
                    ((ProfilePresenter) presenter).showUserProfile(user, msg);
                }

                @Override
                public void onAuthenticationError() {
                    ((ProfilePresenter) presenter).refresh();
                }
            });
        else
            ((ProfilePresenter) presenter).showUserProfile(user, "User is null");
    }

    /**
     * Passes every sign-up field straight to NetworkManager.signUp; what happens next depends on
     * both the returned user and the response's error code.
     */
    public void signUp(final String firstName, final String lastName, final String phoneNumber, final String email,
                       final String token, final String birthDay, final String idNumber, final String promotionCode,
                       final String phoneCode, final String emailForgot, final String password, final String gender,
                       final String smsCode, double longitude, final String jewishID, final String imagePath, final String idType) {
        NetworkManager.signUp(firstName, lastName, phoneNumber, email, token, birthDay, idNumber, promotionCode,
                phoneCode, emailForgot, password, gender, smsCode, longitude, jewishID, imagePath, idType, new NetworkCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        SignUpResponse response = (SignUpResponse) object;
                        int errorCode = response.getError();
                        final User returnedUser = response.getUser();

                        // With a user, code 0 saves it outright, and codes 700–703, 711, 712 and
                        // 721 save it with that code as a step, so 702 gives
                        // saveUserWithStep(user, 702); any other code, such as 710, makes no call.
                        // Without a user the error description is shown, whatever the code.
                        if (returnedUser != null) {
                            if (errorCode == 0) {

                                ((ProfilePresenter) presenter).saveUser(returnedUser);
                            } else if (700 <= errorCode && errorCode <= 703 || errorCode == 711 || errorCode == 712 || errorCode == 721) {
                                ((ProfilePresenter) presenter).saveUserWithStep(returnedUser, errorCode);
                            }
                        } else {
                            ((ProfilePresenter) presenter).showError("Returned user is null.. reason: " + response.getErrorDescription());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ((ProfilePresenter) presenter).showError(msg);
                    }

                    @Override
                    public void onAuthenticationError() {
                        presenter.refresh();
                    }
                });
    }

    public void sendPushToken(String pushToken, String email, String brand) {
        // The platform argument sent is always the literal "Android".
        NetworkManager.sendPushToken(pushToken, email, "Android", new NetworkCallback() {

            @Override
            public void onSuccess(Object object) {
                UserPresenter.this.logShare("Push token sent successfully");
            }

            @Override
            public void onError(String msg) {
                UserPresenter.this.logShare("Push token error: " + msg);
            }

            // Authentication failures are ignored for this request.
            @Override
            public void onAuthenticationError() {
            }
        });
    }

    /**
     * Uploads a profile image with the user's names; a returned user moves on to the license step,
     * while a missing user or an error shows the scan result again with the image and a message.
     */
    public void updateImage(final String firstName, final String lastName, final String email, String image) {
        // The callbacks report the image as it was passed in, before the data-URI prefix is stripped
        final String finalImage = image;
        // For a data URI, only the text after the first "base64," is sent, so
        // "data:image/png;base64,AAAA" becomes "AAAA"; a plain Base64 string is sent unchanged.
        if (image.contains("base64,"))
            image = image.split("base64,")[1];

        NetworkManager.updateImage(firstName, lastName, email, image, new NetworkCallback() {

            @Override
            public void onSuccess(Object object) {
                UpdateImageResponse response = (UpdateImageResponse) object;
                final User returnedUser = response.getUser();

                if (returnedUser != null) {
                    ((ProfilePresenter) presenter).routeLicense(email, returnedUser);
                } else {
                    ((ProfilePresenter) presenter).showScanResult(firstName, lastName, email, finalImage, "Returned user is null.");
                }
            }

            @Override
            public void onError(String msg) {
                ((ProfilePresenter) presenter).showScanResult(firstName, lastName, email, finalImage, msg);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });

    }

    public void sendErrorReport(String text, String email, int deviceCode, String model) {
        // Sends the report with null in two argument positions; each outcome is only logged
        // through logShare, and nothing reaches the view.
        NetworkManager.writeLog(text, email, deviceCode, null, model, null, new NetworkCallback() {

            @Override
            public void onSuccess(Object object) {
                UserPresenter.this.logShare("onResponse");
            }

            @Override
            public void onError(String msg) {
                UserPresenter.this.logShare("onError = " + msg);
            }

            @Override
            public void onAuthenticationError() {
                UserPresenter.this.logShare("onAuthenticationError");
            }
        });
    }
}
