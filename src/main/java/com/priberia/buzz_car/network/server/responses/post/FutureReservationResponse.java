package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class FutureReservationResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private List<FutureReservation> reservations;

    /**
     * Raw List of FutureReservation, returned as stored; null when never assigned.
     */
    public List getReservations() {
        return reservations;
    }
}
