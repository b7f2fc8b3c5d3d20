/*
 * Connects the splash flow to the server. Each public method fires one NetworkManager request and
 * turns its callback into a call on the presenter passed to the constructor, which the callbacks
 * cast to SplashPresenter. Success payloads are cast to the expected response type. Usable data
 * goes to a load or login handler, while null or empty data becomes a fixed text sent to a
 * message, notice, error or logout method. Most requests answer an authentication error by calling
 * refresh on the presenter, and a few only log their outcome through logShare.
 */
package app.presenter.network;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetConfigResponse;
import com.priberia.buzz_car.network.server.responses.get.GetPriceListTextsResponse;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.network.server.responses.post.AidResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import com.priberia.buzz_car.network.server.responses.post.ValidateOTPResponse;

import java.util.List;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import splash.SplashContract;
import splash.SplashPresenter;

/**
 * Most callbacks cast the inherited presenter to SplashPresenter, so the SplashContract passed
 * here must really be a SplashPresenter, or those callbacks throw ClassCastException when they
 * run.
 */
public class ServerPresenter extends BasePresenter {

    public ServerPresenter(SplashContract presenter) {
        super(presenter);
    }

    public void requestAid() {
        NetworkManager.getAid(new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                AidResponse response = (AidResponse) parsedObject;
                // A non-null AidResponse shows its getResponse text as an alert and a null payload
                // falls back to a fixed message, while transport errors are both logged and shown.
                if (response != null) {
                    ((SplashPresenter) presenter).showAlert(response.getResponse());
                } else {
                    ((SplashPresenter) presenter).showMessage("Response is null");
                }
            }

            @Override
            public void onError(String message) {
                logShare("getAid error: " + message);
                ((SplashPresenter) presenter).showMessage(message);
            }

            @Override
            public void onAuthenticationError() {

                // An authentication failure is not retried here; control goes to the presenter's
                // refresh instead.
                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void requestConfig(String deviceID) {
        NetworkManager.getSettings(deviceID, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {

                GetConfigResponse getConfigResponse = (GetConfigResponse) response;
                Config config = getConfigResponse.getConfig();
                // A config counts as loaded only if it exists and has at least one setting, so an
                // empty settings array reaches showNotice with the same text as a null config.
                if (config != null && config.getSettings() != null && config.getSettings().length > 0) {
                    ((SplashPresenter) presenter).onConfigLoaded(config);
                } else {
                    ((SplashPresenter) presenter).showNotice("Returned config is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).showNotice(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void requestPriceList() {

        NetworkManager.getPriceListTexts(new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {

                GetPriceListTextsResponse response = (GetPriceListTextsResponse) responseObject;
                // A missing product list and a request error both end in loginWithToken with a
                // text, so the splash flow moves on to token login even when prices fail; only a
                // non-null list reaches onListLoaded.
                if (response != null && response.getProducts() != null) {
                    ((SplashPresenter) presenter).onListLoaded(response.getProducts());
                } else {
                    ((SplashPresenter) presenter).loginWithToken("Returned prices are null.");
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).loginWithToken(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });

    }

    public void loadCarList() {

        NetworkManager.getPrivateLabels(new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // The payload is cast to a raw List and passed on unchecked, so the element type
                // is whatever NetworkManager.getPrivateLabels produced.
                List cars = (List) response;
                ((SplashPresenter) presenter).onDataLoaded(cars);
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).onTokenUpdated(message);
            }

            @Override
            public void onAuthenticationError() {

                ((SplashPresenter) presenter).refresh();
            }
        });
    }

    public void loadRentalStatus(String userId){
        NetworkManager.getRentalStatus(userId,new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                RentalStatusResponse response = (RentalStatusResponse) parsedObject;
                // A null status becomes onRentalError with a fixed text, so onRentalError receives
                // both server messages and this local one.
                if (response != null) {
                    ((SplashPresenter) presenter).onRentalStatusReceived(response);
                } else {
                    ((SplashPresenter) presenter).onRentalError("Returned getRentalStatus is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).onRentalError(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void loadUser(String tok){
        NetworkManager.getUser(tok, new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                GetUserResponse response = (GetUserResponse) parsedObject;
                int error = response.getError();
                User loadedUser = response.getUser();

                // The outcome depends on the user and the error code together. A user with error 0
                // calls finishLogin(user, false), and a user with any other code, say 5, goes to
                // handleLoginError. No user with code 741 also goes to handleLoginError, passing a
                // null user, while no user with any other code logs out.
                if ((loadedUser != null)) {
                    if ((error == 0)) {
                        ((SplashPresenter) presenter).finishLogin(loadedUser, false);
                    } else {
                        ((SplashPresenter) presenter).handleLoginError(loadedUser, error);
                    }
                } else {
                    if (error == 741) {
                        ((SplashPresenter) presenter).handleLoginError(loadedUser, error);
                    } else {
                        ((SplashPresenter) presenter).logout("Returned user is null.");
                    }
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).logout(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void sendOtp(String UUID) {
        // The renewal is sent with platform "android". The OTP token inside the response is handed
        // to setQuery, a response without a body becomes a warning, and a request error logs the
        // user out.
        NetworkManager.renewUserToken(UUID, "android", new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                SendOTPResponse response = (SendOTPResponse) parsedObject;
                if (response.getResponse() != null) {
                    String otpQueryToken = response.getResponse().getOtpToken();
                    ((SplashPresenter) presenter).setQuery(otpQueryToken);
                } else {
                    ((SplashPresenter) presenter).showWarning("Returned response is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).logout(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void sendPushToken(String pushToken, String currency, String country) {
        // Sends the token with the currency and the fixed platform "Android"; success and error
        // are only logged, so the presenter is not told either way.
        NetworkManager.sendPushToken(pushToken, currency, "Android", new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                logShare("Push token sent successfully");
            }

            @Override
            public void onError(String message) {
                logShare("Push token error: " + message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });
    }

    public void logout(String userId) {
        // No callback is involved here: the user id is only handed to NetworkManager.setAppToken
        // and nothing is reported back.
        NetworkManager.setAppToken(userId);
    }

    public void validateOtp(String queryToken, String code) {
        // The registered flag is read from the global MyApp.appSettings at call time and sent
        // along with the query token and code.
        NetworkManager.validateOtp(MyApp.appSettings.registered, queryToken, code, new NetworkCallback() {
            @Override
            public void onSuccess(Object parsedObject) {
                ValidateOTPResponse response = (ValidateOTPResponse) parsedObject;
                // A response with a body passes its User to onUserLoggedIn; a missing body and
                // request errors both go to showInfo.
                if (response.getResponse() != null) {
                    User userToken = response.getResponse().getUser();
                    ((SplashPresenter) presenter).onUserLoggedIn(userToken);

                } else {
                    ((SplashPresenter) presenter).showInfo("Returned response is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((SplashPresenter) presenter).showInfo(message);
            }

            @Override
            public void onAuthenticationError() {

                ServerPresenter.this.presenter.refresh();
            }
        });

    }

    public void startRental(String userId, String carId, int bookingId, String registrationNumber) {
        // The rental start goes through writeLog with two fields passed as null. Every outcome,
        // including an authentication error, is only logged, so unlike the other requests this one
        // never calls refresh.
        NetworkManager.writeLog(userId, carId, bookingId, null, registrationNumber, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                logShare("onResponse");
            }

            @Override
            public void onError(String msg) {
                logShare("onError = " + msg);
            }

            @Override
            public void onAuthenticationError() {
                logShare("onAuthenticationError");
            }
        });
    }
}
