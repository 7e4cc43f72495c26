package com.lannolia.power_su.datastruct;

/**
 * Parts of paired device names, tested with contains in this order to tell the device type.
 */
public class Define {
    public static final String BT_Paired_Name_DSP_HD_ = "DSP HD_";
    public static final String BT_Paired_Name_DSP_Play = "DSP Play";
    public static final String BT_Paired_Name_DSP_NAKAMICHI = "NAKAMICHI";
    public static final String BT_Paired_Name_DSP_DSI = "DSP DSI";
    public static final String BT_Paired_Name_DSP_HDS = "DSP HDS";
    public static final String BT_Paired_Name_DSP_CCS = "DSP CCS";
}
