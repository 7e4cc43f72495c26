/*
 * A button that, once setStart is called (from its long click), repeats its LongTouchListener
 * every interval milliseconds until it is let go.
 */
package com.lannolia.power_su.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class LongCickButton extends Button {
    private LongTouchListener mListener;
    private int mIntervalMs;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onLongTouch();
                postDelayed(this, mIntervalMs);
            }
        }
    };

    public LongCickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongTouchListener(LongTouchListener listener, int intervalMs) {
        mListener = listener;
        mIntervalMs = intervalMs;
    }

    /** Starts the repeats; they end when the button is let go. */
    public void setStart() {
        removeCallbacks(mRepeat);
        postDelayed(mRepeat, mIntervalMs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mRepeat);
        }
        return super.onTouchEvent(event);
    }

    public interface LongTouchListener {
        void onLongTouch();
    }
}
