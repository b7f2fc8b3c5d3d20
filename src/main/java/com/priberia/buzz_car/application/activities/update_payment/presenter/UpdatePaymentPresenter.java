/*
 * Runs card verification against an XML payment gateway and saves the result through
 * UpdatePaymentModel. submitCard stores the card and sends a session request; onSessionReceived
 * then builds a doDeal request from either the stored card or the wallet token and sends it;
 * onDealResult saves an approved deal's details or reports its status as a failure. creditCard,
 * useDummyId and walletToken are shared across these steps, so they must be set before the session
 * reply arrives. The other methods forward model results and errors to UpdatePaymentActivity.
 */
package com.priberia.buzz_car.application.activities.update_payment.presenter;

import android.util.Log;

import androidx.annotation.Keep;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.update_payment.view.UpdatePaymentActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.CreditCardScan;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.PaymentDetails;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.Session;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.Deal;

import share.base.LoggingPresenter;
import app.payment.UpdatePaymentModel;
import app.view.BaseView;
import app.util2.TextHelper;

public class UpdatePaymentPresenter extends LoggingPresenter {
    /**
     * When true, the fixed id "000000000" replaces the card's id number both in the deal request
     * and in the saved payment details.
     */
    public boolean useDummyId;
    public CreditCardScan creditCard;
    /**
     * A non-null wallet token makes onSessionReceived send the wallet request instead of the card
     * request.
     */
    public String walletToken;

    public String creditGuardUrl;

    /**
     * The gateway URL comes from the "creditGuardUrl" setting, falling back to "cg_url" when that
     * is null or empty; with no Config it stays null.
     */
    public UpdatePaymentPresenter(BaseView view) {
        super(view);
        delegate = new UpdatePaymentModel(this);
        Config config = MyApp.appSettings.getConfig();
        if (config != null) {
            creditGuardUrl = config.getSetting("creditGuardUrl");
            if (creditGuardUrl == null || creditGuardUrl.isEmpty()) {
                creditGuardUrl = MyApp.appSettings.getConfig().getSetting("cg_url");
            }
        }
    }

    @Keep
    private String getDataForSessionId() {
        return "<ashrait><request><version>2000</version>\n" +
                "<language>ENG</language>\n" +
                "<dateTime/>\n" +
                "<merchantId>MERCHANT_ID</merchantId>\n" +
                "<command>getSessionId</command>\n" +
                "<requestId/>\n" +
                "<getSessionId>\n" +
                "<customerData>\n" +
                "<userData1/>\n" +
                "<userData2/>\n" +
                "<userData3/>\n" +
                "<userData4/>\n" +
                "<userData5/>\n" +
                "<userData6/>\n" +
                "<userData7/>\n" +
                "<userData8/>\n" +
                "<userData9/>\n" +
                "<userData10/>\n" +
                "</customerData>\n" +
                "</getSessionId>\n" +
                "</request>\n" +
                "</ashrait>";
    }

    @Keep
    private String getDataForJ5() {
        // Each card field is XML-escaped before it is placed in the request, so its text can't add
        // elements. The dummy id is a fixed digit string and is used without escaping.
        String cardNumber = escapeXml(creditCard.getCardNumber());
        String expiration = escapeXml(creditCard.getExpirationDateMonth() + creditCard.getShortExpirationYear());
        String cvv = escapeXml(creditCard.getCvv());
        String id = useDummyId ? "000000000" : escapeXml(creditCard.getIdNumber());
        // MyApp.useTestTerminal picks the terminal value here; the same flag picks the API user in
        // submitCard.
        String terminalId = MyApp.useTestTerminal ? "TEST_TERMINAL_NUMBER" : "TERMINAL_NUMBER";

        return  "<ashrait><request>\n" +
                "<command>doDeal</command>\n" +
                "<requestId>23468</requestId>\n" +
                "<version>2000</version>\n" +
                "<language>Eng</language>\n" +
                "<mayBeDuplicate>0</mayBeDuplicate>\n" +
                "<doDeal>\n" +
                "<terminalNumber>"+ terminalId +"</terminalNumber>\n" +
                "<cardNo>"+ cardNumber +"</cardNo>\n" +
                "<cardExpiration>"+ expiration +"</cardExpiration>\n" +
                "<id>"+ id +"</id>\n" +
                "<creditType>RegularCredit</creditType>\n" +
                "<currency>ils</currency>\n" +
                "<transactionCode>Phone</transactionCode>\n" +
                "<transactionType>Debit</transactionType>\n" +
                "<total>" + "100" + "</total>\n" +
                "<cvv>" + cvv + "</cvv>\n" +
                "<validation>verify</validation>\n" +
                "<user>567890</user>\n" +
                "</doDeal>\n" +
                "</request>\n" +
                "</ashrait>";
    }

    @Keep
    private String getGooglePayDataForJ5() {
        // No card data is read here: the card number element holds the fixed GOOGLEPAY value and
        // the escaped wallet token is sent in walletData.
        String terminalId = MyApp.useTestTerminal ? "TEST_TERMINAL_NUMBER" : "TERMINAL_NUMBER";

        return  "<ashrait><request>\n" +
                "<command>doDeal</command>\n" +
                "<version>2000</version>\n" +
                "<language>Eng</language>\n" +
                "<doDeal>\n" +
                "<terminalNumber>" + terminalId + "</terminalNumber>\n" +
                "<cardNo>GOOGLEPAY</cardNo>\n" +
                "<creditType>RegularCredit</creditType>\n" +
                "<currency>ILS</currency>\n" +
                "<transactionCode>Phone</transactionCode>\n" +
                "<transactionType>Debit</transactionType>\n" +
                "<total>" + "100" + "</total>\n" +
                "<validation>Verify</validation>\n" +
                "<walletData>\n" +
                "<walletToken>" + escapeXml(walletToken) + "</walletToken>\n" +
                "</walletData>\n" +
                "</doDeal>\n" +
                "</request>\n" +
                "</ashrait>";
    }

