package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.AlternativeStations;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class AlternativeStationsResponse extends BaseResponseV2 {


    @a_2
    @c_2("res")
    private AlternativeStations alternativeStations;


    /**
     * Returns the stored AlternativeStations object directly; null when never assigned.
     */
    public AlternativeStations getAlternativeStations() {
        return alternativeStations;
    }
}
