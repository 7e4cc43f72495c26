/*
 * Shows and edits per-channel output delays for up to eight speaker outputs. Each output has an
 * icon button and a value button, and tapping either one selects that channel and opens a seek-bar
 * dialog. The dialog writes the chosen delay back into the shared DataStruct.RcvDeviceData.OUT_CH
 * array and refreshes that channel's label. Three unit buttons set MacCfg.DelayUnit and redraw
 * every label. FlashPageUI, run on every resume, clamps the stored delays, decides which channels
 * are visible and rebuilds the selection and unit highlights from MacCfg state.
 */
package com.lannolia.power_su.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannolia.power_su.R;
import com.lannolia.power_su.datastruct.DataStruct;
import com.lannolia.power_su.datastruct.MacCfg;
import com.lannolia.power_su.fragment.dialogFragment.DelayUnitDialogFragment;
import com.lannolia.power_su.fragment.dialogFragment.SetDelayValSeekBarValDialogFragment;
import com.lannolia.power_su.operation.ToolUtil;

public class DelayFRS_Fragment extends Fragment  {

    private Context mContext;


    /**
     * Fixes both view arrays at eight slots. Every loop here walks index 0 to MaxOut-1, so
     * changing it also needs matching view lookups in initView.
     */
    private static final int MaxOut = 8;// 输出扬声器通道
    private Button Btn_Unit_CM,Btn_Unit_MS,Btn_Unit_INCH;
    private Button[] Btn_delay_image = new Button[MaxOut];
    private Button[] Delay_text_val = new Button[MaxOut];

    //设置时间的弹窗
    private SetDelayValSeekBarValDialogFragment setDelayDialogFragment=null;

    private DelayUnitDialogFragment mDelayUnitDialog=null;

