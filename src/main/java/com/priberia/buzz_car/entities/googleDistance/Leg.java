/*
 * Holds one leg of a directions response as Gson fills it: distance, duration, start and end
 * addresses and locations, and the steps between them, each mapped from the JSON key in its
 * SerializedName.
 */
package com.priberia.buzz_car.entities.googleDistance;

import com.priberia.buzz_car.entities.Step;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leg of a route, from start_location to end_location through its steps.
 */
public class Leg {

    @SerializedName("distance")
    @Expose
    private Distance_ distance;

    @SerializedName("duration")
    @Expose
    private Duration_ duration;

    @SerializedName("end_address")
    @Expose
    private String endAddress;

    @SerializedName("end_location")
    @Expose
    private EndLocation endLocation;

    @SerializedName("start_address")
    @Expose
    private String startAddress;

    @SerializedName("start_location")
    @Expose
    private StartLocation startLocation;

    /**
     * Stays null when the response has no "steps" array, so readers must check before iterating.
     */
    @SerializedName("steps")
    @Expose
    private List<Step> steps = null;
}
