/*
 * Runs the app through AppHost against host.dsp, which exchanges frames with it over SPP, and
 * checks connection sync, screen edits, status polling, error resends, link loss, disconnect,
 * music-status broadcasts and packet sizes. Device memory is addressed as dsp.block(group, type,
 * channel) byte arrays. host.framesReceived counts the frames of one frame type and block that the
 * device got. Because replies arrive asynchronously, tests wait with host.waitFor or let time pass
 * with host.run.
 */
package com.lannolia.power_su.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;

import com.lannolia.power_su.AppHost;
import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.operation.DataOptUtil;
import com.lannolia.power_su.stubs.DspStandIn;
import com.lannolia.power_su.viewItem.V_PressureItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app and the DSP stand-in over SPP. */
@RunWith(RobolectricTestRunner.class)
public class SppLinkTest {
    private AppHost host;
    private DspStandIn dsp;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        dsp = host.dsp;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void connectSyncsTheDeviceValuesIntoTheAppAndItsScreens() {
        dsp.block(0, 9, 5)[5] = 42;                  // noise threshold
        dsp.block(0, 9, 2)[0] = 1;                   // input source, as the status says too
        dsp.block(0, 9, 3)[0] = 1;
        dsp.block(0, 3, 0)[2] = (byte) 0xE8;         // music volume 1000
        dsp.block(0, 3, 0)[3] = 3;
        dsp.block(0, 3, 0)[16 + 14 * 8] = 99;        // last music EQ band frequency
        dsp.block(0, 4, 2)[256] = 100;               // output 3: threshold 100, attack 20, release 300
        dsp.block(0, 4, 2)[258] = 20;
        // Release 300 is 0x012C, stored low byte first: 0x2C at 260 and 1 at 261.
        dsp.block(0, 4, 2)[260] = 0x2C;
        dsp.block(0, 4, 2)[261] = 1;
        dsp.block(0, 9, 64)[0] = (byte) 0xC0;        // output 1 delay 960
        // Low byte first, so 0xC0 + 3 × 256 = 960.
        dsp.block(0, 9, 64)[1] = 3;
        // The password block holds the 8 bytes of "654321" padded with two zeros, each XORed with
        // 0x83; after sync the app must report "654321" as macPassword.
        byte[] password = "654321\0\0".getBytes();
        for (int i = 0; i < 8; i++) {
            dsp.block(0, 9, 19)[i] = (byte) (password[i] ^ 0x83);
        }
        // Read into CurProID, as checked below.
        dsp.block(0, 9, 52)[0] = 4;

        host.connect();

        assertEquals(42, DataStruct.RcvDeviceData.SYS.noisegate_t);
        assertEquals(1, DataStruct.RcvDeviceData.SYS.input_source);
        assertEquals(1000, DataStruct.RcvDeviceData.MUSIC.Valume);
        assertEquals(99, DataStruct.RcvDeviceData.MUSIC.EQ[14].freq);
        assertEquals(100, DataStruct.RcvDeviceData.OUT_CH[2].threshold);
        assertEquals(20, DataStruct.RcvDeviceData.OUT_CH[2].attackTime);
        assertEquals(300, DataStruct.RcvDeviceData.OUT_CH[2].releaseTime);
        assertEquals(960, DataStruct.RcvDeviceData.OUT_CH[0].delay);
        assertTrue(MacCfg.DeviceVerString.startsWith("MLDK-EV1.00"));
        // false for this version, but true for the MLDK-DV1.00 version in the next test.
        assertFalse(MacCfg.isDMac);
        assertEquals("654321", MacCfg.macPassword);
        assertEquals(4, MacCfg.CurProID);
        // The full-page refresh is broadcast some time after sync, so it is awaited; the success
        // message must come after the connect-state message.
        host.waitFor(() -> host.uiMessages().contains("BoardCast_FlashUI_AllPage"), 2000);
        assertTrue(host.lastState("BoardCast_FlashUI_ConnectState"));
        assertTrue(host.uiMessages().indexOf("BoardCast_FlashUI_ShowSucessMsg")
                > host.uiMessages().indexOf("BoardCast_FlashUI_ConnectState"));
        // The connected device's name and address are stored in the power_su preferences.
        assertEquals(DspStandIn.NAME, host.app.getSharedPreferences("power_su", Context.MODE_PRIVATE)
                .getString("BT_ConnectedName", null));
        assertEquals(DspStandIn.ADDRESS, host.app.getSharedPreferences("power_su", Context.MODE_PRIVATE)
                .getString("BT_ConnectedID", null));
        Activity screen = host.activity.get();
        // The first speaker button shows output 1's synced delay of 960 as 20.00.
        assertEquals("20.00", ((Button) screen.findViewById(R.id.id_b_speaker_show_1)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_b_speaker_9).getVisibility());
    }

