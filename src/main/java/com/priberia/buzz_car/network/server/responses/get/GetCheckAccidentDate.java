package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class GetCheckAccidentDate extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res {
        @a_2
        @c_2("statusCode")
        private int statusCode;

        @a_2
        @c_2("success")
        private boolean success;

        /**
         * A primitive, so an unassigned flag reads false. statusCode is kept but has no getter.
         */
        public boolean getSuccess() {
            return success;
        }
    }
}
