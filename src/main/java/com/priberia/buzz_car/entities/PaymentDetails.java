/*
 * Holds a card summary: the last digits, the validity value and the ID card, with helpers that
 * split the validity value into month and year.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.Gson;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util2.DateUtil;

public class PaymentDetails implements Serializable {

    @Expose
    @SerializedName("CreditCardLastDigits") private String creditCardLastDigits;
    @Expose
    @SerializedName("ValidDate") private String validDate;
    @Expose
    @SerializedName("IdCard") private String idCard;

    public PaymentDetails(String creditCardLastDigits, String validDate, String idCard) {
        this.creditCardLastDigits = creditCardLastDigits;
        this.validDate = validDate;
        this.idCard = idCard;
    }

    public String getCreditCardLastDigits() { return creditCardLastDigits; }

    /**
     * validDate is parsed with the pattern yyyyMMdd, and the month comes out as two digits. Values
     * in any other form depend on how DateUtil.convertDateFormat handles them.
     */
    public String getExpiryMonth() { return DateUtil.convertDateFormat(validDate, "yyyyMMdd", "MM"); }

    public String getExpiryYear() { return DateUtil.convertDateFormat(validDate, "yyyyMMdd", "yyyy"); }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
