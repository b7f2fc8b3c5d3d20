package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class ScanResponse extends BaseResponseV2 {
    @a_2
    @c_2("res")
    private ScanovateResult scanovateResult;

    /**
     * Returns the stored ScanovateResult directly; null when never assigned.
     */
    public ScanovateResult getScanovateResult() {
        return scanovateResult;
    }
}
