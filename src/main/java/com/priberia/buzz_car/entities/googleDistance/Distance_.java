/*
 * Gson model of a distance pair: a display string read from the JSON key "text" and a number read
 * from "value". Gson can build it through the empty constructor and then fill both fields.
 */
package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Distance_ {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("value")
    @Expose
    private Integer value;

    public Distance_() {
    }

    public Distance_(String text, Integer value) {
        this.text = text;
        this.value = value;
    }
}
