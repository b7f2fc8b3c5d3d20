package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class FetchPaymentResponse extends BaseResponseV2 {


    @a_2
    @c_2("res")
    private Res res;

    /**
     * This result or the nested payment may be null, so check both levels before reading the
     * amount.
     */
    public Res getRes() {
        return res;
    }

    public static class Res {

        @a_2
        @c_2("payments")
        private Payment payment;

        public Payment getPayment() {
            return payment;
        }

        public static class Payment {

            @a_2
            @c_2("amount")
            private String amount;
            @a_2
            @c_2("currency")
            private String currency;

            /**
             * The amount stays a string, not a number. Currency is stored but has no getter.
             */
            public String getAmount() {
                return amount;
            }

        }
    }

}
