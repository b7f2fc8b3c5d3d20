/*
 * Maps one car record from JSON: fuel and mileage, parking station and spot details, location,
 * group, model, category and telematics fields. Most values stay strings exactly as received. The
 * getters format the license id, choose between Hebrew and English text, and apply defaults.
 * Language-dependent getters pick English only when LocaleUtil reports "en" and Hebrew for every
 * other language, the reverse test from BuzzStations. toString serializes only the fields marked
 * @Expose.
 */
package com.priberia.buzz_car.entities;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util2.LocaleUtil;

public class Cars implements Serializable {

    /**
     * Fuel level string as the server sends it; nothing here parses it.
     */
    @SerializedName("fuel_level")
    @Expose
    private String fullPercent;
    @SerializedName("left_km_based_fuel")
    @Expose
    private String leftKmBasedFuel;
    @SerializedName("condition_status")
    @Expose
    private String condition_status;
    @SerializedName("availability_status")
    @Expose
    private String availability_status;
    @SerializedName("parking_station_code")
    @Expose
    private String parking_station_code;
    @SerializedName("parking_station_name")
    @Expose
    private String parking_station_name;
    @SerializedName("parking_spot_code")
    @Expose
    private String parking_spot_code;
    @SerializedName("parking_spot_address_he")
    @Expose
    private String parking_spot_address_he;
    @SerializedName("parking_spot_address_en")
    @Expose
    private String parking_spot_address_en;
    @SerializedName("parking_spot_name")
    @Expose
    private String parking_spot_name;
    @SerializedName("parking_spot_status_code")
    @Expose
    private String parking_spot_status_code;
    @SerializedName("parking_spot_status_description")
    @Expose
    private String parking_spot_status_description;
    @SerializedName("car_location_latitude")
    @Expose
    private String car_location_latitude;
    @SerializedName("car_location_longitude")
    @Expose
    private String car_location_longitude;
    @SerializedName("status_code")
    @Expose
    private String status_code;
    @SerializedName("telematics")
    @Expose
    private String telematics;
    @SerializedName("license_Id")
    @Expose
    private String carId;
    @SerializedName("group_code")
    @Expose
    private String group_code;
    @SerializedName("group_name")
    @Expose
    private String group_name;
    @SerializedName("manufacturer_code")
    @Expose
    private int manufacturer_code;
    @SerializedName("manufacturer_description")
    @Expose
    private String manufacturer_description;
    @SerializedName("model_code")
    @Expose
    private int model_code;
    @SerializedName("model_description_he")
    @Expose
    private String model_description_he;
    @SerializedName("model_description_en")
    @Expose
    private String model_description_en;
    @SerializedName("gear_type")
    @Expose
    private String gear_type;
    @SerializedName("model_year")
    @Expose
    private String model_year;
    @SerializedName("color_code")
    @Expose
    private String color_code;
    @SerializedName("color_description")
    @Expose
    private String color_description;
    @SerializedName("engine_capacity")
    @Expose
    private String engine_capacity;
    @SerializedName("test_date")
    @Expose
    private String test_date;
    @SerializedName("ecoType")
    @Expose
    private int ecoType;
    @SerializedName("DigitalCarCategory")
    @Expose
    private int digitalCarCategoryCode;
    @SerializedName("DigitalCarCategoryHeb")
    @Expose
    private String digitalCarCategoryHeb;
    @SerializedName("DigitalCarCategoryEng")
    @Expose
    private String digitalCarCategoryEng;
    /**
     * Defaults to -1 when the key is absent from the JSON: Gson builds Cars through its
     * no-argument constructor, so the initializer survives.
     */
    @SerializedName("categoryCode")
    @Expose
    private int categoryCode = -1;
    @SerializedName("ParkingStationType")
    @Expose
    private int parkingStationType;
    /**
     * Also -1 by default, so a record without this key reads as mandatory in isEndDateMandatory.
     */
    @SerializedName("EndDateMandatory")
    @Expose
    private int endDateMandatory = -1;
    /**
     * Stored as a double, but getCurrentKm truncates toward zero, so 1234.9 is returned as 1234.
     */
    @SerializedName("current_km")
    @Expose
    private double currentKm;

