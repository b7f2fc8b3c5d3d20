/*
 * Gson model of one price heading line: a description, a total kept as text rather than a number,
 * and a currency name. All three are set together by the constructor and are read-only afterwards.
 */
package com.priberia.buzz_car.entities.pricelistTexts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceHead {

    public PriceHead(String desc, String totalPrice, String currency){
        this.desc=desc;
        this.totalPrice=totalPrice;
        this.currency=currency;
    }
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * Read from the JSON key "total", so renaming this field does not change the key.
     */
    @SerializedName("total")
    @Expose
    private String totalPrice;
    @SerializedName("currencyName")
    @Expose
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public String getDesc() {
        return desc;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
