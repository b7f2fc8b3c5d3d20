/*
 * Holds the list of stations that Gson reads from the "res" key of a server reply, next to
 * whatever BaseResponseV2 carries.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuzzStationsResponse extends BaseResponseV2 {


    @Expose
    @SerializedName("res")
    private List<BuzzStations> buzzStations;

    public BuzzStationsResponse() {
    }

    public BuzzStationsResponse(List<BuzzStations> buzzStations) {

        this.buzzStations = buzzStations;

    }

    /**
     * Returns the parsed list as a raw List; it is null when the reply had no "res" key.
     */
    public List getBuzzStations() {
        return buzzStations;
    }
}
