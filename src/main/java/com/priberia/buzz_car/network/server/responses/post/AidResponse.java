/*
 * Keeps the "res" value as a plain string, returned by getResponse; an object or array under that
 * key makes Gson parsing fail.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AidResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private String response;

    public String getResponse() {
        return response;
    }
}
