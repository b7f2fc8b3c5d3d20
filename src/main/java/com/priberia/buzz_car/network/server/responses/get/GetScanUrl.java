package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.ScanovateUrl;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class GetScanUrl extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private ScanovateUrl scanovateUrl;

    /**
     * Returns the stored ScanovateUrl directly; null when never assigned.
     */
    public ScanovateUrl getScanovateUrl() {
        return scanovateUrl;
    }
}
