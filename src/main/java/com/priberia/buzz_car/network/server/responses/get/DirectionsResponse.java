/*
 * Models a directions reply parsed by Gson: geocoded waypoints, a list of routes and a status
 * string, mapped from snake_case JSON keys. Unlike most replies here, it does not extend
 * BaseResponseV2.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Route;
import com.priberia.buzz_car.entities.googleDistance.GeocodedWaypoint;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DirectionsResponse {

    @Expose
    @SerializedName("geocoded_waypoints")
    private List<GeocodedWaypoint> geocodedWaypoints = null;


    @Expose
    @SerializedName("routes")
    private List<Route> routes = null;


    @Expose
    @SerializedName("status")
    private String status;

    public DirectionsResponse() {
    }

    public DirectionsResponse(List<GeocodedWaypoint> geocodedWaypoints, List<Route> routes, String status) {
        super();
        this.geocodedWaypoints = geocodedWaypoints;
        this.routes = routes;
        this.status = status;
    }


    /**
     * Returns the routes as a raw List, or null if the reply held no "routes" key.
     */
    public List getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }


}
