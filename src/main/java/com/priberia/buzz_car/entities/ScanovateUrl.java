package com.priberia.buzz_car.entities;

import java.io.Serializable;

import sf.a_2;
import sf.c_2;

public class ScanovateUrl implements Serializable {
    @a_2
    @c_2("data")
    private String url;

    /**
     * Returns the stored string as is, or null if it was never populated.
     */
    public String getUrl() {
        return url;
    }
}
