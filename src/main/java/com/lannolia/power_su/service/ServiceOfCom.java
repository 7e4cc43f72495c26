/*
 * Runs the Bluetooth link to a connected device as an Android service: it sends command packets
 * over either a serial-profile socket (mode 5) or a BLE service (mode 2), parses the bytes that
 * come back, and copies the decoded fields into the shared DataStruct and MacCfg state. A
 * background send thread takes one packet at a time from DataStruct.SendbufferList and waits for
 * an answer frame to set U0RcvFrameFlg. It resends on an error answer or a timeout, and polls the
 * device when it has nothing to send. Incoming bytes from both transports go through
 * ReceiveDataFromDevice, which finds the header, checks the end byte and XOR checksum, and hands
 * each complete frame to ProcessRcvData. Connection changes go to the static mHandler, which sets
 * or resets the shared flags and broadcasts UI updates, while UI commands arrive as broadcasts to
 * CHS_Broad_BroadcastReceiver.
 */
package com.lannolia.power_su.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lannolia.power_su.R;
import com.lannolia.power_su.bluetooth.ble.BluetoothLeService;
import com.lannolia.power_su.bluetooth.spp_ble.BluetoothChatService;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.DataStruct_System;
import com.lannolia.power_su.datastruct.Define;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.operation.DataOptUtil;
import com.lannolia.power_su.operation.JsonRWUtil;
import com.lannolia.power_su.util.ByteUtil;
import com.lannolia.power_su.util.ToastUtil;
import com.lannolia.power_su.util.ToolsUtil;

import java.io.BufferedReader;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通信协议解析服务
 */

public class ServiceOfCom extends Service {
    static final int BTMX = 200;

    public static final int NO = 0;
    public static final int YES = 1;

    public static boolean DEBUG= false; // DEBUG


    /**
     * Message codes for the static mHandler. WHAT_IS_Opt_ConnectDevice is read instead by the
     * messenger handler built in initHandlerService, and codes with empty cases are accepted and
     * ignored.
     */
    public static final int WHAT_IS_NULL = 0;           // 空消息
    public static final int WHAT_IS_CONNECT_ERROR    = 1;   //连接错误
    public static final int WHAT_IS_CONNECT_RIGHT    = 2;   //连接正常
    public static final int WHAT_IS_SYNC_SUCESS      = 3;   //同步正常，
    public static final int WHAT_IS_NEW_DATA         = 4;   //接收新数据
    public static final int WHAT_IS_SEND_DATA        = 5;   //发送数据
    public static final int WHAT_IS_LEDUP_SOURCE     = 7; //LED更新音源
    public static final int WHAT_IS_LongPress_INC_SUB= 13; //长按加减
    public static final int WHAT_IS_FLASH_BT_CONNECTED     = 18; //蓝牙已经连接
    public static final int WHAT_IS_INIT_LOADING = 19;           // 初始化加载loading
    public static final int WHAT_IS_FLASH_SYSTEM_DATA       = 30;   // 传递数据更新 调节页面
    public static final int WHAT_IS_TRYS_TO_CON_DSPPLAYMSG  = 31;   // 尝试连接 各种设备
    public static final int WHAT_IS_ShowGetERRMasterVolMsg  = 32;   // 获取MASTER音量错误
    public static final int WHAT_IS_Show_UnKnowMacType_Msg  = 33;   // 未知设备类型
    public static final int WHAT_IS_Show_Timer = 34; // 定时刷新
    public static final int WHAT_IS_FlashUI_ConnectStateBtn = 96; // 更新连接状态按钮
    public static final int WHAT_IS_Opt_ConnectDevice = 112; // 连接设备
    public static final int WHAT_IS_Opt_DisconnectDeviceSPP_LE = 114; // 断开 BT SPP LE设备
    /**
     * Used only as the upper bound of the removeMessages loop in serviceOnDestroy, which therefore
     * covers codes 0 to 35. The larger codes above are still cleared by the
     * removeCallbacksAndMessages(null) call that follows that loop.
     */
    public static final int WHAT_IS_Max = 35; // 最大消息

    public static final int Arg_ConnectStateBtn_OFF = 0; // 连接状态flase
    public static final int Arg_ConnectStateBtn_ON = 1;   // 连接状态True


    public  static  final  String TAG ="ServiceOfCom";

    public  static  final  int MAX_Name_Size =13;


    /**
     * Fourth and last byte of an incoming frame header: ReceiveDataFromDevice accepts a header
     * only as three MacCfg.HEAD_DATA bytes followed by this value.
     */
    public static final int EndFlag= 0xEE;
    /**
     * Set true by connectSet whichever transport is active, and set false when the GATT receiver
     * reports a disconnect.
     */
    public static boolean BLE_DEVICE_STATUS=false;

    /**
     * Set while decoding the version frame (SYS channel 4) when the version text matches neither
     * expected string; disconnectSet then also broadcasts a version-error notice.
     */
    private static boolean DeviceVerErrorFlg    //版本错误识别
            = false;
    private static BufferedReader mBufferedReaderClient;
    /**
     * Also the chunk size SPP_LESendPack uses for the serial-profile transport; BLESendPack passes
     * whole packets on without splitting them.
     */
    public static final int BLE_MaxT= 20;		//每次分包发送的最大字节数
    /**
     * One scratch buffer is reused for every chunk, and the loop overwrites it for the next chunk
     * right after each write, so SPP_LESendPack must not run on two threads at once.
     */
    private static byte BLESendBuf[] = new byte[BLE_MaxT];


    /**
     * Counter used only by the WHAT_IS_SEND_DATA case of mHandler.
     */
    private static int WifiInfoTimerCnt ;//WIFI已经连接计数器
    private static boolean WIFI_CanConnect = false;

    private static int progressDialogStep;

    /**
     * Resend request shared between threads. The receive parser sets it on buffer overflow and
     * ProcessRcvData sets it on an error answer (frame type 82). The waiting loops in the send
     * thread and checkLedPackage consume it by clearing it and resending the current packet.
     */
    private static boolean BTS_Again = false;//通信数据接收异常，再次发送

    /**
     * 显示信息用
     */
    private static StringBuilder stringBuilder=new StringBuilder();
    /**
     * Copy of a sent packet as unsigned values 0 to 255, used only by printfDebugSend. Longer
     * packets are copied only up to 512 bytes, which is enough because offsets above 13 are never
     * read.
     */
    private static int[] bufI = new int[512];//调试打印缓冲

    /**
     * Application context stored by initService. The static handler and static helpers use it for
     * broadcasts and toasts, so none of them may run before onCreate has set it.
     */
    private static Context mContext;

