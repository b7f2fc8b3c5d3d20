package com.priberia.buzz_car.network.server.responses.post;

import com.google.gson.Gson;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class SendOTPResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Builds a fresh Gson on each call, so the text mirrors every field Gson writes for this
     * object.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }


    /**
     * Non-static inner class; status is stored but has no getter.
     */
    public class Response {
        @a_2
        @c_2("OTPToken")
        private String otpToken;
        @a_2
        @c_2("status")
        private String status;

        public String getOtpToken() {
            return otpToken;
        }


    }
}
