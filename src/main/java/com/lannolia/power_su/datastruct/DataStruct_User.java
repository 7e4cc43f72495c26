package com.lannolia.power_su.datastruct;

/**
 * What the user gave when saving an effect.
 */
public class DataStruct_User {
    public String fileName = "";

    public String Get_fileName() {
        return fileName;
    }
}