    /**
     * Handle事件处理
     */
    static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Most connection-state changes reach this switch as messages posted from the send
            // thread, the GATT receiver and the serial-profile handler.
            switch (msg.what) {
//=================================================各种状态发生===========================================================

                case WHAT_IS_NULL:

                    break;

                case WHAT_IS_CONNECT_ERROR :// 连接错误
                    // Resets the parser and connection flags. Clearing isConnecting also ends any
                    // waiting send loop on its next 10 ms pass.
                    disconnectSet();
                    break;
                case WHAT_IS_CONNECT_RIGHT:// 连接正常

                    // Runs before isConnecting is set, so the device type and head-check flags
                    // already match the new device when the send thread starts draining the queue.
                    getCheckHeadFromBuf( );// 帧头匹配

                    // Lets the send thread start sending queued packets. U0SynDataSucessFlg stays
                    // false until the queue empties and WHAT_IS_SYNC_SUCESS is posted, so until
                    // then only queued packets go out and no comparison runs.
                    DataStruct.isConnecting = true;
                    DataOptUtil.InitLoad();
                    ToolsUtil.Toast(mContext,mContext.getString(R.string.TriesToConnectTo));

                    break;
                case WHAT_IS_TRYS_TO_CON_DSPPLAYMSG:
                    break;
                case WHAT_IS_ShowGetERRMasterVolMsg:
                    ToolsUtil.Toast(mContext,mContext.getString(R.string.GetMasterVolMsg));
                    break;
                case WHAT_IS_Show_UnKnowMacType_Msg:
                    ToolsUtil.Toast(mContext,mContext.getString(R.string.UnknowMacType));
                    break;
                case WHAT_IS_LongPress_INC_SUB:
                    break;

                case WHAT_IS_Show_Timer: // 定时刷新

                    // Posted once per pass of the send thread. The broadcast goes out only when
                    // the reading differs from the cached MacCfg value, so a steady state produces
                    // none.
                    boolean boolean_SoundStatues  = DataOptUtil.getSoundStatus(mContext);
                    if(boolean_SoundStatues!= MacCfg.BOOL_SoundStatues)
                    {
                        MacCfg.BOOL_SoundStatues =boolean_SoundStatues;  //更新
                        // 音效开关 更新
                        Intent mIntent = new Intent();
                        // All UI updates share this action; receivers tell them apart by the msg
                        // extra, and state carries a boolean.
                        mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        mIntent.putExtra("msg",  "BoardCast_FlashUI_FlashSoundStatus");
                        mIntent.putExtra("state", boolean_SoundStatues);
                        mContext.sendBroadcast(mIntent);
                    }

                    break;
//=======================================发送数据===========================
                case WHAT_IS_INIT_LOADING:// 初始化加载 loading
                {
                    // 显示Loading出现
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    mIntent.putExtra("msg",  "BoardCast_FlashUI_ShowLoading");
                    mIntent.putExtra("state", false);
                    mContext.sendBroadcast(mIntent);
                }
                    break;

                case WHAT_IS_SEND_DATA: //发送数据
                {
                    WifiInfoTimerCnt++;
                    // Example: the eleventh message raises the counter to 11, which exceeds 10, so
                    // it returns to 0; the counter therefore only takes values 0 to 10 between
                    // messages.
                    if(WifiInfoTimerCnt>10)
                    {
                        WifiInfoTimerCnt=0;
                    }
                }
                break;
//========================================开关灯更新音源=======================================================
                case WHAT_IS_LEDUP_SOURCE:      // 同步音源
                {
                    // arg1 is the source byte taken from a SYS channel 3 answer. Writing both the
                    // received and the outgoing copy keeps the two equal.
                    DataStruct.RcvDeviceData.SYS.input_source=msg.arg1;
                    DataStruct.SendDeviceData.SYS.input_source=msg.arg1;  //更新

                    Log.e(TAG, "灯包更新音源 input_source: "+DataStruct.RcvDeviceData.SYS.input_source);

                    // 音源更新
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    mIntent.putExtra("msg",  "BoardCast_FlashUI_InputSource");
                    mIntent.putExtra("state", false);
                    mContext.sendBroadcast(mIntent);
                }
                    break;


//==========================更新页面==========================================

                case     WHAT_IS_FLASH_SYSTEM_DATA:// 更新各种页面

                {   // 调节页面
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    mIntent.putExtra("msg",  "BoardCast_FlashUI_SYSTEM_DATA");
                    mIntent.putExtra("state", false);
                    mContext.sendBroadcast(mIntent);
                }
                break;


//==========================================================================================
                case WHAT_IS_SYNC_SUCESS:// 同步数据成功
                {
                    // Reached from the send thread once the initial queue has drained. connectSet
                    // sets U0SynDataSucessFlg, which switches the send thread to its
                    // comparison-and-poll mode, and then the Bluetooth info and frame header are
                    // saved through DataOptUtil.
                    connectSet();
                    DataOptUtil.saveBluetoothInfo(mContext);
                    DataOptUtil.saveHEAD_DATA(mContext);// 保存帧头

                } break;

                //====================================================================
                case WHAT_IS_FLASH_BT_CONNECTED:
                    break;

                default:
                    break;
            }
        }

    };


    /**
     *
     * @description 断开连接 UI更新
     * @param
     */
    public static void disconnectSet()
    {

        // Returns the receive parser to header search and clears the send and answer flags, so the
        // next connection starts from a clean frame state.
        DataStruct.U0SynDataSucessFlg=false;
        DataStruct.isConnecting = false;
        MacCfg.bool_ReadMacGroup = false;
        DataStruct.U0HeadFlg=0;
        DataStruct.U0DataCnt=0;
        DataStruct.U0HeadCnt=0;
        DataStruct.U0RcvFrameFlg=0;
        DataStruct.U0SendFrameFlg=0;
        DataStruct.U0SynDataError=false;
        DataStruct.PcConnectFlg=0;
        DataStruct.PcConnectCnt=0;
        DataStruct.U0HeadFlg=0;
        // 连接状态 更新
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        mIntent.putExtra("msg",  "BoardCast_FlashUI_ConnectState");
        mIntent.putExtra("state", false);
        mContext.sendBroadcast(mIntent);

        // DeviceVerErrorFlg keeps its value from the last version frame, so this notice repeats on
        // every later disconnect until a matching version frame clears it.
        if(DeviceVerErrorFlg)
        {
            // 设备版本错误提示
            Intent mIntent1 = new Intent();
            mIntent1.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
            mIntent1.putExtra("msg",  "BoardCast_FlashUI_DeviceVersionsErr");
            mIntent1.putExtra("state", false);
            mContext.sendBroadcast(mIntent1);
        }

        // 关闭SPP蓝牙
        if (mChatService != null)
        {
            // Stopping and dropping the serial-profile service means a later connection needs a
            // new BluetoothChatService, which the ConnectToSomeoneDevice broadcast creates.
            mChatService.stop();
            mChatService = null;
        }

    }


    /**
     *
     * @description 连接正常发送数据
     * @param
     */
    private static void connectSet()
    {

        // Called only from WHAT_IS_SYNC_SUCESS. ComparedToSendData(false) runs before
        // U0SynDataSucessFlg is set; after that, isConnecting is set again and SEFF_USER_GROUP_OPT
        // is reset to 0.
        Log.d(TAG, "connectSet: 加载列表数据完成！" );
        DataOptUtil.ComparedToSendData(false);
        DataStruct.U0SynDataSucessFlg=true;
        DataStruct.isConnecting = true;
        BLE_DEVICE_STATUS = true;
        DataStruct.SEFF_USER_GROUP_OPT=0;

        // 连接状态 更新
        Intent mIntent = new Intent();
        // Three broadcasts go out in turn: connection state on, the success notice, and a refresh
        // of all pages.
        mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        mIntent.putExtra("msg",  "BoardCast_FlashUI_ConnectState");
        mIntent.putExtra("state", true);
        mContext.sendBroadcast(mIntent);

        //同步成功
        Intent mIntent1 = new Intent();
        mIntent1.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        mIntent1.putExtra("msg",  "BoardCast_FlashUI_ShowSucessMsg");
        mIntent1.putExtra("state", true);
        mContext.sendBroadcast(mIntent1);

        // 开始
        Intent mIntent2 = new Intent();
        mIntent2.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        mIntent2.putExtra("msg",  "BoardCast_FlashUI_AllPage" );
        mIntent2.putExtra("state", true);
        mContext.sendBroadcast(mIntent2);
    }


    /**
     *
     * @description 获取设备类型
     * @param String_BTName
     * @return
     */
    private static int getBluetoothDeviceIDCom( String String_BTName )
    {
        // Tests the name against the known name fragments in order and returns the code of the
        // first match; a null or unmatched name gives 4. Example: a name containing both the
        // BT_Paired_Name_DSP_HD_ and BT_Paired_Name_DSP_Play fragments gives 4, because the first
        // fragment is tested first.
        int type =4;
        if( String_BTName==null){return type;}
        if(String_BTName.contains(Define.BT_Paired_Name_DSP_HD_))	{type=4;}
        else if(String_BTName.contains(Define.BT_Paired_Name_DSP_Play)) {type=6;}
        else if(String_BTName.contains(Define.BT_Paired_Name_DSP_NAKAMICHI)) {type=6;}
        else if(String_BTName.contains(Define.BT_Paired_Name_DSP_DSI)) {type=4;}
        else if(String_BTName.contains(Define.BT_Paired_Name_DSP_HDS)) {type=6;}
        else if(String_BTName.contains(Define.BT_Paired_Name_DSP_CCS)) {type=5;}
        return type;
    }

    /**
     *
     * @description 获取设备识别码
     * @param
     */
    public static void getCheckHeadFromBuf() {


        // Recomputes the device type from the current device name and resets the head index and
        // counter. It then clears the two head-check flags only when the device address differs
        // from the last one seen, so reconnecting to the same device keeps an earlier head check.
        Log.d(TAG, "getCheckHeadFromBuf: MacCfg.HEAD_DATA++++++++="+Integer.toHexString(MacCfg.HEAD_DATA)+"\n"+"" +
                ",BT_CUR_ConnectedName="+MacCfg.BT_CUR_ConnectedName+"" +
                "\n,BT_CUR_ConnectedID="+MacCfg.BT_CUR_ConnectedID+"\n");


        MacCfg.BluetoothDeviceID =getBluetoothDeviceIDCom(MacCfg.BT_CUR_ConnectedName);

        MacCfg.HEAD_DATA_Index = 0;
        // These resets happen even when the address is null. In that case the method returns
        // early, leaving BT_OLD_ConnectedID and the head-check flags unchanged.
        MacCfg.cntDSP = 0;

        // 连接设备变化时重置帧头校验状态
        if(MacCfg.BT_CUR_ConnectedID == null) { return; }
        if(!MacCfg.BT_CUR_ConnectedID.equals(MacCfg.BT_OLD_ConnectedID))
        {
            // Storing the new address here means the flags are cleared once per change of device,
            // not on every reconnect.
            DataStruct.BOOL_CheckHEADOK=false;
            DataStruct.BOOL_CheckHEAD_ST=false;

            // 更新新ID
            MacCfg.BT_OLD_ConnectedID = MacCfg.BT_CUR_ConnectedID;
        }
    }

    /**
     *
     * @description 指令发送
     * @param btdata
     */
    public static void APP_SendPack(byte[] btdata)
    {

        // Picks the transport from MacCfg.COMMUNICATION_MODE: 5 sends through the serial-profile
        // service in 20-byte chunks, and 2 sends the whole array through the BLE service. In any
        // other mode the packet is dropped without a log line.
        if( btdata ==null)
        {
            Log.e(TAG, "APP_SendPack: (btdata == null)" );
            return;
        }
        if(MacCfg.COMMUNICATION_MODE == 5)  //SPP BT
        {SPP_LESendPack(btdata);}
        else if(MacCfg.COMMUNICATION_MODE == 2) // BLE
        { BLESendPack(btdata);}
    }


//=====================================BLE定义区============================================================

    private static BluetoothLeService mBluetoothLeService;
    /**
     *
     * @description BLE发包
     * @param btdata byte[]
     */
    public static void BLESendPack(byte[] btdata)
    {
        // While the BLE service is not bound the packet is not written. The caller's answer wait
        // then runs into its timeout and resend.
        if(btdata == null) { Log.e(TAG, "BLESendPack : (btdata == null)"); return;}
        if ( mBluetoothLeService != null)
        { mBluetoothLeService.WriteByteValue(btdata);
        }
    }
