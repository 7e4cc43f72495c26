/*
 * Sets the noise-gate threshold, SYS.noisegate_t (one byte), with a seek bar.
 */
package com.lannolia.power_su.fragment.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.SeekBar;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;

/**
 * Unlike the delay dialog, this one writes its value straight into RcvDeviceData. The send
 * thread's compare then finds SYSTEM block 5 changed and sends it.
 */
public class SetNoiseTValDialogFragment extends DialogFragment {
    /**
     * 255 is the most one byte holds; noisegate_t is byte 5 of SYSTEM block 5.
     */
    private static final int NOISE_T_MAX = 255;
    private OnValDialogFragmentChangeListener mListener;

    public void OnSetValDialogFragmentChangeListener(OnValDialogFragmentChangeListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = getString(R.string.NoiseThreshold);
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setMax(NOISE_T_MAX);
        // The bar starts from the live setting. It is set before the listener exists, so opening
        // the dialog changes nothing.
        seekBar.setProgress(DataStruct.RcvDeviceData.SYS.noisegate_t);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(name + ": " + seekBar.getProgress())
                .setView(seekBar)
                .create();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The write comes before the listener call, so a listener reading the setting
                // already sees the new value. A move from 40 to 41 leaves noisegate_t at 41 and
                // the title ending ": 41".
                DataStruct.RcvDeviceData.SYS.noisegate_t = progress;
                dialog.setTitle(name + ": " + progress);
                if (mListener != null) {
                    // The tag is always 0 here. fromUser is passed through so a listener can
                    // ignore changes made in code.
                    mListener.onValSeekBarListener(progress, 0, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return dialog;
    }

    public interface OnValDialogFragmentChangeListener {
        void onValSeekBarListener(int progress, int tag, boolean fromUser);
    }
}
