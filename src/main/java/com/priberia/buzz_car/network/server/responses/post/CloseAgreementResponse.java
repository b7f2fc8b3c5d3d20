/*
 * Parses the "res" object returned when an agreement closes: coordinates, coupon and voucher
 * values as strings, and the "Amount" number exposed as a price. The outer getters flatten the
 * nested object, so callers never handle the res class themselves.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CloseAgreementResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private res res;

    public CloseAgreementResponse() {
    }

    public CloseAgreementResponse(res res) {
        this.res = res;
    }

    /**
     * Each of these getters dereferences res directly, so all of them need a reply that contained
     * "res".
     */
    public String getLatitude() {
        return res.latitude;
    }

    public String getLongitude() {
        return res.longitude;
    }

    public String getCouponUsed() {
        return res.couponUsed;
    }

    public String getVoucherUsed() {
        return res.voucherUsed;
    }

    public double getPrice() {
        return res.price;
    }

    public static class res {

        @Expose
        @SerializedName("longitude")
        public String longitude;
        @Expose
        @SerializedName("latitude")
        public String latitude;
        /**
         * A primitive double, so an absent "Amount" leaves 0.0.
         */
        @Expose
        @SerializedName("Amount")
        public double price;
        @Expose
        @SerializedName("CouponUsed")
        public String couponUsed;

        @Expose
        @SerializedName("VoucherUsed")
        public String voucherUsed;
    }
}
