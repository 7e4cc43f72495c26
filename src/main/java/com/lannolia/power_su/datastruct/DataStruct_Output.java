/*
 * Per-output settings: the delay (samples at 48 kHz) and the limiter.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_Output {
    public int delay ;
    public int threshold ;
    public int attackTime ;
    public int releaseTime ;
}
