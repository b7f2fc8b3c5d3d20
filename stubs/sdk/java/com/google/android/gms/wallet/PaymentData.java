// Stand-in for play-services-wallet's PaymentData (the wallet library is not served by any Maven
// registry). The stand-in PaymentsClient never pays, so a result intent holds one only when a test
// puts the payment JSON under EXTRA_KEY.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    public static final String EXTRA_KEY = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_KEY);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
