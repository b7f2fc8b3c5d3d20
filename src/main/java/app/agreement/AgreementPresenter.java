/*
 * Sends agreement requests through NetworkManager and routes each asynchronous callback result
 * back to the wrapped presenter. The requests cover OTP renewal and validation, agreement start,
 * station submission and a rating sent via writeLog. Every success and error path casts that
 * presenter to RentalPresenter, so the constructor must receive one. Authentication errors call
 * the presenter's refresh without a cast. Rating outcomes only reach logShare, which writes only
 * when MyApp.isDebug is set.
 */
package app.agreement;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import com.priberia.buzz_car.network.server.responses.post.StartAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.ValidateOTPResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.rental.RentalPresenter;
import share.base.Presenter;

public class AgreementPresenter extends BasePresenter {

    public AgreementPresenter(Presenter presenter) {
        super(presenter);
    }

    public void sendOtp(String userId) {
        // The OTP token from the inner response is handed to setReservationId; when the inner
        // response is null an error message is shown instead.
        NetworkManager.renewUserToken(userId, "android", new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                SendOTPResponse response = (SendOTPResponse) data;
                if (response.getResponse() != null) {
                    String message = response.getResponse().getOtpToken();
                    ((RentalPresenter) presenter).setReservationId(message);
                } else {
                    ((RentalPresenter) presenter).showError("Returned response is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((RentalPresenter) presenter).showError(error);
            }

            @Override
            public void onAuthenticationError() {
                // Authentication problems are not shown as an error message here; they are handed
                // to the wrapped presenter's refresh.
                presenter.refresh();
            }
        });
    }

    public void startAgreement(String agreementId, String companyId, String branchTrx, String zipCode) {
        NetworkManager.startAgreement(agreementId, companyId, branchTrx, zipCode, new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                StartAgreementResponse response = (StartAgreementResponse) data;
                // A null response goes to onStartFailure, the same method used for network errors.
                if (response != null) {
                    logAgreementResponse(AgreementPresenter.this, "onResponse BuzzStationsResponse: " + response);
                    int status = response.getError();
                    // Only status 0 and 307 count as a started agreement. Status 302, 7 and 705 go
                    // to onStartStatus with the server's description; for example, 705 calls
                    // onStartStatus(705, description). Any other status matches no case and there
                    // is no default, so no presenter method is called.
                    switch (status)
                    {
                        case 0:
                        case 307:
                            ((RentalPresenter) presenter).onStartSuccess(response.getAgreementId(), response.getTimeStampRental());
                            break;
                        case 302:
                        case 7:
                        case 705:
                            ((RentalPresenter) presenter).onStartStatus(status, response.getErrorDescription());
                    }

                } else {
                    ((RentalPresenter) presenter).onStartFailure("Returned BuzzStationsResponse is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((RentalPresenter) presenter).onStartFailure(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }


    public void submitStation(String agreementId, String station) {
        // On success only the progress indicator is hidden. A null response and network errors
        // both go to showMessage rather than showError.
        NetworkManager.unBookCar(agreementId, station, new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseResponseV2 response = (BaseResponseV2) data;
                if (response != null) {
                    logBaseResponse(AgreementPresenter.this, "onResponse BuzzStationsResponse: " + response);
                    ((RentalPresenter) presenter).hideProgress();
                } else {
                    ((RentalPresenter) presenter).showMessage("Returned BuzzStationsResponse is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((RentalPresenter) presenter).showMessage(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void validateOtp(String code, String userId) {
        // Reads MyApp.appSettings.registered, so a session must exist before this is called.
        NetworkManager.validateOtp(MyApp.appSettings.registered, code, userId, new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                ValidateOTPResponse response = (ValidateOTPResponse) data;
                // A present inner response carries the updated user for onUserUpdated. A missing
                // one and network errors both go to showErrorMessage.
                if (response.getResponse() != null) {
                    ((RentalPresenter) presenter).onUserUpdated(response.getResponse().getUser());
                } else {
                    ((RentalPresenter) presenter).showErrorMessage("Returned response is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((RentalPresenter) presenter).showErrorMessage(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }


    public void submitRating(String rentalId, String apikey, int rating, String additionalComment) {
        // Every outcome is only logged and no presenter method is called, so the screen gets no
        // feedback from this request.
        NetworkManager.writeLog(rentalId, apikey, rating, additionalComment, null, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                logRemoteSuccess(AgreementPresenter.this, "onResponse");
            }

            @Override
            public void onError(String error) {
                logErrorMessage(AgreementPresenter.this, "onError = " + error);
            }

            @Override
            public void onAuthenticationError() {
                logAuthError(AgreementPresenter.this, "onAuthenticationError");
            }
        });
    }



    /**
     * Each of these five helpers only forwards to logShare on the given instance, so they share
     * its debug-only behaviour and class-name tag.
     */
    public static void logBaseResponse(AgreementPresenter agreementPresenter, String s) {
        agreementPresenter.logShare(s);
    }

    public static void logAgreementResponse(AgreementPresenter agreementPresenter, String s) {
        agreementPresenter.logShare(s);
    }

    public static void logRemoteSuccess(AgreementPresenter agreementPresenter, String s) {
        agreementPresenter.logShare(s);
    }

    public static void logAuthError(AgreementPresenter agreementPresenter, String s) {
        agreementPresenter.logShare(s);
    }

    public static void logErrorMessage(AgreementPresenter agreementPresenter, String s) {
        agreementPresenter.logShare(s);
    }

}
