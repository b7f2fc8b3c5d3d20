package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The encoded polyline of the whole route, same shape as Polyline; the caller decodes "points".
 */
public class OverviewPolyline {

    @SerializedName("points")
    @Expose
    private String points;

    public String getPoints() {
        return points;
    }
}
