/*
 * Wraps the payment-update requests made through NetworkManager and turns each reply into a call
 * on the owning presenter. Each public method starts one asynchronous request and passes an
 * anonymous NetworkCallback. Success and error results are delivered after casting the inherited
 * presenter field to UpdatePaymentPresenter, so the presenter given to the constructor must be of
 * that type. An authentication error in any request only calls presenter.refresh(). Failures of
 * the session and deal requests are also sent to the server through writeLog, which makes one more
 * request whose own outcome is only logged locally.
 */
package app.payment;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.update_payment.presenter.UpdatePaymentPresenter;
import com.priberia.buzz_car.entities.PaymentDetails;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.CreateSessionIdResponse;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.Session;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.Deal;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.J5Response;
import com.priberia.buzz_car.network.server.responses.get.GetPaymentDetailsResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

public class UpdatePaymentModel extends BasePresenter {
    /**
     * Hands the presenter to BasePresenter; every callback below reads it back through the
     * inherited presenter field.
     */
    public UpdatePaymentModel(Presenter presenter) {
        super(presenter);
    }


    /**
     * Requests a session from the card data. A reply carrying a session goes to onSessionReceived,
     * while a null session or a transport error goes to onSessionError.
     */
    public void createCreditGuardSession(String userId, String creditCardlast4Digit, String expirationDate, String cvv) {
        NetworkManager.createCreditGuardSessionId(userId, creditCardlast4Digit, expirationDate, cvv, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                CreateSessionIdResponse createSessionIdResponse = (CreateSessionIdResponse) result;
                // The session sits inside the response body; a null session is treated as a
                // failure rather than passed on.
                Session session = createSessionIdResponse.getBody().getSession();
                if (session != null) {
                    logShare("1 Response-> createCreditGuardSession session= " + session);
                    ((UpdatePaymentPresenter) presenter).onSessionReceived(session);
                } else {
                    ((UpdatePaymentPresenter) presenter).onSessionError("Returned session is null.");
                }
            }

            @Override
            public void onError(String message) {
                // Only the error path of this request is written to the server log, at level 1; a
                // received session is logged locally only.
                writeLog(MyApp.appSettings.registered, "CG_Get_Token", 1, message);
                ((UpdatePaymentPresenter) presenter).onSessionError(message);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }


    /**
     * Asks for a deal using an auth token and a session string. A returned deal goes to
     * onDealResult together with the body's message, while a missing deal or a transport error
     * goes to onUnknownUserError.
     */
    public void requestCreditGuardDeal(String authToken, String cgSession, String typeOfDeal) {
        NetworkManager.creditGuardJ5(authToken, cgSession, typeOfDeal, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                J5Response j5Response = (J5Response) result;
                Deal deal = j5Response.getBody().getDoDeal();
                if (deal != null) {
                    logShare("2 Response-> creditGuardJ5 deal= " + deal);
                    // Success is also written to the server log, at level 0 with the deal status
                    // as text, unlike the failure paths below that use level 1.
                    writeLog(MyApp.appSettings.registered, "CG_Get_Token", 0, deal.getStatus());
                    ((UpdatePaymentPresenter) presenter).onDealResult(deal, j5Response.getBody().getMessage());
                } else {
                    ((UpdatePaymentPresenter) presenter).onUnknownUserError("Returned session is null.");
                    writeLog(MyApp.appSettings.registered, "CG_Get_Token", 1, "Returned session is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((UpdatePaymentPresenter) presenter).onUnknownUserError(message);
                writeLog(MyApp.appSettings.registered, "CG_Get_Token", 1, message);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });

    }

    /**
     * Fetches a key with no arguments and hands it to the presenter's showProgress; a transport
     * error goes to showWarning.
     */
    public void fetchCreditGuardKey() {
        NetworkManager.getCgInitialVars(new NetworkCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                // String concatenation turns any result into its
                                                // string form, so a null result arrives as the text
                                                // "null" rather than as null.
                                                String cgKey = result + "";
                                                ((UpdatePaymentPresenter) presenter).showProgress(cgKey);
                                            }

                                            @Override
                                            public void onError(String message) {
                                                ((UpdatePaymentPresenter) presenter).showWarning(message);
                                            }

                                            @Override
                                            public void onAuthenticationError() {
                                                ((UpdatePaymentPresenter) presenter).refresh();
                                            }
                                        }
        );
    }


    /**
     * Loads the stored payment details for userId. A reply without details is shown as a dialog,
     * just as a transport error is.
     */
    public void loadPaymentDetails(String userId) {
        NetworkManager.getPaymentDetails(userId, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                PaymentDetails paymentDetails = ((GetPaymentDetailsResponse) result).getPaymentDetails();
                if (paymentDetails != null) {
                    ((UpdatePaymentPresenter) presenter).showPaymentDetails(paymentDetails);
                } else {
                    ((UpdatePaymentPresenter) presenter).showDialog("Returned user is null.");
                }
            }

            @Override
            public void onError(String message) {
                ((UpdatePaymentPresenter) presenter).showDialog(message);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }


    /**
     * Sends the final payment record, passing all thirteen values to NetworkManager in the same
     * order. The outcome reaches the presenter only as onPaymentComplete or showError, and the
     * reply object itself is ignored.
     */
    public void updatePaymentDetails(String authToken, String creditCardToken, String amount,
                                     String confirmationId, String expirationDate, String isForeign,
                                     String dealType, String cvv, String idNumber,
                                     String creditGuardId, String creditCompany, String terminal, String cardBrand) {
        // Tokens and CVV are masked so they never reach the log.
        logShare("3 send ->updatePaymentDetails " +
                "authToken= ***" + "creditCardToken= ***" + "amount= " + amount + "confirmationId= " + confirmationId + "expirationDate= " + expirationDate + "isForeign= " + isForeign
                + "dealType= " + dealType + "cvv= ***" + "idNumber= " + idNumber + "creditGuardId= " + creditGuardId + "creditCompany= " + creditCompany + "terminal= " + terminal + "cardBrand= " + cardBrand);

        NetworkManager.updatePaymentDetails(authToken, creditCardToken, amount, confirmationId, expirationDate,
                isForeign, dealType, cvv, idNumber, creditGuardId, creditCompany, terminal, cardBrand, new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        ((UpdatePaymentPresenter) presenter).onPaymentComplete();
                    }

                    @Override
                    public void onError(String message) {
                        ((UpdatePaymentPresenter) presenter).showError(message);
                    }

                    @Override
                    public void onAuthenticationError() {
                        presenter.refresh();
                    }
                });
    }


    /**
     * Sends one log entry to the server, using text for both text arguments and null for the
     * remaining one. Its own result is only echoed through logShare, so a failed log write never
     * reaches the presenter and never triggers another writeLog.
     */
    public void writeLog(String userId, String tag, int level, String text) {
        NetworkManager.writeLog(userId, tag, level, text, text, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                logShare("Write to log success. " + userId + " " + tag);
            }

            @Override
            public void onError(String message) {
                logShare("Error: " + message);
            }

            @Override
            public void onAuthenticationError() {
                logShare("Error: Authentication error");
            }
        });
    }

}
