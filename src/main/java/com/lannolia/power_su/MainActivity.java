/*
 * The start: shows the delay and limiter screens, starts the communication service and
 * refreshes both screens when the service says the data changed.
 */
package com.lannolia.power_su;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lannolia.power_su.fragment.DelayFRS_Fragment;
import com.lannolia.power_su.fragment.Pressure_Fragment;
import com.lannolia.power_su.service.ServiceOfCom;

public class MainActivity extends FragmentActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while this
     * activity exists. The action it listens for is the one DataOptUtil.UpdateForJsonSingleData
     * sends after a loaded file has changed RcvDeviceData.
     */
    private final BroadcastReceiver mFlashUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "BoardCast_FlashUI_AllPage" message refreshes anything, and it always
            // refreshes both screens together. The constant is written first, so an intent without
            // a "msg" extra simply does nothing instead of failing.
            if ("BoardCast_FlashUI_AllPage".equals(intent.getStringExtra("msg"))) {
                ((DelayFRS_Fragment) getSupportFragmentManager().findFragmentById(R.id.id_fragment_delay)).FlashPageUI();
                ((Pressure_Fragment) getSupportFragmentManager().findFragmentById(R.id.id_fragment_pressure)).FlashPageUI();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the service rather than binding to it, so it can keep the link up on its own.
        startService(new Intent(this, ServiceOfCom.class));
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside this app.
        registerReceiver(mFlashUIReceiver, new IntentFilter("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Must come before super.onDestroy so the receiver never outlives the activity whose
        // fragments it reaches into.
        unregisterReceiver(mFlashUIReceiver);
        super.onDestroy();
    }
}
