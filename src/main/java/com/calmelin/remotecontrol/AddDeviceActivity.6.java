package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.layout.RippleIntroView;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.evvidex.frame.AbType;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import java.util.ArrayList;

/**
 * Screen for adding devices. showRfLearnCodeDialog walks the user through RF code learning, one
 * row per learnable entry. Each row sends learn commands through mCommHelper for the device in
 * mNvCpBaseInfo.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener,
        MenuItemAdapter.OnItemLongClickListener, MenuItemAdapter.OnItemClickListener, GatewayEditListener {
    private Button mButton_0;
    private Button mButton_1;
    private Button mButton_2;
    private Button mButton_3;
    private RippleIntroView mLayout_0;
    private RippleIntroView mLayout_1;
    private RippleIntroView mLayout_2;
    private RippleIntroView mLayout_3;

    private Dialog mCharSortDialog;
    private Dialog mDeviceTypeDialog;
    /**
     * Index into the type-sorted learn list of the row last clicked. Back and goback use it to
     * pick the entry whose type is sent.
     */
    private int mIndex;
    /**
     * Zero means back and goback send no learn command. 3 hides the rename view, 5 starts row 0's
     * ripple, and 7 changes what Next does.
     */
    private byte mOperaAddStatus = 0;

    CommHelper mCommHelper;
    NvCpBaseInfo mNvCpBaseInfo;

    /**
     * Read by size() when the learn dialog is built. A single entry turns the Next button into
     * Finish.
     */
    private ArrayList<AbType> mSelectAbTypeList = null;

    /**
     * Builds and shows the full-screen RF learn dialog for mNvCpBaseInfo. mNvCpBaseInfo,
     * mCommHelper and mSelectAbTypeList must be set before the call, since all three are
     * dereferenced. Up to four learn rows are shown, from the type-sorted copy of abTypes_s.
     */
    private void showRfLearnCodeDialog(final  ArrayList<AbType> abTypes_s){
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog");
        final Dialog dialog = new Dialog(AddDeviceActivity.this,R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.add_rflearn_layout, null);
        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.tool_bar);
        rl.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams param = rl.getLayoutParams();
        // The toolbar is grown by the status bar height on top of toolbar_hei. For example, 24 px
        // plus 56 px gives 80 px.
        param.height = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this)
                + (int)getResources().getDimension(R.dimen.toolbar_hei);
        rl.setLayoutParams(param);
        int learnRemoteDrawId = R.drawable.learn_remoter_step1;
        int learnTipStringId = R.string.learn_sensorgas_tip;
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_1");
        // Order the learn entries by their type (0..3)
        final ArrayList<AbType> abTypes = new ArrayList<>();
        // Buckets the entries by type 0, 1, 2, 3 in that order, keeping the original order within
        // a type. Entries whose type falls outside 0..3 are dropped. For example, types
        // [2,0,2,1,5] become [0,1,2,2]. Every row index and mIndex below refers to this sorted
        // list, not to abTypes_s.
        for(int t = 0;t < 4;t++){
            for(int i = 0;i < abTypes_s.size();i++){
                if(abTypes_s.get(i).type == t){
                    abTypes.add(abTypes_s.get(i));
                }
            }
        }
        Button goback = (Button)view.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of zero skips the command and only closes the dialog. isBit10Set forces
                // index 0 and id 1 with data 0. Otherwise a -1 mIndex is treated as 0, and data
                // stays 0 when mIndex is past the end of the list.
                if(mOperaAddStatus != 0){
                    long data = 0;
                    int id = 0;
                    if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                        mIndex = 0;
                        id = 1;
                    } else{
                        if(mIndex == -1){
                            mIndex = 0;
                        }
                        if(abTypes.size() > mIndex)
                            data = abTypes.get(mIndex).type;
                    }
                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short)id,data,(short)-1);

                }
                dialog.dismiss();
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_2");

        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(R.string.add_rf_device);

        Button sosView = view.findViewById(R.id.menu);
        sosView.setVisibility(View.GONE);

        // The rename view is shown for every status except 3.
        showRenameView(view,mOperaAddStatus != 3,true);
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_3");
        // Two cases fall through on purpose. Case 8 sets the fence image, then takes case 7's tip;
        // the step1 check keeps case 7 from overwriting that image. Case 32 sets its key image,
        // then takes case 15's remote tip. Cases 33 and 10 keep the initial gas-sensor tip.
        switch (mNvCpBaseInfo.index){
            case 8:
                learnRemoteDrawId = R.drawable.learn_infra_fence;
            case 7:
                if(learnRemoteDrawId == R.drawable.learn_remoter_step1)
                    learnRemoteDrawId = R.drawable.learn_infra_body;
                learnTipStringId = R.string.learn_infrabody_tip;
                break;
            case 6:
                learnRemoteDrawId = R.drawable.learn_door_wind;
                learnTipStringId = R.string.learn_sensorwind_tip;
                break;
            case 32:
                learnRemoteDrawId = R.drawable.rf4_key_hint;
            case 15:
                learnTipStringId = R.string.learn_remote_tip;
                break;
            case 33:
                learnRemoteDrawId = R.drawable.learn_sos;
                break;
            case 10:
                learnRemoteDrawId = R.drawable.learn_sensor_gas;
                break;
            case 11:
                learnRemoteDrawId = R.drawable.learn_sensor_smoke;
                learnTipStringId = R.string.learn_sensorsmoke_tip;
                break;
            case 12:
                learnRemoteDrawId = R.drawable.learn_sensor_water;
                learnTipStringId = R.string.learn_sensorwater_tip;
                break;
            case 17:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv = view.findViewById(R.id.text_hint_ext);
                tv.setVisibility(View.VISIBLE);
                tv.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            case 18:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv1 = view.findViewById(R.id.text_hint_ext);
                tv1.setVisibility(View.VISIBLE);
                tv1.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            case 19:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv2 = view.findViewById(R.id.text_hint_ext);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            // The default case reveals text_hint_ext without setting its text, and keeps the step1
            // image.
            default:
                TextView tv_def = view.findViewById(R.id.text_hint_ext);;
                tv_def.setVisibility(View.VISIBLE);
                learnTipStringId = R.string.learn_remote_tip;
                break;
        }
        TextView textOperaHint = (TextView)view.findViewById(R.id.text_opera_hint);
        // The tip is numbered as step 2; the click-to-learn text below is step 1.
        textOperaHint.setText(learnTipStringId != 0 ? ("2." + getResources().getString(learnTipStringId)) : "");
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_4");
        ImageView operaTipView = (ImageView) view.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions().c().k(android.R.drawable.stat_notify_error).m().
                priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.e);
        Glide.with(AddDeviceActivity.this).load(learnRemoteDrawId).apply(options).into(operaTipView);

        TextView textLearnHint = (TextView)view.findViewById(R.id.text_learn);
        textLearnHint.setText("1." + getResources().getString(R.string.click_to_learn));

        mLayout_0 = (RippleIntroView)view.findViewById(R.id.layout_learn_0);
        mLayout_1 = (RippleIntroView)view.findViewById(R.id.layout_learn_1);
        mLayout_2 = (RippleIntroView)view.findViewById(R.id.layout_learn_2);
        mLayout_3 = (RippleIntroView)view.findViewById(R.id.layout_learn_3);
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_5");
        // All four learn rows are hidden only when flags is neither 4 nor 5, isBit10Set is false
        // and the sorted list is empty. Any of those conditions alone keeps row 0 visible.
        if(mNvCpBaseInfo.flags != 5 && mNvCpBaseInfo.flags != 4 && !ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)
                && abTypes.size() < 1){
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_7");
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.GONE);
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_8");
        }else{
            // Only row 0 may start animating, and only in status 5. The other rows are always
            // stopped when built.
            if(mOperaAddStatus == 5){
                mLayout_0.startAnimation();
            }else{
                mLayout_0.stopAnimation();
            }
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6" + "  sub_pp:" + mNvCpBaseInfo.flags);
            mButton_0 = (Button)view.findViewById(R.id.button_learn_0);
            // The row label embeds the entry's data bytes as text through bytesToString.
            String codeStr0 = CommonUtils.bytesToString(abTypes.get(0).data);
            mButton_0.setText(getResources().getString(R.string.learn_some_code,codeStr0));
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_1");
            // With flags 4 or 5, isBit10Set, or exactly one entry, row 0 gets the generic learn
            // label in place of the per-code text set just above.
            if(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4 ||
                    ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) || abTypes.size() == 1){
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_2");
                mButton_0.setText(R.string.learn_code);
            }
            mButton_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the clicked row so later back or goback commands target the same
                    // entry. isBit10Set sends id 1 with data 0 in place of the entry's type.
                    mIndex = 0;
                    int id = 0;
                    long data = 0;
                    if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                        id = 1;
                    }else{
                        data = abTypes.get(mIndex).type;
                    }
                    FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0" + "   nv_data = " + data);
                    // While this row's ripple is animating, the command carries -1 as its last
                    // argument, the same value the back and goback paths send. Otherwise it
                    // carries mNvCpBaseInfo.flags.
                    if(mLayout_0.isAnimation){
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0_A" + "   nv_data = " + data);
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                    }else{
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0_B" + "   nv_data = " + data);
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                    }
                }
            });

            // Rows 1 to 3 appear only for a multi-entry list with flags other than 4 or 5 and
            // isBit10Set false. Rows 2 and 3 then need at least 3 and 4 entries.
            if(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4 ||
                    ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) || abTypes.size() < 2){
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_5");
                mLayout_1.setVisibility(View.GONE);
                mLayout_2.setVisibility(View.GONE);
                mLayout_3.setVisibility(View.GONE);
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_6");
            }else{
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_7" + "  ab_size:" + abTypes.size() + "  ab:" + (int) abTypes.get(0).value + "  ab:" + (int) abTypes.get(1).value);
                mLayout_1.stopAnimation();
                mButton_1 = (Button)view.findViewById(R.id.button_learn_1);
                String codeStr1 = CommonUtils.bytesToString(abTypes.get(1).data);
                mButton_1.setText(getResources().getString(R.string.learn_some_code,codeStr1));
                mButton_1.setClickable(false);
                mButton_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIndex = 1;
                        int id = 0;
                        long data = 0;
                        if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                            id = 1;
                        }else{
                            data = abTypes.get(mIndex).type;
                        }
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_1" + "   nv_data = " + data);
                        if(mLayout_1.isAnimation)
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                        else
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                    }
                });

                if(abTypes.size() < 3){
                    mLayout_2.setVisibility(View.GONE);
                    mLayout_3.setVisibility(View.GONE);
                }else{
                    FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_8");
                    mLayout_2.stopAnimation();
                    mButton_2 = (Button)view.findViewById(R.id.button_learn_2);
                    String codeStr2 = CommonUtils.bytesToString(abTypes.get(2).data);
                    mButton_2.setText(getResources().getString(R.string.learn_some_code,codeStr2));
                    mButton_2.setClickable(false);
                    mButton_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIndex = 2;
                            int id = 0;
                            long data = 0;
                            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                id = 1;
                            }else{
                                data = abTypes.get(mIndex).type;
                            }
                            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_2" + "   nv_data = " + data);
                            if(mLayout_2.isAnimation)
                                mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                            else
                                mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                        }
                    });

                    if(abTypes.size() < 4){
                        mLayout_3.setVisibility(View.GONE);
                    }else {
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_9");
                        mLayout_3.stopAnimation();
                        mButton_3 = (Button)view.findViewById(R.id.button_learn_3);
                        String codeStr3 = CommonUtils.bytesToString(abTypes.get(3).data);
                        mButton_3.setText(getResources().getString(R.string.learn_some_code,codeStr3));
                        mButton_3.setClickable(false);
                        mButton_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mIndex = 3;
                                int id = 0;
                                long data = 0;
                                if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                    id = 1;
                                }else{
                                    data = abTypes.get(mIndex).type;
                                }
                                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_3" + "   nv_data = " + data);
                                if(mLayout_3.isAnimation)
                                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                                else
                                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                            }
                        });
                    }
                }
            }
        }

        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_9");
        Button nextView = (Button)view.findViewById(R.id.button_next);
        // This reads the field list, not the abTypes_s parameter. Either a single selected entry
        // or isBit10Set relabels Next as Finish.
        if(mSelectAbTypeList.size() == 1){
            nextView.setText(R.string.finish);
        }else if(mNvCpBaseInfo != null && ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
            nextView.setText(R.string.finish);
        }
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_10");
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.logDebug("AddDeviceActivity","Next click,mOperaAddStatus:" + mOperaAddStatus);
                // In status 7, Next sets mIndex to the list size. It then clears data and closes
                // this dialog and both parent dialogs, nulling their fields so later checks see
                // them as gone.
                if(7 == mOperaAddStatus){
                    mIndex=abTypes.size();
                    if(mIndex >= abTypes.size() || ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                        clearData();
                        dialog.dismiss();
                        if(mCharSortDialog != null) {
                            mCharSortDialog.dismiss();
                            mCharSortDialog = null;
                        }
                        if(mDeviceTypeDialog != null) {
                            mDeviceTypeDialog.dismiss();
                            mDeviceTypeDialog = null;
                        }
                    }else {
                        int id = 0;
                        long data = 0;
                        if (abTypes.size() == 2) {
                            if(mButton_0 != null)
                                mButton_0.setClickable(true);
                            if(mButton_1 != null)
                                mButton_1.setClickable(false);
                            if(mLayout_1 != null)
                                mLayout_1.stopAnimation();
                            if (!ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp))
                                data = abTypes.get(mIndex).type;
                            else
                                id = 1;
                        } else if (abTypes.size() == 3) {
                            if(mIndex == 1) {
                                if(mButton_0 != null)
                                    mButton_0.setClickable(false);
                                if(mLayout_0 != null)
                                    mLayout_0.stopAnimation();
                                if(mButton_1 != null)
                                    mButton_1.setClickable(true);
                            }else if(mIndex == 2){
                                if(mButton_1 != null)
                                    mButton_1.setClickable(false);
                                if(mLayout_1 != null)
                                    mLayout_1.stopAnimation();
                                if(mButton_2 != null)
                                    mButton_2.setClickable(true);
                            }
                            if (!ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp))
                                data = abTypes.get(mIndex).type;
                            else
                                id = 1;
                        } else {
                            return;
                        }
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short)id,data, mNvCpBaseInfo.flags);
                    }

                }else{
                    FileLogger.logDebug("AddDeviceActivity","Finish Add, CurIndex:"+mIndex+",Size:"+abTypes.size());
                    // A device that already has parameters closes this dialog and both parent
                    // dialogs at once. Without parameters the confirmation is shown, and the -1
                    // learn command below is sent right away, before the user answers.
                    if(mCommHelper.hasDeviceParams(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type)) {
                        clearData();
                        dialog.dismiss();
                        if (mCharSortDialog != null) {
                            mCharSortDialog.dismiss();
                            mCharSortDialog = null;
                        }
                        if (mDeviceTypeDialog != null) {
                            mDeviceTypeDialog.dismiss();
                            mDeviceTypeDialog = null;
                        }
                    }else{
                        showWhetherSaveDialog(R.string.alert, R.string.no_para_whether_exit, new DialogView.ButtonListener() {
                            @Override
                            public void onClick(View v) {
                                clearData();
                                dialog.dismiss();
                                if (mCharSortDialog != null) {
                                    mCharSortDialog.dismiss();
                                    mCharSortDialog = null;
                                }
                                if (mDeviceTypeDialog != null) {
                                    mDeviceTypeDialog.dismiss();
                                    mDeviceTypeDialog = null;
                                }
                            }
                        }, new DialogView.ButtonListener() {
                            // Declining leaves the learn dialog open. The -1 command has already
                            // been sent by then.
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short) 0,0,(short)-1);
                    }
                }
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_11");
        // The back key is always consumed, so it never dismisses this dialog. It only sends the -1
        // command when status is nonzero and mIndex is a valid row.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
                    if(mOperaAddStatus != 0){
                        if(mIndex < abTypes.size() && mIndex >= 0){
                            int id = 0;
                            long data = 0;
                            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                id = 1;
                            }else{
                                data = abTypes.get(mIndex).type;
                            }
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short) id,data,(short)-1);
                        }
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_12");
        // Content is set before show(). The window attributes are changed afterwards to stretch
        // the dialog to the full screen with no decor padding.
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
