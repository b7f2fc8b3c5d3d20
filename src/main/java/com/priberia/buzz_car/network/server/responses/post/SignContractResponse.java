/*
 * Reads a top-level integer "id" from a reply; a missing key leaves it at 0, and no getter exposes
 * it.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignContractResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("id")
    private int id;

}
