package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.util.List;

import sf.a_2;
import sf.c_2;

public class FutureAvailabilityResponse extends BaseResponseV2 {

    @a_2
    @c_2("res")
    private res res;

    /**
     * May be null, and its parking station list and return date may be null too.
     */
    public res getRes() {
        return res;
    }

    public static class res {

        @a_2
        @c_2("ParkingStations")
        public List<ParkingStation> parkingStations;
        @a_2
        @c_2("OptionalReturnDate")
        public String optionalReturnDate;

        public String getOptionalReturnDate() {
            return optionalReturnDate;
        }

        /**
         * Raw List whose elements are ParkingStation.
         */
        public List getParkingStations() {
            return parkingStations;
        }

        /**
         * Static nested class. Car group names arrive as a list of strings, and the code is an int
         * that reads 0 when unassigned.
         */
        public static class ParkingStation {

            @a_2
            @c_2("CarGroupName")
            public List<String> carGroupName;
            @a_2
            @c_2("MainCode")
            public int code;

            public List getCarGroupName() {
                return carGroupName;
            }

            public int getCode() {
                return code;
            }
        }
    }
}
