/*
 * Drives effect-file commands through AppHost broadcasts while connected, then checks the JSON
 * files written under the app's files directory, the share intents it starts, and the values put
 * back into DataStruct and onto the device blocks. setUp registers a receiver that records
 * upload-page messages, connects, and sets the user file name, so single-effect saves land in
 * mine.json. The tests share static DataStruct and MacCfg state. tearDown closes the host after
 * each test.
 */
package com.lannolia.power_su.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lannolia.power_su.AppHost;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.MacCfg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Saving, sharing and loading effect files, with the DSP stand-in connected over SPP. */
@RunWith(RobolectricTestRunner.class)
public class EffectFilesTest {
    private AppHost host;
    /**
     * Collects, in order, the msg extra of each upload-page broadcast; the save test expects
     * exactly one exit message here.
     */
    private final List<String> uploadPage = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Registered before connect, so messages sent while connecting are recorded too;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from inside the app.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploadPage.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter("android.intent.action.CHS_SEffUploadPage_BroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
        host.connect();
        // Single-effect saves take their file name from this field, which is why the tests read
        // file("mine") after saving.
        DataStruct.user.fileName = "mine";
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Builds the path the app uses for effect files, <filesDir>/<name>.json; for example,
     * file("mine") is mine.json in the files directory.
     */
    private File file(String name) {
        return new File(host.app.getFilesDir(), name + ".json");
    }

    /**
     * Reads a whole file as one JSON object and throws if the text is not JSON, so it is only
     * called on files the app wrote.
     */
    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void saveWritesTheCurrentEffectAndLoadPutsItBack() throws Exception {
        // Output 5's threshold (index 4) is stored in the file at position 0 of key "4_4" and on
        // the device at byte 256 of block (0,4,4); the checks below follow this one value through
        // memory, file and device.
        DataStruct.RcvDeviceData.OUT_CH[4].threshold = 120;
        host.command("BoardCast_SAVE_LOCAL_SEFF");
        assertEquals(List.of("BoardCast_EXIT_SEFFUploadPage"), uploadPage);
        JSONObject saved = read(file("mine"));
        assertEquals(MacCfg.Json_versions, saved.getJSONObject("chs").getString("version"));
        assertEquals(120, saved.getJSONObject("data").getJSONArray("4_4").getInt(0));
        // The device block changes some time after the in-memory change, so it is polled for up to
        // 3 seconds rather than asserted at once.
        host.waitFor(() -> host.dsp.block(0, 4, 4)[256] == 120, 3000);

        // Changing the value to 7 and waiting for the device to hold it means the later 120 can
        // only come from loading the file.
        DataStruct.RcvDeviceData.OUT_CH[4].threshold = 7;
        host.waitFor(() -> host.dsp.block(0, 4, 4)[256] == 7, 3000);
        // Cleared so that the FlashUI_AllPage check below sees only messages sent by the load.
        host.uiBroadcasts.clear();
        host.command("BoardCast_Load_LocalJson", "filePath", file("mine").getPath());

        // The in-memory value is already restored when the command returns, while the device copy
        // follows later.
        assertEquals(120, DataStruct.RcvDeviceData.OUT_CH[4].threshold);
        assertTrue(host.uiMessages().contains("BoardCast_FlashUI_AllPage"));
        host.waitFor(() -> host.dsp.block(0, 4, 4)[256] == 120, 3000);
    }

    @Test
    public void shareWritesTheEffectAndOffersItsContentUri() throws Exception {
        // Sharing writes mine.json with the current version and then starts a chooser that wraps
        // an ACTION_SEND whose stream is the file's content URI under the seff path.
        host.command("BoardCast_SHARE_SEFF");

        // Robolectric records started activities instead of launching them, so the chooser intent
        // is taken from the application shadow.
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.lannolia.power_su.fileprovider/seff/mine.json"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(MacCfg.Json_versions, read(file("mine")).getJSONObject("chs").getString("version"));
    }

    @Test
    public void fileTypesAreTold() throws Exception {
        Files.write(file("v0").toPath(), "{\"chs\":{\"version\":\"CHS-JSON_V0.00\"}}".getBytes());
        Files.write(file("mac").toPath(), "{\"chs\":{\"version\":\"CHS-JSONMacCfg_V0.00\"}}".getBytes());
        Files.write(file("other").toPath(), "{\"chs\":{\"version\":\"CHS-JSON_V9.00\"}}".getBytes());
        Files.write(file("text").toPath(), "not json".getBytes());
        // Writes mine.json with the app's own current version, so the first check covers a freshly
        // saved file.
        host.command("BoardCast_SAVE_LOCAL_SEFF");

        // Per these checks, a file saved by the app and a CHS-JSON_V0.00 file are type 1, a
        // CHS-JSONMacCfg_V0.00 file is type 2, and an unknown version, non-JSON text or a missing
        // file is type 0.
        assertEquals(1, JsonRWUtil.getSEFFFileType(host.app, file("mine").getPath()));
        assertEquals(1, JsonRWUtil.getSEFFFileType(host.app, file("v0").getPath()));
        assertEquals(2, JsonRWUtil.getSEFFFileType(host.app, file("mac").getPath()));
        assertEquals(0, JsonRWUtil.getSEFFFileType(host.app, file("other").getPath()));
        assertEquals(0, JsonRWUtil.getSEFFFileType(host.app, file("text").getPath()));
        assertEquals(0, JsonRWUtil.getSEFFFileType(host.app, file("missing").getPath()));
    }

    @Test
    public void filesThatAreNeitherAndLoadsWhileDisconnectedChangeNothing() throws Exception {
        // Has an unknown version but a data entry that would set output 5's threshold to 99 if it
        // were applied.
        JSONObject other = new JSONObject().put("chs", new JSONObject().put("version", "CHS-JSON_V9.00"))
                .put("data", new JSONObject().put("4_4", new JSONArray(new int[]{99, 0, 0, 0, 0, 0, 0, 0})));
        Files.write(file("other").toPath(), other.toString().getBytes());
        host.command("BoardCast_Load_LocalJson", "filePath", file("other").getPath());
        // Loading from a path with no file behind it must also leave the effect untouched.
        host.command("BoardCast_LOAD_SEFF_FROM_OTHER", "URL", file("missing").getPath());
        // Still 0, so neither the rejected file's 99 nor anything from the missing path was
        // applied.
        assertEquals(0, DataStruct.RcvDeviceData.OUT_CH[4].threshold);

        DataStruct.RcvDeviceData.OUT_CH[4].threshold = 120;
        host.command("BoardCast_SAVE_LOCAL_SEFF");
        DataStruct.RcvDeviceData.OUT_CH[4].threshold = 7;
        // With the service stopped, both kinds of load of a valid file holding 120 must be
        // ignored, so the 7 set in memory stays.
        host.command("BoardCast_StopService");
        host.command("BoardCast_Load_LocalJson", "filePath", file("mine").getPath());
        host.command("BoardCast_LOAD_SEFF_FROM_OTHER", "URL", file("mine").getPath());
        assertEquals(7, DataStruct.RcvDeviceData.OUT_CH[4].threshold);
    }

    @Test
    public void allGroupsAreReadIntoAWholeMachineFileThatLoadsBack() throws Exception {
        // Groups are stored in the file's data array in order from group 1, so group 3's name is
        // at index 2 and group 6 is at index 5.
        System.arraycopy("ROCK".getBytes(), 0, host.dsp.block(3, 9, 0), 0, 4);
        host.dsp.block(6, 3, 0)[135] = 55;           // last byte of group 6's music
        host.dsp.block(6, 4, 7)[256] = 33;           // group 6, output 8 threshold
        // false means save only; the last step sets it to true and expects a chooser.
        DataStruct.bool_ShareOrSaveMacSEFF = false;
        // Whole-machine saves take their file name from this field, giving all.json.
        DataStruct.fileNameString = "all";
        host.command("BoardCast_SHARE_MAC_SEFF");
        // Reading the groups runs in the background, and bool_ReadMacGroup is awaited to turn
        // false, with up to 20 seconds allowed.
        host.waitFor(() -> !MacCfg.bool_ReadMacGroup, 20000);

        JSONObject all = read(file("all"));
        assertEquals(MacCfg.Json_MacCfgVersions, all.getJSONObject("chs").getString("version"));
        assertTrue(all.getJSONArray("data").getJSONObject(2).getString("name").startsWith("ROCK"));
        JSONObject group6 = all.getJSONArray("data").getJSONObject(5);
        assertEquals(55, group6.getJSONArray("music").getInt(135));
        assertEquals(33, group6.getJSONArray("output").getJSONArray(7).getInt(256));
        assertEquals(0, DataStruct.RcvDeviceData.MUSIC.EQ[14].shf_db);  // the live effect stays
        // No write frame (0xA1) reached music block 3/0, so reading the groups pushed nothing back
        // to the device.
        assertEquals(0, host.framesReceived(0xA1, 3, 0));

        // Overwrites group 3's name and clears group 6's output 8 threshold, so the wait below can
        // only pass if loading all.json writes both back.
        System.arraycopy("JAZZ".getBytes(), 0, host.dsp.block(3, 9, 0), 0, 4);
        host.dsp.block(6, 4, 7)[256] = 0;
        host.command("BoardCast_LOAD_SEFF_FROM_OTHER", "URL", file("all").getPath());
        host.waitFor(() -> host.dsp.block(3, 9, 0)[0] == 'R' && host.dsp.block(6, 4, 7)[256] == 33, 10000);

        // true selects sharing, which reads the groups again and then offers all.json through the
        // same content URI pattern as single effects.
        DataStruct.bool_ShareOrSaveMacSEFF = true;
        host.command("BoardCast_SHARE_MAC_SEFF");
        host.waitFor(() -> !MacCfg.bool_ReadMacGroup, 20000);
        Intent send = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.lannolia.power_su.fileprovider/seff/all.json"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
