/*
 * Reads a "res" object with the capitalized keys "LastReturnDate" and "Status". Both are kept as
 * raw strings, and the date is not parsed into a date type here.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastReturnDateResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private LastReturnDate res;

    public LastReturnDate getRes() {
        return res;
    }



    /**
     * The JSON keys start with capitals while the Java fields do not, so each field needs its
     * SerializedName to be filled.
     */
    public static class LastReturnDate{
        @Expose
        @SerializedName("LastReturnDate")
        private String lastReturnDate;
        @Expose
        @SerializedName("Status")
        private String status;

        public String getLastReturnDate() {
            return lastReturnDate;
        }

        public String getStatus() {
            return status;
        }
    }

}
