/*
 * The SPP link: an RFCOMM socket to the device, read on a thread of its own. The handler is told
 * what 1 with arg1 the state (3 connected, 0 failed, dropped or stopped) and what 2 with arg1 the
 * count and obj the bytes read.
 */
package com.lannolia.power_su.bluetooth.spp_ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A failed connect and a dropped link both end with the same state message, 0. Any code that needs
 * to tell them apart can only do so from whether a 3 came first.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    /**
     * The well-known serial port profile UUID; the device has to offer an RFCOMM record under it.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 3;

    /**
     * Every event goes out through this handler. Messages are sent from the reader thread and from
     * whichever thread calls stop.
     */
    private final Handler mHandler;
    private Thread mThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Calling stop first closes any earlier link and reports state 0 for it. Only then does the
     * new thread start, so at most one reader thread is current at a time.
     */
    public synchronized void connect(final BluetoothDevice device) {
        stop();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead(device);
            }
        }, "BluetoothChatService");
        mThread.start();
    }

    /**
     * Runs on mThread. socket.connect and in.read both block, and closing mSocket in stop is what
     * wakes them with an IOException.
     */
    private void connectAndRead(BluetoothDevice device) {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // The socket is published before connect blocks, so a stop during connecting can close
            // it and end the attempt.
            synchronized (this) {
                mSocket = socket;
            }
            socket.connect();
            InputStream in = socket.getInputStream();
            synchronized (this) {
                mOutStream = socket.getOutputStream();
            }
            // State 3 is reported only after both streams exist, so writes made after this message
            // can go through.
            mHandler.obtainMessage(1, STATE_CONNECTED, -1).sendToTarget();
            byte[] buffer = new byte[1024];
            int bytes;
            // The loop ends on end of stream (-1), or on an IOException when the socket is closed
            // or drops.
            while ((bytes = in.read(buffer)) > 0) {
                // The buffer is reused on the next read, so the handler gets its own copy of only
                // the bytes read. For example, 5 bytes read give arg1 5 and a 5-byte array.
                mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        } catch (IOException e) {
            Log.e(TAG, "link: " + e);
        }
        synchronized (this) {
            // When stop or a newer connect has replaced mThread, they have already reported and
            // cleaned up, so this thread leaves without a second state 0.
            if (mThread != Thread.currentThread()) {
                return; // stopped
            }
        }
        // A link that ended by itself still holds its socket and thread. This stop closes them and
        // reports state 0.
        stop();
    }

    /**
     * Before state 3, or after stop, mOutStream is null and the bytes are dropped without notice.
     * The stream is read under the lock but written outside it, so a slow write does not block
     * stop or connect.
     */
    public void write(byte[] buffer) {
        OutputStream out;
        synchronized (this) {
            out = mOutStream;
        }
        if (out == null) {
            return;
        }
        try {
            out.write(buffer);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
        }
    }

    /**
     * State 0 is sent only when a thread existed. Calling stop again after that finds mThread null
     * and sends nothing.
     */
    public synchronized void stop() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
        if (mThread != null) {
            // The interrupt does not unblock socket I/O; closing the socket above is what ends the
            // blocked read.
            mThread.interrupt();
            mHandler.obtainMessage(1, STATE_NONE, -1).sendToTarget();
        }
        mThread = null;
        mSocket = null;
        mOutStream = null;
    }
}
