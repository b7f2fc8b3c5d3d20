// Stand-in for the Ituran BLE unit in a car (hardware the Ituran BLE SDK talks to): the GATT peripheral the app's
// ble.BleDeviceConnection reaches through Robolectric's Bluetooth shadows. at(mac, ...) puts the unit behind the
// phone's device with that address: the app's connectGatt connects to it (out of range, the connection fails with
// status 133, as Android reports a connect timeout); the unit offers its serial service, reads the app's JSON lines
// (20-byte writes ended by CRLF) and answers each on its notify characteristic in 20-byte fragments, on the next main
// looper turn: "starparam" opens a session with the app's token, "cmdctrl" runs a command (BleCommands codes) on the car.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ble.GattUuids;
import br.com.ituranmob.ituranmobble.enums.BleCommands;

public final class CarUnitStandIn extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public boolean inRange = true;
    public boolean doorsLocked = true, blocked = true, keyInHolder = true;
    /** The token of the session the app opened, or null. */
    public String session;
    /** The commands the unit ran, in order. */
    public final List<BleCommands> commands = new ArrayList<>();

    private final String lat, lng, km, fuel;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final StringBuilder line = new StringBuilder();

    private CarUnitStandIn(String lat, String lng, String km, String fuel) {
        this.lat = lat;
        this.lng = lng;
        this.km = km;
        this.fuel = fuel;
    }

    /** The unit of a car standing at lat/lng with these odometer and fuel readings, reachable at mac. */
    public static CarUnitStandIn at(String mac, String lat, String lng, String km, String fuel) {
        CarUnitStandIn unit = new CarUnitStandIn(lat, lng, km, fuel);
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        shadowOf(manager.getAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(unit);
        return unit;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt radio = shadowOf(gatt);
        app = radio.getGattCallback();
        radio.setGattCallback(this);
        if (!inRange) {
            later(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        radio.addDiscoverableService(service);
        radio.allowCharacteristicNotification(notify);
        later(() -> radio.notifyConnection(gatt.getDevice().getAddress()));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    /** A write reached the unit: a complete line is answered on the next main looper turn. */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        line.append(new String(characteristic.getValue(), StandardCharsets.UTF_8));
        if (line.toString().endsWith("\r\n")) {
            String request = line.toString().trim();
            line.setLength(0);
            later(() -> answer(gatt, request));
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

    private void answer(BluetoothGatt gatt, String request) {
        String reply;
        try {
            JSONObject in = new JSONObject(request);
            if (in.has("starparam")) {
                session = in.getJSONObject("starparam").optString("token", null);
                reply = new JSONObject().put("starparam", new JSONObject().put("error", session == null ? 1 : 0)).toString();
            } else {
                int code = in.getJSONObject("cmdctrl").getInt("cmd");
                reply = new JSONObject().put("cmdctrl", session == null ? new JSONObject().put("error", 1) : run(code)).toString();
            }
        } catch (JSONException e) {
            throw new AssertionError("the unit cannot read " + request, e);
        }
        for (int i = 0; i < reply.length(); i += 20) {
            notify.setValue(reply.substring(i, Math.min(reply.length(), i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    /** Runs a command on the car; readings travel as JSON text in "data". */
    private JSONObject run(int code) throws JSONException {
        JSONObject result = new JSONObject().put("error", 0);
        for (BleCommands command : BleCommands.values()) {
            if (command.getCode() != code) continue;
            commands.add(command);
            switch (command) {
                case UNBLOCK_VEHICLE: blocked = false; break;
                case UNLOCK_DOORS: doorsLocked = false; break;
                case BLOCK_VEHICLE: blocked = true; break;
                case LOCK_DOORS: doorsLocked = true; break;
                case GET_CURRENT_STATUS: result.put("data", new JSONObject().put("lat", lat).put("long", lng).toString()); break;
                case GET_CANBUS_DATA: result.put("data", new JSONObject().put("fuellvl", fuel).put("odokm", km).toString()); break;
                case CHECK_KEYHOLDER_TAG_PRESENCE: result.put("data", keyInHolder ? "1" : "0"); break;
                default: result.put("error", 1);
            }
            return result;
        }
        return result.put("error", 1);
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
