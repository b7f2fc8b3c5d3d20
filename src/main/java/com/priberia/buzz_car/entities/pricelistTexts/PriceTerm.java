/*
 * Gson model of one price term line: currency name, description, total as text, a numeric code and
 * an item group. Only the first three have getters.
 */
package com.priberia.buzz_car.entities.pricelistTexts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceTerm {

    @SerializedName("currencyName")
    @Expose
    private String currencyName;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("total")
    @Expose
    private String total;
    /**
     * A primitive int, so an absent "code" key leaves it at 0.
     */
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("itemGroup")
    @Expose
    private String itemGroup;

    public String getCurrencyName() {
        return currencyName;
    }

    public String getDesc() {
        return desc;
    }

    public String getTotal() {
        return total;
    }

}
