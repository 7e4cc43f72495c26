/*
 * Effect files: JSON, a single effect ("chs" version MacCfg.Json_versions or Json_versions_V0_00)
 * or a whole machine ("chs" version MacCfg.Json_MacCfgVersions).
 */
package com.lannolia.power_su.operation;

import android.content.Context;
import android.util.Log;

import com.lannolia.power_su.datastruct.MacCfg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JsonRWUtil {
    private static final String TAG = "JsonRWUtil";

    /**
     * 1 for a single-effect file, 2 for a whole-machine file, 0 for anything else (no such file,
     * not JSON, another version).
     */
    public static int getSEFFFileType(Context context, String path) {
        try {
            String version = read(path).getJSONObject("chs").getString("version");
            if (version.equals(MacCfg.Json_versions) || version.equals(MacCfg.Json_versions_V0_00)) {
                return 1;
            }
            if (version.equals(MacCfg.Json_MacCfgVersions)) {
                return 2;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "getSEFFFileType: " + e);
        }
        return 0;
    }

    static JSONObject read(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    static void write(File file, JSONObject json) throws IOException {
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
