/*
 * Reads a "res" object whose "ClosestReturnDate" key holds a date as an unparsed string; callers
 * reach it through getRes().getClosestReturnDate().
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClosestReturnDateResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private res res;

    public res getRes() {
        return res;
    }

    /**
     * The field is public and also has a getter, so both paths read the same value.
     */
    public static class res {
        @Expose
        @SerializedName("ClosestReturnDate")
        public String closestReturnDate;

        public String getClosestReturnDate() {
            return closestReturnDate;
        }
    }
}
