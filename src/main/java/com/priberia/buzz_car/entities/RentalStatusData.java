/*
 * Gson model of the current rental: door state, agreement, car, reservation, time left and parking
 * spot. AgreementStatus and ParkingSpot are static nested types parsed from their own JSON
 * objects. Two integer flags are exposed as booleans.
 */
package com.priberia.buzz_car.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RentalStatusData implements Serializable {
    @Expose
    @SerializedName("doorStatus") private String doorStatus;
    @Expose
    @SerializedName("startDate") private String startDate;
    @Expose
    @SerializedName("agreementId") private String agreementId;
    @Expose
    @SerializedName("agreement_status") private AgreementStatus agreementStatus;
    @Expose
    @SerializedName("car") private Cars car;
    @Expose
    @SerializedName("reservationId") private String reservationId;
    @Expose
    @SerializedName("leftTime") private String leftTime;
    @Expose
    @SerializedName("parkingSpot") private ParkingSpot parkingSpot;
    /**
     * Integer flag that isAttach reports as a boolean.
     */
    @Expose
    @SerializedName("is_attach") private int isAttach;
    @Expose
    @SerializedName("dalkan") private int isDalkan;

    public String getAgreementId() { return agreementId; }

    public AgreementStatus getAgreementStatus() { return agreementStatus; }

    public Cars getCar() { return car; }

    public String getDoorStatus() { return doorStatus; }

    public String getLeftTime() { return leftTime; }

    public ParkingSpot getParkingSpot() { return parkingSpot; }

    public String getReservationId() { return reservationId; }

    public String getStartDate() { return startDate; }

    /**
     * Only the value 1 counts as true; 0, a missing key or any other number gives false.
     */
    public boolean isDalkan() { return isDalkan == 1; }

    public boolean isAttach() { return isAttach == 1; }

    public static class AgreementStatus implements Serializable {
        @Expose
        @SerializedName("endTime") private String endTime;
        @Expose
        @SerializedName("startingKM") private int startingKM;
        /**
         * statusCode and statusDesc are parsed but have no getters.
         */
        @Expose
        @SerializedName("statusCode") private int statusCode;
        @Expose
        @SerializedName("statusDesc") private String statusDesc;

        public String getEndTime() { return endTime; }

        public int getStartingKm() { return startingKM; }
    }

    public static class ParkingSpot implements Serializable {
        /**
         * Primitive doubles, so missing coordinates read as 0.0 rather than null.
         */
        @Expose
        @SerializedName("latitude") private double latitude;
        @Expose
        @SerializedName("longitude") private double longitude;

        public double getLatitude() { return latitude; }

        public double getLongitude() { return longitude; }
    }
}
