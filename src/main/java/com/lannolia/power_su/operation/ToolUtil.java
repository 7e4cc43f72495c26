package com.lannolia.power_su.operation;

import com.lannolia.power_su.datastruct.MacCfg;

import java.util.Locale;

public class ToolUtil {
    /**
     * A raw delay (samples at 48 kHz) as text in MacCfg.DelayUnit: 1 cm, 2 ms, 3 inch.
     * Sound travels 34.3 cm a millisecond: 480 gives 10.00 ms, 343.0 cm, 135.0 inch.
     */
    public static String ChannelShowDelay(int delay) {
        float ms = delay / 48f;
        switch (MacCfg.DelayUnit) {
            case 1:
                return String.format(Locale.US, "%.1f", ms * 34.3f);
            case 3:
                return String.format(Locale.US, "%.1f", ms * 34.3f / 2.54f);
            default:
                return String.format(Locale.US, "%.2f", ms);
        }
    }
}
