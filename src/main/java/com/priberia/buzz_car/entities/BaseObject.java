/*
 * Gives subclasses a toString that serializes the runtime object, subclass fields included, to
 * JSON.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseObject implements Serializable{
    @Override
    public String toString() {
        Gson gson =  new Gson();
        return gson.toJson(this);
    }
}
