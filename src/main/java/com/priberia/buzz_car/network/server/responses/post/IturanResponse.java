package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class IturanResponse extends BaseResponseV2 {
    @a_2
    @c_2("res")
    private BleAuth bleAuth;

    public BleAuth getBleAuth() {
        return bleAuth;
    }


    /**
     * Static nested holder whose getters rename bluetooth_uuid and hw_type to camel case. hw_type
     * is an int, so an unassigned value reads 0.
     */
    public static class BleAuth {
        @a_2
        @c_2("authPackage")
        private String authPackage;
        @a_2
        @c_2("bluetooth_uuid")
        private String bluetooth_uuid;
        @a_2
        @c_2("hw_type")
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
