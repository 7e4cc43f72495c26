/*
 * A seek bar that tells its listener of the user's moves.
 */
package com.lannolia.power_su.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MHS_SeekBar extends SeekBar {

    public MHS_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only forwards to setMax; it keeps no other state.
     */
    public void setProgressMax(int max) {
        setMax(max);
    }

    /**
     * The wrapper goes in through super.setOnSeekBarChangeListener, so it replaces any earlier
     * listener. The given listener must not be null, because it is called on each user move.
     */
    public void setOnSeekBarChangeListener(final OnMSBSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moves made by the user pass through. A setProgress call from code changes the
                // bar without reaching the listener.
                if (fromUser) {
                    listener.onProgressChanged(MHS_SeekBar.this, progress, true);
                }
            }

            // Touch start and stop are dropped.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public interface OnMSBSeekBarChangeListener {
        void onProgressChanged(MHS_SeekBar seekBar, int progress, boolean fromUser);
    }
}
