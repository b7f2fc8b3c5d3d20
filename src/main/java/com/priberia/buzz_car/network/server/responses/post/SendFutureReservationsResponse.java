/*
 * Parses a "res" object with coordinates and an expected amount, all as strings. Callers reach the
 * amount via getRes().getExpectedAmount(), and the constructors allow a reply to be built around a
 * ready res.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendFutureReservationsResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private res res;

    public SendFutureReservationsResponse() {
    }

    public SendFutureReservationsResponse(res res) {
        this.res = res;
    }

    public res getRes() {
        return res;
    }


    public static class res {

        @Expose
        @SerializedName("longitude")
        public String longitude;
        @Expose
        @SerializedName("latitude")
        public String latitude;
        /**
         * Kept as the reply's text rather than a number, so any arithmetic needs a parse by the
         * caller.
         */
        @Expose
        @SerializedName("ExpectedAmount")
        public String expectedAmount;

        public String getExpectedAmount() {
            return expectedAmount;
        }
    }

}