    /**
     * Set true in onResume and false in onPause and onStop, so it marks whether the fragment is in
     * the resumed state.
     */
    boolean isFront = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.chs_fragment_delay_frs, container, false);


        // The application context is kept so that flashSpkSelStatus can read drawables and colors.
        // It needs getActivity() to be non-null when the view is created.
        mContext = getActivity().getApplicationContext();

        initData();
        // initView must run before initClick, because the listeners are attached to the buttons
        // that initView looks up.
        initView(rootview);
        initClick();

        return rootview;
    }



    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        // Redrawing on every resume shows delay, unit or channel-count values that other screens
        // changed in the shared MacCfg and DataStruct state.
        FlashPageUI();
    }


    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFront = false;
    }


    private void initData(){

    }

    private void initView(View v){
        Btn_Unit_CM = v.findViewById(R.id.id_btn_unit0);
        Btn_Unit_MS = v.findViewById(R.id.id_btn_unit1);
        Btn_Unit_INCH = v.findViewById(R.id.id_btn_unit2);

        //图标
        Btn_delay_image[0] = v.findViewById(R.id.id_b_speaker_1);
        Btn_delay_image[1] = v.findViewById(R.id.id_b_speaker_2);
        Btn_delay_image[2] = v.findViewById(R.id.id_b_speaker_3);
        Btn_delay_image[3] = v.findViewById(R.id.id_b_speaker_4);
        Btn_delay_image[4] = v.findViewById(R.id.id_b_speaker_5);
        Btn_delay_image[5] = v.findViewById(R.id.id_b_speaker_6);
        // Slots 6 and 7 are bound to the speaker_9 and speaker_10 views, so after slot 5 the array
        // index no longer matches the number in the layout id.
        Btn_delay_image[MaxOut-2] = v.findViewById(R.id.id_b_speaker_9);
        Btn_delay_image[MaxOut-1] = v.findViewById(R.id.id_b_speaker_10);



        //文字
        Delay_text_val[0] = v.findViewById(R.id.id_b_speaker_show_1);
        Delay_text_val[1] = v.findViewById(R.id.id_b_speaker_show_2);
        Delay_text_val[2] = v.findViewById(R.id.id_b_speaker_show_3);
        Delay_text_val[3] = v.findViewById(R.id.id_b_speaker_show_4);
        Delay_text_val[4] = v.findViewById(R.id.id_b_speaker_show_5);
        Delay_text_val[5] = v.findViewById(R.id.id_b_speaker_show_6);
        Delay_text_val[MaxOut-2] = v.findViewById(R.id.id_b_speaker_show_9);
        Delay_text_val[MaxOut-1] = v.findViewById(R.id.id_b_speaker_show_10);


        // Each tag holds the slot index, and the click listeners read it back to know which
        // channel was tapped.
        for(int i=0;i<MaxOut;i++)
        {
            Btn_delay_image[i].setTag(i);
            Delay_text_val[i].setTag(i);
        }

    }


    private void initClick(){

        Btn_Unit_CM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each unit button stores its code (1, 2 or 3) in the shared MacCfg.DelayUnit,
                // highlights itself, then rewrites all eight labels.
                MacCfg.DelayUnit = 1;
                SetDelayUnit(MacCfg.DelayUnit);
                UnitDelayTimeShow();
            }
        });

        Btn_Unit_MS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MacCfg.DelayUnit = 2;
                SetDelayUnit(MacCfg.DelayUnit);
                UnitDelayTimeShow();
            }
        });

        Btn_Unit_INCH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MacCfg.DelayUnit = 3;
                SetDelayUnit(MacCfg.DelayUnit);
                UnitDelayTimeShow();
            }
        });






        for (int i = 0; i < MaxOut; i++) {
            Btn_delay_image[i].setTag(i);
            Delay_text_val[i].setTag(i);

            Btn_delay_image[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag set in initView becomes the globally selected channel, which the
                    // dialog callback and flashSpkSelStatus both read.
                    MacCfg.OutputChannelSel = (Integer)v.getTag();

                    flashSpkSelStatus();

                    Bundle bundle = new Bundle();
                    // The dialog receives the current unit code under "ST_DelayUnit" and the
                    // selected channel's raw delay under "Data".
                    bundle.putInt("ST_DelayUnit",MacCfg.DelayUnit);
                    bundle.putInt("Data",DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay);

                    SetDelayValSeekBarValDialogFragment dialogFragment=new SetDelayValSeekBarValDialogFragment();
                    dialogFragment.setArguments(bundle);

                    // The dialog is shown through the activity's FragmentManager, and its change
                    // listener is attached right after show.
                    dialogFragment.show(getActivity().getFragmentManager(),"SetDelayDialogFragment");

                    dialogFragment.OnSetDelayDialogFragmentChangeListener(new SetDelayValSeekBarValDialogFragment.OnDelayDialogFragmentChangeListener() {
                        @Override
                        public void onDelayVolChangeListener(int CM, int units, boolean issend) {

                            // The callback reads MacCfg.OutputChannelSel when it fires, not when
                            // the dialog opened. It writes the CM argument to whichever channel is
                            // selected at that moment and updates only that channel's label.
                            DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay=CM;
                            Delay_text_val[MacCfg.OutputChannelSel].setText(String.valueOf(ToolUtil.ChannelShowDelay(DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay)));


                        }
                    });


                }
            });




            Delay_text_val[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This does the same as the icon handler above, so tapping a channel's value
                    // label behaves exactly like tapping its icon.
                    MacCfg.OutputChannelSel = (Integer)v.getTag();

                    flashSpkSelStatus();

                    Bundle bundle = new Bundle();
                    bundle.putInt("ST_DelayUnit",MacCfg.DelayUnit);
                    bundle.putInt("Data",DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay);

                    SetDelayValSeekBarValDialogFragment dialogFragment=new SetDelayValSeekBarValDialogFragment();
                    dialogFragment.setArguments(bundle);

                    dialogFragment.show(getActivity().getFragmentManager(),"SetDelayDialogFragment");


                    dialogFragment.OnSetDelayDialogFragmentChangeListener(new SetDelayValSeekBarValDialogFragment.OnDelayDialogFragmentChangeListener() {
                        @Override
                        public void onDelayVolChangeListener(int CM, int units, boolean issend) {

                            DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay=CM;
                            Delay_text_val[MacCfg.OutputChannelSel].setText(String.valueOf(ToolUtil.ChannelShowDelay(DataStruct.RcvDeviceData.OUT_CH[MacCfg.OutputChannelSel].delay)));

                        }
                    });

                }
            });


        }
    }


    private void setIndex() {
    }

    /**
     * First resets all eight icons and labels to the normal look, then highlights only the
     * selected one. MacCfg.OutputChannelSel must be between 0 and 7, or the array access throws.
     */
    private void flashSpkSelStatus(){
        for(int i=0;i<MaxOut;i++)
        {
            Btn_delay_image[i].setBackground(mContext.getResources().getDrawable(R.drawable.chs_speaker_low_normal));
            Delay_text_val[i].setTextColor(mContext.getResources().getColor(R.color.white));
        }
        Btn_delay_image[MacCfg.OutputChannelSel].setBackground(mContext.getResources().getDrawable(R.drawable.chs_speaker_low_press));
        Delay_text_val[MacCfg.OutputChannelSel].setTextColor(mContext.getResources().getColor(R.color.mainThemecolor));

    }

    private void UnitDelayTimeShow(){
        for(int i=0;i<MaxOut;i++)
        {
            // Every slot is rewritten, including hidden ones. ToolUtil.ChannelShowDelay gets only
            // the stored delay value.
            Delay_text_val[i].setText(String.valueOf(ToolUtil.ChannelShowDelay(DataStruct.RcvDeviceData.OUT_CH[i].delay)));
        }
    }

    /**
     * Clears all three unit buttons to the normal background and text color, then highlights the
     * one matching the code. This keeps exactly one highlighted for codes 1 to 3.
     */
    private void SetDelayUnit(int getunit){
        Btn_Unit_CM.setBackgroundResource(R.drawable.chs_btn_delay_normal);
        Btn_Unit_MS.setBackgroundResource(R.drawable.chs_btn_delay_normal);
        Btn_Unit_INCH.setBackgroundResource(R.drawable.chs_btn_delay_normal);


        Btn_Unit_CM.setTextColor(getResources().getColor(R.color.delay_unit_text_color_normal));
        Btn_Unit_MS.setTextColor(getResources().getColor(R.color.delay_unit_text_color_normal));
        Btn_Unit_INCH.setTextColor(getResources().getColor(R.color.delay_unit_text_color_normal));

        // Any code other than 1, 2 or 3 falls through with no case matched and leaves all three
        // buttons in the normal style.
        switch (getunit){
            case 1:
                Btn_Unit_CM.setBackgroundResource(R.drawable.chs_btn_delay_press);
                Btn_Unit_CM.setTextColor(getResources().getColor(R.color.delay_unit_text_color_press));
                break;
            case 2:
                Btn_Unit_MS.setBackgroundResource(R.drawable.chs_btn_delay_press);
                Btn_Unit_MS.setTextColor(getResources().getColor(R.color.delay_unit_text_color_press));
                break;
            case 3:
                Btn_Unit_INCH.setBackgroundResource(R.drawable.chs_btn_delay_press);
                Btn_Unit_INCH.setTextColor(getResources().getColor(R.color.delay_unit_text_color_press));
                break;
        }

    }



    private void showDialog() {

    }




    public void FlashChannelUI(){

    }



    public void FlashPageUI(){
        // When MacCfg.isDMac is set, channels from slot 4 up to OUT_CH_MAX_USE are hidden.
        // Otherwise they are shown, so the first four slots always stay visible.
        if (MacCfg.isDMac){
            for (int i = 4; i < MacCfg.mac.Out.OUT_CH_MAX_USE; i++){
                Btn_delay_image[i].setVisibility(View.GONE);
                Delay_text_val[i].setVisibility(View.GONE);

            }
        }else{
            for (int i = 4; i < MacCfg.mac.Out.OUT_CH_MAX_USE; i++){
                Btn_delay_image[i].setVisibility(View.VISIBLE);
                Delay_text_val[i].setVisibility(View.VISIBLE);
            }
        }


        FlashChannelUI();

        flashSpkSelStatus();

        SetDelayUnit(MacCfg.DelayUnit);

        // Clamps each used channel's stored delay in place to the range 0 to MacCfg.mac.Delay.MAX
        // before display. For example, -5 becomes 0, and MAX+10 becomes MAX. This changes the
        // shared data, not just what is shown.
        for(int ch=0;ch<MacCfg.mac.Out.OUT_CH_MAX_USE;ch++){
            if(DataStruct.RcvDeviceData.OUT_CH[ch].delay<0){
                DataStruct.RcvDeviceData.OUT_CH[ch].delay=0;
            }
            if(DataStruct.RcvDeviceData.OUT_CH[ch].delay>MacCfg.mac.Delay.MAX)DataStruct.RcvDeviceData.OUT_CH[ch].delay=MacCfg.mac.Delay.MAX;
        }

        // Runs after the clamp, so the labels show the corrected values.
        UnitDelayTimeShow();
    }







}
