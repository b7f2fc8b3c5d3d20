/*
 * Holds the driver's current booking and rental state as one shared object that is stored as JSON
 * through SecurePreferencesUtil. loadInstance reads the "driver settings" key once and caches the
 * result. getOrCreateInstance returns the cached object, or an empty one, without reading storage.
 * save writes the whole object back under the same key. Plain setters change only memory, while
 * the methods that take a Context save at once. canBook and getRemainingTime compare the stored
 * millisecond timestamps with the current clock.
 */
package com.priberia.buzz_car.entities;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ConcurrentModificationException;
import java.util.Date;

import app.util2.AppUtil;
import app.util2.DateUtil;

public class DriverSetting implements Serializable {

    /**
     * The shared cached copy. It is static, so Gson neither writes it nor reads it when the object
     * is saved or loaded.
     */
    public static DriverSetting instance;

    /**
     * Transient, so Gson leaves it out of the saved JSON. After loadInstance reads storage in a
     * new process it is null until set again, which makes hasCarBooking false and satisfies the
     * second check in canBook.
     */
    public transient String carBookingId;
    public boolean carLocked = true;
    public boolean checkedIn;
    public boolean active;
    /**
     * Rental start in milliseconds. The value 0 means unset, and initStartTime looks for that
     * before stamping the current time.
     */
    public long startTime;
    public String agreementNumber;
    /**
     * Booking deadline in milliseconds since the epoch. setBookingTimestamp converts it from
     * seconds, and clearBooking puts it back to 0.
     */
    public long bookingTimestamp;
    public double totalPrice;
    public long pickupTime;
    public String carModel;
    public int bookingIndex;
    public String bookingCode;
    /**
     * Transient like carBookingId, so it is never part of the saved JSON.
     */
    public transient String tempAgreement;
    public int parkingFloor;
    public Cars car;
    public LatLng lastKnownLocation;
    public String reservationId;
    public LatLng pickupLocation;
    public LatLng   dropoffLocation;
    public boolean extended;
    /**
     * Checked by canRetry; within this class only resetAttempts changes it.
     */
    public int      attempts = 0;
    public double   balance;
    public double   fare;
    public boolean  voucherAllowed;
    public String   jsonBookingReport;

    public static DriverSetting loadInstance(Context context) {

        // Storage is read at most once per process; later calls return the cached object even if
        // storage has changed since.
        if (instance == null) {
            try {
                SecurePreferencesUtil helper = new SecurePreferencesUtil(context, "prefs", "CHANGE_ME_16CHAR", true);
                DriverSetting driverSettingNew = new Gson().fromJson(helper.getString("driver settings"),
                                                                     DriverSetting.class);
                // Gson returns null when the stored string is missing, so a fresh default object
                // is cached instead.
                instance = driverSettingNew != null ? driverSettingNew : new DriverSetting();
            } catch (Exception e) {
                e.getStackTrace();
                // On any read or parse failure the user is logged out and an uncached default is
                // returned, so the next call tries storage again.
                AppUtil.logout(context, null);
                return new DriverSetting();
            }
        }

        return instance;
    }

    /**
     * Unlike loadInstance this never reads storage. If it runs first, the empty object stays
     * cached and loadInstance then returns it without reading saved data.
     */
    public static DriverSetting getOrCreateInstance() {
        if (instance == null) {
            instance = new DriverSetting();
        }
        return instance;
    }

    public boolean isExtended() {
        return extended;
    }

    public void log(String message) {
        if (MyApp.isDebug) {
            Log.i(getClass().getSimpleName(), "Share Log -> " + message);
        }
    }

    public void resetAttempts(Context context) {
        attempts = 0;
        save(context);
    }

    public void resetPickupTime(Context context) {
        pickupTime = 0;
        save(context);
    }

    public void save(Context context) {
        Gson gson = new Gson();
        try {
            // Serializes every field that is neither static nor transient, including the nested
            // car and locations, and replaces the whole stored record.
            String json = gson.toJson(this);
            new SecurePreferencesUtil(context, "prefs", "CHANGE_ME_16CHAR", true).putString("driver settings", json);
            log("save: " + json);
        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        }
    }

    public void setCarBookingId(String carBookingId) {
        this.carBookingId = carBookingId;
    }

    public void setCarLocked(Context context, boolean carLocked) {
        log("setCarLocked: " + carLocked);
        this.carLocked = carLocked;
        save(context);
    }

