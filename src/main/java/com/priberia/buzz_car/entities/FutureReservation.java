/*
 * Gson model of an upcoming reservation from the server, with JSON keys mapped through
 * @SerializedName. Most fields are public and are also reachable through getters. stationName has
 * no JSON mapping and is normally filled through setStationName. getDigitalCarCategory picks the
 * English or the Hebrew category name according to the current app language.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util2.LocaleUtil;

public class FutureReservation {

    @Expose
    @SerializedName("exitParkingCode")
    public  int exitParkingCode;
    public  String  stationName;
    @Expose
    @SerializedName("ExpectedAmount")
    public  String  expectedAmount;
    @Expose
    @SerializedName("parkingStationType")
    public  int parkingStationType = -1;
    @Expose
    @SerializedName("reservationEndDate")
    public  String reservationEndDate;
    @Expose
    @SerializedName("reservationNumber")
    public  int reservationNumber;
    @Expose
    @SerializedName("reservationStartDate")
    public  String  reservationStartDate;
    @Expose
    @SerializedName("carNumber") public  String carNumber;
    @Expose
    @SerializedName("carGroupName") private String carGroupName;
    @Expose
    @SerializedName("carSavingTime") public  String carSavingTime;
    @Expose
    @SerializedName("digitalCarCategoryHeb") private String digitalCarCategoryHeb;
    @Expose
    @SerializedName("digitalCarCategoryEng") private String digitalCarCategoryEng;
    /**
     * Numeric category code; it has no getter here.
     */
    @Expose
    @SerializedName("digitalCarCategory") private int digitalCarCategoryCode;


    public String getStationName() {
        return stationName;
    }

    public String getCarGroupName(){ return carGroupName;}

    public String getDigitalCarCategory() {
        // Any language code other than "en" returns the Hebrew name. Neither branch falls back to
        // the other name when the chosen one is null.
        return LocaleUtil.getCurrentLanguage().equals("en") ? digitalCarCategoryEng : digitalCarCategoryHeb;
    }

    public int getExitParkingCode(){return exitParkingCode;}
    public String getExpectedAmount(){return expectedAmount;}
    public int getParkingStationType(){return parkingStationType;}
    public String getReservationEndDate(){ return reservationEndDate;}
    public int getReservationNumber() { return reservationNumber; }
    public String getReservationStartDate() { return reservationStartDate; }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
    public void setExpectedAmount(String expectedAmount){
        this.expectedAmount = expectedAmount;
    }

    public void setParkingStationType(int parkingStationType){
        this.parkingStationType = parkingStationType;
    }
    public void setReservationEndDate(String reservationEndDate){
        this.reservationEndDate = reservationEndDate ;
    }

    public void setReservationStartDate(String reservationStartDate){
        this.reservationStartDate = reservationStartDate;
    }
}
