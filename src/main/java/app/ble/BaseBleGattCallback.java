/*
 * Manages one Bluetooth LE device's GATT link and reports the outcome of each request to a single
 * pending callback. connect stores the credentials and callback, then opens the link.
 * onConnectionStateChange marks the connection and posts service discovery to the main thread. On
 * disconnection it closes the handle and then either retries or reports. notifyResult delivers
 * once and clears the callback, so each new connect, disconnect or sendCommand replaces whatever
 * request was still pending. JSON replies are turned into BleResult values, and parse failures go
 * back through the same callback.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import app.bluetooth.BleClient;

import app.bluetooth.BleCallback;
import app.bluetooth.BleResult;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import app.bluetooth.ConnectionStateEvent;

public abstract class BaseBleGattCallback extends BluetoothGattCallback {

    public final BluetoothDevice device;
    public final Context context;
    public final BleClient controller;
    /**
     * Holds the only pending callback; it is overwritten by each new request and cleared after one
     * delivery.
     */
    public BleCallback callback;
    /**
     * The address, token, pin and timeout are kept so that a retry after status 133 can call
     * connect again with the same arguments.
     */
    public String address;
    public String token;
    public String pin;

    public boolean connected = false;
    /**
     * Incremented by connect, disconnect and sendCommand.
     */
    public int requestCount;
    public int timeout;
    /**
     * Reset to 0 on a successful connection and checked against 3 before each retry.
     */
    public int reconnectAttempts = 0;

    /**
     * Set by connect and by every state change, and null again once the link reports
     * disconnection.
     */
    public BluetoothGatt gatt;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic commandCharacteristic;
    public BluetoothGattCharacteristic responseCharacteristic;

    public BaseBleGattCallback(Context context, BluetoothDevice device, BleClient controller) {
        this.device = device;
        this.context = context;
        this.controller = controller;
    }

    /**
     * Clearing the callback makes delivery one-shot: after a parse error reports code 2000, any
     * later result for the same request is dropped.
     */
    public void notifyResult(BleResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
        callback = null;
    }

    public void log(String message) {
        Log.d("VehicleBle", message);
    }

    /**
     * Returns null for null input and for malformed text; only the malformed case also reports
     * code 2000 and clears the callback.
     */
    public JSONObject parseJson(String jsonString) {
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyResult(new BleResult(2000));
            }
        }
        return null;
    }

    /**
     * json must not be null. A missing "error" gives 0 via optInt, and non-string data becomes its
     * JSON text. For example, a reply with cmdctrl error 0 and starparam error 5 with data "x"
     * yields BleResult(5, "x"). A reply with neither key yields null.
     */
    public BleResult parseCommandResponse(JSONObject json) {
        String data;
        int error;
        BleResult cmd1 = null, cmd2 = null;
        try {
            if (json.optJSONObject("cmdctrl") != null) {
                JSONObject cmdctrl = json.getJSONObject("cmdctrl");

                error = cmdctrl.optInt("error");
                data = null;
                Object dataObj = cmdctrl.opt("data");
                if (dataObj != null) {
                    data = dataObj.toString();
                }

                cmd1 = new BleResult(error, data);
            }

            if (json.optJSONObject("starparam") != null) {
                JSONObject starparam = json.getJSONObject("starparam");

                error = starparam.optInt("error");
                data = null;
                Object dataObj = starparam.opt("data");
                if (dataObj != null) {
                    data = dataObj.toString();
                }

                cmd2 = new BleResult(error, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(new BleResult(2000));
        }

        // A "starparam" result takes precedence over a "cmdctrl" result
        return cmd2 != null ? cmd2 : cmd1;
    }

    /**
     * Here it only replaces the pending callback and counts the request; cmdCode is not used.
     */
    public void sendCommand(BleCommands cmdCode, BleCallback callback) {
        this.callback = callback;
        requestCount++;
    }

    /**
     * Does nothing while connected, and leaves the existing callback in place. connectGatt with
     * autoConnect false makes a direct connection attempt.
     */
    public void connect(String address, String token, String pin, int timeout, BleCallback callback) {
        if (!connected) {
            requestCount++;

            // The link always targets the constructor's device; the address argument is only
            // stored.
            BluetoothDevice device = getDevice();
            this.address = address;
            this.token = token;
            this.pin = pin;
            this.timeout = timeout;
            this.callback = callback;
            gatt = device.connectGatt(context, false, this);
        }
    }

    public void disconnect(BleCallback callback) {
        this.callback = callback;
        requestCount++;
        // Clears the controller's active connection before the link drops. The result then arrives
        // through the disconnected branch of onConnectionStateChange.
        controller.setActiveConnection(null);
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(new BleResult(3000));
            }
        }
    }

    /**
     * A null gatt throws NullPointerException, which is caught and reported as code 3000.
     */
    public void discoverServices(BluetoothGatt gatt) {
        try {
            gatt.discoverServices();
        } catch (NullPointerException e) {
            e.printStackTrace();
            notifyResult(new BleResult(3000));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        log("Ble connection state changed to state = " + newState + ", status = " + status);

        this.gatt = gatt;

        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            reconnectAttempts = 0;
            // Defers discovery to the main thread instead of calling it inside this callback.
            new Handler(Looper.getMainLooper()).post(() -> discoverServices(gatt));
        }

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The old handle is closed before any retry, and connected is set to false, so connect
            // opens a fresh link.
            this.gatt.close();
            this.gatt = null;
            connected = false;

            // Retry the connection up to three times on status 133
            if (status == 133 && reconnectAttempts < 3) {
                log("Reconnect, attempt n\u00ba " + (reconnectAttempts + 1));
                // Trace: the first 133 makes attempt 1 and sets the count to 1. After three failed
                // retries the count is 3, so the next 133 falls to the else branch. The current
                // callback carries over into each retry.
                reconnectAttempts++;
                connect(address, token, pin, timeout, callback);
            } else {
                // Covers ordinary disconnects and a 133 after the retries are used up. An empty
                // BleResult answers whichever request is pending, including a disconnect.
                EventBus.getDefault().post(new ConnectionStateEvent());
                notifyResult(new BleResult());
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
