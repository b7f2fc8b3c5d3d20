package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class AidResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private String response;

    /**
     * The result is a plain string, returned unchanged; null when never assigned.
     */
    public String getResponse() {
        return response;
    }
}
