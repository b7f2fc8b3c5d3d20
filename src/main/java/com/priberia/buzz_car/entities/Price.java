/*
 * Gson model of one price entry for a car category and rental period, with JSON keys mapped onto
 * private fields. It declares no accessors of its own.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Price extends BaseObject {
    @Expose @SerializedName("categoryCode") private int categoryCode;
    @Expose @SerializedName("periodType") private String periodType;
    /**
     * The additional driver cost arrives as a String, not a number.
     */
    @Expose @SerializedName("additional_driver_cost") private String additionalDriverCost;
    @Expose @SerializedName("category") private String category;
    @Expose @SerializedName("currency") private String currency;
    @Expose @SerializedName("extraFuelAmount") private double extraFuelAmount;
    @Expose @SerializedName("duration") private int duration;
    /**
     * The JSON key "amount" fills the field price.
     */
    @Expose @SerializedName("amount") private double price;
    @Expose @SerializedName("categoryDescEn") private String categoryDescEn;
    @Expose @SerializedName("categoryDescHe") private String categoryDescHe;
    @Expose @SerializedName("ecoType") private int ecoType;
    /**
     * The keys "extraKmAmount" and "includeKm" fill extraKmPrice and kmIncluded.
     */
    @Expose @SerializedName("extraKmAmount") private double extraKmPrice;
    @Expose @SerializedName("includeKm") private int kmIncluded;
}
