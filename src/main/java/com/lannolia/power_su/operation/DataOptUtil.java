/*
 * The protocol work of ServiceOfCom: frames to send, the blocks they carry, the compare that
 * sends the screens' edits, the device info and effect files.
 *
 * Frame: 13 13 13 EE, FrameType, DeviceID, UserID, DataType, ChannelID, DataID,
 * PCFadeInFadeOutFlg, PcCustom, DataLen low, DataLen high, data, checksum (XOR from FrameType to
 * the last data byte), AA.
 */
package com.lannolia.power_su.operation;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.DataStruct_Device;
import com.lannolia.power_su.datastruct.DataStruct_EQ;
import com.lannolia.power_su.datastruct.DataStruct_Inputs;
import com.lannolia.power_su.datastruct.DataStruct_MacData;
import com.lannolia.power_su.datastruct.DataStruct_Output;
import com.lannolia.power_su.datastruct.DataStruct_System;
import com.lannolia.power_su.datastruct.MacCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames go out through SendDeviceData, which is used as scratch space: queueFrame fills its
 * header fields and Buf and then builds the bytes. Blocks move between the settings objects and
 * bytes by encode and decode, which must agree on the layout. Every multi-byte value is a
 * little-endian word.
 */
public class DataOptUtil {
    private static final String TAG = "DataOptUtil";
    /**
     * FrameType values: WRITE frames carry data, and READ frames carry none.
     */
    private static final int WRITE = 0xA1;
    private static final int READ = 0xA2;
    /**
     * DataType values, sent as the fourth header field.
     */
    private static final int MUSIC = 3;
    private static final int OUTPUT = 4;
    private static final int SYSTEM = 9;
    /** The limiter of an OUTPUT block starts at DataID 32, byte 256. */
    private static final int LIMITER_ID = 32;
    private static final String SP_NAME = "power_su";

    /** The blocks the app writes, {DataType, ChannelID, DataID}, in the order InitLoad reads them. */
    private static final List<int[]> BLOCKS = new ArrayList<>();
    static {
        // SYSTEM channels 2, 5, 6, 7 and 8 each carry 8 bytes of SYS in encode and decode.
        for (int ch : new int[]{2, 5, 6, 7, 8}) {
            BLOCKS.add(new int[]{SYSTEM, ch, 0});
        }
        // The whole 136-byte MUSIC block.
        BLOCKS.add(new int[]{MUSIC, 0, 0});
        for (int ch = 0; ch < MacCfg.mac.Out.OUT_CH_MAX; ch++) {
            // Only the 8 limiter bytes of each OUTPUT block, starting at DataID 32.
            BLOCKS.add(new int[]{OUTPUT, ch, LIMITER_ID});
        }
        // Channel 64 holds the output delays, two bytes per output. It is listed last, but encode
        // and decode treat any other channel number the same way.
        BLOCKS.add(new int[]{SYSTEM, 64, 0});
    }

    /**
     * Queues the reads of a new connection: the version first, then every block the app
     * writes, the password and the current preset.
     */
    public static void InitLoad() {
        // Frames left over from an earlier link are dropped, so the reads below go out first and
        // in this order.
        DataStruct.SendbufferList.clear();
        DataStruct.B_InitLoad = true;
        DataStruct.SEFF_USER_GROUP_OPT = 1;
        // SYSTEM channel 4 is read before anything else. With OUT_CH_MAX 8 the whole load queues
        // 18 reads.
        read(0, SYSTEM, 4);
        for (int[] b : BLOCKS) {
            read(0, b[0], b[1]);
        }
        // Channels 19 and 52 are only read; they are not in BLOCKS, so they are never compared or
        // written.
        read(0, SYSTEM, 19);
        read(0, SYSTEM, 52);
    }

    public static boolean isListNull() {
        return DataStruct.SendbufferList.isEmpty();
    }