    /**
     * With formatted true, a 7-character id splits 2-3-2 and an 8-character id splits 3-2-3, so
     * "1234567" becomes "12-345-67" and "12345678" becomes "123-45-678". Any other length, a null
     * id or formatted false returns the raw id.
     */
    public String getFormattedCarId(boolean formatted) {
        if( formatted && carId != null ) {
            if( carId.length() == 7 )
                return String.format("%s-%s-%s", carId.substring(0,2), carId.substring(2,5), carId.substring(5));
            if( carId.length() == 8 )
                return String.format("%s-%s-%s", carId.substring(0,3), carId.substring(3,5), carId.substring(5));
        }
        return carId;
    }

    public String getCarLocationLatitude() { return car_location_latitude; }

    public String getCarLocationLongitude() { return car_location_longitude; }

    public int getCurrentKm() { return (int) currentKm; }

    public String getLocalizedDigitalCarCategory(){
        return LocaleUtil.getCurrentLanguage().equals("en") ? digitalCarCategoryEng : digitalCarCategoryHeb;
    }

    /**
     * Read by BuzzStations.getHighestCarStatus, where 2 outranks 1.
     */
    public int getEcoType() {
        return ecoType;
    }

    public String getFullPercent() {
        return fullPercent;
    }

    /**
     * Returns the stored string only if it parses as an int and "unknown" otherwise; null also
     * fails parsing. The parsed number is only logged, so "07" comes back as "07", not "7".
     */
    public String getGroupCode() {
        try {
            int gen_code = Integer.parseInt(group_code);
            Log.d("Cars", "getGroup_code: " + gen_code);
        } catch (NumberFormatException e) {
            return "unknown";
        }
        return group_code;
    }

    public String getGroupName() {
        return group_name;
    }

    public int getManufacturerCode() {
        return manufacturer_code;
    }

    public String getManufacturerDescription() {
        return manufacturer_description;
    }

    public String getLocalizedModelDescription(){
        return LocaleUtil.getCurrentLanguage().equals("en") ? model_description_en : model_description_he;
    }

    public int getModelCode() {
        return model_code;
    }

    public int getParkingStationType() {
        return parkingStationType;
    }

    /**
     * Picks the spot address in the current language and falls back to the spot name when that
     * address is null; an empty address is returned as it is. The value that is logged is the same
     * one that is returned.
     */
    public String getParkingSpotAddress() {
        String address = null;
        if( LocaleUtil.getCurrentLanguage().equals("en") ) {
            address = parking_spot_address_en;
            if (address == null)
                address = parking_spot_name;
        } else {
            address = parking_spot_address_he;
            if (address == null)
                address = parking_spot_name;
        }
        Log.d("TAG", "getParking_spot_address: " + address);

        if( LocaleUtil.getCurrentLanguage().equals("en") ) {
            address = parking_spot_address_en;
            if (address == null)
                address = parking_spot_name;
        } else {
            address = parking_spot_address_he;
            if (address == null)
                address = parking_spot_name;
        }
        return address;
    }

    public String getParkingSpotName() {
        return parking_spot_name;
    }

    public String getParkingStationCode() {
        return parking_station_code;
    }

    public String getParkingStationName() {
        return parking_station_name;
    }

    /**
     * True for any value other than 0, including the -1 default.
     */
    public boolean isEndDateMandatory() {
        return endDateMandatory != 0;
    }

    /**
     * Types 1 and 3 count; any other value, including the default 0, does not.
     */
    public boolean isParkingStationTypeOneOrThree(){
        return parkingStationType == 1 || parkingStationType == 3;
    }

    public void setCurrentKm(double currentKm) {
        this.currentKm = currentKm;
    }

    public void setParkingStationType(int parking_station_type) {
        this.parkingStationType = parking_station_type;
    }

    /**
     * Overwrites only the current language's address and leaves the other one untouched, so
     * getParkingSpotAddress returns the new value only while the language stays the same.
     */
    public void setParkingSpotAddress(String parking_spot_address){
        if( LocaleUtil.getCurrentLanguage().equals("en") )
            parking_spot_address_en = parking_spot_address;
        else
            parking_spot_address_he = parking_spot_address;
    }

    @Override
    public String toString() {
        // excludeFieldsWithoutExposeAnnotation drops any field without @Expose; every field here
        // has it, so all of them are written.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        return json;
    }

    /**
     * Exact match on "I"; null or any other value gives false.
     */
    public boolean isTelematicsIntegrated(){
        return "I".equals(telematics);
    }
}
