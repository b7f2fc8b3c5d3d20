package app.bluetooth;

/**
 * Receives the result of one BLE request. The default does nothing, so overrides may call super.
 */
public abstract class BleCallback {

    public void onResult(BleResult result) {
    }
}
