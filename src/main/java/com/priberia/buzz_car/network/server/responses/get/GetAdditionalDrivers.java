package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class GetAdditionalDrivers extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private List<AdditionalDriver> additionalDrivers;

    public GetAdditionalDrivers() {
    }

    public GetAdditionalDrivers(List<AdditionalDriver> additionalDrivers) {
        this.additionalDrivers = additionalDrivers;
    }

    /**
     * Raw List of AdditionalDriver, returned as stored. Callers cast the elements and must handle
     * null when nothing was assigned.
     */
    public List getAdditionalDrivers() {
        return additionalDrivers;
    }

}
