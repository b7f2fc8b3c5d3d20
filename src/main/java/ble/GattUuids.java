package ble;

import java.util.UUID;

/**
 * Characteristics of the car unit's serial service (the Nordic UART Service layout): commands are
 * written to WRITE_CHARACTERISTIC and replies arrive as notifications on NOTIFY_CHARACTERISTIC.
 */
public class GattUuids {

    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
}
