/*
 * Wraps the additional drivers read from the "res" key into a list. The no-argument constructor
 * serves Gson, and the other lets code build a reply by hand.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAdditionalDrivers extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private List<AdditionalDriver> additionalDrivers;

    public GetAdditionalDrivers() {
    }

    public GetAdditionalDrivers(List<AdditionalDriver> additionalDrivers) {
        this.additionalDrivers = additionalDrivers;
    }

    /**
     * Null when "res" was absent.
     */
    public List getAdditionalDrivers() {
        return additionalDrivers;
    }

}
