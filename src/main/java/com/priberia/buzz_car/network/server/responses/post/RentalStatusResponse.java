package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class RentalStatusResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private RentalStatus rentalStatus;

    public RentalStatusResponse() {
    }

    public RentalStatusResponse(RentalStatus rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    /**
     * Returns the stored RentalStatus directly. It is null when the no-argument constructor was
     * used and nothing was assigned.
     */
    public RentalStatus getRentalStatus() {
        return rentalStatus;
    }
}
