package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class UrlOfPdfResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    Res res;

    /**
     * Dereferences res directly, so calling this when res is null throws NullPointerException.
     */
    public String getUrl() {
        return res.url;
    }

    public class Res {
        @a_2
        @c_2("path")
        String url;
    }
}
