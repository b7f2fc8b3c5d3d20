package com.priberia.buzz_car.entities;

import com.priberia.buzz_car.entities.googleDistance.Bounds;
import com.priberia.buzz_car.entities.googleDistance.Leg;
import com.priberia.buzz_car.entities.googleDistance.OverviewPolyline;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Route {
    @Expose
    @SerializedName("bounds") private Bounds bounds;
    @Expose
    @SerializedName("copyrights") private String copyrights;
    @Expose
    @SerializedName("legs") private List<Leg> legs;
    @Expose
    @SerializedName("overview_polyline") private OverviewPolyline overviewPolyline;
    @Expose
    @SerializedName("summary") private String summary;
    /**
     * The element type is Object, so Gson parses each warning into a generic form such as a String
     * or a map.
     */
    @Expose
    @SerializedName("warnings") private List<Object> warnings = null;
    /**
     * Waypoint indexes in the order given by the response; null when the key is absent.
     */
    @Expose
    @SerializedName("waypoint_order") private List<Integer> waypointOrder = null;

    /**
     * No-argument constructor that creates an empty route.
     */
    public Route() {}

    public Route(Bounds bounds, String copyrights, List<Leg> legs, OverviewPolyline overviewPolyline, String summary, List<Object> warnings, List<Integer> waypointOrder) {
        this.bounds = bounds;
        this.copyrights = copyrights;
        this.legs = legs;
        this.overviewPolyline = overviewPolyline;
        this.summary = summary;
        this.warnings = warnings;
        this.waypointOrder = waypointOrder;
    }

    public OverviewPolyline getOverviewPolyline() { return overviewPolyline; }
}
