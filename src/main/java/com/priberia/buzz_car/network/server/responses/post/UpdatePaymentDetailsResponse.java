/*
 * Maps a payment-details reply, reading its top-level "id" into an int that stays 0 when the key
 * is missing.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePaymentDetailsResponse extends BaseResponseV2 {

    @SerializedName("id")
    @Expose
    private int id;
}