    @Test
    public void aDSeriesDeviceHidesOutputs5To8() {
        // setVersion changes the version the device reports; with this one the app sets isDMac and
        // hides views such as speaker 9 and LED 7.
        dsp.setVersion("MLDK-DV1.00");
        host.connect();
        host.waitFor(() -> host.uiMessages().contains("BoardCast_FlashUI_AllPage"), 2000);

        assertTrue(MacCfg.isDMac);
        assertEquals(View.GONE, host.activity.get().findViewById(R.id.id_b_speaker_9).getVisibility());
        assertEquals(View.GONE, host.activity.get().findViewById(R.id.id_led_7).getVisibility());
    }

    @Test
    public void aDeviceOfUnknownVersionEndsDisconnected() {
        dsp.setVersion("MLDK-XV1.00");
        // Connects by broadcast instead of through host.connect, and allows up to 30 seconds for
        // the version error message.
        host.command("BoardCast_ConnectToSomeoneDevice", "address", DspStandIn.ADDRESS, "device", DspStandIn.NAME);
        host.waitFor(() -> host.uiMessages().contains("BoardCast_FlashUI_DeviceVersionsErr"), 30000);

        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
        assertFalse(DataStruct.U0SynDataSucessFlg);
        assertEquals(3, host.framesReceived(0xA2, 9, 4)); // the version read, sent again twice
    }

    @Test
    public void editsOnTheScreensAreWrittenToTheDeviceOnce() {
        host.connect();
        Activity screen = host.activity.get();
        // Opens the delay dialog for output 2; host.idle lets the dialog fragment appear before it
        // is looked up by its tag.
        screen.findViewById(R.id.id_b_speaker_show_2).performClick();
        host.idle();
        DialogFragment delayDialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SetDelayDialogFragment");
        // Makes three edits: one step up of output 2's delay, one step up on the first pressure
        // item, and the noise dialog's slider set to 30.
        delayDialog.getDialog().findViewById(R.id.id_delay_inc).performClick();
        ((V_PressureItem) screen.findViewById(R.id.id_item_0)).btnInc.performClick();
        screen.findViewById(R.id.id_noise).performClick();
        host.idle();
        AppHost.seekBarOf((DialogFragment) screen.getFragmentManager().findFragmentByTag("mSetNoiseTValDialogFragment"))
                .setProgress(30);

        // output 2, picked on the delay screen, is the limiter screen's channel too
        host.waitFor(() -> dsp.block(0, 9, 64)[2] == 1 && dsp.block(0, 4, 1)[256] == 1 && dsp.block(0, 9, 5)[5] == 30, 5000);
        // Running 1.5 seconds more gives any repeated write time to arrive, so counts of one mean
        // each edit was written once, and no write went to the input-source block 9/2.
        host.run(1500);
        assertEquals(1, host.framesReceived(0xA1, 9, 64));
        assertEquals(1, host.framesReceived(0xA1, 4, 1));
        assertEquals(1, host.framesReceived(0xA1, 9, 5));
        assertEquals(0, host.framesReceived(0xA1, 9, 2));
    }

    @Test
    public void theStatusPollKeepsLedsLevelAndSourceCurrent() {
        host.connect();
        // Changes the device's status block after connecting, so only the periodic status read can
        // bring the new values into the app: byte 0 is the source, 18 the LEDs and 19 the level,
        // per the wait below.
        dsp.block(0, 9, 3)[0] = 2;
        dsp.block(0, 9, 3)[18] = 0x05;
        dsp.block(0, 9, 3)[19] = 77;

        host.waitFor(() -> DataStruct.RcvDeviceData.SYS.led == 5 && DataStruct.RcvDeviceData.SYS.vol == 77
                && DataStruct.RcvDeviceData.SYS.input_source == 2, 5000);
        // A source change that arrives through polling is also copied into SendDeviceData.
        assertEquals(2, DataStruct.SendDeviceData.SYS.input_source);
        assertTrue(host.uiMessages().contains("BoardCast_FlashUI_InputSource"));
    }

