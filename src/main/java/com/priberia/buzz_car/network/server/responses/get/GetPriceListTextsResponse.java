/*
 * Parses the "res" array into PriceProduct entries. getProducts hands them back as a raw List,
 * which is null when the key is missing.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.pricelistTexts.PriceProduct;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPriceListTextsResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private List<PriceProduct> products;

    public List getProducts() {
        return products;
    }
}
