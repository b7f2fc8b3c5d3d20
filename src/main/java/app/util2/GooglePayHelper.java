package app.util2;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.priberia.buzz_car.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay client and the payment data request (Google Pay API v2 JSON) for saving a
 * card. The wallet token is sent on to creditGuard in the J5 request, so the card is tokenized for
 * the creditGuard gateway. No amount is charged here; the J5 request only verifies the card.
 */
public abstract class GooglePayHelper {

    /** The test wallet environment goes with the test creditGuard terminal. */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(MyApp.useTestTerminal ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * @return the request JSON, or null when it cannot be built.
     */
    public static JSONObject getPaymentDataRequest() {
        try {
            JSONObject tokenizationSpecification = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", "creditguard")
                            .put("gatewayMerchantId", "MERCHANT_ID"));

            // billingAddressRequired is off; the activity reads info.cardDetails and the token.
            JSONObject cardPaymentMethod = new JSONObject()
                    .put("type", "CARD")
                    .put("parameters", new JSONObject()
                            .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                            .put("allowedCardNetworks", new JSONArray().put("AMEX").put("MASTERCARD").put("VISA")))
                    .put("tokenizationSpecification", tokenizationSpecification);

            return new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                    .put("transactionInfo", new JSONObject()
                            .put("totalPriceStatus", "NOT_CURRENTLY_KNOWN")
                            .put("countryCode", "IL")
                            .put("currencyCode", "ILS"));
        } catch (JSONException e) {
            return null;
        }
    }
}
