/*
 * Maps the "res" object of a scan reply onto a ScanovateResult. getScanovateResult returns it as
 * is, and it is null when the key is missing.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanResponse extends BaseResponseV2 {
    @Expose
    @SerializedName("res")
    private ScanovateResult scanovateResult;

    public ScanovateResult getScanovateResult() {
        return scanovateResult;
    }
}
