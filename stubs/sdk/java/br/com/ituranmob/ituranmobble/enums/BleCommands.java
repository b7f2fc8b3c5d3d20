// Stand-in for the Ituran BLE SDK's BleCommands enum (proprietary, not served by any Maven registry):
// the commands the app sends to the car's unit, each with its own code.
package br.com.ituranmob.ituranmobble.enums;

public enum BleCommands {
    UNBLOCK_VEHICLE(1),
    UNLOCK_DOORS(2),
    BLOCK_VEHICLE(3),
    LOCK_DOORS(4),
    GET_CURRENT_STATUS(5),
    GET_CANBUS_DATA(6),
    CHECK_KEYHOLDER_TAG_PRESENCE(7),
    POSITIVE_CHECK_PARKING(8);

    private final int code;

    BleCommands(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
