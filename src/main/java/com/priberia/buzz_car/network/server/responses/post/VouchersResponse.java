/*
 * Maps a vouchers reply in which "res" is an object that holds a "vouchers" array, not the array
 * itself. Reach the list through getResponse().getVouchers(). It is returned as a raw List and is
 * null when either key is missing.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VouchersResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response{

        @SerializedName("vouchers")
        @Expose
        private List<Voucher> vouchers;

        public List getVouchers() {
            return vouchers;
        }
    }

}
