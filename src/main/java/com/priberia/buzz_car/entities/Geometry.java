/*
 * Gson model of a geometry object whose location holds lat and lng.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geometry {
    @Expose
    @SerializedName("location") private Location location = null;

    public Location getLocation() { return location; }

    public class Location {
        @Expose
        @SerializedName("lat") private Double lat = null;
        @Expose
        @SerializedName("lng") private Double lng = null;

        public Double getLat() { return lat; }

        public Double getLng() { return lng; }
    }
}
