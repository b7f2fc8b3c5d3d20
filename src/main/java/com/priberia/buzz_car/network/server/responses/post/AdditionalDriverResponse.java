package com.priberia.buzz_car.network.server.responses.post;

import sf.a_2;
import sf.c_2;

/**
 * Stands alone instead of extending BaseResponseV2 and carries its own err, errDesc and statusCode
 * fields.
 */
public class AdditionalDriverResponse {


    @a_2
    @c_2("DriverToken")
    String driverToken;

    @a_2
    @c_2("err")
    int err;

    @a_2
    @c_2("errDesc")
    String errDesc;

    @a_2
    @c_2("statusCode")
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
