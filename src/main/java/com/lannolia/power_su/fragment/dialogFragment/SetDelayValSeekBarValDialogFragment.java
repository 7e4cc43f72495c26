/*
 * Sets one output's delay: a seek bar over 0..MacCfg.mac.Delay.MAX with - and +, the value shown
 * in the title in the unit given as "ST_DelayUnit"; "Data" is the delay it opens with.
 */
package com.lannolia.power_su.fragment.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.operation.ToolUtil;

/**
 * The dialog only reports values. The caller has to store each delay it receives, since nothing
 * here writes the device data.
 */
public class SetDelayValSeekBarValDialogFragment extends DialogFragment {
    private OnDelayDialogFragmentChangeListener mListener;

    public void OnSetDelayDialogFragmentChangeListener(OnDelayDialogFragmentChangeListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both "ST_DelayUnit" and "Data" must be in the arguments. The unit counts from 1: unit 1
        // uses the first entry of DelayUnits, and 0 would index out of range.
        final int unit = getArguments().getInt("ST_DelayUnit");
        final String unitName = getResources().getStringArray(R.array.DelayUnits)[unit - 1];
        View view = getActivity().getLayoutInflater().inflate(R.layout.chs_dialog_delay, null);
        final SeekBar seekBar = view.findViewById(R.id.id_delay_seekbar);
        // With MAX 960 the bar covers 0 to 20 ms of samples, one step per sample.
        seekBar.setMax(MacCfg.mac.Delay.MAX);
        // The bar is set before the listener is attached, so opening the dialog never calls the
        // listener with the starting value.
        seekBar.setProgress(getArguments().getInt("Data"));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(ToolUtil.ChannelShowDelay(seekBar.getProgress()) + " " + unitName)
                .setView(view)
                .create();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The progress is in samples. ChannelShowDelay turns it into the number shown, and
                // the unit name is added after it.
                dialog.setTitle(ToolUtil.ChannelShowDelay(progress) + " " + unitName);
                if (mListener != null) {
                    // Every change is passed on, from dragging and from the - and + buttons alike,
                    // with issend always true. Moving from 100 to 101 calls the listener with 101
                    // and the unit.
                    mListener.onDelayVolChangeListener(progress, unit, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        view.findViewById(R.id.id_delay_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress keeps the value within 0..MAX, so - at 0 and + at MAX stay where
                // they are. Moves that do change the value go through onProgressChanged like a
                // drag does.
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        });
        view.findViewById(R.id.id_delay_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        });
        return dialog;
    }

    public interface OnDelayDialogFragmentChangeListener {
        void onDelayVolChangeListener(int CM, int units, boolean issend);
    }
}
