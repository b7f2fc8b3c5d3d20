/*
 * Maps the "res" object of a reply to a longitude and a latitude held as strings, not numbers. The
 * second constructor lets code build such a reply around a ready res.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockCarResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private res res;

    public LockCarResponse() {
    }

    public LockCarResponse(res res) {
        this.res = res;
    }

    public class res {

        @Expose
        @SerializedName("longitude")
        public String longitude;
        @Expose
        @SerializedName("latitude")
        public String latitude;
    }
}
