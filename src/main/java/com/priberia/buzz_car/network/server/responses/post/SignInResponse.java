/*
 * Holds the parsed body of a sign-in reply. Gson reads the "res" object into the inner Response,
 * whose getters return the aid value and the OTP phone and token. Callers reach them through
 * getResponse(), which is null when the reply carries no "res" key.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignInResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Each field stays null when its key is missing from the "res" object.
     */
    public class Response{
        @SerializedName("aid")
        @Expose
        private String aid;

        @SerializedName("OTPPhone")
        @Expose
        private String otpPhone;

        @SerializedName("OTPToken")
        @Expose
        private String otpToken;

        public String getAid() {
            return aid;
        }

        public String getOtpPhone() {
            return otpPhone;
        }

        public String getOtpToken() {
            return otpToken;
        }
    }
}