    /**
     * The frame of SendDeviceData's header fields and its first DataLen bytes of Buf.
     * False also queues it.
     */
    public static byte[] SendDataToDevice(boolean bool_Return) {
        DataStruct_Device d = DataStruct.SendDeviceData;
        // DataLen must be at most 512, the size of Buf. Above 65535 only the low 16 bits reach the
        // header.
        int len = d.DataLen;
        int[] head = {d.FrameType, d.DeviceID, d.UserID, d.DataType, d.ChannelID, d.DataID,
                d.PCFadeInFadeOutFlg, d.PcCustom, lo(len), hi(len)};
        // 4 start bytes, the 10 header bytes, the data, the checksum and the end byte. A read with
        // no data is 16 bytes, with the checksum at index 14 and 0xAA at 15.
        byte[] frame = new byte[len + 16];
        frame[0] = frame[1] = frame[2] = (byte) MacCfg.HEAD_DATA;
        frame[3] = (byte) MacCfg.EndFlag;
        int checksum = 0;
        for (int i = 0; i < len + 10; i++) {
            // Each value is cut to its low byte before it is stored and XORed, so the checksum
            // matches the bytes actually sent.
            int v = (i < 10 ? head[i] : d.Buf[i - 10]) & 0xFF;
            frame[4 + i] = (byte) v;
            checksum ^= v;
        }
        frame[len + 14] = (byte) checksum;
        frame[len + 15] = (byte) 0xAA;
        // true only builds the frame, which lets a caller send or inspect it without adding it to
        // the queue.
        if (!bool_Return) {
            DataStruct.SendbufferList.add(frame);
        }
        return frame;
    }

    /** MUSIC (3) into the music channel, an OUTPUT (4) block's limiter into OUT_CH[ch]. */
    public static void FillRecDataStruct(int type, int ch, int[] buf) {
        // buf is expected to hold the data bytes from index 0. For OUTPUT the limiter is read from
        // byte 256 (DataID 32 times 8), and for MUSIC from byte 0.
        decode(DataStruct.RcvDeviceData, type, ch, buf, type == OUTPUT ? LIMITER_ID * 8 : 0);
    }

    /** The delays of a SYSTEM ch 64 frame (data from buf[10]), one word per output. */
    public static void FillDelayDataBySystemChannel(int[] buf, int len, boolean fillRcv, boolean fillSend) {
        if (fillRcv) {
            // The offset is 10 because buf here starts at FrameType, and the data follows the 10
            // header bytes.
            decode(DataStruct.RcvDeviceData, SYSTEM, 64, buf, 10);
        }
        if (fillSend) {
            decode(DataStruct.SendDeviceData, SYSTEM, 64, buf, 10);
        }
    }

    /**
     * With send, queues a write of every block whose values in RcvDeviceData differ from
     * SendDeviceData and sets U0SendFrameFlg when it queued any; then SendDeviceData takes
     * RcvDeviceData's values.
     */
    public static void ComparedToSendData(boolean send) {
        // BLOCKS is walked in order, so the writes are queued in the same order InitLoad reads the
        // blocks.
        for (int[] b : BLOCKS) {
            int[] rcv = encode(DataStruct.RcvDeviceData, b[0], b[1]);
            if (send && !Arrays.equals(rcv, encode(DataStruct.SendDeviceData, b[0], b[1]))) {
                // DataID b[2] makes an OUTPUT write carry only the limiter. For example, a
                // threshold changed from 100 to 300 sends 44, 1, ... on that channel at DataID 32.
                queueFrame(WRITE, 0, b[0], b[1], b[2], rcv);
                DataStruct.U0SendFrameFlg = 1;
            }
            // This runs whether or not anything was sent. With send false it only brings
            // SendDeviceData in line, so edits made before that point are never sent.
            decode(DataStruct.SendDeviceData, b[0], b[1], rcv, 0);
        }
    }

    public static void saveBluetoothInfo(Context context) {
        // apply writes in the background and returns at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("BT_ConnectedName", MacCfg.BT_CUR_ConnectedName)
                .putString("BT_ConnectedID", MacCfg.BT_CUR_ConnectedID)
                .apply();
    }

