package app.bluetooth;

/**
 * Outcome of one BLE request. code 0 is success; otherwise it is the car unit's "error" value or
 * a local code: 2000 malformed reply, 2001 no reply within the timeout, 3000 GATT failure,
 * 3001 command not written.
 */
public class BleResult {

    public int code;
    public String data;

    public BleResult() {
    }

    public BleResult(int code) {
        this.code = code;
    }

    public BleResult(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
