/*
 * The model-dependent limits of the DSP this app drives: output channels, delay range and the
 * number of stored effect groups.
 */
package com.lannolia.power_su.mac.bean;

public class MacModeArt {
    public Out Out = new Out();
    public Delay Delay = new Delay();
    /** Stored effect groups on the device, UserID 1..MAX_USE_GROUP (0 is the live data). */
    public int MAX_USE_GROUP = 6;
    public boolean BOOL_USE_INS = false;

    public static class Out {
        public int OUT_CH_MAX = 8;
        public int OUT_CH_MAX_USE = 8;
    }

    public static class Delay {
        /** Delays count samples at 48 kHz: 960 is 20 ms. */
        public int MAX = 960;
    }
}
