/*
 * Maps a sign-up reply by reading its "res" object straight into a User, which getUser() returns,
 * or null when "res" is absent.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
