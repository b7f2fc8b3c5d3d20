/*
 * Gson model of one past receipt that can also be built by constructor, with a toString that
 * renders it as JSON.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.Gson;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptHistory implements Serializable {
    /**
     * Rental length in minutes, kept as a String; it has no getter.
     */
    @Expose
    @SerializedName("RentalPeriodMinutes") private String time;
    @Expose
    @SerializedName("CreateDate") private String date;
    @Expose
    @SerializedName("No") private int receiptId;
    @Expose
    @SerializedName("TotalInNIS") private String price;
    /**
     * Not annotated, so it can be mapped only by its field name; the constructor is where it is
     * set here.
     */
    public String note;

    /**
     * receiptId is not set by this constructor and stays 0.
     */
    public ReceiptHistory(String date, String time, String price, String note) {
        this.date = date;
        this.time = time;
        this.price = price;
        this.note = note;
    }

    public String getDate() { return date; }

    public String getPrice() { return price; }

    public int getReceiptId() { return receiptId; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
