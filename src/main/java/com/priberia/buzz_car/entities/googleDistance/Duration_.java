package com.priberia.buzz_car.entities.googleDistance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a duration pair: a display string from the JSON key "text" and an Integer from
 * "value". Both fields stay null when their key is absent.
 */
public class Duration_ {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("value")
    @Expose
    private Integer value;

    public Duration_() {
    }

    public Duration_(String text, Integer value) {
        this.text = text;
        this.value = value;
    }

}
