/*
 * Models a booking reply: order id, remaining time in Unix seconds, status, reservation counts,
 * expected amount, price and optional return date; toString produces its JSON.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingCar implements Serializable {

    @SerializedName("OrderId")
    @Expose
    private String OrderId;
    /**
     * Filled as a long from JSON, but the constructor accepts only an int and widens it.
     */
    @SerializedName("LeftTime")
    @Expose
    private long LeftTimeUnixSeconds;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    @SerializedName("TotalReservations")
    @Expose
    private int totalReservations;
    /**
     * Kept as the raw string sent by the server; getExpectedAmountValue turns it into a number.
     */
    @SerializedName("ExpectedAmount")
    @Expose
    private String expectedAmount;
    @SerializedName("Price")
    @Expose
    private double price;
    @SerializedName("OptionalReturnDate")
    @Expose
    private String optionalReturnDate;
    @SerializedName("MaxReservationsPerDay")
    @Expose
    private int MaxReservationsPerDay;

    public BookingCar(String orderId, int leftTimeUnixSeconds, int statusCode, int totalReservations) {
        OrderId = orderId;
        LeftTimeUnixSeconds = leftTimeUnixSeconds;
        this.statusCode = statusCode;
        this.totalReservations = totalReservations;
    }

    /**
     * Parses expectedAmount as a double and returns 0 when it is null or not numeric, so "12.5"
     * gives 12.5 and "" gives 0. Callers cannot tell a real zero amount from a missing one.
     */
    public double getExpectedAmountValue(){
        try {
            return Double.parseDouble(expectedAmount);
        } catch (Exception e){
            e.getStackTrace();
            return 0;
        }
    }

    public long getLeftTimeUnixSeconds() {
        return LeftTimeUnixSeconds;
    }

    public int getMaxReservationsPerDay() {
        return MaxReservationsPerDay;
    }

    public String getOptionalReturnDate() {
        return optionalReturnDate;
    }

    public String getOrderId() {
        return OrderId;
    }

    public int getTotalReservations() {
        return totalReservations;
    }

    @Override
    public String toString() {
        Gson gson =  new Gson();
        return gson.toJson(this);
    }
}
