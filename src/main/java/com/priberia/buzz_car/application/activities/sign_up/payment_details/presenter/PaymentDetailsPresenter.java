/*
 * Verifies a credit card through an XML payment gateway whose URL comes from the app config, then
 * saves the result. requestSession stores the card and the zero-id flag, then sends a getSessionId
 * request through PaymentRequests. onSessionCreated uses the returned session id to send a doDeal
 * request carrying the card data. onDealResponse checks the status and, if it passes, sends
 * updatePaymentDetails with the stored auth token. Every outcome and error goes back to the owning
 * PaymentDetailsActivity through the show methods.
 */
package com.priberia.buzz_car.application.activities.sign_up.payment_details.presenter;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Keep;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.CreditCardScan;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.Session;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.Deal;

import share.base.LoggingPresenter;
import payment.PaymentRequests;
import app.util2.TextHelper;
import app.view.BaseView;

public class PaymentDetailsPresenter extends LoggingPresenter {

    /**
     * Stays null until loadConfig finds config. It is read from the "creditGuardUrl" setting, or
     * from "cg_url" when that is blank.
     */
    public String creditGuardUrl;
    public CreditCardScan creditCard;
    /**
     * When true, every id sent is the fixed nine-zero string instead of the card's id number.
     * requestSession sets it, and onDealResponse overwrites it.
     */
    public boolean useZeroId;
    @Keep
    String authToken = MyApp.appSettings.registered;

