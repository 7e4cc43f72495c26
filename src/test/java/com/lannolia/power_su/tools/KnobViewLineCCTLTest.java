/*
 * Drives a KnobViewLineCCTL with synthetic touch events and checks its progress, the listener
 * calls it makes and, in native graphics mode, the pixels it draws. knob() lays the view out at a
 * given width and 300 pixels high. It then records every rotate and progress callback into told as
 * text with rounded values, so each test compares the exact sequence of calls.
 */
package com.lannolia.power_su.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lannolia.power_su.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnobViewLineCCTLTest {
    /**
     * JUnit makes a new test instance for each test method, so this log starts empty in every
     * test.
     */
    private final List<String> told = new ArrayList<>();

    private KnobViewLineCCTL knob(int width) {
        // The pressed colour #FF9800 set here is the colour the draw test expects on lit ticks.
        KnobViewLineCCTL knob = new KnobViewLineCCTL(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inside_point_radius, "5dp")
                .addAttribute(R.attr.outside_point_color_press, "#FF9800")
                .build());
        // Height is fixed at 300 while width varies; with width 400 the view still ends up 300
        // wide, as the last test shows.
        knob.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        knob.layout(0, 0, knob.getMeasuredWidth(), knob.getMeasuredHeight());
        knob.setRotateChangeListener(new KnobViewLineCCTL.RotateChangeListener() {
            public void onRoateChange(float totalDegree, boolean fromUser) { told.add("rotate " + Math.round(totalDegree)); }
            public void onRotateChangeStart(float totalDegree) { told.add("start " + Math.round(totalDegree)); }
            public void onRotateChangeEnd(float totalDegree) { told.add("end " + Math.round(totalDegree)); }
        });
        knob.setProgressChangeListener(new KnobViewLineCCTL.OnProgressChangeListener() {
            public void onProgressChanged(KnobViewLineCCTL v, boolean byUser, int progress) { told.add("progress " + progress); }
            public void onStartTrackingTouch(KnobViewLineCCTL v, int progress) { told.add("track " + progress); }
            public void onStopTrackingTouch(KnobViewLineCCTL v, int progress) { told.add("stop " + progress); }
        });
        return knob;
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event has down time, event time and meta state 0; only the action and the position
        // change.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void setMaxAndProgressThenADragTurnsItWithin270Degrees() {
        KnobViewLineCCTL knob = knob(300);
        knob.setMax(269);                               // one step a degree
        knob.setProgress(90);
        // setMax(269) reads back as 270, so getMax is one more than the value passed.
        assertEquals(270, knob.getMax());
        assertEquals(90, knob.getProgress());
        knob.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        touch(knob, MotionEvent.ACTION_DOWN, 150, 50);  // top: 90 degrees
        touch(knob, MotionEvent.ACTION_MOVE, 250, 150); // right: 0 degrees, 90 clockwise
        touch(knob, MotionEvent.ACTION_MOVE, 150, 250); // bottom: 90 more would pass 270, dropped
        touch(knob, MotionEvent.ACTION_UP, 150, 250);

        // Progress equals degrees here: down at 90 reports start and track at 90, the clockwise
        // quarter turn reports 180, the bottom move reports nothing, and release reports end and
        // stop at 180.
        assertEquals(List.of("start 90", "track 90", "rotate 180", "progress 180", "end 180", "stop 180"), told);
        assertEquals(180, knob.getProgress());
    }

    @Test
    public void aDragBelowZeroIsDroppedAndATouchOutsideIsNotTaken() {
        KnobViewLineCCTL knob = knob(300);
        knob.setMax(269);
        touch(knob, MotionEvent.ACTION_DOWN, 150, 50);
        touch(knob, MotionEvent.ACTION_MOVE, 50, 150);  // left: counterclockwise, below 0
        // A counterclockwise move from 0 is dropped: progress stays 0 and only the start and track
        // calls were made.
        assertEquals(0, knob.getProgress());
        assertEquals(List.of("start 0", "track 0"), told);

        touch(knob, MotionEvent.ACTION_UP, 50, 150);
        told.clear();
        touch(knob, MotionEvent.ACTION_DOWN, 299, 299); // a corner lies outside the wheel
        // A touch outside the wheel reports nothing, not even a start.
        assertEquals(List.of(), told);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inAWideSpaceTheKnobIsDrawnCentredWithTheTicksItsArcCoversLit() {
        KnobViewLineCCTL knob = knob(400);
        // By the rule above getMax becomes 101, so progress 50 covers 50 × 270 / 101 ≈ 133.7
        // degrees, drawn as 134.
        knob.setMax(100);
        knob.setProgress(50);                           // a 134 degree arc
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        knob.draw(new Canvas(bitmap));
        // The pixel checks below read a 300 × 300 bitmap, so they depend on the knob taking this
        // width.
        assertEquals(300, knob.getWidth());
        assertEquals(0xFF9E9E9E, bitmap.getPixel(3, 150));  // the outer ring's left end
        assertEquals(0xFFFF9800, bitmap.getPixel(144, 35)); // the tick at 132 degrees, lit
        assertEquals(0xFF9E9E9E, bitmap.getPixel(230, 69)); // the tick at 180 degrees, beyond the arc
    }
}
