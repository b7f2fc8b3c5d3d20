/*
 * Holds the FutureReservation list parsed from the "res" array. getReservations returns it as a
 * raw List, or null if the reply had no such key.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FutureReservationResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private List<FutureReservation> reservations;

    public List getReservations() {
        return reservations;
    }
}