    @Test
    public void anErrorReplyMakesTheAppSendTheSameFrameAgain() {
        // With the block gone the read of 9/52 fails, and the app must send it again; two reads
        // are awaited before the block is put back so that sync can finish.
        byte[] preset = dsp.blocks.remove("0/9/52");  // an unknown block is answered 52
        host.command("BoardCast_ConnectToSomeoneDevice", "address", DspStandIn.ADDRESS, "device", DspStandIn.NAME);
        host.waitFor(() -> host.framesReceived(0xA2, 9, 52) >= 2, 10000);
        dsp.blocks.put("0/9/52", preset);

        host.waitFor(() -> DataStruct.U0SynDataSucessFlg, 10000);
    }

    @Test
    public void aDeviceThatStopsAnsweringEndsTheConnection() {
        host.connect();
        // silent stops replies while the link stays up, so the connection has to end through
        // missed replies rather than a dropped link.
        dsp.silent = true;

        host.waitFor(() -> host.uiMessages().contains("BoardCast_FlashUI_ConnectStateOFMsg"), 30000);
        host.waitFor(() -> !DataStruct.isConnecting, 1000);
        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
    }

    @Test
    public void aDroppedLinkEndsTheConnection() throws Exception {
        host.connect();
        // powerOff drops the link itself, and the app must notice within 3 seconds.
        dsp.powerOff();

        host.waitFor(() -> !DataStruct.isConnecting, 3000);
        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
    }

    @Test
    public void disconnectAndStopServiceEndTheLink() {
        host.connect();
        // Disconnecting is handled before the command returns, so the toast, the flag and the
        // state are checked at once.
        host.command("BoardCast_OPT_DisonnectDeviceBT");
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(DataStruct.isConnecting);
        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
        // Waiting 300 ms first lets any frames already sent arrive; the count must then stay the
        // same over the next 500 ms, showing that polling stopped.
        host.run(300);
        int frames = dsp.received.size();
        host.run(500);
        assertEquals(frames, dsp.received.size());

        host.connect();                              // a new link syncs again
        // StopService ends the link without the connection-lost message, and the thread named
        // sThread must end within 3 seconds.
        host.command("BoardCast_StopService");
        assertFalse(host.lastState("BoardCast_FlashUI_ConnectState"));
        assertFalse(host.uiMessages().contains("BoardCast_FlashUI_ConnectStateOFMsg"));
        host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("sThread")), 3000);
    }

    @Test
    public void musicStartingAndStoppingIsBroadcast() {
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Only the shadow AudioManager's flag changes, so the app has to notice the change itself
        // and broadcast the sound status.
        shadowOf(audio).setIsMusicActive(true);
        host.waitFor(() -> host.uiMessages().contains("BoardCast_FlashUI_FlashSoundStatus"), 3000);
        assertTrue(host.lastState("BoardCast_FlashUI_FlashSoundStatus"));

        shadowOf(audio).setIsMusicActive(false);
        // Waits for a second sound-status broadcast, shown by the last index moving past the
        // first.
        host.waitFor(() -> host.uiMessages().lastIndexOf("BoardCast_FlashUI_FlashSoundStatus")
                > host.uiMessages().indexOf("BoardCast_FlashUI_FlashSoundStatus"), 3000);
        assertFalse(host.lastState("BoardCast_FlashUI_FlashSoundStatus"));
    }

    @Test
    public void framesGoOutInPacketsOf20Bytes() {
        host.connect();
        // silent, plus the 300 ms wait, lets the byte count settle before the frame is sent.
        dsp.silent = true;
        host.run(300);
        int before = dsp.sppBytes.get();
        DataStruct.SendDeviceData.DataLen = 8;       // a 24-byte frame
        // SendDataToDevice(true) builds the frame from SendDeviceData without queuing it, and
        // APP_SendPack sends those bytes over the link.
        ServiceOfCom.APP_SendPack(DataOptUtil.SendDataToDevice(true));

        // 24 bytes take two 20-byte packets, so 40 bytes arrive, with the second packet filled out
        // past the frame's end.
        host.waitFor(() -> dsp.sppBytes.get() >= before + 40, 1000);
        // The extra 100 ms checks that no further bytes follow.
        host.run(100);
        assertEquals(before + 40, dsp.sppBytes.get());
    }
}