    public PaymentDetailsPresenter(BaseView view) {
        super(view);
        delegate = new PaymentRequests(this);
        loadConfig();
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void startPayment() {
        ((PaymentRequests) delegate).loadPaymentSettings();
    }

    public void loadConfig() {
        Config config = MyApp.appSettings.getConfig();
        if (config != null) {
            creditGuardUrl = config.getSetting("creditGuardUrl");
            // A blank primary setting falls back to "cg_url". For example, a "creditGuardUrl" of
            // "" makes this read "cg_url".
            if (!TextHelper.isNotBlank(creditGuardUrl)) {
                creditGuardUrl = config.getSetting("cg_url");
            }
        } else {
            // Config not loaded yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            }, 1000);
        }
    }

    public void showServerError(String message) {
        ((PaymentDetailsActivity) owner).onCreditCardError(MyApp.errorTitle, message);
    }

    public void onSessionCreated(Session response) {
        // A NullPointerException from a null response or session id, or from creditCard being
        // unset in getDataForJ5, is logged and reported through showError instead of crashing.
        try {
            String mpiValue = response.getSessionId();
            String xml = getDataForJ5();
            ((PaymentRequests) delegate).requestJ5Deal(creditGuardUrl, mpiValue, xml);

        } catch (NullPointerException e) {
            Log.e("PaymentDetailsPresenter", "Could not build or send the deal request", e);
            showError("Could not start the payment request");
        }
    }

    public String getDataForJ5() {

        String cardNumber = creditCard.getCardNumber();
        // Joins the month and short year as strings. For example, "07" and "26" give "0726".
        String expiration = creditCard.getExpirationDateMonth() + creditCard.getShortExpirationYear();
        String cvv = creditCard.getCvv();
        String idNumber = useZeroId ? "000000000" : creditCard.getIdNumber();

        StringBuilder data = new StringBuilder();

        // MyApp.useTestTerminal chooses between two fixed terminal values. requestSession uses the
        // same flag to choose the user name.
        String terminal = MyApp.useTestTerminal ? "YOUR_TERMINAL_1" : "YOUR_TERMINAL_2";

        // Values are appended verbatim with no XML escaping, and every request carries the fixed
        // request id, total, currency and user shown.
        data.append("<ashrait>");
        data.append("<request>");
        data.append("\n");
        data.append("<command>doDeal</command>");
        data.append("\n");
        data.append("<requestId>23468</requestId>");
        data.append("\n");
        data.append("<version>2000</version>");
        data.append("\n");
        data.append("<language>Eng</language>");
        data.append("\n");
        data.append("<mayBeDuplicate>0</mayBeDuplicate>");
        data.append("\n");
        data.append("<doDeal>");
        data.append("\n");
        data.append("<terminalNumber>" + terminal + "</terminalNumber>");
        data.append("\n");
        data.append("<cardNo>" + cardNumber + "</cardNo>");
        data.append("\n");
        data.append("<cardExpiration>" + expiration + "</cardExpiration>");
        data.append("\n");
        data.append("<id>" + idNumber + "</id>");
        data.append("\n");
        data.append("<creditType>RegularCredit</creditType>");
        data.append("\n");
        data.append("<currency>ils</currency>");
        data.append("\n");
        data.append("<transactionCode>Phone</transactionCode>");
        data.append("\n");
        data.append("<transactionType>Debit</transactionType>");
        data.append("\n");
        data.append("<total>100</total>");
        data.append("\n");
        data.append("<cvv>" + cvv + "</cvv>");
        data.append("\n");
        data.append("<validation>verify</validation>");
        data.append("\n");
        data.append("<user>567890</user>");
        data.append("\n");
        data.append("</doDeal>");
        data.append("\n");
        data.append("</request>");
        data.append("\n");
        data.append("</ashrait>");

        return data.toString();
    }

    /**
     * Takes no card data. It sends a fixed merchant id, empty dateTime and requestId elements, and
     * ten empty userData slots.
     */
    public String getDataForSessionId() {

        StringBuilder data = new StringBuilder();
        data.append("<ashrait>");
        data.append("<request>");
        data.append("<version>2000</version>");
        data.append("\n");
        data.append("<language>ENG</language>");
        data.append("\n");
        data.append("<dateTime/>");
        data.append("\n");
        data.append("<merchantId>YOUR_MERCHANT_ID</merchantId>");
        data.append("\n");
        data.append("<command>getSessionId</command>");
        data.append("\n");
        data.append("<requestId/>");
        data.append("\n");
        data.append("<getSessionId>");
        data.append("\n");
        data.append("<customerData>");
        data.append("\n");
        data.append("<userData1/>");
        data.append("\n");
        data.append("<userData2/>");
        data.append("\n");
        data.append("<userData3/>");
        data.append("\n");
        data.append("<userData4/>");
        data.append("\n");
        data.append("<userData5/>");
        data.append("\n");
        data.append("<userData6/>");
        data.append("\n");
        data.append("<userData7/>");
        data.append("\n");
        data.append("<userData8/>");
        data.append("\n");
        data.append("<userData9/>");
        data.append("\n");
        data.append("<userData10/>");
        data.append("\n");
        data.append("</customerData>");
        data.append("\n");
        data.append("</getSessionId>");
        data.append("\n");
        data.append("</request>");
        data.append("\n");
        data.append("</ashrait>");

        return data.toString();
    }

    /**
     * Sends the same requestVerification call as forwardDealRequest, with the parameters passed
     * through in the same order.
     */
    public void forwardDeal(String mid, String password, int userId, String locale, String xml) {
        ((PaymentRequests) delegate).requestVerification(mid, password, userId, locale, xml);
    }

    public void showError(String message) {
        ((PaymentDetailsActivity) owner).onCreditCardError(MyApp.errorTitle, message);
    }

    public void onDealResponse(Deal response, String locale) {
        // idNumber is computed before useZeroId is updated. This request therefore uses the flag
        // from requestSession, and a foreign indicator of "1" only affects later calls.
        String idNumber = useZeroId ? "000000000" : creditCard.getIdNumber();
        useZeroId = response.getForeignIndicator().equals("1");

        // Any status other than "000" stops the flow. The status becomes the dialog title and the
        // locale string becomes its message.
        if (!response.getStatus().equals("000")) {
            showErrorDialog(response.getStatus(), locale);
            return;
        }

        // The payment details are only sent with a non-empty token. A null or empty token shows an
        // error dialog instead.
        if (authToken != null && !authToken.isEmpty()) {
            ((PaymentRequests) delegate).updatePaymentDetails(authToken, response.getCardId(), response.getTotal(), response.getAuthNumber(), creditCard.buildExpirationDate()
                    , response.getForeignIndicator(), response.getTransactionCode(), "", idNumber
                    , response.getCgUid(), response.getCardAcquirer(), response.getTerminalNumber(), response.getCardBrand());
        } else {
            showErrorDialog(MyApp.errorTitle, "authToken is null");
        }
    }

    public void showResultScreen(String url) {
        ((PaymentDetailsActivity) owner).onCreditCardRejected(url);
    }

    public void showNextStep(String cardId) {
        ((PaymentDetailsActivity) owner).onCreditCardSubmitted(cardId);
    }

    public void showErrorDialog(String title, String error) {
        ((PaymentDetailsActivity) owner).onCreditCardError(title, error);
    }

    public void showInfoDialog(String title, String message) {
        ((PaymentDetailsActivity) owner).onCreditCardApproved(title, message);
    }

    /**
     * A null card stops the flow before any field changes. Otherwise the card and flag are stored
     * for getDataForJ5 and onDealResponse to use later.
     */
    public void requestSession(CreditCardScan creditCard, String locale, boolean useZeroId) {

        if (creditCard == null) {
            showErrorDialog("CreditCard is null", "CreditCard is null");
            return;
        }

        this.creditCard = creditCard;
        this.useZeroId = useZeroId;

        String userName = MyApp.useTestTerminal ? "YOUR_CG_USER_1" : "YOUR_CG_USER_2";
        String xml = getDataForSessionId();

        ((PaymentRequests) delegate).createCreditGuardSession(creditGuardUrl, userName, locale, xml);
    }

    /**
     * Forwards to the same requestVerification call as forwardDeal, passing terminal and URL in
     * the mid and password positions.
     */
    public void forwardDealRequest(String terminal, String jValidateUrl, int userId, String locale, String xml) {
        ((PaymentRequests) delegate).requestVerification(terminal, jValidateUrl, userId, locale, xml);
    }
}
