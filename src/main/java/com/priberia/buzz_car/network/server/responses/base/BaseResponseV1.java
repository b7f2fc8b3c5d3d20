/*
 * Gson model of a response in which the "err" code sits beside a nested object. errdesc holds res,
 * and res holds the ErrorDesc text. The nested classes are inner rather than static, so each
 * instance belongs to an enclosing BaseResponseV1.
 */
package com.priberia.buzz_car.network.server.responses.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponseV1 {

    public BaseResponseV1() {
    }

    public BaseResponseV1(int error, errdesc errdescription) {
        this.error = error;
        this.errdesc = errdescription;
    }

    @SerializedName("err")
    @Expose
    private int error;

    @SerializedName("errdesc")
    @Expose
    private errdesc errdesc;

    public class errdesc{

        @SerializedName("res")
        @Expose
        res res;

    }

    public class res {

        @SerializedName("ErrorDesc")
        @Expose
        private String ErrorDesc;
    }

}