    public static void saveHEAD_DATA(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt("HEAD_DATA", MacCfg.HEAD_DATA)
                .apply();
    }

    /** Whether music is playing. */
    public static boolean getSoundStatus(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
    }

    /**
     * Queues the reads of every stored group's name, music and outputs into MAC_DataBuf; the
     * last output of the last group saves or shares them.
     */
    public static void ReadMacGroup(Context context) {
        // The flag is set before any read is queued.
        MacCfg.bool_ReadMacGroup = true;
        // Groups count from 1, because 0 is the live data. Each group gets one name read, one
        // music read and one read per output: 6 groups of 10 reads with 8 outputs.
        for (int g = 1; g <= MacCfg.mac.MAX_USE_GROUP; g++) {
            read(g, SYSTEM, 0);
            read(g, MUSIC, 0);
            for (int ch = 0; ch < MacCfg.mac.Out.OUT_CH_MAX; ch++) {
                read(g, OUTPUT, ch);
            }
        }
    }

    public static JSONObject getCHS(Context context) {
        // A whole-machine file records Json_MacCfgVersions, while a single-effect file records
        // Json_versions.
        return chs(MacCfg.Json_MacCfgVersions);
    }

    public static JSONObject getClient() {
        return json("phone", Build.MODEL, "os", "Android " + Build.VERSION.RELEASE);
    }

    public static JSONObject getData_info() {
        return json("group_max", MacCfg.mac.MAX_USE_GROUP, "out_max", MacCfg.mac.Out.OUT_CH_MAX);
    }

    public static JSONObject getSystemData() {
        // Only the SYSTEM blocks, channels 2, 5, 6, 7, 8 and 64.
        return blocksJson(SYSTEM);
    }

    /** Writes the current effect as a single-effect file fileName.json. */
    public static File SaveSingleSEFF_JSON2Local(String fileName, String name, Context context) {
        // Type 0 stores every block in BLOCKS, so UpdateForJsonSingleData can read the same keys
        // back, such as "3_0" for MUSIC or "4_2" for output 2's limiter.
        return save(context, fileName,
                json("chs", chs(MacCfg.Json_versions), "name", name, "data", blocksJson(0)));
    }

    /** Writes MAC_DataBuf as a whole-machine file fileName.json. */
    public static File SaveMACSEFF_JSON2Local(String fileName, Context context) {
        DataStruct_MacData mac = DataStruct.MAC_DataBuf;
        JSONArray groups = new JSONArray();
        // Starts at 1, skipping the live slot 0, and stores all 16 chars of each name as they
        // stand.
        for (int g = 1; g < mac.data.length; g++) {
            JSONArray outputs = new JSONArray();
            for (int[] output : mac.data[g].output.output) {
                outputs.put(array(output));
            }
            groups.put(json("group", g, "name", String.valueOf(mac.data[g].group_name),
                    "music", array(mac.data[g].music.music[0]), "output", outputs));
        }
        // The four JSON parts are taken from MAC_DataBuf as they were set; nothing here fills them
        // in.
        return save(context, fileName, json("chs", mac.chs, "client", mac.client,
                "data_info", mac.data_info, "system_data", mac.system_data, "data", groups));
    }

    public static void ShareEffData(Context context) {
        String fileName = DataStruct.user.Get_fileName();
        // The user's file name serves as both the file name and the effect name stored inside the
        // file.
        share(context, SaveSingleSEFF_JSON2Local(fileName, fileName, context));
    }

    public static void ShareMacEffData(Context context) {
        share(context, SaveMACSEFF_JSON2Local(DataStruct.fileNameString, context));
    }

