/*
 * Models an OTP check reply with two levels of "res". The outer key fills the static Response, and
 * that object's own "res" key fills the User that getUser() returns, next to a status string.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateOTPResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response{

        @SerializedName("status")
        @Expose
        private String status;

        /**
         * This inner "res" is a separate key inside the outer "res" object.
         */
        @SerializedName("res")
        @Expose
        private User user;

        public User getUser() {
            return user;
        }
    }

}
