/*
 * Maps a user update reply by reading "res" into a User field, which stays null when that key is
 * missing.
 */
package com.priberia.buzz_car.network.server.responses.put;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateUserResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private User user;
}
