package com.priberia.buzz_car.entities;

import com.priberia.buzz_car.entities.googleDistance.Distance_;
import com.priberia.buzz_car.entities.googleDistance.Duration_;
import com.priberia.buzz_car.entities.googleDistance.EndLocation_;
import com.priberia.buzz_car.entities.googleDistance.Polyline;
import com.priberia.buzz_car.entities.googleDistance.StartLocation_;

import sf.a_2;
import sf.c_2;

/**
 * One step of a route. No accessors are declared, so the values here are written through the
 * constructor or by whatever fills the fields.
 */
public class Step {

    @a_2
    @c_2("distance")
    private Distance_ distance;
    @a_2
    @c_2("duration")
    private Duration_ duration;
    @a_2
    @c_2("end_location")
    private EndLocation_ endLocation;
    @a_2
    @c_2("html_instructions")
    private String htmlInstructions;
    @a_2
    @c_2("polyline")
    private Polyline polyline;
    @a_2
    @c_2("start_location")
    private StartLocation_ startLocation;
    @a_2
    @c_2("travel_mode")
    private String travelMode;
    @a_2
    @c_2("maneuver")
    private String maneuver;

    public Step() {
    }

    /**
     * The arguments follow field declaration order. htmlInstructions, travelMode and maneuver are
     * all Strings, so a swapped pair still compiles.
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
