/*
 * Runs a BLE GATT session that sends text commands and collects their text replies. After service
 * discovery it keeps the first service that has the write characteristic. It then enables
 * notifications on the notify characteristic and writes its configuration descriptor. Once that
 * descriptor write completes, it sends a token command. Each command is split into 20-byte chunks:
 * the first is written at once, and the rest wait in pendingWrites, each one sent from
 * onCharacteristicWrite after the previous write succeeds. Notification text gathers in
 * reciveBuffer until it ends with "}}", and is then parsed and reported to the callback.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ble.BaseBleGattCallback;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import app.bluetooth.BleClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.bluetooth.BleCallback;

import app.bluetooth.BleResult;

import org.json.JSONObject;

public class BleDeviceConnection extends BaseBleGattCallback
{
    /**
     * Chunks still to be sent for the current command. They are added by writeCommandChunks and
     * removed one at a time by the GATT write callback. The list is emptied when a write fails,
     * when a write is refused, or when a complete reply arrives.
     */
    public final List pendingWrites = Collections.synchronizedList(new ArrayList());
    /**
     * Holds notification text across packets. It is reset only after a reply ending in "}}" has
     * been handled.
     */
    public String reciveBuffer = "";

    public BleDeviceConnection(Context context, BluetoothDevice bluetoothDevice, BleClient delegate)
    {
        super(context, bluetoothDevice, delegate);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i)
    {
        super.onServicesDiscovered(bluetoothGatt, i);
        // Status 0 is BluetoothGatt.GATT_SUCCESS. Any other status disconnects, as does finding no
        // matching service.
        if (i == 0)
        {
            // The first service with the write characteristic wins, and any later services are
            // ignored.
            for (BluetoothGattService bluetoothGattService : bluetoothGatt.getServices())
            {
                if (bluetoothGattService.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC) != null)
                {
                    this.service = bluetoothGattService;
                    break;
                }
            }

            if (this.service != null)
            {
                this.address = this.service.getUuid().toString();
                // Writes go to the characteristic found by WRITE_CHARACTERISTIC, which is stored
                // as responseCharacteristic. Notifications come from NOTIFY_CHARACTERISTIC, which
                // is stored as commandCharacteristic.
                this.responseCharacteristic = this.service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC);
                this.commandCharacteristic = this.service.getCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC);
                // Both steps are posted to the main looper in this order. The local notification
                // switch is therefore queued before the descriptor write that asks the peripheral
                // to start notifying.
                new Handler(Looper.getMainLooper()).post(() -> enableNotifications(bluetoothGatt));
                new Handler(Looper.getMainLooper()).post(() -> writeNotificationDescriptor(bluetoothGatt));
            }
            else
            {
                disconnect(this.callback);
            }
        }
        else
        {
            disconnect(this.callback);
        }
    }

    public UUID getDescriptorUuid() {
        // 00002902-0000-1000-8000-00805f9b34fb is the standard Bluetooth Client Characteristic
        // Configuration Descriptor.
        return UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    public void retryCommand() {
        // Builds the token command from token and pin. If the builder returns null, nothing is
        // written.
        String command = CommandBuilder.buildTokenCommand(this.token, this.pin);
        if (command != null) {
            writeCommandChunks(this.responseCharacteristic, command);
        }
    }

    public void enableNotifications(BluetoothGatt bluetoothGatt) {
        try {
            bluetoothGatt.setCharacteristicNotification(this.commandCharacteristic, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeNotificationDescriptor(BluetoothGatt bluetoothGatt) {
        try {
            // If the characteristic has no such descriptor, getDescriptor returns null and the
            // following NullPointerException is caught and printed here.
            BluetoothGattDescriptor descriptor = this.commandCharacteristic.getDescriptor(getDescriptorUuid());
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
        super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, i);
        // The descriptor write status is not checked, so the token command is sent after any
        // descriptor write completes.
        new Handler(Looper.getMainLooper()).post(() -> retryCommand());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, i);
        // On success the next queued chunk is sent. On any failure status the remaining chunks are
        // dropped, so a partly sent command is not continued.
        if (i == 0) {
            byte[] chunk = null;
            // The size check and the removal happen under the list lock, so the pair acts as a
            // single step.
            synchronized (this.pendingWrites) {
                if (this.pendingWrites.size() > 0) {
                    chunk = (byte[]) this.pendingWrites.remove(0);
                }
            }
            if (chunk != null) {
                // Write type 1 is WRITE_TYPE_NO_RESPONSE.
                bluetoothGattCharacteristic.setWriteType(1);
                bluetoothGattCharacteristic.setValue(chunk);
                bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                return;
            }
            return;
        }
        this.pendingWrites.clear();
    }

    // Reports a timeout when no newer request has started and the callback is still set after six seconds.
    public void startTimeout()
    {
        // Captures requestCount now. If requestCount changes during the sleep, this timeout stays
        // silent.
        final int requestId = this.requestCount;
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    Thread.sleep(6000);
                }
                catch (InterruptedException e)
                {
                    // An interruption only cuts the wait short; the check below still runs.
                    e.printStackTrace();
                }

                if (requestId == requestCount && callback != null)
                {
                    notifyResult(new BleResult(2001));
                }
            }
        }.start();
    }

    // Writes the first 20-byte chunk now; the remaining chunks are sent from onCharacteristicWrite.
    public boolean writeCommandChunks(BluetoothGattCharacteristic characteristic, String value) {
        characteristic.setWriteType(1);
        // Backslashes are stripped and CRLF is appended as the terminator. Because of that, bytes
        // holds at least two bytes, the list gets at least one chunk, and get(0) below always has
        // an element.
        String str = value.replace("\\", "") + "\r\n";
        byte[] bytes;
        try {
            // getBytes uses the platform default charset.
            bytes = str.getBytes();
        } catch (Exception e) {
            return false;
        }
        // Chunks follow the byte count. For example, 43 bytes plus CRLF makes 45, which gives
        // chunks of 20, 20 and 5.
        int length = bytes.length;
        ArrayList arrayList = new ArrayList();
        int offset = 0;
        while (offset < length) {
            int chunkSize = 20;
            if (length - offset <= 20) {
                chunkSize = length - offset;
            }
            arrayList.add(Arrays.copyOfRange(bytes, offset, chunkSize + offset));
            // The offset always advances by 20; only the final chunk can be shorter.
            offset += 20;
        }
        characteristic.setValue((byte[]) arrayList.get(0));
        arrayList.remove(0);
        this.pendingWrites.addAll(arrayList);
        // A null gatt is treated as success without anything being written.
        if (this.gatt == null || this.gatt.writeCharacteristic(characteristic)) {
            return true;
        }
        // If the first write is refused, the queued chunks are dropped and the caller gets false.
        this.pendingWrites.clear();
        return false;
    }

    @Override
    public void sendCommand(BleCommands command, BleCallback callback)
    {
        super.sendCommand(command, callback);
        String str = CommandBuilder.buildCommand(command.getCode(), this.pin);
        // A null command returns without starting a timeout or reporting a result.
        if (str == null) {
            return;
        }
        // The timeout starts before the write, so it covers both sending and waiting for the
        // reply.
        startTimeout();
        if (writeCommandChunks(this.responseCharacteristic, str)) {
            return;
        }
        // Result 3001 is reported when the first chunk write is refused.
        notifyResult(new BleResult(3001));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        String stringValue = bluetoothGattCharacteristic.getStringValue(0);
        this.reciveBuffer += stringValue != null ? stringValue : "";
        // A reply counts as complete only when the gathered text ends with "}}". A null value adds
        // nothing and never completes a reply.
        if (stringValue != null && this.reciveBuffer.endsWith("}}")) {
            JSONObject parseJson = parseJson(this.reciveBuffer);
            if (this.callback != null) {
                notifyResult(parseCommandResponse(parseJson));
            }
            this.reciveBuffer = "";
            this.pendingWrites.clear();
        }
    }
}