    public void setCar(Cars car) {
        this.car = car;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public void setLastKnownLocation(LatLng lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // Seconds to milliseconds
    public void setBookingTimestamp(long bookingTimestamp) {
        // For example, 90 seconds is stored as 90000 ms. This setter does not save.
        this.bookingTimestamp = (bookingTimestamp * 1000);
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setBookingIndex(int bookingIndex) {
        this.bookingIndex = bookingIndex;
    }

    public void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTempAgreement(String tempAgreement) {
        this.tempAgreement = tempAgreement;
    }

    public void setPickupTimeIfUnset(Context context) {
        // pickupTime is boxed and compared by value, so this is true only when it is 0. The save
        // below runs whether or not the time changed.
        if (Long.valueOf(0).equals(pickupTime)) {
            pickupTime = System.currentTimeMillis();
        }
        save(context);
    }

    // Seconds to milliseconds
    public void setStartTime(long startTime) {
        this.startTime = (startTime * 1000);
    }

    public void initStartTime(Context context) {
        // Unlike setPickupTimeIfUnset, this saves only when it actually stamps a new start.
        if (Long.valueOf(0).equals(startTime)) {
            startTime = System.currentTimeMillis();
            save(context);
        }
    }

    public void setParkingFloor(int parkingFloor) {
        this.parkingFloor = parkingFloor;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean canRetry() {
        // True only while attempts is below 1, which means no attempt has been counted.
        return attempts < 1;
    }

    public void setAgreementNumber(String agreementNumber) {
        this.agreementNumber = agreementNumber;
    }

    /**
     * Resets the booking fields and saves. reservationId, agreementNumber, bookingCode, extended
     * and the other fields keep their values.
     */
    public void clearBooking(Context context) {
        pickupTime = 0L;
        bookingTimestamp = 0L;
        carBookingId = null;
        totalPrice = 0.0;
        checkedIn = false;
        car = null;
        save(context);
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setVoucherAllowed(boolean voucherAllowed) {
        this.voucherAllowed = voucherAllowed;
    }

    public void setJsonBookingReport(String jsonBookingReport) {
        this.jsonBookingReport = jsonBookingReport;
    }

    public String getCarBookingId() {
        return carBookingId;
    }

    public Cars getCar() {
        return car;
    }

    public String getReservationId() {
        return reservationId;
    }

    public LatLng getCarLocation() {
        try {
            // Any exception, such as a null car or a coordinate string that is not a number, falls
            // back to lastKnownLocation, which may itself be null.
            return new LatLng(Double.parseDouble(car.getCarLocationLatitude()), Double.parseDouble(car.getCarLocationLongitude()));
        } catch (Exception e) {
            return lastKnownLocation;
        }
    }

    public long getRemainingTime() {
        long out = System.currentTimeMillis();
        // Negative once the deadline has passed. With a cleared timestamp of 0 the result is minus
        // the current time, so canBook returns false.
        return getBookingTimestamp() - out;
    }

    public long getTimeSinceStart() {
        Date start = new Date(startTime);
        Date now = new Date(DateUtil.getNetworkTime());
        // Milliseconds from startTime to the value of DateUtil.getNetworkTime(). If startTime is
        // still 0, the result is that whole timestamp.
        return now.getTime() - start.getTime();
    }

    public String getDriverToken(Context context) {
        // Storage is read only while the token cached in MyApp.appSettings is null; the value then
        // stays there for later calls.
        if (MyApp.appSettings.driverToken == null) {
            MyApp.appSettings.driverToken = new SecurePreferencesUtil(context, "prefs", "CHANGE_ME_16CHAR", true).getString("driver token");
        }
        return MyApp.appSettings.driverToken;
    }

    public long getBookingTimestamp() {
        return bookingTimestamp;
    }

    public double getBalance() {
        return balance;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getBookingIndex() {
        return bookingIndex;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public String getFormattedTotalPrice() {
        try {
            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 10.0 gives
            // "10", 12.5 gives "12.5" and 7.126 gives "7.13".
            return new DecimalFormat("#.##").format(totalPrice);
        } catch (Exception e) {
            return "";
        }
    }

    public String getTempAgreement() {
        return tempAgreement;
    }

    public int getParkingFloor() {
        return parkingFloor;
    }

    public String getAppSessionId() {
        return MyApp.appSettings.registered;
    }

    public String getAgreementNumber() {
        return agreementNumber;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public boolean canBook() {
        log("getTimeStampBooking()= " + getRemainingTime());
        log("timestampbookingCar()= " + bookingTimestamp);
        // Passes only with a deadline still in the future and no car booking held in memory. The
        // logged remaining time and the one checked come from separate clock reads.
        return getRemainingTime() > 0L && carBookingId == null;
    }

    public boolean isCarLocked() {
        log("getCarLocked: " + carLocked);
        return carLocked;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasCarBooking() {
        return carBookingId != null;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

}
