/*
 * Holds one route step that Gson parses from the keys distance, duration, start_location,
 * end_location, polyline, html_instructions, travel_mode and maneuver, using helper types from the
 * googleDistance package. Gson can create it through the empty constructor and fill its fields by
 * their serialized names. The full constructor sets every field at once instead. The class has no
 * getters.
 */
package com.priberia.buzz_car.entities;

import com.priberia.buzz_car.entities.googleDistance.Distance_;
import com.priberia.buzz_car.entities.googleDistance.Duration_;
import com.priberia.buzz_car.entities.googleDistance.EndLocation_;
import com.priberia.buzz_car.entities.googleDistance.Polyline;
import com.priberia.buzz_car.entities.googleDistance.StartLocation_;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step {

    @Expose
    @SerializedName("distance")
    private Distance_ distance;
    @Expose
    @SerializedName("duration")
    private Duration_ duration;
    @Expose
    @SerializedName("end_location")
    private EndLocation_ endLocation;
    @Expose
    @SerializedName("html_instructions")
    private String htmlInstructions;
    @Expose
    @SerializedName("polyline")
    private Polyline polyline;
    @Expose
    @SerializedName("start_location")
    private StartLocation_ startLocation;
    @Expose
    @SerializedName("travel_mode")
    private String travelMode;
    @Expose
    @SerializedName("maneuver")
    private String maneuver;

    public Step() {
    }

    /**
     * Assigns each argument to its field with no checks, so any of them may be null.
     */
    public Step(Distance_ distance, Duration_ duration, EndLocation_ endLocation, String htmlInstructions, Polyline polyline, StartLocation_ startLocation, String travelMode, String maneuver) {
        this.distance = distance;
        this.duration = duration;
        this.endLocation = endLocation;
        this.htmlInstructions = htmlInstructions;
        this.polyline = polyline;
        this.startLocation = startLocation;
        this.travelMode = travelMode;
        this.maneuver = maneuver;
    }

}
