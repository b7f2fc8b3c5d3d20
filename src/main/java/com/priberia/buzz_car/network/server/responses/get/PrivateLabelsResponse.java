/*
 * Holds the PrivateLabel list that Gson reads from "res". getPrivateLabel returns it as a raw
 * List, or null if the reply lacked that key.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.PrivateLabel;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivateLabelsResponse extends BaseResponseV2 {
    @Expose
    @SerializedName("res")
    private List<PrivateLabel> privateLabel;

    public List getPrivateLabel() {
        return privateLabel;
    }


}
