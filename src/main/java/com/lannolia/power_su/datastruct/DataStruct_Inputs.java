/*
 * Per-input settings record: a fixed 31-entry EQ array and plain integer fields starting at zero.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_Inputs {
    public DataStruct_EQ[] EQ =new DataStruct_EQ[31] ;
    public int polar ; //正负极
    public int delay ;  //延时
    public int mute  ;
    public int Valume ;
    public int feedback ;

    public int eq_mode;
    public int l_freq ;
    public int l_level ;
    public int l_filter ;

    public int h_freq ;
    public int h_level ;
    public int h_filter ;

    public DataStruct_Inputs() {
        int i=0;
        // Fills every slot so EQ entries are never null; 31 must match the array size.
        for(i=0;i<31;i++)
        { EQ[i]=new DataStruct_EQ(); }
    }
}
