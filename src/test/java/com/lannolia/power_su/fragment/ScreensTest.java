/*
 * Checks the launcher activity's delay and limiter screens against DataStruct.RcvDeviceData and
 * MacCfg. It covers the unit buttons and delay labels, the delay dialog, hiding outputs when
 * MacCfg.isDMac is set, the limiter rows with their steps and bars, a held plus button, the LEDs
 * and the noise dialog. Each test gets a fresh AppHost, which resets these statics, then edits the
 * statics directly before acting on views. flashAllPages sends the UI refresh action that AppHost
 * listens to for the service's broadcasts.
 */
package com.lannolia.power_su.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lannolia.power_su.AppHost;
import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.DataStruct_Output;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.viewItem.V_PressureItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The delay and limiter screens as the launcher activity shows them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AppHost host;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        screen = host.activity.get();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The delay show labels are Buttons, so the cast covers them.
     */
    private String text(int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the view's background was created from, read through the
     * Robolectric shadow. It lets a test tell pressed backgrounds from normal ones.
     */
    private int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The idle lets the receivers redraw the pages before the asserts run.
     */
    private void flashAllPages() {
        host.app.sendBroadcast(new Intent("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver")
                .putExtra("msg", "BoardCast_FlashUI_AllPage"));
        host.idle();
    }

    @Test
    public void unitButtonsHighlightOneAndRelabelEveryOutput() {
        // Worked example: 480 samples is 480/48 = 10 ms, 343.0 cm or 135.0 inch; 96 samples is 2
        // ms or 68.6 cm. OUT_CH[7] is shown by id_b_speaker_show_10.
        DataStruct.RcvDeviceData.OUT_CH[0].delay = 480;
        DataStruct.RcvDeviceData.OUT_CH[7].delay = 96;

        // From the asserts, unit0 selects DelayUnit 1 (cm), unit1 selects 2 (ms) and unit2 selects
        // 3 (inch). Each choice relabels every output.
        screen.findViewById(R.id.id_btn_unit0).performClick();
        assertEquals(1, MacCfg.DelayUnit);
        assertEquals("343.0", text(R.id.id_b_speaker_show_1));
        assertEquals("68.6", text(R.id.id_b_speaker_show_10));
        assertEquals(R.drawable.chs_btn_delay_press, backgroundOf(screen.findViewById(R.id.id_btn_unit0)));
        assertEquals(R.drawable.chs_btn_delay_normal, backgroundOf(screen.findViewById(R.id.id_btn_unit1)));

        screen.findViewById(R.id.id_btn_unit2).performClick();
        assertEquals("135.0", text(R.id.id_b_speaker_show_1));
        screen.findViewById(R.id.id_btn_unit1).performClick();
        assertEquals("10.00", text(R.id.id_b_speaker_show_1));
        assertEquals(R.drawable.chs_btn_delay_normal, backgroundOf(screen.findViewById(R.id.id_btn_unit2)));
    }

    @Test
    public void tappingAnOutputOpensTheDelayDialogWhoseChangeIsStoredAndShown() {
        // 48 samples is 1.00 ms; one + step makes 49, shown as 49/48 = 1.02.
        DataStruct.RcvDeviceData.OUT_CH[1].delay = 48;
        // id_b_speaker_2 is output index 1. The tap selects it, presses its background and opens
        // the delay dialog, whose bar starts at the stored delay.
        screen.findViewById(R.id.id_b_speaker_2).performClick();
        // Idling lets the posted fragment transaction run, so findFragmentByTag can find the
        // dialog.
        host.idle();
        assertEquals(1, MacCfg.OutputChannelSel);
        assertEquals(R.drawable.chs_speaker_low_press, backgroundOf(screen.findViewById(R.id.id_b_speaker_2)));
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SetDelayDialogFragment");
        assertEquals(48, AppHost.seekBarOf(dialog).getProgress());

        dialog.getDialog().findViewById(R.id.id_delay_inc).performClick();
        assertEquals(49, DataStruct.RcvDeviceData.OUT_CH[1].delay);
        assertEquals("1.02", text(R.id.id_b_speaker_show_2));
        AppHost.seekBarOf(dialog).setProgress(2000);      // the bar ends at Delay.MAX
        // 960 samples is 20 ms, the same cap the refresh applies in the next test.
        assertEquals(960, DataStruct.RcvDeviceData.OUT_CH[1].delay);
        dialog.dismiss();

        screen.findViewById(R.id.id_b_speaker_show_9).performClick(); // output 7, by its value
        host.idle();
        assertEquals(6, MacCfg.OutputChannelSel);
        dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SetDelayDialogFragment");
        dialog.getDialog().findViewById(R.id.id_delay_sub).performClick(); // stays at 0
        // 96 samples shows as 96/48 = 2.00 ms.
        AppHost.seekBarOf(dialog).setProgress(96);
        assertEquals(96, DataStruct.RcvDeviceData.OUT_CH[6].delay);
        assertEquals("2.00", text(R.id.id_b_speaker_show_9));
    }

    @Test
    public void flashPageUIClampsDelaysAndHidesOutputs5To8OnADSeriesDevice() {
        // The refresh clamps -5 up to 0 and 2000 down to 960, which shows as 20.00 ms.
        DataStruct.RcvDeviceData.OUT_CH[0].delay = -5;
        DataStruct.RcvDeviceData.OUT_CH[3].delay = 2000;
        // With isDMac set, outputs from 5 on are hidden together with their labels, LEDs and
        // spacers; id_led_3 stays and id_led_4 goes.
        MacCfg.isDMac = true;
        flashAllPages();
        assertEquals(0, DataStruct.RcvDeviceData.OUT_CH[0].delay);
        assertEquals(960, DataStruct.RcvDeviceData.OUT_CH[3].delay);
        assertEquals("20.00", text(R.id.id_b_speaker_show_4));
        assertEquals(View.GONE, screen.findViewById(R.id.id_b_speaker_5).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_b_speaker_show_10).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_led_4).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_space_7).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_led_3).getVisibility());

        // Clearing the flag and refreshing shows the outputs again, so the refresh sets visibility
        // both ways.
        MacCfg.isDMac = false;
        flashAllPages();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_b_speaker_10).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_led_7).getVisibility());
    }

    @Test
    public void limiterRowsShowThePickedChannelAndStepWithinTheirLimits() {
        DataStruct_Output out = DataStruct.RcvDeviceData.OUT_CH[2];
        // Two + steps on 144 stop at 145, two - steps on 2 stop at 1, and + on 256 stays at 256,
        // so each row holds to its own limit.
        out.threshold = 144;
        out.releaseTime = 2;
        out.attackTime = 256;
        V_PressureItem threshold = screen.findViewById(R.id.id_item_0);
        V_PressureItem release = screen.findViewById(R.id.id_item_1);
        V_PressureItem attack = screen.findViewById(R.id.id_item_2);

        ((View) screen.findViewById(R.id.id_channe_view)).findViewWithTag(2).performClick();
        assertEquals(2, MacCfg.OutputChannelSel);
        assertEquals("144", threshold.btnVal.getText().toString());
        assertEquals(2, release.seekBar.getProgress());

        threshold.btnInc.performClick();
        threshold.btnInc.performClick();
        release.btnSub.performClick();
        release.btnSub.performClick();
        attack.btnInc.performClick();
        assertEquals(145, out.threshold);
        assertEquals(1, out.releaseTime);
        assertEquals(256, out.attackTime);
        assertEquals("1", release.btnVal.getText().toString());
        // Only the row stepped last, attack here, gets the pressed background.
        assertEquals(R.drawable.chs_layoutc_pressure_press, backgroundOf(attack.lyItemCon));
        assertEquals(R.drawable.chs_layoutc_pressure_normal, backgroundOf(threshold.lyItemCon));

        // From 1, two - steps stop at 0. The threshold's floor is 0, while the time rows floor at
        // 1.
        out.threshold = 1;
        threshold.btnSub.performClick();
        threshold.btnSub.performClick();
        assertEquals(0, out.threshold);
    }

    @Test
    public void theBarSetsTheValueWithAFloorOf1OnTheTimeRows() {
        V_PressureItem threshold = screen.findViewById(R.id.id_item_0);
        V_PressureItem release = screen.findViewById(R.id.id_item_1);
        DataStruct.RcvDeviceData.OUT_CH[0].threshold = 50;
        DataStruct.RcvDeviceData.OUT_CH[0].releaseTime = 50;

        // The listener is called directly with fromUser true, since MHS_SeekBar passes no moves
        // made from code. A 0 on the release bar is raised to 1 in both the data and the bar,
        // while the threshold keeps 0.
        shadowOf(release.seekBar).getOnSeekBarChangeListener().onProgressChanged(release.seekBar, 0, true);
        shadowOf(threshold.seekBar).getOnSeekBarChangeListener().onProgressChanged(threshold.seekBar, 0, true);
        assertEquals(1, DataStruct.RcvDeviceData.OUT_CH[0].releaseTime);
        assertEquals(1, release.seekBar.getProgress());
        assertEquals(0, DataStruct.RcvDeviceData.OUT_CH[0].threshold);

        release.seekBar.setProgress(9);                        // not the user: nothing stored
        assertEquals(1, DataStruct.RcvDeviceData.OUT_CH[0].releaseTime);
    }

    @Test
    public void holdingPlusRepeatsUntilLetGo() {
        // The finger goes down on + and then 1.5 s of looper clock runs. The long click starts the
        // repeats at the button's interval.
        LongPressed plus = new LongPressed(((V_PressureItem) screen.findViewById(R.id.id_item_0)).btnInc);
        plus.hold(Duration.ofMillis(1500));
        int held = DataStruct.RcvDeviceData.OUT_CH[0].threshold;
        // Only a lower bound is checked, as the count depends on the long-press delay and the
        // repeat interval.
        assertTrue("repeated " + held, held >= 5);

        plus.release();
        // After the let-go, a further second adds exactly one step, so no repeat is left posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(held + 1, DataStruct.RcvDeviceData.OUT_CH[0].threshold); // the click of the let-go
    }

    @Test
    public void ledsLightFromTheBitsOfSysLed() {
        // 0x05 sets bits 0 and 2, so LEDs 0 and 2 light while 1 and 3 stay normal.
        DataStruct.RcvDeviceData.SYS.led = 0x05;
        flashAllPages();
        assertEquals(R.drawable.presslimiter_press, backgroundOf(screen.findViewById(R.id.id_led_0)));
        assertEquals(R.drawable.presslimiter_normal, backgroundOf(screen.findViewById(R.id.id_led_1)));
        assertEquals(R.drawable.presslimiter_press, backgroundOf(screen.findViewById(R.id.id_led_2)));
        assertEquals(R.drawable.presslimiter_normal, backgroundOf(screen.findViewById(R.id.id_led_3)));
    }

    @Test
    public void theNoiseThresholdDialogSetsNoisegateT() {
        // The dialog is looked up by its tag after idling, and its bar value goes straight to
        // SYS.noisegate_t.
        screen.findViewById(R.id.id_noise).performClick();
        host.idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("mSetNoiseTValDialogFragment");
        AppHost.seekBarOf(dialog).setProgress(37);
        assertEquals(37, DataStruct.RcvDeviceData.SYS.noisegate_t);
    }

    /** A finger on a view. */
    private static class LongPressed {
        private final View view;
        /**
         * Both events share one down time, so the up belongs to the same gesture.
         */
        private final long down = SystemClock.uptimeMillis();

        LongPressed(View view) {
            this.view = view;
            // The touch lands at (5, 5) inside the view, and the dispatch reaches onTouchEvent.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }

        void hold(Duration time) {
            // idleFor advances the looper's clock and runs whatever falls due, firing the long
            // click and then the repeats.
            shadowOf(Looper.getMainLooper()).idleFor(time);
        }

        void release() {
            // ACTION_UP makes LongCickButton remove its pending repeat and lets the button
            // register its click.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }
}
