/*
 * Gson wrapper for a rental status reply: a numeric status code and a data object.
 */
package com.priberia.buzz_car.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RentalStatus implements Serializable {
    @Expose
    @SerializedName("status") private int status;
    @Expose
    @SerializedName("data") private RentalStatusData rentalStatusData;

    /**
     * Null when the JSON has no "data" key.
     */
    public RentalStatusData getData() { return rentalStatusData; }

    public int getStatus() { return status; }


}
