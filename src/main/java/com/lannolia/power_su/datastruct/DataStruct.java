/*
 * The link state shared by the service, its send thread and the screens.
 */
package com.lannolia.power_su.datastruct;

import com.lannolia.power_su.operation.JsonRWUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataStruct {
    /** Settings as the device holds them; the screens edit these. */
    public static DataStruct_Device RcvDeviceData = new DataStruct_Device();
    /** Settings as last sent; what differs from RcvDeviceData is still to be sent. */
    public static DataStruct_Device SendDeviceData = new DataStruct_Device();
    /** Frames waiting to be sent, oldest first. */
    public static List<byte[]> SendbufferList = Collections.synchronizedList(new ArrayList<byte[]>());

    public static DataStruct_MacData MAC_DataBuf = new DataStruct_MacData();
    public static DataStruct_User user = new DataStruct_User();
    public static String fileNameString = "";
    /** After reading all groups: true shares the whole-machine file, false saves it. */
    public static boolean bool_ShareOrSaveMacSEFF = false;
    public static JsonRWUtil jsonRWOpt ;

    // set by one thread and read by another
    public static volatile boolean isConnecting = false;
    public static volatile boolean isConnectingOld = false;
    public static volatile boolean ManualConnecting = false;
    public static volatile boolean U0SynDataSucessFlg = false;
    public static volatile boolean U0SynDataError = false;
    public static volatile boolean B_InitLoad = false;
    public static volatile boolean BOOL_CheckHEADOK = false;
    public static volatile boolean BOOL_CheckHEAD_ST = false;
    public static volatile boolean BOOLHaveMasterVol = false;
    public static volatile int U0HeadFlg = 0;
    public static volatile int U0DataCnt = 0;
    public static volatile int U0HeadCnt = 0;
    public static volatile int U0RcvFrameFlg = 0;
    public static volatile int U0SendFrameFlg = 0;
    public static volatile int PcConnectFlg = 0;
    public static volatile int PcConnectCnt = 0;
    public static volatile int ComType = 0;
    public static volatile int SEFF_USER_GROUP_OPT = 0;
    public static volatile int BOOLDSPHeadFlg = 0;
    public static volatile int BOOLPlayHeadFlg = 0;
}
