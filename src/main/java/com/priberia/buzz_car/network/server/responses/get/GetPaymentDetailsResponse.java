package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.PaymentDetails;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class GetPaymentDetailsResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private PaymentDetails paymentDetails;


    /**
     * This is the only constructor declared here; the class defines no no-argument constructor.
     */
    public GetPaymentDetailsResponse(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }
}
