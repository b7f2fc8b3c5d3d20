/*
 * Carries the reply that returns an agreement id and a rental timestamp. Gson fills the inner res
 * holder from the "res" key, and the two getters read through that holder.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartAgreementResponse extends BaseResponseV2 {

    @SerializedName("res")
    @Expose
    private res agreement;

    /**
     * The no-argument constructor leaves agreement null, so both getters need a parsed or supplied
     * res before they are called, or they throw NullPointerException.
     */
    public StartAgreementResponse(){}

    public StartAgreementResponse(res agreement){
        this.agreement = agreement;
    }

    public class res{

        @SerializedName("AgreementId")
        @Expose
        public String agreementId;

        @SerializedName("timeStampRental")
        @Expose
        public long timeStampRental;

    }

    public String getAgreementId() {
        return agreement.agreementId;
    }

    /**
     * timeStampRental is a primitive long, so it reads 0 when the key was missing.
     */
    public long getTimeStampRental() {
        return agreement.timeStampRental;
    }
}
