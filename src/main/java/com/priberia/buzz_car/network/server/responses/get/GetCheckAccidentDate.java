/*
 * Reads a "res" object that holds a status code and a success flag; callers reach the flag through
 * getRes().getSuccess().
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCheckAccidentDate extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res {
        @Expose
        @SerializedName("statusCode")
        private int statusCode;

        /**
         * A primitive, so a missing "success" key reads as false rather than null.
         */
        @Expose
        @SerializedName("success")
        private boolean success;

        public boolean getSuccess() {
            return success;
        }
    }
}
