/*
 * Holds an OTP token and a status read from "res", and prints itself as JSON.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.google.gson.Gson;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendOTPResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private Response response;

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // A default Gson ignores @Expose, so every non-transient field is written out, including
        // the nested token and any non-transient fields inherited from BaseResponseV2.
        return new Gson().toJson(this);
    }


    public class Response {
        @Expose
        @SerializedName("OTPToken")
        private String otpToken;
        @Expose
        @SerializedName("status")
        private String status;

        public String getOtpToken() {
            return otpToken;
        }


    }
}
