/*
 * Gson model extending BaseObject that holds a car group name, English and Hebrew contract
 * descriptions, a description and an integer quotation. It declares no accessors of its own.
 */
package com.priberia.buzz_car.entities.pricelistTexts;

import com.priberia.buzz_car.entities.BaseObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductName extends BaseObject {

    @SerializedName("carGroupName")
    @Expose
    private String carGroupName;
    @SerializedName("contractDescEng")
    @Expose
    private String contractDescEng;
    @SerializedName("contractDescHeb")
    @Expose
    private String contractDescHeb;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("quotation")
    @Expose
    private int quotation;

}
