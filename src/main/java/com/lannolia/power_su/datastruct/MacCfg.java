package com.lannolia.power_su.datastruct;

import android.bluetooth.BluetoothDevice;

import com.lannolia.power_su.mac.bean.MacModeArt;

import java.util.ArrayList;

public class MacCfg {
    public static final int HEAD_DATA=19;
    public static final int EndFlag = 238;//END 0Xee
    public static final String MacMode = "POWER SU" ;
    public static final String MCU_Versions = "MLDK-EV1.00";
    public static final String MCU_VersionsI = "MLDK-DV1.00";
    public static final String App_versions = "ALDK-EV1.02" ;
    public static final String Json_versions = "CHS-JSON_V1.00" ;
    public static final String Json_versions_V0_00 = "CHS-JSON_V0.00" ;
    public static final String Json_MacCfgVersions = "CHS-JSONMacCfg_V0.00" ;

    public static final String Copyright = "Copyright © 2025"+" DSP"+". All Rights Reserved.";
    public static int Define_MAC = 1;

    public static final String BRAND = "LDK";
    public static final String welcome_logo = "POWER SU";

    /**
     * One instance is created when this class is initialized; every use of MacCfg.mac shares it,
     * so reassigning the field switches it for all readers.
     */
    public static MacModeArt mac = new MacModeArt();



    public static final int Agent_ID = 0x25;
    public static final String AgentID = "LDK";
    public static final String AgentNAME = "LDK";

    public static int COMMUNICATION_MODE = 1;
    public static int HEAD_DATA_Index = 0;
    public static boolean bool_Encryption = false;
    public static byte[] Encryption_PasswordBuf = {0,0,0,0,0,0};  //加密口令

    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";

    public static final int ToningBW=223;
    public static final int SPK_MAX=28;
    public static final int EFF_CH_EQ_MAX=8;
    public static boolean bool_HaveSEFFUpdate=false;//导入SEFF文件数据有更新标志位

    public static boolean isDMac = true;

    /**
     * Starts as null, so any reader must handle null until a path is assigned.
     */
    public static String LOAD_SEFF_FROM_OTHER_PathName = null;


    public static String PhoneName = "";
    public static String PhoneMAC = "";
    public static String PhoneOS = "";
    public static String PhoneOS_Mode = "";

    public static final float[] SCar = {1.5f,1.35f};
    public static final float[] MCar = {1.6f,1.58f};
    public static final float[] LCar = {1.75f,1.75f};
    /**
     * Points at the very same array as SCar rather than a copy, so writing CCar[0] would also
     * change SCar[0] from 1.5f; switching to MCar or LCar is done by reassigning CCar itself.
     */
    public static float[] CCar = SCar;  /*可替换*/

    //左右复用通道
    public static boolean bool_OutChLink = false;
    public static boolean bool_AllTwoLinkCopyType = false;
    public static boolean bool_AllTwoLinkStatus = false;
    public static int LongClickEventTimeMax = 100;
    public static int ChannelConOPT = 0;
    public static int ChannelConFLR = 0;
    public static int ChannelConRLR = 0;
    public static int ChannelConSLR = 0;
    public static int ChannelConCS = 0;

    public static int LinkChannleBase = 0;
    public static int ChannelConClick = 0;
    public static int MaxOupputNameLinkGroup=16;
    public static int ChannelLinkCnt = 0;
    /**
     * Sized once as 16 rows of two ints. MaxOupputNameLinkGroup is also 16 but does not size this
     * array, so changing that value does not resize the buffer.
     */
    public static int[][] ChannelLinkBuf = new int[16][2];
    public static int[] ChannelNumList = new int[26];
    public static int[] ChannelNumBuf = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public static boolean bool_OutChLeftRight = true;
    public static boolean bool_OutChLock = false;
    public static boolean bool_LinkFlag=false;
    public static int[] setDelay_Val = new int[6];

    public static int AutoLinkGMax = 6;
    /**
     * Sizes are read from AutoLinkGMax once at class initialization, giving a 7 by 6 table here
     * and 6 slots in OCLHadLinkBuf. AutoLinkGMax is not final, so assigning it later leaves both
     * arrays at their original sizes, and a loop bounded by a larger new value would go out of
     * range.
     */
    public static int[][] LinkGroupMem = new int[AutoLinkGMax+1][AutoLinkGMax];
    public static int[]   OCLHadLinkBuf = new int[AutoLinkGMax];
    public static int[] OutputVal = new int[16];
    public static int input_sourcetemp = 3;


    public static int CurProID = 0;
    public static String BT_CUR_ConnectedName = "DSP";
    public static String BT_CUR_ConnectedID = "NULL";

    public static String BT_OLD_ConnectedName = "DSP HD";
    public static String BT_OLD_ConnectedID = "DSP HD";

    /**
     * These start as the literal text NULL, not a null reference, so a check for no device must
     * compare with equals against that text rather than test for null.
     */
    public static String BT_ConnectedID  = "NULL";
    public static String BT_ConnectedName= "NULL";

    public static String BT_GetName = "NULL";
    public static String BT_GetID   = "NULL";

    public static int BluetoothDeviceID = 4;
    /**
     * A single ArrayList shared by all callers; ArrayList itself is not synchronized, so
     * concurrent adds and reads from different threads need outside coordination.
     */
    public static ArrayList<BluetoothDevice> LCBT=new ArrayList<BluetoothDevice>();

    public static boolean CHS_BT_CONNECTED=false;
    public static boolean BTManualConnect=false;
    public static boolean BOOL_Login = true;
    public static int UI_Type = 0;
    public static int IMM_Hight = 1;
    public static boolean bool_ReadMacGroup = false;

    public static int OutputChannelSel = 0;
    public static int inputChannelSel = 0;
    public static int mixerChannelSel = 0;
    public static int DelayUnit = 2;
    public static int ToOutputChannelSel = 0;

    public static int EQ_Num=0;
    public static int EQIN_Num=0;


    public static String DeviceVerString = "";
    public static String macPassword = "";
    public static int CurPage = 0;
    public static int LedPackageCnt = 0;
    public static boolean UpdataAduanceData = false;
    public static int delayms = 200 ;

    public static boolean BOOL_DialogHideBG = false;
    public static boolean BOOL_LoadSeffMute = false;
    public static boolean BOOL_OPTClose=false;
    public static boolean BOOL_OPTOpen=false;

    public static int[] HEAD = {0,0,0};

    public static boolean BOOL_SoundStatues = false;
    public static int cntDSP=0;


    public static boolean BOOL_FlashMusicList = true;
    public static boolean BOOL_FirstStart = false;

    public static boolean isEnterAdvanced = false;
}
