/*
 * Gson model of one priced package: car group code and name, a quotation, and lists of head and
 * term lines. The public fields extraItems, comment and packageCode have no Gson annotations and
 * are filled by callers through the setters. extraItems starts as an empty list and comment as an
 * empty string, so their getters return non-null values until a caller sets null.
 */
package com.priberia.buzz_car.entities.pricelistTexts;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PricePackage {

    @SerializedName("carGroupCode")
    @Expose
    private int carGroupCode;
    @SerializedName("carGroupName")
    @Expose
    private String carGroupName;

    @SerializedName("quotation")
    @Expose
    private int quotation;
    /**
     * The key is the capitalised "Heads" and matching is case-sensitive, so a lowercase "heads"
     * key leaves this list null.
     */
    @SerializedName("Heads")
    @Expose
    private List<PriceHead> heads;
    /**
     * A raw List, so callers may store elements of any type in it.
     */
    public List extraItems = new ArrayList<>();
    public String comment = "";
    public int packageCode;

    @SerializedName("terms")
    @Expose
    private List<PriceTerm> terms;

    public String getCarGroupName() {
        return carGroupName;
    }

    public String getComment() {
        return comment;
    }

    public int getPackageCode() {
        return packageCode;
    }

    public List<PriceHead> getHeads() {
        return heads;
    }

    public List getExtraItems() {
        return extraItems;
    }

    public List<PriceTerm> getTerms() {
        return terms;
    }


    public void setComment(String s) {
        comment = s;
    }

    public void setPackageCode(int packageCode) {
        this.packageCode = packageCode;
    }

    public void setExtraItems(List extraItems) {
        this.extraItems = extraItems;
    }
}
