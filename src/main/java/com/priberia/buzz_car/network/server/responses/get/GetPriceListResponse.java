/*
 * Describes a reply whose "res" object nests a list under "carGroups", so the JSON path is
 * res.carGroups rather than a bare list.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.CarGroup;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPriceListResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private Response response;

    public class Response {
        @Expose
        @SerializedName("carGroups")
        private List<CarGroup> carGroups;
    }
}
