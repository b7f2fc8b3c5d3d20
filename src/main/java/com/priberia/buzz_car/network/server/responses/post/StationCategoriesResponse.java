/*
 * Maps a reply whose "res" array is collected into a Set of Cars, so entries equal under
 * Cars.equals end up as one; getCars() returns that set as a raw Set.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationCategoriesResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private Set<Cars> cars;

    public Set getCars() {
        return cars;
    }
}
