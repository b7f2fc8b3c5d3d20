package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a coordinate pair read from the JSON keys "lat" and "lng" into boxed Floats. A
 * Float stays null when its key is absent.
 */
public class Northeast {

    @SerializedName("lat")
    @Expose
    private Float lat;
    @SerializedName("lng")
    @Expose
    private Float lng;

    public Northeast() {
    }

    public Northeast(Float lat, Float lng) {
        this.lat = lat;
        this.lng = lng;
    }

}
