/*
 * Holds the PaymentDetails object that Gson reads from "res".
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.PaymentDetails;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPaymentDetailsResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private PaymentDetails paymentDetails;


    /**
     * The only constructor takes the details; Gson can still create instances of a class with no
     * no-argument constructor, so parsing does not go through this one.
     */
    public GetPaymentDetailsResponse(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }
}
