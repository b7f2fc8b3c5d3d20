/*
 * Forwards post-rental actions to NetworkManager and routes each asynchronous outcome back to the
 * presenter held by BasePresenter. The callbacks cast that presenter to PostRentPresenter, so it
 * must be one for every method except sendRequest. Each public method issues one request with its
 * own anonymous NetworkCallback, mapping success, error and authentication failure to separate
 * presenter calls. Authentication failures in closeAgreement and fetchDriverVouchers call
 * presenter.refresh(), while the others report an error to the view. No state is kept between
 * calls.
 */
package app.server.presenter;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.CloseAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.FetchPaymentResponse;
import com.priberia.buzz_car.network.server.responses.post.IturanResponse;
import com.priberia.buzz_car.network.server.responses.post.VouchersResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;
import presenters.PostRentPresenter;

public class ServerPresenter extends BasePresenter {
    public ServerPresenter(Presenter p) {
        super(p);
    }

    /**
     * Any success callback, whatever its payload, is shown as parking available; both kinds of
     * failure go to showParkingError, with authentication failure using the general app message.
     */
    public void startAgreement(String extraParkingDate, String extraParkingHour, String extraParkingMinute, String id, String uid) {

        NetworkManager.checkParking(
                extraParkingDate,
                extraParkingHour,
                extraParkingMinute,
                id,
                uid,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        ((PostRentPresenter) presenter).showParkingAvailable();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ((PostRentPresenter) presenter).showParkingError(errorMsg);
                    }

                    @Override
                    public void onAuthenticationError() {
                        ((PostRentPresenter) presenter).showParkingError(MyApp.generalErrorMessage);
                    }
                });
    }

    public void closeAgreement(String agreementId,
                               String extraParkingDate,
                               String extraParkingHour,
                               String extraParkingMin,
                               String id,
                               String uid,
                               String methodId,
                               String price) {
        NetworkManager.closeAgreement(
                agreementId,
                extraParkingDate,
                extraParkingHour,
                extraParkingMin,
                id,
                uid,
                methodId,
                price,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The payload is cast without a type check, so it must be a
                        // CloseAgreementResponse or null here.
                        CloseAgreementResponse result = (CloseAgreementResponse) obj;
                        // A null payload also goes to showCloseFailure, which then receives null
                        // as its argument.
                        if (result != null) {
                            logShare("onResponse closeAgreement: " + result);
                            // Only error 0 counts as success and passes on price, voucher and
                            // coupon usage; the listed codes and every other non-zero code all end
                            // in showCloseFailure with the full response.
                            switch (result.getError()) {
                                case 0:
                                    ((PostRentPresenter) presenter).showCloseSuccess(result.getPrice(), result.getVoucherUsed(), result.getCouponUsed());
                                    break;
                                case 600:
                                case 7:
                                case 3:
                                case 705:
                                case 710:
                                    ((PostRentPresenter) presenter).showCloseFailure(result);
                                    break;
                                default:
                                    ((PostRentPresenter) presenter).showCloseFailure(result);
                            }
                        } else {
                            ((PostRentPresenter) presenter).showCloseFailure(result);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Transport errors are wrapped in a synthetic response with error -1 and
                        // the message as its description, and go to showCloseError rather than
                        // showCloseFailure.
                        CloseAgreementResponse error = new CloseAgreementResponse();
                        error.setError(-1);
                        error.setErrorDescription(errorMsg);
                        ((PostRentPresenter) presenter).showCloseError(error);
                    }

                    @Override
                    public void onAuthenticationError() {
                        // Authentication failure is not shown to the view; the presenter is asked
                        // to refresh instead.
                        presenter.refresh();
                    }
                });
    }

    /**
     * Sends the same rental fields as closeAgreement plus countBLE and useVoucher, but through
     * NetworkManager.closeIturan.
     */
    public void confirmAgreement(String agreementId, String countBLE, String extraParkingDate,
                                 String extraParkingHour, String extraParkingMin, String id,
                                 String uid, String methodId, String price, String useVoucher) {

        NetworkManager.closeIturan(
                agreementId,
                countBLE,
                extraParkingDate,
                extraParkingHour,
                extraParkingMin,
                id,
                uid,
                methodId,
                price,
                useVoucher,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Unlike closeAgreement, the error code is not consulted; every success
                        // callback is shown as a confirmed close.
                        CloseAgreementResponse result = (CloseAgreementResponse) obj;
                        ((PostRentPresenter) presenter).showConfirmSuccess(result.getPrice(), result.getVoucherUsed(), result.getCouponUsed());
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ((PostRentPresenter) presenter).showConfirmError(errorMsg);
                    }

                    @Override
                    public void onAuthenticationError() {
                        ((PostRentPresenter) presenter).showConfirmError(MyApp.generalErrorMessage);
                    }

                });
    }

    public void fetchPayment(String id, String uid) {
        NetworkManager.fetchPayment(id, uid,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Only a FetchPaymentResponse.Res.Payment payload reaches the view; any
                        // other object, null included, ends the callback without a presenter call.
                        if (obj instanceof FetchPaymentResponse.Res.Payment) {
                            ((PostRentPresenter) presenter).showPayment((FetchPaymentResponse.Res.Payment) obj);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ((PostRentPresenter) presenter).showPaymentError(errorMsg);
                    }

                    @Override
                    public void onAuthenticationError() {
                        ((PostRentPresenter) presenter).showPaymentError(MyApp.generalErrorMessage);
                    }
                });
    }

    public void fetchBleAuth(String id, String uid) {
        // A successful request hands an IturanResponse.BleAuth to showBleAuth.
        NetworkManager.authIturanViaPositive(id, uid,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        IturanResponse.BleAuth bleAuth = (IturanResponse.BleAuth) obj;
                        // A null payload is rerouted through this callback's own onError, so the
                        // view sees it through showBleAuthError with a fixed message.
                        if (bleAuth != null)
                            ((PostRentPresenter) presenter).showBleAuth(bleAuth);
                        else
                            onError("BleAuth is null");
                    }

                    @Override
                    public void onError(String error) {
                        ((PostRentPresenter) presenter).showBleAuthError(error);
                    }

                    // Authentication failure uses a dedicated view method instead of the general
                    // error message.
                    @Override
                    public void onAuthenticationError() {
                        ((PostRentPresenter) presenter).showAuthenticationError();
                    }
                });
    }

    public void submitBleAuth(String requestId, String id, String uid) {
        NetworkManager.ituranAction(requestId, id, uid, new NetworkCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Any non-null payload counts as a successful submission and its content is not
                // inspected; null falls through to onError and then showSubmitError.
                if (obj != null) {
                    ((PostRentPresenter) presenter).showSubmitSuccess();
                } else {
                    onError("BleAuth is null");
                }
            }

            @Override
            public void onError(String error) {
                ((PostRentPresenter) presenter).showSubmitError(error);
            }

            @Override
            public void onAuthenticationError() {
                ((PostRentPresenter) presenter).showAuthenticationError();
            }
        });
    }

    /**
     * The request result is only passed to logShare and never reaches the presenter, so this
     * method needs no PostRentPresenter.
     */
    public void sendRequest(String eventType, String message, int sectionAlias,
                            String prefixMessage, String tag) {

        NetworkManager.writeLog(eventType, message, sectionAlias,
                prefixMessage, tag, null,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        logShare("onResponse");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logShare("onError = " + errorMsg);
                    }

                    @Override
                    public void onAuthenticationError() {
                        logShare("onAuthenticationError");
                    }
                });
    }

    public void fetchDriverVouchers(String sid,
                                    String pid,
                                    boolean isCardMode,
                                    String priceLimit) {
        NetworkManager.getMyVouchers(sid, pid, isCardMode, priceLimit,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Cast without a type check, like the close response, so the payload must
                        // be a VouchersResponse or null.
                        VouchersResponse result = (VouchersResponse) obj;
                        // Both the response and its inner response must be non-null; otherwise a
                        // fixed message is shown instead of the server's description.
                        if (result != null && result.getResponse() != null) {
                            logShare("onResponse getDriverVouchers: " + result);
                            // Error 0 shows the vouchers; the listed codes and every other value
                            // all show the server's error description.
                            switch (result.getError()) {
                                case 0:
                                    ((PostRentPresenter) presenter).showVouchers(result.getResponse().getVouchers());
                                    break;
                                case 600:
                                case 7:
                                case 3:
                                case 705:
                                case 710:
                                    ((PostRentPresenter) presenter).showVoucherError(result.getErrorDescription());
                                    break;
                                default:
                                    ((PostRentPresenter) presenter).showVoucherError(result.getErrorDescription());
                            }
                        } else {
                            ((PostRentPresenter) presenter).showVoucherError("Returned getDriverVouchers is null.");
                        }
                    }

                    // The transport message is dropped and the general app message is shown
                    // instead.
                    @Override
                    public void onError(String error) {
                        ((PostRentPresenter) presenter).showVoucherError(MyApp.generalErrorMessage);
                    }

                    @Override
                    public void onAuthenticationError() {
                        // As in closeAgreement, authentication failure triggers
                        // presenter.refresh() rather than an error message.
                        presenter.refresh();
                    }
                });
    }


}
