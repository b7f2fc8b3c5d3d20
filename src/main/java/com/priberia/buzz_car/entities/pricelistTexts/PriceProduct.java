/*
 * Gson model of a priced product category: codes, an eco type, a name, a package duration label,
 * its packages and the parking station types it applies to. getName trims surrounding whitespace
 * and throws NullPointerException when the name was absent.
 */
package com.priberia.buzz_car.entities.pricelistTexts;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceProduct {

    @SerializedName("categoryCode")
    @Expose
    private int categoryCode;
    @SerializedName("digitalCarCategory")
    @Expose
    private int digitalCarCategory;
    @SerializedName("ecoType")
    @Expose
    private int ecoType;
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("packageDurationName")
    @Expose
    private String packageDurationName;
    @SerializedName("packages")
    @Expose
    private List<PricePackage> packages;
    @SerializedName("ParkingStationTypes")
    @Expose
    private List<Integer> parkingStationTypes;

    public int getEcoType() {
        return ecoType;
    }

    public String getName() {
        return name.trim();
    }

    public String getPackageDurationName() {
        return packageDurationName;
    }

    public List<PricePackage> getPackages() {
        return packages;
    }

    /**
     * When the JSON had no "ParkingStationTypes" key, this returns a new empty raw list on each
     * call, so anything added to that list is not kept in the product.
     */
    public List getParkingStationTypes() {
        if(parkingStationTypes==null){
            return new ArrayList();
        }else {
            return parkingStationTypes;
        }
    }
}
