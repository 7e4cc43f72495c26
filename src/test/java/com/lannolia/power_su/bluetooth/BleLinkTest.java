/*
 * Tests a BLE connection between the app's service and host.dsp, all driven through AppHost. The
 * cases are a sync that fills DataStruct.RcvDeviceData, an edit written back to the device, a
 * disconnect when the device powers off, and a bind that completes late. Each test builds a fresh
 * AppHost and closes it afterwards.
 */
package com.lannolia.power_su.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannolia.power_su.AppHost;
import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.stubs.DspStandIn;
import com.lannolia.power_su.viewItem.V_PressureItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app and the DSP stand-in over BLE. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Seeds byte 256 of the device's block (0, 4, 0) with 40. After sync it reads back as
        // output 1's threshold, and one + step turns it into 41.
        host.dsp.block(0, 4, 0)[256] = 40;           // output 1 threshold
    }

    private void initBle() {
        // Sends the same command the pages send, with the device name and address, then waits up
        // to 10 s for the sync flag.
        host.command("BoardCast_INIT_BLUETOOTH_LE", "DEVICE_NAME", DspStandIn.NAME, "DEVICE_ADDRESS", DspStandIn.ADDRESS);
        host.waitFor(() -> DataStruct.U0SynDataSucessFlg, 10000);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void overBleTheAppSyncsAndWritesEdits() {
        initBle();
        // AppHost sets COMMUNICATION_MODE to 1, so 2 here shows the BLE path was taken.
        assertEquals(2, MacCfg.COMMUNICATION_MODE);
        assertEquals(40, DataStruct.RcvDeviceData.OUT_CH[0].threshold);
        assertTrue(host.lastState("BoardCast_FlashUI_ConnectState"));

        ((V_PressureItem) host.activity.get().findViewById(R.id.id_item_0)).btnInc.performClick();
        // The write reaches the device asynchronously, so the test polls the device's byte instead
        // of asserting at once.
        host.waitFor(() -> host.dsp.block(0, 4, 0)[256] == 41, 3000);
    }

    @Test
    public void aGattDisconnectEndsTheConnection() throws Exception {
        initBle();
        host.dsp.powerOff();
        host.waitFor(() -> !DataStruct.isConnecting, 3000);
        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
    }

    @Test
    public void aBindingThatCompletesAfterTheConnectTimerStillConnects() throws Exception {
        host.app.sendBroadcast(new Intent("android.intent.action.CHS_Broad_BroadcastReceiver").putExtra("msg", "BoardCast_INIT_BLUETOOTH_LE")
                .putExtra("DEVICE_NAME", DspStandIn.NAME).putExtra("DEVICE_ADDRESS", DspStandIn.ADDRESS));
        // Steps the main looper one task at a time, only until the service has asked to bind, so
        // the rest of the connect sequence is still pending.
        while (shadowOf(host.app).getBoundServiceConnections().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();  // up to the service's bindService
        }
        Thread.sleep(1500);                                  // the connect timer (988 ms) comes first
        host.waitFor(() -> DataStruct.U0SynDataSucessFlg, 10000);
    }
}
