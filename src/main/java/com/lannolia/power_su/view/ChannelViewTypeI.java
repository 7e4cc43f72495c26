/*
 * A row of one button per output; the chosen one is highlighted and told to the listener.
 */
package com.lannolia.power_su.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.MacCfg;

public class ChannelViewTypeI extends LinearLayout {
    /**
     * There is one button per output, MacCfg.mac.Out.OUT_CH_MAX_USE of them. Index 0 is the first
     * output.
     */
    private final Button[] btnCh = new Button[MacCfg.mac.Out.OUT_CH_MAX_USE];
    private SetOnClickListener mListener;

    public ChannelViewTypeI(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < btnCh.length; i++) {
            btnCh[i] = new Button(context);
            // The label counts from 1 while the tag keeps the index from 0, so button 0 reads as
            // channel 1.
            btnCh[i].setText(context.getString(R.string.Channel, i + 1));
            btnCh[i].setMinWidth(0);
            btnCh[i].setPadding(0, 0, 0, 0);
            // The click handler reads this tag back as the output. ScreensTest finds the third
            // button with findViewWithTag(2).
            btnCh[i].setTag(i);
            btnCh[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ch = (Integer) v.getTag();
                    // The button is highlighted first, then the listener is told, with fromRcv
                    // false to mark a tap.
                    setCh(ch);
                    if (mListener != null) {
                        mListener.onClickListener(ch, false);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row equally among the buttons.
            addView(btnCh[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The row starts with MacCfg.OutputChannelSel highlighted.
        setCh(MacCfg.OutputChannelSel);
    }

    /** Highlights output ch. */
    public void setCh(int ch) {
        // A ch outside the range leaves every button in the normal style and throws nothing.
        for (int i = 0; i < btnCh.length; i++) {
            btnCh[i].setBackgroundResource(i == ch ? R.drawable.chs_btn_delay_press : R.drawable.chs_btn_delay_normal);
            btnCh[i].setTextColor(getResources().getColor(i == ch
                    ? R.color.delay_unit_text_color_press : R.color.delay_unit_text_color_normal));
        }
    }

    /**
     * There is a single listener, so a later call replaces the earlier one.
     */
    public void OnSetOnClickListener(SetOnClickListener listener) {
        mListener = listener;
    }

    public interface SetOnClickListener {
        void onClickListener(int ch, boolean fromRcv);
    }
}
