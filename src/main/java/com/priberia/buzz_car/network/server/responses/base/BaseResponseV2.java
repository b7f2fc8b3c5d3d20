package com.priberia.buzz_car.network.server.responses.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a flat response: an integer code from "err" and a plain-string description from
 * "errdesc". The setters let callers build or overwrite a response without parsing, and an absent
 * "err" leaves the code at 0.
 */
public class BaseResponseV2 {

    @SerializedName("err")
    @Expose
    private int error;

    @SerializedName("errdesc")
    @Expose
    private String errorDescription;

    public int getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setError(int err){
        error = err;
    }

    public void setErrorDescription(String errdesc){
        errorDescription = errdesc;
    }

}
