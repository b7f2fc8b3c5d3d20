/*
 * Parses a two-level reply in which "res" holds a "payments" key. That key is mapped to a single
 * Payment object, not a list, and its amount and currency are both kept as strings.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchPaymentResponse extends BaseResponseV2 {


    @Expose
    @SerializedName("res")
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res {

        @Expose
        @SerializedName("payments")
        private Payment payment;

        public Payment getPayment() {
            return payment;
        }

        public static class Payment {

            @Expose
            @SerializedName("amount")
            private String amount;
            @Expose
            @SerializedName("currency")
            private String currency;

            /**
             * Returns the raw string from the reply; callers that need a number must parse it
             * themselves.
             */
            public String getAmount() {
                return amount;
            }

        }
    }

}
