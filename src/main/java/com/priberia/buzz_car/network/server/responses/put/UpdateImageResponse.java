/*
 * Maps the reply to an image update, parsing its "res" object into a User that getUser() returns,
 * or null when "res" is absent.
 */
package com.priberia.buzz_car.network.server.responses.put;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateImageResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