    /**
     * A single-effect file into RcvDeviceData (the send thread then sends what changed) and the
     * screens.
     */
    public static void UpdateForJsonSingleData(String path, Context context) {
        try {
            // A missing "data" object ends the load with only a log entry, and no refresh is
            // broadcast. A block missing from the file keeps its current values.
            JSONObject data = JsonRWUtil.read(path).getJSONObject("data");
            for (int[] b : BLOCKS) {
                JSONArray block = data.optJSONArray(b[0] + "_" + b[1]);
                if (block != null) {
                    decode(DataStruct.RcvDeviceData, b[0], b[1], ints(block), 0);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "UpdateForJsonSingleData: " + e);
            return;
        }
        // Sent only after a file has been read, so that MainActivity refreshes both screens from
        // the new values.
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        mIntent.putExtra("msg", "BoardCast_FlashUI_AllPage");
        mIntent.putExtra("state", true);
        context.sendBroadcast(mIntent);
    }

    /** Queues the writes of every group of a whole-machine file. */
    public static void loadMacEffJsonData(String path, Context context) {
        try {
            // A bad entry stops the loop. The groups before it stay queued and the ones after it
            // are not.
            JSONArray groups = JsonRWUtil.read(path).getJSONArray("data");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                int g = group.getInt("group");
                String name = group.getString("name");
                int[] nameBuf = new int[16];
                // Names longer than 16 chars are cut off, and shorter ones are padded with zeros.
                // "Rock" becomes 82, 111, 99, 107 followed by 12 zeros.
                for (int c = 0; c < nameBuf.length && c < name.length(); c++) {
                    nameBuf[c] = name.charAt(c);
                }
                queueFrame(WRITE, g, SYSTEM, 0, 0, nameBuf);
                queueFrame(WRITE, g, MUSIC, 0, 0, ints(group.getJSONArray("music")));
                JSONArray outputs = group.getJSONArray("output");
                for (int ch = 0; ch < outputs.length(); ch++) {
                    // Whole OUTPUT blocks are written at DataID 0, unlike the 8-byte limiter
                    // writes made at DataID 32.
                    queueFrame(WRITE, g, OUTPUT, ch, 0, ints(outputs.getJSONArray(ch)));
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "loadMacEffJsonData: " + e);
        }
    }

    /** Drops the frames still to send. */
    public static void ExitDatabases() {
        DataStruct.SendbufferList.clear();
    }

    private static void read(int group, int type, int ch) {
        // An empty data array gives DataLen 0 and a 16-byte frame.
        queueFrame(READ, group, type, ch, 0, new int[0]);
    }

    /**
     * The lock keeps two threads from mixing their fields in the shared SendDeviceData. Afterwards
     * its header fields describe the last frame queued, which may not be the last one sent.
     */
    private static synchronized void queueFrame(int frameType, int group, int type, int ch, int dataID, int[] data) {
        DataStruct_Device d = DataStruct.SendDeviceData;
        d.FrameType = frameType;
        d.DeviceID = 1;
        d.UserID = group;
        d.DataType = type;
        d.ChannelID = ch;
        d.DataID = dataID;
        d.PCFadeInFadeOutFlg = 0;
        d.PcCustom = 0;
        d.DataLen = data.length;
        System.arraycopy(data, 0, d.Buf, 0, data.length);
        SendDataToDevice(false);
    }

    /** A block that the app writes, as its bytes, from d. */
    private static int[] encode(DataStruct_Device d, int type, int ch) {
        if (type == MUSIC) {
            DataStruct_Inputs m = d.MUSIC;
            // 16 bytes of input settings, padded with zeros to 136 so the 15 EQ bands of 8 bytes
            // each fit from byte 16 (16 + 120 = 136).
            int[] b = Arrays.copyOf(new int[]{m.polar, m.mute, lo(m.Valume), hi(m.Valume), lo(m.delay), hi(m.delay),
                    m.feedback, m.eq_mode, lo(m.h_freq), hi(m.h_freq), m.h_level, m.h_filter,
                    lo(m.l_freq), hi(m.l_freq), m.l_level, m.l_filter}, 136);
            for (int i = 0; i < 15; i++) {
                DataStruct_EQ eq = m.EQ[i];
                System.arraycopy(new int[]{lo(eq.freq), hi(eq.freq), lo(eq.level), hi(eq.level),
                        lo(eq.bw), hi(eq.bw), eq.type, eq.shf_db}, 0, b, 16 + i * 8, 8);
            }
            return b;
        }
        if (type == OUTPUT) {
            DataStruct_Output o = d.OUT_CH[ch];
            // The last two of the 8 limiter bytes are always 0, and decode reads only the first
            // six.
            return new int[]{lo(o.threshold), hi(o.threshold), lo(o.attackTime), hi(o.attackTime),
                    lo(o.releaseTime), hi(o.releaseTime), 0, 0};
        }
        DataStruct_System s = d.SYS;
        switch (ch) {
            case 2:
                return new int[]{s.input_source, s.aux_mode, s.device_mode, s.hi_mode,
                        s.blue_gain, s.aux_gain, s.DigitMod, s.none5};
            case 5:
                return new int[]{lo(s.main_vol), hi(s.main_vol), s.remout1, s.remout2, s.remout3,
                        s.noisegate_t, s.MainvolMuteFlg, s.Proc_Amp_Mode};
            case 6:
                return new int[]{s.out1_spk_type, s.out2_spk_type, s.out3_spk_type, s.out4_spk_type,
                        s.out5_spk_type, s.out6_spk_type, s.out7_spk_type, s.out8_spk_type};
            case 7:
                return new int[]{s.out9_spk_type, s.out10_spk_type, s.out11_spk_type, s.out12_spk_type,
                        s.out13_spk_type, s.out14_spk_type, s.out15_spk_type, s.out16_spk_type};
            case 8:
                return new int[]{s.mixer_source, s.mixer_SourcedB, lo(s.SubVol), hi(s.SubVol), s.none2,
                        s.remout1_Dtime, s.remout2_Dtime, s.remout3_Dtime};
            default: // 64: the output delays
                // Two bytes per output, low byte first: a delay of 960 becomes 192, 3.
                int[] b = new int[d.OUT_CH.length * 2];
                for (int i = 0; i < d.OUT_CH.length; i++) {
                    b[i * 2] = lo(d.OUT_CH[i].delay);
                    b[i * 2 + 1] = hi(d.OUT_CH[i].delay);
                }
                return b;
        }
    }

    /** A block that the app writes, its bytes starting at b[off], into d. */
    private static void decode(DataStruct_Device d, int type, int ch, int[] b, int off) {
        // Must follow encode byte for byte, because ComparedToSendData decodes what encode
        // produced and any mismatch would make it send on every pass.
        if (type == MUSIC) {
            DataStruct_Inputs m = d.MUSIC;
            m.polar = b[off];
            m.mute = b[off + 1];
            m.Valume = word(b, off + 2);
            m.delay = word(b, off + 4);
            m.feedback = b[off + 6];
            m.eq_mode = b[off + 7];
            m.h_freq = word(b, off + 8);
            m.h_level = b[off + 10];
            m.h_filter = b[off + 11];
            m.l_freq = word(b, off + 12);
            m.l_level = b[off + 14];
            m.l_filter = b[off + 15];
            for (int i = 0; i < 15; i++) {
                DataStruct_EQ eq = m.EQ[i];
                int o = off + 16 + i * 8;
                eq.freq = word(b, o);
                eq.level = word(b, o + 2);
                eq.bw = word(b, o + 4);
                eq.type = b[o + 6];
                eq.shf_db = b[o + 7];
            }
            return;
        }
        if (type == OUTPUT) {
            DataStruct_Output o = d.OUT_CH[ch];
            // Only the first six bytes are read, so the two zero bytes at the end never reach the
            // settings.
            o.threshold = word(b, off);
            o.attackTime = word(b, off + 2);
            o.releaseTime = word(b, off + 4);
            return;
        }
        DataStruct_System s = d.SYS;
        switch (ch) {
            case 2:
                s.input_source = b[off];
                s.aux_mode = b[off + 1];
                s.device_mode = b[off + 2];
                s.hi_mode = b[off + 3];
                s.blue_gain = b[off + 4];
                s.aux_gain = b[off + 5];
                s.DigitMod = b[off + 6];
                s.none5 = b[off + 7];
                break;
            case 5:
                s.main_vol = word(b, off);
                s.remout1 = b[off + 2];
                s.remout2 = b[off + 3];
                s.remout3 = b[off + 4];
                s.noisegate_t = b[off + 5];
                s.MainvolMuteFlg = b[off + 6];
                s.Proc_Amp_Mode = b[off + 7];
                break;
            case 6:
                s.out1_spk_type = b[off];
                s.out2_spk_type = b[off + 1];
                s.out3_spk_type = b[off + 2];
                s.out4_spk_type = b[off + 3];
                s.out5_spk_type = b[off + 4];
                s.out6_spk_type = b[off + 5];
                s.out7_spk_type = b[off + 6];
                s.out8_spk_type = b[off + 7];
                break;
            case 7:
                s.out9_spk_type = b[off];
                s.out10_spk_type = b[off + 1];
                s.out11_spk_type = b[off + 2];
                s.out12_spk_type = b[off + 3];
                s.out13_spk_type = b[off + 4];
                s.out14_spk_type = b[off + 5];
                s.out15_spk_type = b[off + 6];
                s.out16_spk_type = b[off + 7];
                break;
            case 8:
                s.mixer_source = b[off];
                s.mixer_SourcedB = b[off + 1];
                s.SubVol = word(b, off + 2);
                s.none2 = b[off + 4];
                s.remout1_Dtime = b[off + 5];
                s.remout2_Dtime = b[off + 6];
                s.remout3_Dtime = b[off + 7];
                break;
            default: // 64: the output delays
                // Reads OUT_CH.length words from off, so b must hold at least twice that many
                // values after off.
                for (int i = 0; i < d.OUT_CH.length; i++) {
                    d.OUT_CH[i].delay = word(b, off + i * 2);
                }
                break;
        }
    }

    private static JSONObject chs(String version) {
        return json("version", version, "mac", MacCfg.MacMode, "app", MacCfg.App_versions,
                "mcu", MacCfg.DeviceVerString);
    }

    /** RcvDeviceData's blocks of the given DataType (0: all), keyed "DataType_ChannelID". */
    private static JSONObject blocksJson(int type) {
        Map<String, Object> blocks = new LinkedHashMap<>();
        for (int[] b : BLOCKS) {
            if (type == 0 || b[0] == type) {
                blocks.put(b[0] + "_" + b[1], array(encode(DataStruct.RcvDeviceData, b[0], b[1])));
            }
        }
        return new JSONObject(blocks);
    }

    /**
     * Arguments alternate key then value, and each key must be a String. An odd count fails on the
     * last key.
     */
    private static JSONObject json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

    private static JSONArray array(int[] values) {
        JSONArray array = new JSONArray();
        for (int v : values) {
            array.put(v);
        }
        return array;
    }

    private static int[] ints(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    private static File save(Context context, String fileName, JSONObject json) {
        // Always written under the app's files directory, with ".json" added to the name. The file
        // is returned even when the write failed.
        File file = new File(context.getFilesDir(), fileName + ".json");
        try {
            JsonRWUtil.write(file, json);
        } catch (IOException e) {
            Log.e(TAG, "save " + file + ": " + e);
        }
        return file;
    }

    /** Offers the file to other apps through the share chooser. */
    private static void share(Context context, File file) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under a path that provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("application/json")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets this start from a context that is not an activity, such as the service.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.Share))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static int lo(int v) {
        return v & 0xFF;
    }

    private static int hi(int v) {
        // Takes bits 8 to 15: 960 gives 3, and lo(960) gives 192.
        return (v >> 8) & 0xFF;
    }

    private static int word(int[] b, int i) {
        // Low byte first: 192 and 3 give 192 + 3 * 256 = 960. The values are not masked, so bytes
        // read from a file are used as they are.
        return b[i] + b[i + 1] * 256;
    }
}
