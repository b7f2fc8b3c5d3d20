/*
 * Carries the User that Gson builds from the "res" object, returned unchanged by getUser.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUserResponse extends BaseResponseV2 {
    @Expose
    @SerializedName("res")
    private User user;


    public User getUser() {
        return user;
    }
}