//=============================SPP LE定义区======================================================================
    private static BluetoothChatService mChatService ;

    /**
     *
     * @description 分包发送
     * @param btdata byte[]
     */
    public static void SPP_LESendPack(byte[] btdata)
    {
        // Splits the packet into 20-byte chunks and pads the last chunk with zeros. Example: a
        // 45-byte packet sends bytes 0 to 39 as chunks j = 0 and 1, then m = 5 gives a third chunk
        // holding bytes 40 to 44 followed by 15 zero bytes. A 40-byte packet sends exactly two
        // chunks. APP_SendPack filters out null before calling this method.
        int i,j,k,m;

        i = btdata.length;


        // After this loop j equals the number of full chunks, and the tail copy below uses it as
        // its offset.
        for(j = 0;j < (i/BLE_MaxT);j++)
        {
            //每次填BLE_MaxT个数据
            for(k = 0;k<BLE_MaxT;k++)
            {
                BLESendBuf[k] = btdata[j*BLE_MaxT+k];
            }
            SPP_LESend(BLESendBuf);
        }

        m = i%BLE_MaxT;			//剩下的数据发完

        // Clearing the whole buffer first is what gives the last chunk its zero padding.
        for(k = 0;k < BLE_MaxT;k++)
        {
            BLESendBuf[k] = 0;
        }

        if(m > 0)
        {
            for(k = 0;k < m;k++)
            {
                BLESendBuf[k] = btdata[j*BLE_MaxT+k];
            }

            SPP_LESend(BLESendBuf);
        }



    }

    /**
     *
     * @description 发
     * @param btdata byte[]
     */
    private static  void SPP_LESend(byte[] btdata)
    {
        // Writes one chunk, then sleeps 10 ms on the caller's thread, so a packet of n chunks
        // takes at least n × 10 ms. With no serial-profile service the chunk is skipped.
        if (mChatService != null)
        {
            mChatService.write(btdata);
            try {
                Thread.sleep(1*10);
            } catch (InterruptedException e) {
                System.out.println( "BUG sThread BLESend");
            }
        }
    }

    //--------------------------------------------任务区------------------------------------------------------------

    /**
     * thred
     */
    private Thread sThread = null;
    private Thread rThread = null;

    // =======================  ======================================================

    /**
     * 发送线程
     */
    private Runnable sRunnable = new Runnable() {
        @Override
        public void run()
        {
            // While connected, this loop either sends the head of SendbufferList and waits for its
            // answer, or, after sync, asks DataOptUtil for changes and polls the device. While
            // disconnected it sleeps 1 s per pass. Every pass ends by posting WHAT_IS_Show_Timer.
            Log.d(TAG, "run sRunnable thread: "+(int)Thread.currentThread().getId());
            // 标记该线程为 发线程
            Thread.currentThread().setName("sThread");

            // 服务停止时 sThread 被置空，线程随之退出
            while (sThread == Thread.currentThread())
            {
                if (DataStruct.isConnecting )//连接状态可以发送数据
                {

                    //------------------连接正常发送数据完整性-----------------------------------------------
                    if(!DataOptUtil.isListNull()) //有数据发送
                    {
                        // Before each packet the parser counters go back to header search, so
                        // bytes left from an earlier frame are not counted toward this packet's
                        // answer.
                        DataStruct.U0HeadFlg=0;
                        DataStruct.U0DataCnt=0;
                        DataStruct.U0HeadCnt=0;
                        MacCfg.HEAD[0]=0;
                        MacCfg.HEAD[1]=0;
                        MacCfg.HEAD[2]=0;

                        DataStruct.U0SendFrameFlg=0;
                        DataStruct.U0RcvFrameFlg=0;
                        int  OutTimeCnt=0;
                        int  ReSendTimeCnt=0;

                        // The list is checked again before sending. The head is sent but stays in
                        // the list until the wait below ends, so every resend uses the same entry.
                        if(!DataOptUtil.isListNull())
                        {
                            APP_SendPack( DataStruct.SendbufferList.get(0));
                        }

                        // Each pass sleeps 10 ms, so 1000 passes give about 10 s. ProcessRcvData
                        // sets U0RcvFrameFlg for a data or correct answer, and a cleared
                        // isConnecting also ends the wait.
                        while( (DataStruct.U0RcvFrameFlg == 0) &&(DataStruct.isConnecting))// 等待发送完成
                        {

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //是接收数据异常，再次发送
                            if(BTS_Again)
                            {
                                // An error answer or a receive overflow asks for a resend.
                                // clearRecFlag resets the parser first so the new answer is read
                                // from its header. This path does not count toward the resend
                                // limit below.
                                BTS_Again=false;
                                Log.e(TAG, "run: 再次发送！！！！！有问题");
                                clearRecFlag();
                                if(!DataOptUtil.isListNull())
                                {
                                    APP_SendPack( DataStruct.SendbufferList.get(0));
                                }
                            }


                            // Timeout trace: at pass 1001 the packet is resent, ReSendTimeCnt
                            // becomes 1 and the wait starts over. At the next expiry the packet is
                            // resent again, ReSendTimeCnt becomes 2, and control falls through to
                            // the disconnect report.
                            OutTimeCnt++;
                            if(OutTimeCnt>1000)
                            {

                                System.out.println( "BUG BT Send OutTimeCnt !!! =0");
                                //清空 将之前的数据重新发送
                                OutTimeCnt= 0;

                                if(!DataOptUtil.isListNull())
                                {
                                    clearRecFlag();
                                    APP_SendPack( DataStruct.SendbufferList.get(0));
                                }
                                // 判断重发次数,超出次数则退出
                                ReSendTimeCnt++;
                                if(ReSendTimeCnt<2)
                                {OutTimeCnt=0;continue;}
                            }
                            else
                            { continue; }


                            // Reached only after the second timeout. The error message makes
                            // mHandler run disconnectSet and the break leaves the wait, but the
                            // packet is still removed from the list below.
                            Message msg = Message.obtain();
                            msg.what = WHAT_IS_CONNECT_ERROR;
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "发送数据超时断开！！");


                            printfDebugSend(DataStruct.SendbufferList.get(0));// 打印超时的数据包
                            // 连接状态 更新
                            Intent mIntent = new Intent();
                            mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            mIntent.putExtra("msg",  "BoardCast_FlashUI_ConnectStateOFMsg");
                            mIntent.putExtra("state", false);
                            mContext.sendBroadcast(mIntent);
                            break;

                        }
                        // The head is removed whether it was answered or timed out, so the next
                        // pass moves on to the following packet.
                        if(!DataOptUtil.isListNull())
                        {
                            DataStruct.SendbufferList.remove(0);
                        }

                        if(DataOptUtil.isListNull())
                        {
                            // When the queue empties during the initial load, a positive
                            // SEFF_USER_GROUP_OPT becomes a single WHAT_IS_SYNC_SUCESS. Resetting
                            // it first keeps later empty passes from posting it again.
                            if( !DataStruct.U0SynDataSucessFlg) // 同步数据
                            {
                                if(DataStruct.SEFF_USER_GROUP_OPT>0)// 初始化加载缓存
                                {
                                    DataStruct.SEFF_USER_GROUP_OPT=0;
                                    // 显示初始化加载
                                    Message msg1 = Message.obtain();
                                    msg1.what = WHAT_IS_SYNC_SUCESS;
                                    mHandler.sendMessage(msg1);
                                }
                            }
                        }

                    }
                    else if(DataStruct.U0SynDataSucessFlg) //如果没有需要发送得数据，调用数据比较函数 将发送数据添加进缓冲
                    {
                        // After sync, an empty queue triggers a comparison that may add packets
                        // for the next pass. This call passes true, while connectSet passes false.
                        DataOptUtil.ComparedToSendData(true);

                        // Returning here ends run() itself, so the send loop stops for the life of
                        // this thread.
                        if(DataStruct.SendDeviceData==null) return;

                        // U0SendFrameFlg is cleared before each queued packet and by
                        // checkLedPackage. While it is nonzero the loop waits 200 ms instead of
                        // polling.
                        if( DataStruct.U0SendFrameFlg == 0)//无待发送数据时，轮询灯包
                        {
                                checkLedPackage();
                        }
                        else  //当有数据等发送或者等待接收，需要延时，等数据处理完成
                        {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                System.out.println( "BUG sThread MDOptUtil InterruptedException");
                            }
                        }
                    }
                    //-------------------------------------------------------------------
                }


                // Tested again rather than placed in an else branch, so a disconnect during the
                // sending above is handled in the same pass.
                if( !DataStruct.isConnecting )// 未连接
                {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only serial-profile mode posts a reconnect message, and only when the
                    // adapter is on and no manual connection is running. mHandler's case for that
                    // code only breaks.
                    if(MacCfg.COMMUNICATION_MODE==5)
                    {   //SPP BT
                        if(CheckBTStata()) // 判断蓝牙已打开
                        {
                            if(!DataStruct.ManualConnecting )//自动连接
                            {
                                Message mMessage = Message.obtain();
                                mMessage.what = WHAT_IS_FLASH_BT_CONNECTED;
                                mMessage.arg1 = 0;
                                mHandler.sendMessage(mMessage );
                            }
                        }
                    }
                }

                // Posted once per pass whether connected or not, so the sound-status check in
                // mHandler runs at the loop's rate, about once a second while disconnected.
                Message msg = Message.obtain();
                msg.what = WHAT_IS_Show_Timer;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);

            }


        }
    };

    public ServiceOfCom()
    {
        Log.d(TAG, "ServiceOfCom");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");
        // initService starts the send thread here, so the thread exists before any client binds.
        initService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("TAG", "onBind()");
        // Clients talk to the service through a Messenger whose handler runs on the
        // serviceCalculate thread, not on the main thread.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // serviceOnDestroy stops the threads, unregisters the receivers and resets the shared
        // connection state.
        serviceOnDestroy();
        Log.d(TAG, "onDestroy() executed");
    }
    //---------------------------------------------------逻辑处理函数----------------------------------------------------------

    /**
     *
     * @description 检测蓝牙是否打开
     * @param
     */
    public static boolean  CheckBTStata()
    {
        // Called from the send thread once per disconnected pass in serial-profile mode; it
        // returns whether the default adapter is switched on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     *
     * @description 定时发送灯包查询
     * @param
     */
    private void checkLedPackage()
    {
        // Called on every idle pass after sync, but only every third call sends. The counter runs
        // 1, 2, 3, and at 3 it is reset to 0 and a read request is built.
        MacCfg.LedPackageCnt++;
        if( MacCfg.LedPackageCnt>2 )
        {
            MacCfg.LedPackageCnt =0;
            int OutTimeCnt=0;
            int ReSendTimeCnt=0;
            clearRecFlag();


            //创建发送指令
            DataStruct.SendDeviceData.FrameType=0xA2; //只读
            // The request fields are written into the shared SendDeviceData, and
            // SendDataToDevice(true) then builds the packet from them. DataType 9 with ChannelID 3
            // is the frame kind that printfDebugRec leaves out of its log.
            DataStruct.SendDeviceData.DeviceID= 1;
            DataStruct.SendDeviceData.UserID=0;
            DataStruct.SendDeviceData.DataType= 9;
            DataStruct.SendDeviceData.ChannelID=3;
            DataStruct.SendDeviceData.DataID=0;
            DataStruct.SendDeviceData.PCFadeInFadeOutFlg=0;
            DataStruct.SendDeviceData.PcCustom=0;
            DataStruct.SendDeviceData.DataLen=0;


            // Cleared before sending so the wait below ends only on an answer to this request.
            DataStruct.U0SendFrameFlg=0;
            DataStruct.U0RcvFrameFlg=0;

            byte[] btdata = DataOptUtil.SendDataToDevice(true);
            if( btdata ==null)
            {
                Log.e(TAG, "checkLedPackage: ledPack == null" );
                return;
            }
            APP_SendPack(btdata);


            //发送完指令

            while( (DataStruct.U0RcvFrameFlg == 0) &&(DataStruct.isConnecting))// 等待发送完成
            {

                try {
                    Thread.sleep(10 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //是接收数据异常，再次发送
                if(BTS_Again)
                {
                    BTS_Again=false;
                    Log.e(TAG, "checkLedPackage: 再次发送，有问题" );
                    clearRecFlag();
                    APP_SendPack(btdata  );
                }

                // Same timeout scheme as the send thread, but with 300 passes of 10 ms, about 3 s
                // per try. The first expiry resends and waits again; the second resends once more
                // and reports a connection error.
                OutTimeCnt++;
                if(OutTimeCnt>300)
                {

                    //清空 将之前的数据重新发送
                    OutTimeCnt= 0;
                    clearRecFlag();
                    APP_SendPack(btdata );

                    // 判断重发次数
                    ReSendTimeCnt++;
                    if(ReSendTimeCnt<2)
                    {
                        OutTimeCnt=0;
                        continue;
                    }
                }
                else
                { continue; }

                // The error message makes mHandler call disconnectSet, and the broadcast updates
                // the connection message in the UI.
                Message msg = Message.obtain();
                msg.what = WHAT_IS_CONNECT_ERROR;
                mHandler.sendMessage(msg);
                Log.e(TAG, "checkLedPackage: 发送灯包超时断开！");
                printfDebugSend(btdata); // 灯包也显示
                // 连接状态 更新
                Intent mIntent = new Intent();
                mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                mIntent.putExtra("msg",  "BoardCast_FlashUI_ConnectStateOFMsg");
                mIntent.putExtra("state", false);
                mContext.sendBroadcast(mIntent);
                break;
            }
        }
        else
        { return; }
    }

    /**
     *
     * @description 设置接收标志为默认
     * @param
     */
    private static void  clearRecFlag()
    {
        // Resets only the receive side and the resend request; U0SendFrameFlg is left unchanged.
        DataStruct.U0HeadFlg =0;
        DataStruct.U0DataCnt =0;
        DataStruct.U0HeadCnt =0;
        BTS_Again=false;
        DataStruct.U0RcvFrameFlg =0;

    }



    //============================接收控制部分===============================================================

    /**
     * 确定帧头
     * @description
     * @param data 接收到数据
     * @param comType
     */
    public static void ReceiveDataFromDevice(int data,int comType)
    {

        // Both transports feed this method one unsigned byte (0 to 255) at a time. comType records
        // which transport delivered the frame (2 for BLE, 5 for serial profile) and is stored only
        // when the checksum passes. The parser state lives in DataStruct counters that the send
        // thread also resets before each packet.
        if(DataStruct.RcvDeviceData==null)	return;
        // The header must arrive as HEAD_DATA, HEAD_DATA, HEAD_DATA, then EndFlag, and any other
        // byte resets the count. Example: H H H H E is rejected, because the fourth H resets the
        // count to 0 without counting itself.
        if(DataStruct.U0HeadFlg == 0)		// 查找帧头
        {
            if((data == MacCfg.HEAD_DATA)&&(DataStruct.U0HeadCnt == 0))
            {
                DataStruct.U0HeadCnt++;
            }else if((data == MacCfg.HEAD_DATA)&&(DataStruct.U0HeadCnt == 1))
            {
                DataStruct.U0HeadCnt++;
            }else if((data == MacCfg.HEAD_DATA)&&(DataStruct.U0HeadCnt == 2))
            {
                DataStruct.U0HeadCnt++;
            }else if((data == EndFlag)&&(DataStruct.U0HeadCnt == 3))
            {
                DataStruct.U0HeadFlg = 1;
                DataStruct.U0HeadCnt = 0;
            }
            else{DataStruct.U0HeadCnt = 0;}


            DataStruct.U0DataCnt = 0;
        }
        else if(DataStruct.U0HeadFlg == 1)						// 获取数据
        {
            DataStruct.U0HeadCnt = 0;
            // Overflow guard: the last index of DataBuf is never filled. On overflow the frame is
            // dropped and BTS_Again asks the waiting sender to resend.
            if(DataStruct.U0DataCnt >= (DataStruct.RcvDeviceData.DataBuf.length-1))// 超过接收缓冲长度
            {
                DataStruct.U0HeadFlg = 0;
                DataStruct.U0DataCnt = 0;
                BTS_Again=true;
                return;
            }
            DataStruct.RcvDeviceData.DataBuf[DataStruct.U0DataCnt] = data;
            DataStruct.U0DataCnt++;

            // Bytes after the header are counted until DataLen + 12 have arrived, with DataLen
            // read little-endian from bytes 8 and 9. Example: DataBuf[8] = 8 and DataBuf[9] = 0
            // give DataLen 8, so the frame completes at 20 bytes, with the checksum at index 18
            // and the end byte at index 19.
            if(DataStruct.U0DataCnt >= ((DataStruct.RcvDeviceData.DataBuf[8] + DataStruct.RcvDeviceData.DataBuf[9]*256)+16 - 4))// 接收完成一帧数据
            {
                DataStruct.RcvDeviceData.FrameType = DataStruct.RcvDeviceData.DataBuf[0];						// 读写识别
                DataStruct.RcvDeviceData.DeviceID = DataStruct.RcvDeviceData.DataBuf[1];						// 设备识别
                DataStruct.RcvDeviceData.UserID = DataStruct.RcvDeviceData.DataBuf[2];							// 用户识别
                DataStruct.RcvDeviceData.DataType = DataStruct.RcvDeviceData.DataBuf[3];						// 数据类型
                DataStruct.RcvDeviceData.ChannelID = DataStruct.RcvDeviceData.DataBuf[4];						// 通道识别
                DataStruct.RcvDeviceData.DataID = DataStruct.RcvDeviceData.DataBuf[5];							// 数据ID
                DataStruct.RcvDeviceData.PCFadeInFadeOutFlg = DataStruct.RcvDeviceData.DataBuf[6];				// 渐变识别
                DataStruct.RcvDeviceData.PcCustom = DataStruct.RcvDeviceData.DataBuf[7];						// 预留
                DataStruct.RcvDeviceData.DataLen = (DataStruct.RcvDeviceData.DataBuf[8] + DataStruct.RcvDeviceData.DataBuf[9]*256);// 数据长度
                DataStruct.RcvDeviceData.CheckSum = DataStruct.RcvDeviceData.DataBuf[(DataStruct.RcvDeviceData.DataLen + 16 - 6)];// 检验和
                DataStruct.RcvDeviceData.FrameEnd = DataStruct.RcvDeviceData.DataBuf[(DataStruct.RcvDeviceData.DataLen + 16 - 5)];// 结束符
                // The parser returns to header search before the checks below, so the next byte
                // starts a new frame whatever the outcome.
                DataStruct.U0HeadFlg = 0;
                DataStruct.U0DataCnt = 0;

                // The end byte must be 0xAA; a frame with any other end byte is only logged.
                if(DataStruct.RcvDeviceData.FrameEnd == 0xAA)// 结束符判断
                {
                    int checksum=0;
                    // 接收检验和
                    for(int i = 0;i < (DataStruct.RcvDeviceData.DataLen + 16 - 6);i++)
                    {
                        // The checksum is the XOR of bytes 0 to DataLen + 9, which is everything
                        // before the checksum byte. The same loop copies the DataLen payload
                        // bytes, starting at index 10, into Buf.
                        checksum ^= DataStruct.RcvDeviceData.DataBuf[i];// 计算检验和
                        if(i < DataStruct.RcvDeviceData.DataLen)
                        { DataStruct.RcvDeviceData.Buf[i] = DataStruct.RcvDeviceData.DataBuf[i+10]; }// 数据段
                    }

                    // Only a matching checksum reaches ProcessRcvData. A bad checksum or end byte
                    // leaves U0RcvFrameFlg at 0, so the sender keeps waiting until its timeout.
                    if(checksum == DataStruct.RcvDeviceData.CheckSum)// 检查校验和
                    {
                        // 通信OK
                        DataStruct.PcConnectFlg = 1;
                        DataStruct.PcConnectCnt = 0;
                        DataStruct.ComType=comType;

                        ProcessRcvData();
                    }
                    else{// 检验出错

                        Log.e(TAG, "ReceiveDataFromDevice: 检验错误！"  );
                    }
                }else{// 结束符错误

                    Log.e(TAG, "ReceiveDataFromDevice: 结束符错误！"  );
                }


            }


        }
    }


    /*
     * @description <p/>打印输出日志</p>
     */
    private static void printfDebugSend( byte[] btBuff)
    {
        // Logs the packet as hex and, for packets of at least 15 bytes, names its fields. The
        // offsets read are the DataBuf field offsets shifted by 4: frame type at 4, group at 6,
        // data type at 7, channel at 8, ID at 9, and the little-endian length at 12 and 13.
        int iLen=0;
        if(btBuff==null)
        {
            return;
        }
        Log.e(TAG, "printfDebugSend: "+ ByteUtil.ByteArrToHex(btBuff));
        iLen=btBuff.length;
        // 当数据不完整时跳过
        if(iLen<15)
        {
            return;
        }

        for(int i =0;i<iLen && i<bufI.length;i++)
        {
            // Masking turns signed bytes into 0 to 255 so the comparisons with 0xA1 and 0xA2 work;
            // for example, byte -95 becomes 161, which is 0xA1.
            bufI[i] =0xFF&btBuff[i];
        }
        if(stringBuilder==null)
        {
            stringBuilder=new StringBuilder();
        }
        // The builder is shared with printfDebugRec and emptied before each use.
        stringBuilder.delete(0,stringBuilder.length());
        /**
         * 数据写入设备  写 0xA1 读 0xA2
         */
        if(bufI[4] == 0xA1) // 发送指令
        {
            stringBuilder.append( "写->" );
        }
        else if(bufI[4] == 0xA2)
        {
            stringBuilder.append( "读->" );
        }
        else
        {
            stringBuilder.append( "未知主发命令：" );
            stringBuilder.append(bufI[4]);
            stringBuilder.append( " ->" );
        }
        /**
         * 显示组信息
         */
        stringBuilder.append("组:");
        stringBuilder.append(bufI[6]);
        stringBuilder.append( " ->" );

        /**
         * 显示数据类型
         */
        if(bufI[7] == 3) // MUSIC
        {
            stringBuilder.append( "MUSIC->" );
        }
        else if(bufI[7] == 4)
        {
            stringBuilder.append( "OUTPUT->" );
        }
        else if(bufI[7] == 9)
        {
            stringBuilder.append( "SYSTEM->" );
        }
        else{
            stringBuilder.append( "未知数据：" );
            stringBuilder.append(bufI[7]);
            stringBuilder.append( " ->" );
        }

        /**
         * 显示通道信息
         */
        stringBuilder.append("通道:");
        stringBuilder.append(bufI[8]);
        stringBuilder.append( " ->" );

        stringBuilder.append("ID:");
        stringBuilder.append(bufI[9]);
        stringBuilder.append( " ->" );
        stringBuilder.append("DataLen:");
        // Example: bytes 0x28 and 0x01 give 40 + 256 = 296.
        int len =bufI[12]+bufI[13]*256;
        stringBuilder.append(len);

        stringBuilder.append( " ->" );
        Log.d(TAG, "printfDebugSend: "+stringBuilder.toString());



    }

    /**
     *
     * @description <p>接收显示用</p>
     * @param
     */
    private static void printfDebugRec()
    {

        //过滤电平、连接包
        if(DataStruct.RcvDeviceData.DataType == 9
                &&DataStruct.RcvDeviceData.ChannelID ==3)
        {
            // Frames with DataType 9 and ChannelID 3 are the kind that checkLedPackage requests
            // every third idle pass. They are left out so the periodic poll does not flood the
            // log.
            return;
        }

        if( stringBuilder==null)
        {
            stringBuilder = new StringBuilder();
        }
        stringBuilder.delete(0, stringBuilder.length());
        // 81, 82 and 83 are the same decimal frame types that ProcessRcvData branches on.
        if(DataStruct.RcvDeviceData.FrameType==81)
        { stringBuilder.append( "正确应答->" ); }
        else if(DataStruct.RcvDeviceData.FrameType==82)
        { stringBuilder.append( "错误应答->" ); }
        else if(DataStruct.RcvDeviceData.FrameType==83)
        { stringBuilder.append( "数据应答->" ); }
        else
        {stringBuilder.append( "未知应答：" );
            stringBuilder.append(DataStruct.RcvDeviceData.FrameType);
            stringBuilder.append( " ->" );
        }
        stringBuilder.append( "组:" );
        stringBuilder.append( DataStruct.RcvDeviceData.UserID );
        stringBuilder.append( " ->" );

        if(DataStruct.RcvDeviceData.DataType==3)
        { stringBuilder.append( "MUSIC->" ); }
        else if(DataStruct.RcvDeviceData.DataType==4)
        { stringBuilder.append( "OUTPUT->" ); }
        else if(DataStruct.RcvDeviceData.DataType==9)
        { stringBuilder.append( "SYSTEM->" ); }
        else
        {stringBuilder.append( "未知数据：" );
            stringBuilder.append(DataStruct.RcvDeviceData.DataType);
            stringBuilder.append( " ->" );
        }
        stringBuilder.append( "通道:" );
        stringBuilder.append( DataStruct.RcvDeviceData.ChannelID );
        stringBuilder.append( " ->" );

        stringBuilder.append( "ID:" );
        stringBuilder.append( DataStruct.RcvDeviceData.DataID );
        stringBuilder.append( " ->" );

        stringBuilder.append( "DataLen:" );
        stringBuilder.append( DataStruct.RcvDeviceData.DataLen );

        stringBuilder.append( " ->" );

        Log.d(TAG, "printfDebugRec: "+stringBuilder.toString());
    }


    /**
     * 数据处理函数(接收到一包数据后，完成后续处理)
     */
    public static void ProcessRcvData()
    {


        // Called by the parser for each frame with a valid checksum. Data answers (83) are decoded
        // by DataType and then release the sender by setting U0RcvFrameFlg, and correct answers
        // (81) release it without data. Error answers (82) leave it clear and set BTS_Again, so
        // the current packet is resent. Other frame types change nothing.
        printfDebugRec(); // 打印接收消息
        if(DataStruct.RcvDeviceData.FrameType == 83) // 数据应答
        {

            if(DataStruct.RcvDeviceData.DataType == 3)// MUSIC类型
            {
                // Each branch accepts only its expected payload length. A data answer of another
                // length stores nothing but still sets U0RcvFrameFlg below, so the sender moves
                // on.
                if(MacCfg.Define_MAC ==1)
                {
                    if(DataStruct.RcvDeviceData.DataLen == 136)
                    {
                        //MAC通道TYPE赋值
                        if( MacCfg.bool_ReadMacGroup)
                        {
                            // While a group read is running, the payload goes into MAC_DataBuf
                            // under group UserID and channel ChannelID instead of into the live
                            // structure.
                            for(int i = 0;i <136;i++)
                            {
                                DataStruct.MAC_DataBuf.data[DataStruct.RcvDeviceData.UserID].music.music[DataStruct.RcvDeviceData.ChannelID][i] =DataStruct.RcvDeviceData.Buf[i];
                            }

                        }
                        else
                        { //通道TYPE赋值
                            DataOptUtil.FillRecDataStruct( 3, DataStruct.RcvDeviceData.ChannelID, DataStruct.RcvDeviceData.Buf);
                        }

                    }
                }
                else
                {
                    if(MacCfg.mac.BOOL_USE_INS)
                    {
                        if(DataStruct.RcvDeviceData.DataLen == 528)
                        {
                            //通道TYPE赋值
                            DataOptUtil.FillRecDataStruct( 3, DataStruct.RcvDeviceData.ChannelID, DataStruct.RcvDeviceData.Buf);
                        }
                    }
                    else
                    {
                        if(DataStruct.RcvDeviceData.DataLen == 112)
                        {
                            //通道TYPE赋值
                            DataOptUtil.FillRecDataStruct( 3, 0, DataStruct.RcvDeviceData.Buf);
                            //MAC通道TYPE赋值

                            if( MacCfg.bool_ReadMacGroup)
                            {
                                // In the 112-byte format the live structure is always filled. The
                                // group copy is made in addition while a group read is running,
                                // always into channel 0.
                                for(int i = 0;i <112;i++)
                                {
                                    DataStruct.MAC_DataBuf.data[DataStruct.RcvDeviceData.UserID].music.music[0][i] =DataStruct.RcvDeviceData.Buf[i];
                                }
                            }
                        }
                    }
                }

            }
            // 输出参数模块
            else if(DataStruct.RcvDeviceData.DataType == 4)// OUTPUT类型
            {
                if(DataStruct.RcvDeviceData.DataLen == 296)
                {
                    //赋值
                    if( MacCfg.bool_ReadMacGroup)
                    {

                        // A group read ends when the answer for the last output channel
                        // (OUT_CH_MAX-1) of group MAX_USE_GROUP arrives. Only then are the
                        // collected groups completed with device, client, info and system data,
                        // shared or saved, and bool_ReadMacGroup cleared.
                        for(int i = 0;i <296;i++)
                        {
                            DataStruct.MAC_DataBuf.data[DataStruct.RcvDeviceData.UserID].output.output[DataStruct.RcvDeviceData.ChannelID][i] =DataStruct.RcvDeviceData.Buf[i];
                        }

                        //最后一包判断&最后一组判断
                        if( (DataStruct.RcvDeviceData.ChannelID ==(MacCfg.mac.Out.OUT_CH_MAX-1))
                                &&(DataStruct.RcvDeviceData.UserID == MacCfg.mac.MAX_USE_GROUP))//最后一包数据
                        {
                            //执行读完后 保存方式
                            //初始化所有数据
                            DataStruct.MAC_DataBuf.Set_chs(DataOptUtil.getCHS(mContext));
                            DataStruct.MAC_DataBuf.Set_client(DataOptUtil.getClient() );
                            DataStruct.MAC_DataBuf.Set_data_info( DataOptUtil.getData_info());
                            DataStruct.MAC_DataBuf.Set_SystemData( DataOptUtil.getSystemData());

                            // bool_ShareOrSaveMacSEFF picks sharing; otherwise the data is saved
                            // under the name in DataStruct.fileNameString.
                            if(DataStruct.bool_ShareOrSaveMacSEFF)
                            {
                                //分享
                                DataOptUtil.ShareMacEffData(mContext);

                            }
                            else
                            {
                                // 保存本地
                                DataOptUtil.SaveMACSEFF_JSON2Local(DataStruct.fileNameString, mContext );
                            }

                            // Clearing this sends later MUSIC and OUTPUT answers back into the
                            // live structure.
                            MacCfg.bool_ReadMacGroup = false;


                        }


                    }
                    else
                    { //赋值
                        DataOptUtil.FillRecDataStruct( 4, DataStruct.RcvDeviceData.ChannelID, DataStruct.RcvDeviceData.Buf);
                    }

                }
            }
            // 系统参数模块
            else if(DataStruct.RcvDeviceData.DataType == 9)// SYS类型
            {

                switch(DataStruct.RcvDeviceData.ChannelID)
                {
                    case 0:// 用户组名称
                        // Copies 16 bytes starting at payload offset 0 (DataBuf index 10) into
                        // both the live group-name table and the group buffer, each byte as one
                        // char, indexed by UserID.
                        for(int i=0;i<16;i++)
                        { DataStruct.RcvDeviceData.SYS.UserGroup[DataStruct.RcvDeviceData.UserID][i]= (char)DataStruct.RcvDeviceData.DataBuf[(10+i)];
                            DataStruct.MAC_DataBuf.data[DataStruct.RcvDeviceData.UserID].group_name[i]=(char)DataStruct.RcvDeviceData.DataBuf[(10+i)];
                        }
                        break ;
                    case 3:// MASTER LED SUB MUTE音量
                        // checkLedPackage polls this channel. The LED state sits at payload offset
                        // 18, the master level at 19, and the input source at offset 0.
                        DataStruct.RcvDeviceData.SYS.led         = DataStruct.RcvDeviceData.DataBuf[(10+18)]          ;          // LED开关灯设置

                        DataStruct.RcvDeviceData.SYS.vol=DataStruct.RcvDeviceData.DataBuf[(10+19)];      // 电平 MASTER



                        // The source goes to mHandler only when it differs from the last value
                        // seen, so a steady poll posts nothing.
                        if(MacCfg.input_sourcetemp != DataStruct.RcvDeviceData.DataBuf[(10)])// 源更新
                        {
                            MacCfg.input_sourcetemp = DataStruct.RcvDeviceData.DataBuf[(10)];
                            Message msg = Message.obtain();
                            msg.what = WHAT_IS_LEDUP_SOURCE;
                            msg.arg1 = MacCfg.input_sourcetemp;
                            mHandler.sendMessage(msg);
                        }

                        break;
                    case 5:// 主音量及REMOUT设置
                        // Little-endian 16-bit value: payload bytes 0x20 and 0x01 give 32 + 256 =
                        // 288.
                        DataStruct.RcvDeviceData.SYS.main_vol=DataStruct.RcvDeviceData.DataBuf[(10)]
                                +DataStruct.RcvDeviceData.DataBuf[(10+1)]*256;                       // 主音量
                        DataStruct.RcvDeviceData.SYS.remout1=DataStruct.RcvDeviceData.DataBuf[(10+2)];       // REMOUT1设置参数
                        DataStruct.RcvDeviceData.SYS.remout2=DataStruct.RcvDeviceData.DataBuf[(10+3)];     // REMOUT2设置参数
                        DataStruct.RcvDeviceData.SYS.remout3=DataStruct.RcvDeviceData.DataBuf[(10+4)];     // REMOUT3设置参数

                        DataStruct.RcvDeviceData.SYS.noisegate_t=DataStruct.RcvDeviceData.DataBuf[(10+5)];//噪声门限
                        DataStruct.RcvDeviceData.SYS.MainvolMuteFlg =DataStruct.RcvDeviceData.DataBuf[(10+6)];
                        DataStruct.RcvDeviceData.SYS.Proc_Amp_Mode =DataStruct.RcvDeviceData.DataBuf[(10+7)];

                        break;

                    case 6:// 输出1-8 喇叭类型
                        DataStruct.RcvDeviceData.SYS.out1_spk_type = DataStruct.RcvDeviceData.DataBuf[(10)];
                        DataStruct.RcvDeviceData.SYS.out2_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+1)];
                        DataStruct.RcvDeviceData.SYS.out3_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+2)];
                        DataStruct.RcvDeviceData.SYS.out4_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+3)];
                        DataStruct.RcvDeviceData.SYS.out5_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+4)];
                        DataStruct.RcvDeviceData.SYS.out6_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+5)];
                        DataStruct.RcvDeviceData.SYS.out7_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+6)];
                        DataStruct.RcvDeviceData.SYS.out8_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+7)];
                        break;

                    case 7:// 输出9-16 喇叭类型
                        DataStruct.RcvDeviceData.SYS.out9_spk_type = DataStruct.RcvDeviceData.DataBuf[(10)];
                        DataStruct.RcvDeviceData.SYS.out10_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+1)];
                        DataStruct.RcvDeviceData.SYS.out11_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+2)];
                        DataStruct.RcvDeviceData.SYS.out12_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+3)];
                        DataStruct.RcvDeviceData.SYS.out13_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+4)];
                        DataStruct.RcvDeviceData.SYS.out14_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+5)];
                        DataStruct.RcvDeviceData.SYS.out15_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+6)];
                        DataStruct.RcvDeviceData.SYS.out16_spk_type = DataStruct.RcvDeviceData.DataBuf[(10+7)];
                        break;

                    case 8:// 混音及低音音量
                        DataStruct.RcvDeviceData.SYS.mixer_source = DataStruct.RcvDeviceData.DataBuf[(10)];
                        DataStruct.RcvDeviceData.SYS.mixer_SourcedB = DataStruct.RcvDeviceData.DataBuf[(10+1)];
                        // Same little-endian rule, applied to payload offsets 2 and 3.
                        DataStruct.RcvDeviceData.SYS.SubVol = DataStruct.RcvDeviceData.DataBuf[(10+2)]
                                +DataStruct.RcvDeviceData.DataBuf[(10+3)]*256;
                        DataStruct.RcvDeviceData.SYS.none2 = DataStruct.RcvDeviceData.DataBuf[(10+4)];
                        DataStruct.RcvDeviceData.SYS.remout1_Dtime = DataStruct.RcvDeviceData.DataBuf[(10+5)];
                        DataStruct.RcvDeviceData.SYS.remout2_Dtime = DataStruct.RcvDeviceData.DataBuf[(10+6)];
                        DataStruct.RcvDeviceData.SYS.remout3_Dtime = DataStruct.RcvDeviceData.DataBuf[(10+7)];
                        break;

                    case 4:// DSP软件版本
                    {
                        // Eleven payload bytes become characters 0 to 10, and index 11 is a NUL.
                        // String.valueOf keeps that NUL, so the string has 12 characters, and only
                        // contains() checks are made on it.
                        char[] DeviceVer_data = new char[12];
                        DeviceVer_data[11] = '\0';
                        for(int i=0;i<11;i++)
                        {
                            DeviceVer_data[i] =(char)DataStruct.RcvDeviceData.DataBuf[i+10];
                        }
                        MacCfg.DeviceVerString =String.valueOf(DeviceVer_data);

                        //验证不同版本
                        MacCfg.isDMac=false;                                                           //默认E系列
                        // The flag starts true and is cleared only when MLDK-EV or MLDK-DV is
                        // found. If both appear, EV wins because it is tested first.
                        DeviceVerErrorFlg=true;

                        if(MacCfg.DeviceVerString.contains("MLDK-EV") ) // 判断E
                        {
                            DeviceVerErrorFlg=false;
                            MacCfg.isDMac=false; // EV
                        }
                        else if(MacCfg.DeviceVerString.contains("MLDK-DV")) // 判断D
                        {
                            DeviceVerErrorFlg=false;
                            MacCfg.isDMac=true;
                        }

                        if( DeviceVerErrorFlg)
                        {
                            // An unrecognised version returns before U0RcvFrameFlg is set at the
                            // end of the data branch, so this answer does not release the sender.
                            return ;   //判断 是否是正确设备 不是直接跳出
                        }

                        //设备确认后查询音效
                        if(DataStruct.B_InitLoad)
                        {
                            // Clearing B_InitLoad first means later version frames do not post the
                            // loading message again until B_InitLoad is set true again.
                            DataStruct.B_InitLoad=false;
                            // 显示Loading出现
                            Message msg = Message.obtain();
                            msg.what =  WHAT_IS_INIT_LOADING;
                            mHandler.sendMessage(msg);
                        }

                    }
                    break;

                    case  2:  // 当前音源
                        DataStruct.RcvDeviceData.SYS.input_source=DataStruct.RcvDeviceData.DataBuf[(10)];
                        DataStruct.RcvDeviceData.SYS.aux_mode       = DataStruct.RcvDeviceData.DataBuf[(10+1)]  ;

                        DataStruct.RcvDeviceData.SYS.device_mode  = DataStruct.RcvDeviceData.DataBuf[(10+2)]      ;
                        DataStruct.RcvDeviceData.SYS.hi_mode      = DataStruct.RcvDeviceData.DataBuf[(10+3)]  ;

                        DataStruct.RcvDeviceData.SYS.blue_gain    = DataStruct.RcvDeviceData.DataBuf[(10+4)]             ;// 蓝牙 增益
                        DataStruct.RcvDeviceData.SYS.aux_gain     = DataStruct.RcvDeviceData.DataBuf[(10+5)]             ;//  AUX 增益

                        DataStruct.RcvDeviceData.SYS.DigitMod     = DataStruct.RcvDeviceData.DataBuf[(10+6)]	;
                        DataStruct.RcvDeviceData.SYS.none5          = DataStruct.RcvDeviceData.DataBuf[(10+7)]             ;

                        Log.e(TAG, "初始化读取音源 input_source: "+ DataStruct.RcvDeviceData.SYS.input_source);
                        break ;

                    // The whole DataBuf, header bytes included, is passed with DataLen, so
                    // FillDelayDataBySystemChannel receives the raw frame rather than the payload
                    // copy in Buf.
                    case 64:// 系统延时参数
                        //系统通道TYPE赋值
                        DataOptUtil.FillDelayDataBySystemChannel( DataStruct.RcvDeviceData.DataBuf,DataStruct.RcvDeviceData.DataLen, true ,true);
                        break;

                    case 19:// 通信密码
                        // 反转密码
                        if(MacCfg.Define_MAC == 0)
                        {
                            // Each received byte is XORed with the fixed mask 0x83 before it is
                            // stored. Define_MAC 0 frames carry 10 such bytes, other values 8.
                            for(int i = 0;i < 10;i++)
                            {
                                DataStruct_System.PasswordArr[i] =  (byte)(DataStruct.RcvDeviceData.DataBuf[i+(10)]^(byte)0x83);
                            }
                        }
                        else
                        {
                            for(int i = 0;i < 8;i++)
                            {
                                DataStruct_System.PasswordArr[i] =   (byte)(DataStruct.RcvDeviceData.DataBuf[i+(10)]^ (byte)0x83);
                            }
                        }

                        // Six characters are then taken: from stored index 4 to 9 for Define_MAC
                        // 0, and from index 0 to 5 otherwise.
                        char[] passwordChar = new char[6];
                        Arrays.fill( passwordChar, '\0');

                        if(MacCfg.Define_MAC ==0)
                        {
                            for(int i = 0;i < 6;i++)
                            {
                                passwordChar[i] =  (char)DataStruct_System.PasswordArr[i+4];
                            }
                        }
                        else
                        {
                            for(int i = 0;i < 6;i++)
                            {
                                passwordChar[i] =   (char)DataStruct_System.PasswordArr[i];
                            }
                        }

                        MacCfg.macPassword=String.valueOf(passwordChar);
                        Log.d(TAG, "SUPER_PASSWORD_DATA: password updated");

                        break;

                    case 52:// 当前音效
                        // Only the first payload byte is used as the current sound-effect ID.
                        MacCfg.CurProID = DataStruct.RcvDeviceData.DataBuf[(10)];
                        Log.d(TAG, "ProcessRcvData 当前音效: "+MacCfg.CurProID);
                        break;

                    default:
                        break;
                }

            }
            // Reached for every data answer except the unrecognised-version return above; setting
            // this flag is what ends the sender's wait.
            DataStruct.U0RcvFrameFlg = 1;
            DataStruct.isConnecting = true;
            DataStruct.isConnecting = true;
            // isConnectingOld just follows isConnecting here, and nothing else happens on the
            // change.
            if(DataStruct.isConnecting!=DataStruct.isConnectingOld)
            {

                DataStruct.isConnectingOld=DataStruct.isConnecting;

            }

        }
        else if(DataStruct.RcvDeviceData.FrameType == 82)// 错误应答
        {

            // U0RcvFrameFlg stays 0, so whichever loop is waiting, the send thread or
            // checkLedPackage, sees this flag within one 10 ms pass and resends.
            BTS_Again=true;
            //触发BTS_Again=true进行再次发送
        }
        else if( DataStruct.RcvDeviceData.FrameType == 81 )// 正确应答
        {
            DataStruct.isConnecting = true;
            if(DataStruct.isConnecting!=DataStruct.isConnectingOld)
            {
                DataStruct.isConnectingOld=DataStruct.isConnecting;
            }
            DataStruct.U0RcvFrameFlg = 1;
            DataStruct.isConnecting = true;
        }
    }

    /**
     *
     * @description 服务初始化
     * @param
     */
    private void initService( )
    {
        // mContext is set first because the send thread started next uses it for broadcasts. The
        // receiver is registered as not exported, so it receives only broadcasts with this action
        // from within the app.
        mContext = getApplicationContext();
        sThread = new Thread(sRunnable);
        sThread.start();
        int th_Id=(int) Thread.currentThread().getId();
        System.out.println( "ServiceOfCom initService currentThread Id:"+th_Id);

        initHandlerService( );//初始化交互服务


// 注册接收响应广播
        CHS_Broad_Receiver = new CHS_Broad_BroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
// 注册广播名称
        mIntentFilter.addAction("android.intent.action.CHS_Broad_BroadcastReceiver");
        registerReceiver(CHS_Broad_Receiver,mIntentFilter, Context.RECEIVER_NOT_EXPORTED
        );


        DataStruct.jsonRWOpt=new JsonRWUtil(); //初始化


        // The transport is chosen later by the INIT_BLUETOOTH_LE and ConnectToSomeoneDevice
        // broadcasts, which set COMMUNICATION_MODE to 2 or 5.
        initCommunicationMode();
    }

 //***********************************************0.A初始化交互服务***************************************************//
    private CHS_Broad_BroadcastReceiver CHS_Broad_Receiver;
    /**
     * Taken from the first message whose replyTo is not null; later messages do not replace it.
     */
    private  Messenger mActivityMessenger;
    private  Messenger mReSendMessenger;
    private  Messenger mServiceMessenger;
    private  Handler  mhandlerService ;
    /**
     *
     * @description 初始化handler
     * @param
     */
    private void initHandlerService( )
    {
        //通过子线程，实现Messenger。
        HandlerThread handlerThread = new HandlerThread("serviceCalculate");
        // Client messages are handled on this separate serviceCalculate thread, and
        // serviceOnDestroy quits its looper.
        handlerThread.start();
        mhandlerService = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                //回复信使
                if( mActivityMessenger ==null)
                {
                    mActivityMessenger = msg.replyTo;
                }
                System.out.println( "## BUG mhandlerService Rec msg.what="+msg.what + ",msg.arg1="+msg.arg1 + ",msg.arg2="+msg.arg2);

                // For WHAT_IS_Opt_ConnectDevice only arg1 is read; other codes are just logged.
                if( msg.what == WHAT_IS_Opt_ConnectDevice)
                {
                    //尝试连接
                    int arg1 = msg.arg1;
                }


            }

        };
        //封装信使
        mServiceMessenger = new Messenger(mhandlerService);


    }




 //***********************************************0.B初始化通信方式***************************************************//
    /**
     *
     * @description 初始化通信方式
     * @param
     */
    private void initCommunicationMode()
    {
        int communicationMode = MacCfg.COMMUNICATION_MODE;
    }

    //********************************************蓝牙初始化***************************************************//
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     *
     * @description  初始化BLE
     * @param
     */
    private void initBluetoothLe()
    {
        // Bind BluetoothLeService
        Intent gattServiceIntent = new Intent(ServiceOfCom.this, BluetoothLeService.class);
        //BIND_AUTO_CREATE：在Service存在的情况下自动建立连接。
        boolean check = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Binds BluetoothLeService and registers the GATT receiver; both are undone in
        // serviceOnDestroy only when mDeviceAddress is not null.
        System.out.println( "BUG Try to bindService="+check);
        // Register BluetoothLeService
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),RECEIVER_NOT_EXPORTED
        );

        // About 988 ms later a connection to mDeviceAddress is requested. The timer and
        // onServiceConnected lock the same mServiceConnection object, so whichever runs second
        // performs the connect: the timer directly if the service is already bound, otherwise
        // onServiceConnected through mBleConnectOnBind.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (mServiceConnection)
                {
                    if (mBluetoothLeService != null)
                    { mBluetoothLeService.connect(mDeviceAddress); }
                    else
                    { mBleConnectOnBind = true; }// 服务尚未绑定，绑定后再连接
                }
            }
        }, 988);
    }


    // Code to manage Service lifecycle.
    private String mDeviceName=null;
    private String mDeviceAddress=null;
    /**
     * Set by the timer when the BLE service was not bound yet, and cleared by onServiceConnected
     * when it performs the connect; both touch it only while holding the mServiceConnection lock.
     */
    private boolean mBleConnectOnBind=false;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize() is only printed, and the requested connect below still runs.
            if (!mBluetoothLeService.initialize())
            {
                System.out.println( "BUG Unable to initialize Bluetooth");
            }
            System.out.println( "BUG mBluetoothLeService is okay");
            // Inside this anonymous class, this is the mServiceConnection object, the same monitor
            // the timer locks.
            synchronized (this)
            {
                if (mBleConnectOnBind)
                {
                    mBleConnectOnBind = false;
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the static reference makes BLESendPack skip writes until the service is
            // bound again.
            mBluetoothLeService = null;
        }
    };


    //********************************************蓝牙列表数据处理***************************************************//
    /**
     *
     * @description 广播
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns GATT events into mHandler messages: a disconnect becomes WHAT_IS_CONNECT_ERROR
            // and service discovery becomes WHAT_IS_CONNECT_RIGHT, so the link counts as connected
            // only after discovery. ACTION_UUID is in the filter but has no branch here.
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                System.out.println( "BUG BLE Only gatt, just wait" );

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                System.out.println( "BUG BLE ACTION_GATT_DISCONNECTED");
                //断开处理
                BLE_DEVICE_STATUS=false;
                Message msg = Message.obtain();
                msg.what =  WHAT_IS_CONNECT_ERROR;
                mHandler.sendMessage(msg);

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

                System.out.println( "BUG BLE ACTION_GATT_SERVICES_DISCOVERED");

                Message msg = Message.obtain();
                msg.what =  WHAT_IS_CONNECT_RIGHT;
                mHandler.sendMessage(msg);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//当终端接收到了从BLE端发来的数据时被调用

                final byte[]data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                if(data !=null)
                {
                    for(int i =0;i<data.length;i++)
                    {
                        // Each byte is masked to 0 to 255 and tagged with comType 2 for BLE.
                        ReceiveDataFromDevice( (0xFF&data[i]),2);
                    }
                }
            }
        }
    };

    /**
     *
     * @description 广播
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }


    ///////////////////////////////////////////////////////// SPP LE 蓝牙//////////////////////////////////////////////////////////////////
    /**
     * handle
     */
    private final Handler mHandlerOfSPP_LE = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            // Message codes: what 1 carries a connection state in arg1, and what 2 carries a byte
            // array in obj with its length in arg1.
            switch (msg.what)
            {
                case 1: { // 连接状态变化
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1)
                    {
                        case 3: // 已连接
                            Message msg1 = Message.obtain();
                            msg1.what =  WHAT_IS_CONNECT_RIGHT;
                            mHandler.sendMessage(msg1);

                            break;
                        // States 0 and 1 are both treated as a lost link.
                        case 0:
                        case 1: // 未连接
                            Message msg2 = Message.obtain();
                            msg2.what =  WHAT_IS_CONNECT_ERROR;
                            mHandler.sendMessage(msg2);

                            break;
                    }
                    break;
                }

                case 2: { // 接收数据

                    byte[] readBuf = (byte[]) msg.obj;
                    int val = msg.arg1;
                    // Only the first arg1 bytes are parsed, each tagged with comType 5 for the
                    // serial profile.
                    for(int i = 0; i < val; i++)
                    {
                        ReceiveDataFromDevice((0xFF&readBuf[i]), 5);
                    }
                    break;
                }
            }
        }
    };


    /**
     *
     * @description 停止服务，释放资源
     * @param
     */
    public void serviceOnDestroy()
    {
        // Nulling sThread ends the send loop, whose condition compares it with the running thread.
        // interrupt() cuts short a sleep in progress so the loop sees the change sooner.
        if(rThread!=null)
        {
            rThread.interrupt();
            rThread=null;
        }
        if(sThread!=null)
        {
            sThread.interrupt();
            sThread=null;
        }
        if(CHS_Broad_Receiver!=null)
        {
            unregisterReceiver(CHS_Broad_Receiver);
            CHS_Broad_Receiver=null;
        }
        // Stops the serviceCalculate thread, so messages sent to mServiceMessenger after this are
        // no longer handled.
        mhandlerService.getLooper().quit();// 结束 serviceCalculate 线程
        // Same flag reset as disconnectSet, plus UpdataAduanceData, but without its broadcasts.
        DataStruct.U0SynDataSucessFlg=false;
        DataStruct.isConnecting = false;
        MacCfg.bool_ReadMacGroup = false;
        DataStruct.U0HeadFlg=0;
        DataStruct.U0DataCnt=0;
        DataStruct.U0HeadCnt=0;
        DataStruct.U0RcvFrameFlg=0;
        DataStruct.U0SendFrameFlg=0;
        DataStruct.U0SynDataError=false;
        DataStruct.PcConnectFlg=0;
        DataStruct.PcConnectCnt=0;
        DataStruct.U0HeadFlg=0;
        MacCfg.UpdataAduanceData=false;

        // Pending messages are removed so no queued status message runs after the service has
        // stopped.
        for(int i = 0;i <= WHAT_IS_Max;i++)
        {
            mHandler.removeMessages(i);
        }
        mHandler.removeCallbacksAndMessages(null);

        if(MacCfg.COMMUNICATION_MODE == 2) // BLE
        {
            if(mBluetoothLeService != null)
            {
                mBluetoothLeService.close();
                mBluetoothLeService = null;
            }
        }
        // mDeviceAddress is set only by the INIT_BLUETOOTH_LE broadcast, which also registers
        // mGattUpdateReceiver and binds the service. A non-null address is therefore taken as the
        // sign that both need undoing.
        if(mDeviceAddress != null) // BLE 已初始化
        {
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(mServiceConnection);
        }

        if (mChatService != null) {
            mChatService.stop();
            mChatService = null;
        }
        DataOptUtil.ExitDatabases();
        super.onDestroy();
    }


    //********************************************以下是UI服务显示***************************************************//
