/*
 * Parses a "res" object of Bluetooth authorization data: an auth package string, a Bluetooth UUID
 * string and an integer hardware type, each exposed by a getter on BleAuth.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IturanResponse extends BaseResponseV2 {
    @Expose
    @SerializedName("res")
    private BleAuth bleAuth;

    public BleAuth getBleAuth() {
        return bleAuth;
    }


    public static class BleAuth {
        @Expose
        @SerializedName("authPackage")
        private String authPackage;
        /**
         * These JSON keys use snake_case, unlike "authPackage", so each name must match the reply
         * exactly or the field stays unset.
         */
        @Expose
        @SerializedName("bluetooth_uuid")
        private String bluetooth_uuid;
        @Expose
        @SerializedName("hw_type")
        private int hw_type;

        public String getAuthPackage() {
            return authPackage;
        }



        public String getBluetoothUuid() {
            return bluetooth_uuid;
        }

        public int getHwType() {
            return hw_type;
        }
    }
}
