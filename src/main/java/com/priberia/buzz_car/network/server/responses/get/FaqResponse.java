/*
 * Carries the FAQ entries that Gson reads from the "res" key. getFaq returns them as a raw List,
 * which is null when that key is absent.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Faq;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaqResponse extends BaseResponseV2 {
    @Expose
    @SerializedName("res")
    private List<Faq> faq;

    public List getFaq() {
        return faq;
    }
}
