package com.lannolia.power_su.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.fragment.dialogFragment.SetNoiseTValDialogFragment;
import com.lannolia.power_su.tools.LongCickButton;
import com.lannolia.power_su.tools.MHS_SeekBar;
import com.lannolia.power_su.view.ChannelViewTypeI;
import com.lannolia.power_su.viewItem.V_PressureItem;

/**
 * Fragment page that edits three per-output-channel values (threshold, releaseTime, attackTime)
 * held in DataStruct.RcvDeviceData.OUT_CH and shows eight LED buttons driven by the bits of
 * SYS.led; the channel being edited is always MacCfg.OutputChannelSel.
 */
public class Pressure_Fragment extends Fragment {
    final String TAG = "Pressure_Fragment";
    private static Context mContext;
    private ChannelViewTypeI channelView;
    private Button btnNoiseT;
    /**
     * Three value rows: index 0 edits threshold, 1 edits releaseTime, 2 edits attackTime; each
     * row's widgets carry that index as their tag.
     */
    private V_PressureItem item[] = new V_PressureItem[MAX];
    /**
     * Eight LED buttons with matching spacers; in FlashPageUI, entries 4 to 7 of both arrays are
     * hidden together when MacCfg.isDMac is set.
     */
    private Button  btnLED[] = new Button[MAXLED];
    private Space spaces[] = new Space[MAXLED];
    private static final int MaxOut= 8;
    private static final int MAXLED = 8;
    private static final int MAX = 3;
    /**
     * Index of the row being worked on, shared state: every listener stores it before calling
     * optValInc, optValSub, optValShow or flashItemChannel, and setLPSVal reads it instead of
     * taking a parameter.
     */
    int itemCh = 0;

