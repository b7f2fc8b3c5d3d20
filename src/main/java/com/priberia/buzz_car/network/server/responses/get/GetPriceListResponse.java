package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.CarGroup;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class GetPriceListResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private Response response;

    /**
     * Non-static inner class, so every instance needs an enclosing GetPriceListResponse. There are
     * no getters.
     */
    public class Response {
        @a_2
        @c_2("carGroups")
        private List<CarGroup> carGroups;
    }
}
