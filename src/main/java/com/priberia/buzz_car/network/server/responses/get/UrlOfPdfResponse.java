/*
 * Parses a "res" object and exposes the value of its "path" key as a URL string.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlOfPdfResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    Res res;

    /**
     * Reads the nested field directly, so res must be non-null before this is called.
     */
    public String getUrl() {
        return res.url;
    }

    public class Res {
        @Expose
        @SerializedName("path")
        String url;
    }
}
