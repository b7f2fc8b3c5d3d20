/*
 * Maps the "res" object onto a single AlternativeStations value rather than a list.
 * getAlternativeStations returns it, and it is null when the key is absent.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.AlternativeStations;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlternativeStationsResponse extends BaseResponseV2 {


    @Expose
    @SerializedName("res")
    private AlternativeStations alternativeStations;


    public AlternativeStations getAlternativeStations() {
        return alternativeStations;
    }
}