    // Escapes characters that would alter the structure of the XML request.
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first, so the ampersands added by "&lt;" and "&gt;" are not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c". A null result is concatenated as the
        // text "null".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void writeLog(String tag, String title, int logType, String message) {
        ((UpdatePaymentModel)delegate).writeLog(tag, title, logType, message);
    }

    public void showError(String s) {
        ((UpdatePaymentActivity)owner).onUpdatePaymentError(s);
    }

    public void onUnknownUserError(String s) {
        ((UpdatePaymentActivity)owner).onUpdatePaymentError(s);
    }

    /**
     * Second step of the flow. It needs creditCard (card path) or walletToken set beforehand. A
     * null session or an unset card raises NullPointerException inside the builders, which is
     * logged and reported to the activity instead of propagating.
     */
    public void onSessionReceived(Session session) {
        try {
            String sessionId = session.getSessionId();
            String data = walletToken == null ? getDataForJ5() : getGooglePayDataForJ5();
            UpdatePaymentModel model = (UpdatePaymentModel) delegate;
            model.requestCreditGuardDeal(creditGuardUrl, sessionId, data);
        } catch (NullPointerException e) {
            Log.e("UpdatePaymentPresenter", "Could not build or send the deal request", e);
            showError("Could not start the payment request");
        }
    }

    @Keep
    public void setWalletToken(String walletToken) {
        this.walletToken = walletToken;
    }

    public void onDealResult(Deal dealResponse, String request) {
        // Status "000" is treated as an approved deal; any other status goes to the activity as a
        // failure code.
        if (dealResponse.getStatus().equals("000")) {
            // The saved registration value is used as the auth token; without it the deal result
            // is not saved.
            String authToken = MyApp.appSettings.registered;
            if (authToken == null || authToken.isEmpty()) {
                showError("authToken is null");
                return;
            }
            UpdatePaymentModel model = (UpdatePaymentModel) delegate;
            String tempId;
            // This repeats the id rule from getDataForJ5 so the saved details carry the same id
            // that was sent, though unescaped here.
            if (useDummyId) {
                tempId = "000000000";
            }
            else {
                tempId = creditCard.getIdNumber();
            }
            String cardYear = creditCard.buildExpirationDate();
            // Card, authorisation and acquirer fields come from the gateway response, while the
            // expiration is built from the locally held card; an empty string fills the eighth
            // argument.
            model.updatePaymentDetails(authToken, dealResponse.getCardId(), dealResponse.getTotal(), dealResponse.getAuthNumber(),
                    cardYear, dealResponse.getForeignIndicator(), dealResponse.getTransactionCode(),
                    "", tempId, dealResponse.getCgUid(), dealResponse.getCardAcquirer(),
                    dealResponse.getTerminalNumber(), dealResponse.getCardBrand());
        }
        else {
            UpdatePaymentActivity activity = ((UpdatePaymentActivity)owner);
            activity.onPaymentMethodFailed(dealResponse.getStatus());
        }
    }

    public void onSessionError(String message) {
        ((UpdatePaymentActivity)owner).onUpdatePaymentError(message);
    }

    public void showDialog(String message) {
        ((UpdatePaymentActivity)owner).onGetPaymentDetailsError(message);
    }

    public void requestUserSession() {
        // Payment details load only when DriverSetting holds a non-blank app session id; otherwise
        // the activity shows a dialog.
        if (!TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId())){
            showDialog("UserId null");
            return;
        }
        ((UpdatePaymentModel) delegate).loadPaymentDetails(DriverSetting.getOrCreateInstance().getAppSessionId());
    }

    /**
     * First step of the flow: stores the card and the dummy-id choice for the later deal steps,
     * then asks the model to create a gateway session. A null card ends here with an error.
     */
    public void submitCard(CreditCardScan creditCard, String sessionId, boolean useDummyId
                            ) {
        if (creditCard == null) {
            showError("CreditCard is null");
            return;
        }
        this.creditCard = creditCard;
        this.useDummyId = useDummyId;
        String terminalId = MyApp.useTestTerminal ? "test_api_user" : "api_user";
        String data = getDataForSessionId();
        UpdatePaymentModel model = (UpdatePaymentModel)delegate;
        model.createCreditGuardSession(creditGuardUrl, terminalId, sessionId, data);
    }
    
    public void cancelPayment() {
        UpdatePaymentModel model = (UpdatePaymentModel) delegate;
        model.fetchCreditGuardKey();
    }

    public void showPaymentDetails(PaymentDetails paymentDetails) {
        // Only this method checks the owner's type; the other callbacks cast owner directly and
        // throw ClassCastException for any other owner.
        if (owner instanceof UpdatePaymentActivity) {
            ((UpdatePaymentActivity)owner).onGetPaymentDetailsSuccess(paymentDetails);
        }
    }

    public void showWarning(String message) {
        ((UpdatePaymentActivity)owner).onPaymentError(message);
    }

    public void showProgress(String walletToken) {
        ((UpdatePaymentActivity)owner).onTokenReceived(walletToken);
    }

    public void onPaymentComplete() {
        ((UpdatePaymentActivity)owner).onUpdatePaymentSuccess();
    }

    @Override
    public void refresh() {
        owner.refresh();
    }
}
