package com.lannolia.power_su;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lannolia.power_su.bluetooth.ble.BluetoothLeService;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.DataStruct_Device;
import com.lannolia.power_su.datastruct.DataStruct_MacData;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.service.ServiceOfCom;
import com.lannolia.power_su.stubs.DspStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The app as Android runs it, in Robolectric: the launcher activity, the service it starts and
 * the DSP stand-in paired with the phone.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final DspStandIn dsp = new DspStandIn();
    public final ActivityController<? extends android.app.Activity> activity;
    public final ServiceController<ServiceOfCom> service;
    /** Every UI broadcast of the service, in order. */
    public final List<Intent> uiBroadcasts = new CopyOnWriteArrayList<>();

    public AppHost() throws Exception {
        // statics outlive a test in Robolectric's class loader
        DataStruct.RcvDeviceData = new DataStruct_Device();
        DataStruct.SendDeviceData = new DataStruct_Device();
        DataStruct.MAC_DataBuf = new DataStruct_MacData();
        DataStruct.SendbufferList.clear();
        DataStruct.isConnecting = false;
        DataStruct.U0SynDataSucessFlg = false;
        MacCfg.isDMac = true;
        MacCfg.DelayUnit = 2;
        MacCfg.OutputChannelSel = 0;
        MacCfg.COMMUNICATION_MODE = 1;
        MacCfg.input_sourcetemp = 3;
        MacCfg.BOOL_SoundStatues = false;
        MacCfg.bool_ReadMacGroup = false;
        // FileProvider keeps the roots it found; every test has other app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uiBroadcasts.add(intent);
            }
        }, new IntentFilter("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
        dsp.pair(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup();
        Intent started = shadowOf(activity.get()).getNextStartedService();
        service = Robolectric.buildService(ServiceOfCom.class, started).create().startCommand(0, 1);
    }

    /** The "msg" of every UI broadcast of the service, in order. */
    public List<String> uiMessages() {
        return uiBroadcasts.stream().map(intent -> intent.getStringExtra("msg")).collect(Collectors.toList());
    }

    /** The "state" of the last UI broadcast with this "msg". */
    public boolean lastState(String msg) {
        return uiBroadcasts.get(uiMessages().lastIndexOf(msg)).getBooleanExtra("state", false);
    }

    /** Sends the service a command as the app's pages do. */
    public void command(String msg, String... extras) {
        Intent intent = new Intent("android.intent.action.CHS_Broad_BroadcastReceiver").putExtra("msg", msg);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        idle();
    }

    /** Connects over SPP and waits for the sync. */
    public void connect() {
        command("BoardCast_ConnectToSomeoneDevice", "address", DspStandIn.ADDRESS, "device", DspStandIn.NAME, "type", "SPP");
        waitFor(() -> DataStruct.U0SynDataSucessFlg, 10000);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    public void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** The frames of the given type (A1 write, A2 read) that the device received. */
    public long framesReceived(int frameType, int type, int ch) {
        return dsp.received.stream().filter(f -> (f[0] & 0xFF) == frameType && f[3] == type && f[4] == ch).count();
    }

    /** The seek bar of a shown dialog. */
    public static SeekBar seekBarOf(DialogFragment dialog) {
        ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(dialog.getDialog().getWindow().getDecorView()));
        while (!(views.peek() instanceof SeekBar)) {
            View view = views.pop();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return (SeekBar) views.peek();
    }

    public void close() throws InterruptedException {
        service.destroy();
        activity.destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("sThread") || t.getName().equals("BluetoothChatService")) {
                t.join(3000);
            }
        }
    }
}
