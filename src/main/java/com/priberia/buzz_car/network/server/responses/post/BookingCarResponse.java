/*
 * Carries the BookingCar that Gson reads from "res". The no-argument constructor is used for
 * parsing, and the one-argument constructor builds a reply directly.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.BookingCar;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingCarResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private BookingCar bookingCar;

    public BookingCarResponse() {
    }

    public BookingCarResponse(BookingCar bookingCar) {
        this.bookingCar = bookingCar;
    }

    public BookingCar getBookingCar() {
        return bookingCar;
    }
}
