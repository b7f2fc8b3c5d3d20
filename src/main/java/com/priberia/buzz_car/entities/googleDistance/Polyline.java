package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model wrapping the single "points" string of a JSON polyline object, held exactly as
 * received with no decoding.
 */
public class Polyline {

    @SerializedName("points")
    @Expose
    private String points;

    public Polyline() {
    }

    public Polyline(String points) {
        this.points = points;
    }

}
