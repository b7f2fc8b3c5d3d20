// Stand-in for play-services-wallet's PaymentDataRequest (the wallet library is not served by any
// Maven registry). The stand-in PaymentsClient declines every request, so the JSON is not read.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
