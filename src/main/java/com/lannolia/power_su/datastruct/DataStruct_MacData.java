/*
 * Every stored effect group read from the device (UserID 1..MAX_USE_GROUP), with the parts of a
 * whole-machine file that describe it.
 */
package com.lannolia.power_su.datastruct;

import org.json.JSONObject;

public class DataStruct_MacData {
    public Group[] data = new Group[MacCfg.mac.MAX_USE_GROUP + 1];
    public JSONObject chs ;
    public JSONObject client ;
    public JSONObject data_info ;
    public JSONObject system_data ;

    public DataStruct_MacData() {
        for(int i=0;i<data.length;i++)
        { data[i]=new Group(); }
    }

    public void Set_chs(JSONObject chs) { this.chs = chs; }
    public void Set_client(JSONObject client) { this.client = client; }
    public void Set_data_info(JSONObject data_info) { this.data_info = data_info; }
    public void Set_SystemData(JSONObject system_data) { this.system_data = system_data; }

    public static class Group {
        public char[] group_name = new char[16];
        public Music music = new Music();
        public Output output = new Output();
    }

    /** The MUSIC blocks, as bytes. */
    public static class Music {
        public int[][] music = new int[1][136];
    }

    /** The OUTPUT blocks, as bytes. */
    public static class Output {
        public int[][] output = new int[MacCfg.mac.Out.OUT_CH_MAX][296];
    }
}
