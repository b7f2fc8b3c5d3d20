package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The box that contains a whole route.
 */
public class Bounds {

    @SerializedName("northeast")
    @Expose
    private Northeast northeast;

    @SerializedName("southwest")
    @Expose
    private Southwest southwest;
}
