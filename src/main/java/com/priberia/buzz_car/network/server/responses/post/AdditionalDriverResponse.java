/*
 * Parses a reply that does not extend BaseResponseV2, so it carries its own top-level "err",
 * "errDesc" and "statusCode" beside the "DriverToken" string.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalDriverResponse {


    @Expose
    @SerializedName("DriverToken")
    String driverToken;

    /**
     * A primitive, so an absent "err" reads as 0.
     */
    @Expose
    @SerializedName("err")
    int err;

    @Expose
    @SerializedName("errDesc")
    String errDesc;

    @Expose
    @SerializedName("statusCode")
    int statusCode;

    public AdditionalDriverResponse() {
    }

    public String getDriverToken() {
        return driverToken;
    }

    public int getErr() {
        return err;
    }
}
