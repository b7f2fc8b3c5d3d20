/*
 * Gson-mapped reply whose "data" JSON value is held as a URL string.
 */
package com.priberia.buzz_car.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanovateUrl implements Serializable {
    @Expose
    @SerializedName("data")
    private String url;

    public String getUrl() {
        return url;
    }
}
