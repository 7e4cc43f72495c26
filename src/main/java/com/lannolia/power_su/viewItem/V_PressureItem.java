/*
 * One limiter row: its name, then -, a seek bar, + and the value.
 */
package com.lannolia.power_su.viewItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolia.power_su.R;
import com.lannolia.power_su.tools.LongCickButton;
import com.lannolia.power_su.tools.MHS_SeekBar;

public class V_PressureItem extends LinearLayout {
    /**
     * The fields are public so the owning screen can wire and refresh them. ScreensTest reads
     * btnVal, seekBar and lyItemCon directly.
     */
    public TextView tvChannel;
    public LinearLayout lyItemCon;
    public LinearLayout lyItem;
    /**
     * Minus and plus are LongCickButton, so holding them repeats the step.
     */
    public LongCickButton btnSub;
    public LongCickButton btnInc;
    public Button btnVal;
    public MHS_SeekBar seekBar;

    public V_PressureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so the finds below search its children. A
        // find returns null for an id the layout lacks.
        inflate(context, R.layout.chs_item_pressure, this);
        tvChannel = findViewById(R.id.id_item_name);
        lyItemCon = findViewById(R.id.id_item_con);
        lyItem = findViewById(R.id.id_item);
        btnSub = findViewById(R.id.id_item_sub);
        btnInc = findViewById(R.id.id_item_inc);
        btnVal = findViewById(R.id.id_item_val);
        seekBar = findViewById(R.id.id_item_seekbar);
    }
}
