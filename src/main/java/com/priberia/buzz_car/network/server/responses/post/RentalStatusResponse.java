/*
 * Carries the RentalStatus that Gson reads from "res". The no-argument constructor is used when
 * parsing, and the one-argument constructor wraps an existing status.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RentalStatusResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private RentalStatus rentalStatus;

    public RentalStatusResponse() {
    }

    public RentalStatusResponse(RentalStatus rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    /**
     * Null when the reply had no "res".
     */
    public RentalStatus getRentalStatus() {
        return rentalStatus;
    }
}
