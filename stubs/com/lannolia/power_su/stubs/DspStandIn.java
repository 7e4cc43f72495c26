/*
 * Stand-in for the DSP amplifier, a device that is not rebuilt here. It keeps a byte block per
 * (group, DataType, ChannelID), answers a read (A2) with its block (53), puts a write (A1) into
 * its block at byte DataID * 8 and answers 51, and answers 52 to a bad checksum or end byte or an
 * unknown block. It is paired with the phone of Robolectric's Bluetooth shadows and answers over
 * their RFCOMM socket (SPP) and GATT characteristic (BLE).
 */
package com.lannolia.power_su.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import com.lannolia.power_su.bluetooth.ble.BluetoothLeService;
import com.lannolia.power_su.bluetooth.spp_ble.BluetoothChatService;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class DspStandIn {
    public static final String NAME = "DSP HD_ stand-in";
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** The blocks, keyed group/type/channel. */
    public final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    /** Every frame received, from FrameType to the end byte. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** The bytes that came over SPP. */
    public final AtomicInteger sppBytes = new AtomicInteger();
    /** A silent device takes frames and answers none. */
    public volatile boolean silent = false;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int headCnt = 0;
    private volatile OutputStream sppOut;
    private BluetoothDevice device;

    public DspStandIn() {
        for (int g = 0; g <= 6; g++) {
            for (int ch : new int[]{0, 2, 3, 4, 5, 6, 7, 8, 19, 52, 64}) {
                blocks.put(g + "/9/" + ch, new byte[ch == 0 || ch == 64 ? 16 : ch == 3 ? 20 : ch == 4 ? 11 : 8]);
            }
            blocks.put(g + "/3/0", new byte[136]);
            for (int ch = 0; ch < 8; ch++) {
                blocks.put(g + "/4/" + ch, new byte[296]);
            }
        }
        setVersion("MLDK-EV1.00");
    }

    public byte[] block(int group, int type, int ch) {
        return blocks.get(group + "/" + type + "/" + ch);
    }

    public void setVersion(String version) {
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, block(0, 9, 4), 0, 11);
    }

    /** Pairs the device with the phone (bonded, Bluetooth use granted) and starts answering. */
    public BluetoothDevice pair(Application application) throws IOException {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        listenSpp();
        shadowOf(device).setGattConnectionInterceptor(this::attachGatt);
        return device;
    }

    /** Answers over the phone's RFCOMM socket; once the phone closes it, a new link may come. */
    private void listenSpp() throws IOException {
        final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
        sppOut = shadowOf(socket).getInputStreamFeeder();
        final InputStream in = shadowOf(socket).getOutputStreamSink();
        Thread spp = new Thread(() -> {
            try {
                boolean linked = false;
                while (isPhoneSocket(socket) && (!linked || socket.isConnected())) {
                    linked |= socket.isConnected();
                    if (in.available() == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    sppBytes.incrementAndGet();
                    receive(in.read(), reply -> {
                        try {
                            sppOut.write(reply);
                            sppOut.flush();
                        } catch (IOException e) {
                            // the phone closed the link
                        }
                    });
                }
                if (isPhoneSocket(socket)) {
                    ShadowBluetoothDevice.reset(); // the phone's next socket is a new one
                    listenSpp();
                }
            } catch (IOException | InterruptedException e) {
                // the phone is gone
            }
        }, "DSP stand-in");
        spp.setDaemon(true);
        spp.start();
    }

    /** Robolectric hands the phone one socket until it is reset, as it is after each test. */
    private static boolean isPhoneSocket(BluetoothSocket socket) {
        return ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket") == socket;
    }

    /** The device is switched off: its links drop. */
    public void powerOff() throws IOException {
        sppOut.close();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** A GATT client connects: the device offers its characteristic, takes writes and notifies answers. */
    private void attachGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                for (byte b : c.getValue()) {
                    receive(b & 0xFF, reply -> {
                        for (int i = 0; i < reply.length; i += 20) { // 20 bytes a notification
                            byte[] part = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
                            c.setValue(part);
                            phone.onCharacteristicChanged(g, c, part);
                        }
                    });
                }
            }
        });
        shadow.notifyConnection(ADDRESS);
    }

    /** Takes one byte from the phone; a whole frame is answered through reply. */
    private synchronized void receive(int b, Consumer<byte[]> reply) {
        if (headCnt < 4) { // 13 13 13 EE
            headCnt = b == 0xEE && headCnt == 3 ? 4 : b == 0x13 ? Math.min(headCnt + 1, 3) : 0;
            return;
        }
        frame.write(b);
        byte[] f = frame.toByteArray();
        if (f.length < 10 || f.length < (f[8] & 0xFF) + (f[9] & 0xFF) * 256 + 12) {
            return;
        }
        headCnt = 0;
        frame.reset();
        received.add(f);
        if (!silent) {
            reply.accept(answer(f));
        }
    }

    private byte[] answer(byte[] f) {
        int len = f.length - 12;
        int checksum = 0;
        for (int i = 0; i < len + 10; i++) {
            checksum ^= f[i] & 0xFF;
        }
        byte[] block = block(f[2] & 0xFF, f[3] & 0xFF, f[4] & 0xFF);
        int at = (f[5] & 0xFF) * 8;
        if (checksum != (f[len + 10] & 0xFF) || (f[len + 11] & 0xFF) != 0xAA || block == null) {
            return reply(0x52, f, new byte[0]);
        }
        if ((f[0] & 0xFF) == 0xA2) {
            return reply(0x53, f, block.clone());
        }
        if ((f[0] & 0xFF) == 0xA1 && at + len <= block.length) {
            System.arraycopy(f, 10, block, at, len);
            return reply(0x51, f, new byte[0]);
        }
        return reply(0x52, f, new byte[0]);
    }

    private static byte[] reply(int frameType, byte[] request, byte[] data) {
        byte[] out = new byte[data.length + 16];
        out[0] = out[1] = out[2] = 0x13;
        out[3] = (byte) 0xEE;
        out[4] = (byte) frameType;
        System.arraycopy(request, 1, out, 5, 7);
        out[12] = (byte) data.length;
        out[13] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, out, 14, data.length);
        int checksum = 0;
        for (int i = 4; i < data.length + 14; i++) {
            checksum ^= out[i] & 0xFF;
        }
        out[data.length + 14] = (byte) checksum;
        out[data.length + 15] = (byte) 0xAA;
        return out;
    }
}
