/*
 * Holds system-wide device settings with no methods: zero-filled static byte buffers shared by
 * every instance, plus per-instance integer fields and fixed-size integer arrays. Most fields
 * start at zero and a few have non-zero start values, so callers own every value.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_System {
    /**
     * Static, so one set of these buffers exists for the whole process; their lengths are fixed
     * here, and every instance and caller writes into the same bytes.
     */
    public static byte[] RESET_MCU = new byte[8];
    public static byte[] RESET_GROUP_DATA = new byte[8];
    public static byte[] GROUP = new byte[8];
    public static byte[] PasswordArr = new byte[10];
    public static byte[] TRANSMITTAL = new byte[8];


    public int input_source = 3 ;
    public int aux_mode = 0;
    public int device_mode = 3;
    public int hi_mode = 0 ;
    public int blue_gain = 0 ;
    public int aux_gain = 0 ;
    public int none2 ;
    public int DigitMod = 0 ;
    public int none5 = 0 ;
    public int mixer_source ;
    public int mixer_SourcedB ;
    public int SubVol;
    public int main_vol = 60 ;
    public int vol ;
    public int led ;

    public int out1_spk_type ;
    public int out2_spk_type ;
    public int out3_spk_type ;
    public int out4_spk_type ;
    public int out5_spk_type ;
    public int out6_spk_type ;
    public int out7_spk_type ;
    public int out8_spk_type ;
    public int out9_spk_type ;
    public int out10_spk_type ;
    public int out11_spk_type ;
    public int out12_spk_type ;
    public int out13_spk_type ;
    public int out14_spk_type ;
    public int out15_spk_type ;
    public int out16_spk_type ;

    public int remout1 = 20 ;
    public int remout2 = 0 ;
    public int remout3 = 0 ;
    public int remout1_Dtime ;
    public int remout2_Dtime ;
    public int remout3_Dtime ;
    public int noisegate_t = 0 ;
    public int MainvolMuteFlg = 1 ;
    public int Proc_Amp_Mode = 0 ;
    public int[] out_led  = new int[15] ;

    /**
     * Allocated per instance as 16 rows of 16 zero-filled ints; the sizes are fixed at
     * construction.
     */
    public int[][] UserGroup= new int[16][16];
    public int[] SoundDelayField = new int[50];
}
