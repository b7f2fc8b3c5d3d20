/*
 * Parses a "res" object that lists parking stations, each with car group names and a numeric
 * "MainCode", together with an optional return date string. The fields are public and also have
 * getters, so callers may use either.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FutureAvailabilityResponse extends BaseResponseV2 {

    @Expose
    @SerializedName("res")
    private res res;

    public res getRes() {
        return res;
    }

    public static class res {

        @Expose
        @SerializedName("ParkingStations")
        public List<ParkingStation> parkingStations;
        @Expose
        @SerializedName("OptionalReturnDate")
        public String optionalReturnDate;

        public String getOptionalReturnDate() {
            return optionalReturnDate;
        }

        public List<ParkingStation> getParkingStations() {
            return parkingStations;
        }

        public static class ParkingStation {

            @Expose
            @SerializedName("CarGroupName")
            public List<String> carGroupName;
            /**
             * Mapped from "MainCode"; as a primitive, it reads as 0 for a station without that
             * key.
             */
            @Expose
            @SerializedName("MainCode")
            public int code;

            /**
             * Returns the names as a raw List, or null if the key was absent.
             */
            public List getCarGroupName() {
                return carGroupName;
            }

            public int getCode() {
                return code;
            }
        }
    }
}
