/*
 * One side of the link: the fields of the last frame (received or to send), its bytes, and the
 * device settings those frames carry.
 */
package com.lannolia.power_su.datastruct;

public class DataStruct_Device {
    public int FrameType ;
    public int DeviceID ;
    public int UserID ;
    public int DataType ;
    public int ChannelID ;
    public int DataID ;
    public int PCFadeInFadeOutFlg ;
    public int PcCustom ;
    public int DataLen ;
    public int CheckSum ;
    public int FrameEnd ;
    /** The frame from FrameType on. */
    public int[] DataBuf = new int[512];
    /** The data bytes of the frame. */
    public int[] Buf = new int[512];

    public DataStruct_System SYS = new DataStruct_System();
    public DataStruct_Inputs MUSIC = new DataStruct_Inputs();
    public DataStruct_Output[] OUT_CH = new DataStruct_Output[MacCfg.mac.Out.OUT_CH_MAX];

    public DataStruct_Device() {
        for(int i=0;i<OUT_CH.length;i++)
        { OUT_CH[i]=new DataStruct_Output(); }
    }
}
