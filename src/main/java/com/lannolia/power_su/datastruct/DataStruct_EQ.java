/*
 * Mutable holder for one EQ entry's five integer settings, with no behaviour.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_EQ {
    public int freq ;
    public int level ;
    public int bw ;
    public int type ;
    public int shf_db;
}
