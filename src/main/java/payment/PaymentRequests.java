/*
 * Sends payment-related network requests through NetworkManager and routes each outcome back to
 * the presenter. Apart from refresh, every presenter call casts to PaymentDetailsPresenter, so a
 * presenter of any other type throws ClassCastException when a result arrives. An authentication
 * error in each request except requestVerification calls refresh. requestVerification only logs
 * its outcomes.
 */
package payment;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.presenter.PaymentDetailsPresenter;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.CreateSessionIdResponse;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.Session;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.Deal;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.J5Response;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

public class PaymentRequests extends BasePresenter {
    public PaymentRequests(Presenter presenter) {
        super(presenter);
    }

    public void createCreditGuardSession(String token, String transactionId, String cardToken, String terminalNumber) {
        NetworkManager.createCreditGuardSessionId(token,  transactionId, cardToken, terminalNumber, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only the session is checked; a null session in the parsed body becomes a server
                // error with a fixed message.
                Session session = ((CreateSessionIdResponse) response).getBody().getSession();
                if (session != null) {
                    // Logs the session's string form before passing it on.
                    logShare("1 Response-> createCreditGuardSession session= " + session);
                    ((PaymentDetailsPresenter) presenter).onSessionCreated(session);
                } else {
                    ((PaymentDetailsPresenter) presenter).showServerError("Returned session is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((PaymentDetailsPresenter) presenter).showServerError(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void requestJ5Deal(String token, String transactionId, String sessionId) {
        NetworkManager.creditGuardJ5(token, transactionId, sessionId, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                J5Response j5Response = (J5Response)response;
                // Both the deal and the body's result value are passed to onDealResponse.
                Deal deal = j5Response.getBody().getDoDeal();
                if (deal != null) {
                    logShare("2 Response-> creditGuardJ5 deal= " + deal);
                    ((PaymentDetailsPresenter) presenter).onDealResponse(deal, j5Response.getBody().getResult());
                } else {
                    ((PaymentDetailsPresenter) presenter).showError("Returned session is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((PaymentDetailsPresenter) presenter).showError(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void loadPaymentSettings() {
        // On success the response is turned into text by concatenation, so a null response reaches
        // showNextStep as "null".
        NetworkManager.getCgInitialVars(new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                ((PaymentDetailsPresenter) presenter).showNextStep(response + "");
            }

            @Override
            public void onError(String error) {
                ((PaymentDetailsPresenter) presenter).showResultScreen(error);
            }

            @Override
            public void onAuthenticationError() {
                ((PaymentDetailsPresenter) presenter).refresh();
            }
        });
    }

    /**
     * Every value is forwarded as a string, unchanged. On success, the auth token and id number
     * are handed to showInfoDialog. Errors use the app-wide MyApp.errorTitle rather than a caller's
     * context.
     */
    public void updatePaymentDetails(String authToken,
                                     String creditCardToken,
                                     String amount,
                                     String confirmationId,
                                     String expirationDate,
                                     String isForeign,
                                     String dealType,
                                     String cvv,
                                     String idNumber,
                                     String creditGuardId,
                                     String creditCompany,
                                     String terminal,
                                     String cardBrand) {
        // tokens, cvv and id number are kept out of the log
        logShare("3 send ->updatePaymentDetails authToken= ***creditCardToken= ***amount= " + amount + "confirmationId= " + confirmationId + "expirationDate= " + expirationDate + "isForeign= " + isForeign + "dealType= " + dealType + "cvv= ***idNumber= ***creditGuardId= " + creditGuardId + "creditCompany= " + creditCompany + "terminal= " + terminal + "cardBrand= " + cardBrand);
        // Arguments are passed in the same order as received, followed by the callback.
        NetworkManager.updatePaymentDetails(authToken,
                creditCardToken, amount, confirmationId,
                expirationDate, isForeign, dealType,
                cvv, idNumber,
                creditGuardId, creditCompany,
                terminal, cardBrand, new NetworkCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ((PaymentDetailsPresenter) presenter).showInfoDialog(authToken, idNumber);
                    }

                    @Override
                    public void onError(String error) {
                        ((PaymentDetailsPresenter) presenter).showErrorDialog(MyApp.errorTitle, error);
                    }

                    @Override
                    public void onAuthenticationError() {
                        presenter.refresh();
                    }
                });
    }

    /**
     * Sends through writeLog with null in the sixth slot; the presenter is never called, and every
     * outcome is only logged.
     */
    public void requestVerification(String token, String phone, int id, String sessionId, String offerings) {
        NetworkManager.writeLog(token, phone, id, sessionId, offerings, null, new NetworkCallback() {

            @Override
            public void onSuccess(Object response) {
                logNetworkResponse(PaymentRequests.this, "onResponse");
            }

            @Override
            public void onError(String error) {
                logNetworkError(PaymentRequests.this, "onError = " + error);
            }

            @Override
            public void onAuthenticationError() {
                logAuthenticationError(PaymentRequests.this, "onAuthenticationError");
            }
        });
    }

    /**
     * The three helpers differ only in name; each passes its message to logShare on the given
     * instance.
     */
    private static void logNetworkResponse(PaymentRequests paymentRequests, String s) {
        paymentRequests.logShare(s);
    }

    private static void logNetworkError(PaymentRequests paymentRequests, String message) {
        paymentRequests.logShare(message);
    }

    private static void logAuthenticationError(PaymentRequests paymentRequests, String message) {
        paymentRequests.logShare(message);
    }
}
