package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class CloseAgreementResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private res res;

    public CloseAgreementResponse() {
    }

    public CloseAgreementResponse(res res) {
        this.res = res;
    }

    /**
     * Every getter below reads res directly, so res must be non-null or a NullPointerException is
     * thrown.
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

    /**
     * A primitive double, so a missing amount reads 0.0 instead of null. The coordinates stay
     * strings.
     */
    public double getPrice() {
        return res.price;
    }

    public static class res {

        @a_2
        @c_2("longitude")
        public String longitude;
        @a_2
        @c_2("latitude")
        public String latitude;
        @a_2
        @c_2("Amount")
        public double price;
        @a_2
        @c_2("CouponUsed")
        public String couponUsed;

        @a_2
        @c_2("VoucherUsed")
        public String voucherUsed;
    }
}
