/*
 * The BLE link: a GATT connection to the device, whose characteristic takes the frames and
 * notifies the answers. Tells ServiceOfCom by the com.example.bluetooth.le.ACTION_GATT_* and
 * ACTION_DATA_AVAILABLE broadcasts.
 */
package com.lannolia.power_su.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Has to be bound to be used. Through LocalBinder the caller gets this instance and calls
 * initialize, then connect, then WriteByteValue. Answers come back as broadcasts and are not
 * returned by the calls.
 */
public class BluetoothLeService extends Service {
    /**
     * These two UUIDs pick the one service and characteristic used for both directions. Frames are
     * written to the characteristic, and the device's answers arrive as notifications on it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client configuration descriptor; writing to it is what turns notifications on
     * at the device.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Stays null until onServicesDiscovered finds the characteristic, and until then
     * WriteByteValue drops every frame.
     */
    private BluetoothGattCharacteristic mCharacteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must return true before connect is called, because connect uses mBluetoothAdapter without
     * checking it.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * The result only says whether the attempt started. Being connected is reported later, by
     * ACTION_GATT_CONNECTED from the callback. autoConnect is false, so the system tries this one
     * time and does not keep waiting for the device.
     */
    public boolean connect(String address) {
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * One whole frame goes out per call as a single characteristic write; the bytes are not split
     * into pieces here.
     */
    public void WriteByteValue(byte[] value) {
        if (mCharacteristic == null) {
            return;
        }
        mCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * Sets the field to null so connect builds a new GATT object the next time.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * The connection and discovery events pass null, so only ACTION_DATA_AVAILABLE carries bytes
     * in EXTRA_DATA.
     */
    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts only after a connection, and the characteristic is looked
            // up once it finishes. Broadcasting CONNECTED first lets the receiver act before
            // writes are possible.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED", null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED", null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // If discovery fails or the device lacks the service, nothing is broadcast.
            // mCharacteristic keeps its old value and the link stays unusable for writes.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            mCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            // Notifications need both steps: the local flag set here and the descriptor write
            // below. Without the descriptor write the device sends nothing.
            gatt.setCharacteristicNotification(mCharacteristic, true);
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            // Sent right after the descriptor write is queued, not after it completes.
            broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification becomes one broadcast with the characteristic's value at that
            // moment, so a frame spread over several notifications arrives as several broadcasts.
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic.getValue());
        }
    };
}