    public Pressure_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chs_fragment_pressure, container, false);
        // mContext is static and is used by initView, flashItemChannel and flashBtnLED for strings
        // and drawables, so it must be set before initView runs.
        mContext = getActivity().getApplicationContext();
        initData();
        // initView must run before initClick because the listeners are attached to the views it
        // looks up; FlashChannelUI then loads the stored values into them.
        initView(v);
        initClick();
        FlashChannelUI();
        return v;
    }
    private void initView(View v) {
        channelView = v.findViewById(R.id.id_channe_view);
        btnNoiseT = v.findViewById(R.id.id_noise);

        item[0] = v.findViewById(R.id.id_item_0);
        item[1] = v.findViewById(R.id.id_item_1);
        item[2] = v.findViewById(R.id.id_item_2);
        btnLED[0] = v.findViewById(R.id.id_led_0);
        btnLED[1] = v.findViewById(R.id.id_led_1);
        btnLED[2] = v.findViewById(R.id.id_led_2);
        btnLED[3] = v.findViewById(R.id.id_led_3);
        btnLED[4] = v.findViewById(R.id.id_led_4);
        btnLED[5] = v.findViewById(R.id.id_led_5);
        btnLED[6] = v.findViewById(R.id.id_led_6);
        btnLED[7] = v.findViewById(R.id.id_led_7);
        spaces[0] = v.findViewById(R.id.id_space_0);
        spaces[1] = v.findViewById(R.id.id_space_1);
        spaces[2] = v.findViewById(R.id.id_space_2);
        spaces[3] = v.findViewById(R.id.id_space_3);
        spaces[4] = v.findViewById(R.id.id_space_4);
        spaces[5] = v.findViewById(R.id.id_space_5);
        spaces[6] = v.findViewById(R.id.id_space_6);
        spaces[7] = v.findViewById(R.id.id_space_7);

        // The row index stored as a tag lets one listener body serve all three rows: each handler
        // reads the index back from the view it was called for.
        for(int i=0; i<MAX; i++ ) {
            item[i].tvChannel.setTag(i);
            item[i].lyItemCon.setTag(i);
            item[i].lyItem.setTag(i);
            item[i].btnInc.setTag(i);
            item[i].btnSub.setTag(i);
            item[i].btnVal.setTag(i);
            item[i].seekBar.setTag(i);
        }

        item[0].tvChannel.setText(mContext.getResources().getString(R.string.PressureLimiteThreshold));
        item[1].tvChannel.setText(mContext.getResources().getString(R.string.PressureLimiteRelease));
        item[2].tvChannel.setText(mContext.getResources().getString(R.string.PressureLimiteAttack));
        // These maxima match the clamps in optValInc: threshold tops out at 145, both times at
        // 256.
        item[0].seekBar.setProgressMax(145);
        item[1].seekBar.setProgressMax(256);
        item[2].seekBar.setProgressMax(256);

        btnNoiseT.setText(mContext.getResources().getString(R.string.NoiseThreshold));
    }

    private void initData() {
    }
    private void initClick() {
        btnNoiseT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNoiseTValDialogFragment mSetNoiseTValDialogFragment = new SetNoiseTValDialogFragment();
                // A new dialog is created on each click and shown through the activity's fragment
                // manager before its listener is attached.
                mSetNoiseTValDialogFragment.show(getActivity().getFragmentManager(), "mSetNoiseTValDialogFragment");
                mSetNoiseTValDialogFragment.OnSetValDialogFragmentChangeListener(new SetNoiseTValDialogFragment.OnValDialogFragmentChangeListener() {
                    @Override
                    public void onValSeekBarListener(int progress, int tag, boolean fromUser) {
                    }
                });
            }
        });
        channelView.OnSetOnClickListener(new ChannelViewTypeI.SetOnClickListener() {
            @Override
            public void onClickListener(int ch, boolean fromRcv) {
                // Changing the channel only rewrites the global selection; getLPSVal and setLPSVal
                // index OUT_CH with it, so the refresh then shows that channel's stored values.
                MacCfg.OutputChannelSel = ch;
                FlashChannelUI();
            }
        });
        for(int i=0; i<MAX; i++) {
            item[i].tvChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCh = (int)v.getTag();
                    flashItemChannel();
                }
            });
            item[i].btnVal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCh = (int)v.getTag();
                    flashItemChannel();
                }
            });
            item[i].btnInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCh = (int)v.getTag();
                    optValInc();
                    flashItemChannel();
                }
            });
            // A long press records the row and calls setStart on the button; returning false
            // leaves the event unconsumed.
            item[i].btnInc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemCh = (int)v.getTag();
                    item[itemCh].btnInc.setStart();
                    flashItemChannel();
                    return false;
                }
            });
            // The repeated callback has no view to read a tag from, so it relies on itemCh having
            // been set by the preceding long click on the same button.
            item[i].btnInc.setOnLongTouchListener(new LongCickButton.LongTouchListener() {
                @Override
                public void onLongTouch() {
                    optValInc();
                }
            }, MacCfg.LongClickEventTimeMax);
            item[i].btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCh = (int)v.getTag();
                    optValSub();
                    flashItemChannel();
                }
            });
            item[i].btnSub.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemCh = (int)v.getTag();
                    item[itemCh].btnSub.setStart();
                    flashItemChannel();
                    return false;
                }
            });
            item[i].btnSub.setOnLongTouchListener(new LongCickButton.LongTouchListener() {
                @Override
                public void onLongTouch() {
                    optValSub();
                }
            }, MacCfg.LongClickEventTimeMax);
            item[i].seekBar.setOnSeekBarChangeListener(new MHS_SeekBar.OnMSBSeekBarChangeListener() {
                @Override
                public void onProgressChanged(MHS_SeekBar seekBar, int progress, boolean fromUser) {
                    itemCh = (int)seekBar.getTag();
                    // Rows 1 and 2 have a floor of 1, matching optValSub; dragging their bar to 0
                    // snaps it back to 1 before the value is stored, while the threshold row
                    // accepts 0.
                    if(itemCh != 0) {
                        if (progress < 1) {
                            item[itemCh].seekBar.setProgress(1);
                            progress = 1;
                        }
                    }
                    // The bar already shows the progress, so only the stored value and the number
                    // on btnVal are updated here.
                    optValShow(progress);
                    flashItemChannel();
                }
            });
        }
    }

    /**
     * Reads the current stored value and steps it up by one, clamped per row: a threshold of 145
     * becomes 146, then is clamped back to 145; a time of 256 stays at 256.
     */
    void optValInc() {
        int Val = getLPSVal(itemCh, MacCfg.OutputChannelSel);
        if(itemCh == 0) {
            Val += 1;
            if(Val>145)
                Val = 145;
        } else {
            Val += 1;
            if(Val>256)
                Val = 256;
        }
        setLPSVal(Val);
        item[itemCh].seekBar.setProgress(Val);
        item[itemCh].btnVal.setText(String.valueOf(Val));
    }

    /**
     * Steps the value down by one with the row's floor: threshold stops at 0, while a releaseTime
     * of 1 becomes 0 and is raised back to 1.
     */
    void optValSub() {
        int Val = getLPSVal(itemCh, MacCfg.OutputChannelSel);
        if(itemCh == 0) {
            Val -= 1;
            if(Val< 0)
                Val = 0;
        } else {
            Val -= 1;
            if(Val< 1)
                Val = 1;
        }

        setLPSVal(Val);
        item[itemCh].seekBar.setProgress(Val);
        item[itemCh].btnVal.setText(String.valueOf(Val));
    }

    void optValShow(int Val) {
        setLPSVal(Val);
        item[itemCh].btnVal.setText(String.valueOf(Val));
    }


    /**
     * Reads the value for row i on channel ch; any row index other than 0, 1 or 2 yields 0.
     */
    private int getLPSVal(int i, int ch) {
        int Val = 0;
        if(i == 0) {
            Val = DataStruct.RcvDeviceData.OUT_CH[ch].threshold;
        } else if(i == 1) {
            // releaseTime
            Val = DataStruct.RcvDeviceData.OUT_CH[ch].releaseTime;
        } else if(i == 2) {
            // attackTime
            Val = DataStruct.RcvDeviceData.OUT_CH[ch].attackTime;
        }
        return Val;
    }

    /**
     * Writes to the row chosen by itemCh on the selected channel, so callers must set itemCh
     * first; any other itemCh writes nothing.
     */
    private void setLPSVal(int Val) {
        if(itemCh == 0) {
            DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].threshold = Val;
        } else if(itemCh == 1) {
            // releaseTime
            DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].releaseTime = Val;
        } else if(itemCh == 2) {
            // attackTime
            DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].attackTime = Val;
        }
    }

    /**
     * Reloads all three rows from the stored data for the selected channel without changing itemCh
     * or the row highlight.
     */
    private void flashItem() {
        int Val = 0;
        for(int i=0; i<MAX; i++) {
            Val = getLPSVal(i, MacCfg.OutputChannelSel);
            item[i].seekBar.setProgress(Val);
            item[i].btnVal.setText(String.valueOf(Val));
        }
    }

    /**
     * Public refresh: syncs the channel selector, shows or hides LEDs 4 to 7 with their spacers
     * depending on MacCfg.isDMac, then reloads values and LED states.
     */
    public void FlashPageUI() {
        channelView.setCh(MacCfg.OutputChannelSel);
        if (MacCfg.isDMac) {
            for (int i = 4; i < MAXLED; i++) {
                btnLED[i].setVisibility(View.GONE);
                spaces[i].setVisibility(View.GONE);
            }
        } else {
            for (int i = 4; i < MAXLED; i++) {
                btnLED[i].setVisibility(View.VISIBLE);
                spaces[i].setVisibility(View.VISIBLE);
            }
        }
        FlashChannelUI();
    }

    private void FlashChannelUI() {          //Flash Fragment
        flashItem();
        flashBtnLED();
    }
    /**
     * Resets every row to the normal background first, so exactly one row, the one at itemCh,
     * shows the pressed background.
     */
    private void flashItemChannel() {
        for(int i=0; i<MAX; i++) {
            item[i].lyItemCon.setBackground(mContext.getResources().getDrawable(R.drawable.chs_layoutc_pressure_normal));
        }
        item[itemCh].lyItemCon.setBackground(mContext.getResources().getDrawable(R.drawable.chs_layoutc_pressure_press));
    }
    public void flashBtnLED() {
        for(int i=0; i<MAXLED; i++) {
            // Button i is lit when bit i of SYS.led is set; for example led = 0x05 lights buttons
            // 0 and 2 and leaves the other six normal.
            if ((DataStruct.RcvDeviceData.SYS.led & (0x01 << i)) == (0x01 << i)) {
                btnLED[i].setBackground(mContext.getResources().getDrawable(R.drawable.presslimiter_press));
            }
            else {
                btnLED[i].setBackground(mContext.getResources().getDrawable(R.drawable.presslimiter_normal));
            }
        }

    }
}
