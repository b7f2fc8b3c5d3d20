package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ble.BaseBleGattCallback;

import ble.BleDeviceConnection;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the car's BLE unit for one screen: one GATT connection at a time, results delivered
 * to the callbacks on the main thread.
 */
public class BleClient {

    private final Activity activity;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBleGattCallback activeConnection;

    public BleClient(Activity activity) {
        this.activity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    /**
     * "ON" or "OFF", or "UNAVAILABLE" on a device without bluetooth.
     */
    public String getState() {
        if (adapter == null) {
            return "UNAVAILABLE";
        }
        return adapter.isEnabled() ? "ON" : "OFF";
    }

    /**
     * The device of the current connection, if any.
     */
    public List<BluetoothDevice> getDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        if (activeConnection != null) {
            devices.add(activeConnection.getDevice());
        }
        return devices;
    }

    public void setActiveConnection(BaseBleGattCallback connection) {
        activeConnection = connection;
    }

    /**
     * Drops any previous connection and connects to the unit at mac. The callback gets the unit's
     * answer to the token command built from code and authToken. type takes the connection's
     * timeout slot, which only its reconnect path passes on.
     */
    public void connect(String mac, String code, String authToken, int type, BleCallback callback) {
        disconnect();
        BleDeviceConnection connection = new BleDeviceConnection(activity, adapter.getRemoteDevice(mac), this);
        setActiveConnection(connection);
        connection.connect(mac, code, authToken, type, onMainThread(callback));
    }

    /**
     * Without a connected unit the callback gets 3001 (not written) at once.
     */
    public void sendCommand(BleCommands command, BleCallback callback) {
        if (activeConnection == null || !activeConnection.isConnected()) {
            callback.onResult(new BleResult(3001));
            return;
        }
        activeConnection.sendCommand(command, onMainThread(callback));
    }

    public void disconnect() {
        if (activeConnection != null) {
            activeConnection.disconnect(null);
        }
    }

    /**
     * The client does not scan, so nothing runs between requests that could be paused.
     */
    public void pause() {
    }

    public void stop() {
        disconnect();
    }

    /**
     * Ends the connection opened for the given activity's screen.
     */
    public void release(Activity activity) {
        if (activity == this.activity) {
            disconnect();
        }
    }

    /**
     * GATT callbacks arrive on a binder thread; the screens' callbacks touch views.
     */
    private BleCallback onMainThread(final BleCallback callback) {
        return new BleCallback() {
            @Override
            public void onResult(final BleResult result) {
                handler.post(() -> callback.onResult(result));
            }
        };
    }
}