public class CHS_Broad_BroadcastReceiver extends BroadcastReceiver
{


    @Override
    public void onReceive(Context Broad_context, Intent intent)
    {
        // Every broadcast must carry a msg extra. Its string selects one branch below, and unknown
        // strings are ignored after logging.
        String msg = intent.getExtras().get("msg").toString();
        System.out.println("BUG msg:"+msg);

        if(msg.equals("BoardCast_Load_LocalJson"))

        {
            if( !DataStruct.isConnecting)
            {
               return;
            }

            String filePath = intent.getExtras().get("filePath").toString();
            // getSEFFFileType picks the loader: type 1 goes to UpdateForJsonSingleData and type 2
            // to loadMacEffJsonData, while other values do nothing.
            int type = JsonRWUtil.getSEFFFileType(mContext,filePath);
            /*离线本地*/
            if (type == 1)
            {
                DataOptUtil.UpdateForJsonSingleData(filePath,mContext);
            }
            else if (type == 2)
            {
                DataOptUtil.loadMacEffJsonData(filePath,mContext);
            }

        }
        else if(msg.equals("BoardCast_SHARE_MAC_SEFF"))
        { // 获取MAC音效
            // ProcessRcvData collects the group answers while bool_ReadMacGroup is set and shares
            // or saves them when the last group arrives.
            DataOptUtil.ReadMacGroup(mContext);
        }
        else if( msg.equals("BoardCast_SHARE_SEFF"))
        {
            DataOptUtil.ShareEffData(mContext);
        }
        else if (msg.equals("BoardCast_SAVE_LOCAL_SEFF"))
        {
            // 退出上传页面
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.action.CHS_SEffUploadPage_BroadcastReceiver");
            mIntent.putExtra("msg", "BoardCast_EXIT_SEFFUploadPage" );
            Broad_context.sendBroadcast(mIntent);
            // The same file name is passed for both arguments.
            DataOptUtil.SaveSingleSEFF_JSON2Local(DataStruct.user.Get_fileName() ,DataStruct.user.Get_fileName(),mContext);
        }
        else if (msg.equals("BoardCast_LOAD_SEFF_FROM_OTHER"))
        {
            if( !DataStruct.isConnecting) return ;
                //退出上传页面
                Intent mIntent = new Intent();
                mIntent.setAction("android.intent.action.CHS_SEffUploadPage_BroadcastReceiver");
                mIntent.putExtra("msg", "BoardCast_EXIT_SEFFUploadPage");
                Broad_context.sendBroadcast(mIntent);
                // Here the path comes from the URL extra instead of filePath. The type dispatch is
                // the same as for BoardCast_Load_LocalJson, and it is also skipped while
                // disconnected.
                String filePath = intent.getExtras().get("URL").toString();
                System.out.println( "BUG BUG msg.equals(Define.BoardCast_LOAD_SEFF_FROM_OTHER) URL:"+filePath);


                int type = JsonRWUtil.getSEFFFileType(mContext, filePath);
                /*离线本地*/
                if (type == 1)
                {
                    DataOptUtil.UpdateForJsonSingleData(filePath, mContext);
                }
                else if (type == 2)
                {
                    DataOptUtil.loadMacEffJsonData(filePath, mContext);
                }

        }
        else if (msg.equals("BoardCast_INIT_BLUETOOTH_LE"))
        {
            mDeviceName = intent.getStringExtra("DEVICE_NAME");
            mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
            // Mode 2 is set before binding, so APP_SendPack routes packets through BLESendPack
            // once the service is bound.
            MacCfg.COMMUNICATION_MODE=2; // 切换到BLE 通信模式
            initBluetoothLe();
        }

        else if (msg.equals("BoardCast_OPT_DisonnectDeviceBT"))
        {
            if (mChatService != null)
            {
                mChatService.stop();
                mChatService = null;
            }

            ToastUtil.showShortToast(mContext ,mContext.getResources().getString(R.string.LinkOfMsg) );
        }

        else if (msg.equals("BoardCast_ConnectToSomeoneDevice"))
        {
            String address = intent.getStringExtra("address");
            String device = intent.getStringExtra("device");
            String type = intent.getStringExtra("type");
            // Name and address are stored first because getCheckHeadFromBuf reads them when the
            // link comes up.
            MacCfg.BT_CUR_ConnectedName=device; //记录连接设备名称 更新
            MacCfg.BT_CUR_ConnectedID=address; //记录连接设备地址 更新

            System.out.println("####- BUG BLUETOOTH address->" + address + ",device->" + device + ",type->" + type);

            //通信切换到SPP BT----------------------------------------------------------------
            if (mChatService != null)
            {
                // disconnectSet also stops and nulls the old chat service before the new one is
                // created below.
                disconnectSet(); // 先断开旧连接
                mHandlerOfSPP_LE.removeCallbacksAndMessages(null); // 旧连接余下的消息(含断开报告)不再处理
            }
            // The new service reports to mHandlerOfSPP_LE, whose state and data messages drive
            // mHandler and the parser.
            mChatService = new BluetoothChatService(mContext, mHandlerOfSPP_LE);  // 信息发送接收中间层
            MacCfg.COMMUNICATION_MODE=5; // 切换到SPP BT 通信模式

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice needs a valid address string and throws IllegalArgumentException for
            // an invalid one.
            BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(address);// 获取设备
            mChatService.connect(mDevice);

            ToolsUtil.Toast(mContext, mContext.getString(R.string.TriesToConnectTo));
        }

        else if (msg.equals("BoardCast_FlashUI_MusicPage"))  // MUSIC
        {
        }

        else if (msg.equals("BoardCast_StopService"))
        {
            // Unlike serviceOnDestroy, this leaves the service and its receivers running. No new
            // send thread is started here, so packets are not sent again until the service is
            // created anew.
            if(rThread!=null)
            {
                rThread.interrupt();
                rThread=null;
            }
            if(sThread!=null)
            {
                sThread.interrupt();
                sThread=null;
            }
            DataStruct.U0SynDataSucessFlg=false;
            DataStruct.isConnecting = false;
            MacCfg.bool_ReadMacGroup = false;
            DataStruct.U0HeadFlg=0;
            DataStruct.U0DataCnt=0;
            DataStruct.U0HeadCnt=0;
            // Also clears the DSP and player head flags and the master-volume flag, which the
            // other reset paths leave alone.
            DataStruct.BOOLDSPHeadFlg=0;
            DataStruct.BOOLPlayHeadFlg=0;
            DataStruct.BOOLHaveMasterVol=false;
            DataStruct.U0RcvFrameFlg=0;
            DataStruct.U0SendFrameFlg=0;
            DataStruct.U0SynDataError=false;
            DataStruct.PcConnectFlg=0;
            DataStruct.PcConnectCnt=0;
            DataStruct.U0HeadFlg=0;
            MacCfg.UpdataAduanceData=false;

            if (mChatService != null) {
                mChatService.stop();
                mChatService = null;
            }
        }

    }


}




}
