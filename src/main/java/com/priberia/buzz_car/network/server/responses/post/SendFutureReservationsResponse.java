package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class SendFutureReservationsResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private res res;

    public SendFutureReservationsResponse() {
    }

    public SendFutureReservationsResponse(res res) {
        this.res = res;
    }

    public res getRes() {
        return res;
    }


    /**
     * Static nested holder in which the coordinates and the expected amount all stay strings. Only
     * the amount has a getter, and callers parse it themselves.
     */
    public static class res {

        @a_2
        @c_2("longitude")
        public String longitude;
        @a_2
        @c_2("latitude")
        public String latitude;
        @a_2
        @c_2("ExpectedAmount")
        public String expectedAmount;

        public String getExpectedAmount() {
            return expectedAmount;
        }
    }

}
