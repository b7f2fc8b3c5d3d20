/*
 * Maps the "res" object of a reply to a ScanovateUrl, read back through getScanovateUrl; it is
 * null if the reply lacked "res".
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.ScanovateUrl;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetScanUrl extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private ScanovateUrl scanovateUrl;

    public ScanovateUrl getScanovateUrl() {
        return scanovateUrl;
    }
}
