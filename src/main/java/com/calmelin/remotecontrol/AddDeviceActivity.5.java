package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;
import app.tmall.cache.TmallDataHelper;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;
import com.calmelin.widget.spinner.SpinnerEditText;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener,GatewayEditListener {

    private ArrayList<AbType> mSelectAbTypeList;

    private byte mOperaAddStatus;

    private int mIndex;

    int mGwId;

    private RelativeLayout mLayoutOpera;
    private RelativeLayout mLayoutName;

    DeviceRecord mTmpNvCp;

    NvCpBaseInfo mNvCpBaseInfo;
    private NvPara mTmpNvPara;

    private Dialog mDeviceTypeDialog;

    private Dialog mCharSortDialog;

    CommHelper mCommHelper;

    /**
     * Shows a bottom-anchored options picker. Its container spans the full width with zero side
     * margins, and the window has no dim.
     */
    final void showOptionsPicker(String title, List<String> list, OnOptionsSelectListener eventListener) {
        OptionsPickerView pvCustomAnim = new OptionsPickerBuilder(this, eventListener)
                .f(title)
                .c(20).e(0).d(0).b(true)
                .build();

        pvCustomAnim.setPicker(list);

        Dialog mDialog = pvCustomAnim.getDialog();
        // The window is adjusted only when the picker runs as a dialog.
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvCustomAnim.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window fills the screen while the container, which wraps its content with
                // bottom gravity, keeps the picker at the bottom edge.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
                lp.height = WindowManager.LayoutParams.MATCH_PARENT; //高度

                dialogWindow.setAttributes(lp);
            }
        }

        pvCustomAnim.show();
    }

    /**
     * isReamonte false shows the operation layout. true shows the name and room form and loads
     * aliases and places into its spinners.
     */
    private void showRenameView(View view, boolean isReamonte, boolean isRfCustomCode){
        mLayoutName = view.findViewById(R.id.layout_name);

        mLayoutOpera = view.findViewById(R.id.layout_opera);
        ViewParent parent = mLayoutOpera.getParent();

        if(isReamonte == false){
            mLayoutName.setVisibility(View.GONE);
            // layout_opera is toggled together with its ScrollView parent, since a hidden parent
            // would also hide the layout.
            if(parent instanceof ScrollView){
                ((ScrollView)parent).setVisibility(View.VISIBLE);
            }
            mLayoutOpera.setVisibility(View.VISIBLE);
        }else{
            mLayoutName.setVisibility(View.VISIBLE);
            mLayoutOpera.setVisibility(View.GONE);
            if(parent instanceof ScrollView){
                ((ScrollView)parent).setVisibility(View.GONE);
            }

            TmallDataHelper tmallDataHelper = new TmallDataHelper(this);

            WaitDialog2.getInstance(this).setMessage("");

            final SpinnerEditText aliasSpinner = view.findViewById(R.id.spinner_nv);
            aliasSpinner.setSelectedItemPosition(0);
            aliasSpinner.setAlwaysShowAllItemList(true);

            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __2");
            tmallDataHelper.fetchAliases(mNvCpBaseInfo.categoryId, mNvCpBaseInfo.typeIndex, new SpinnerNameCallback(this, aliasSpinner));

            final SpinnerEditText roomSpinner = view.findViewById(R.id.spinner_room);
            roomSpinner.setSelectedItemPosition(0);
            roomSpinner.setAlwaysShowAllItemList(true);

            // With flag 0x200 the room is fixed to the gateway's place
            if((mNvCpBaseInfo.flags & 0x200L) != 0L){
                ArrayList<String> places = new ArrayList<String>();
                DeviceRecord parentGw = mCommHelper.findCpByGw(mGwId);
                places.add(CommonUtils.bytesToString(parentGw.placeName));
                roomSpinner.setEnabled(false);
                roomSpinner.setList(places);
            }else if(mCommHelper.placeList != null && mCommHelper.placeList.size() > 0){
                roomSpinner.setList(mCommHelper.placeList);
            } else{
                WaitDialog2.getInstance(this).setMessage("");
                FileLogger.logDebug("AddDeviceActivity","manager.getPlace __3");
                tmallDataHelper.fetchPlaces(new PlaceListCallback(this, roomSpinner));
            }

            CheckBox leave_fortify_view = null;
            CheckBox home_fortify_view = null;

            if(isRfCustomCode){
                leave_fortify_view = view.findViewById(R.id.check_leave_fortify);//"设防：离家";
                home_fortify_view = view.findViewById(R.id.check_home_fortify);//在家防守;
                // For sensorType 3 both fortify boxes start checked, and the leave box is made
                // unclickable so it stays checked.
                if(mNvCpBaseInfo.sensorType == 3){
                    leave_fortify_view.setVisibility(View.VISIBLE);
                    leave_fortify_view.setChecked((byte)1);
                    leave_fortify_view.setClickable(false);
                    home_fortify_view.setChecked((byte) 1);
                    home_fortify_view.setVisibility(View.VISIBLE);
                }else{
                    leave_fortify_view.setVisibility(View.GONE);
                    home_fortify_view.setVisibility(View.GONE);
                }
            }
            final CheckBox fhovfortify = home_fortify_view;
            // The fortify value is read once, when the view is built, not when the OK button is
            // pressed. It is 1 when there is no home-fortify box or that box is unchecked, and 0
            // when it is checked. With sensorType 3 the box starts checked, so fv is 0.
            final byte fv = fhovfortify == null || fhovfortify.getCheckeState() == (byte)0 ? (byte) 1 : (byte) 0;

            Button nicknameOkButton = view.findViewById(R.id.button_name);
            nicknameOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String alias_name = aliasSpinner.getText().toString();
                    String room_name = roomSpinner.getText().toString();
                    // Each field is zeroed before the copy so that a shorter name leaves no bytes
                    // of an older one behind. Names are cut at 20 bytes, and the alias is written
                    // to both aliasName and defaultAlias.
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.aliasName, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.aliasName, CommonUtils.stringToBytes(alias_name), 20);
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.defaultAlias, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.defaultAlias, CommonUtils.stringToBytes(alias_name), 20);
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.roomName, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.roomName, CommonUtils.stringToBytes(room_name), 20);
                    mNvCpBaseInfo.fortifyMode = fv;
                    // Status 2 records that names were entered. A later Next click in state 2 asks
                    // for the gateway state again.
                    mOperaAddStatus = 2;
                    mCommHelper.getGwState(mGwId);
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                }
            });
        }
    }

    /**
     * Builds the full-screen dialog for adding an RF device with a custom code. The list parameter
     * is not read here; the Next handler reads mSelectAbTypeList.
     */
    private void showRfCustomCodeDialog(ArrayList<AbType> list) {
        FileLogger.logDebug("AddDeviceActivity","showRfCustomCodeDialog");

        final Dialog dialog = new Dialog(AddDeviceActivity.this, R.style.CustomDialog);

        LayoutInflater inflater = AddDeviceActivity.this.getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.add_rfcustom_layout, null);

        RelativeLayout tool_bar = rootView.findViewById(R.id.tool_bar);
        tool_bar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams tool_bar_layoutParams = tool_bar.getLayoutParams();
        // The toolbar height is the status bar height plus toolbar_hei, for example 24 px + 56 px
        // = 80 px, so its content sits below the status bar.
        tool_bar_layoutParams.height
                = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this)
                + (int) getResources().getDimension(R.dimen.toolbar_hei);
        tool_bar.setLayoutParams(tool_bar_layoutParams);

        Button goback = rootView.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title_view = rootView.findViewById(R.id.title);
        title_view.setText(R.string.add_rf_device);

        Button menu = rootView.findViewById(R.id.menu);
        menu.setVisibility(View.GONE);

        // The name and room form is shown unless the status is 3 or 6. In those two states the
        // operation layout is shown instead.
        showRenameView(rootView, (mOperaAddStatus == 3 || mOperaAddStatus == 6) == false, true);

        int custom_pic = R.drawable.custom_switch_step1;
        int step_index = R.string.custom_switch_tip1;
        // typeIndex 16 and 14 choose their own first-step image and tip. Every other value keeps
        // the default custom switch pair, and only 16 adds the extra note.
        switch (mNvCpBaseInfo.typeIndex){
            case 16:
            {
                custom_pic = R.drawable.custom_jp_switch_step1;
                step_index = R.string.custom_jpswitch_tip1;
                TextView extra_hint_view = rootView.findViewById(R.id.text_hint_ext);
                extra_hint_view.setVisibility(View.VISIBLE);
                extra_hint_view.setText(getResources().getString(R.string.note) + getResources().getString(R.string.learncode_in_onehour));
                break;
            }
            case 14:
            {
                custom_pic = R.drawable.custom_jp_warn_step1;
                step_index = R.string.custom_jpwarn_tip1;
                break;
            }
        }

        final CheckBox check_custom = rootView.findViewById(R.id.check_box);
        final Button next_view = rootView.findViewById(R.id.button_next);
        final TextView operaHintView = rootView.findViewById(R.id.text_opera_hint);
        if(step_index != 0){
            operaHintView.setText("1." + getResources().getString(step_index));
        }else{
            operaHintView.setText("1.");
        }

        ImageView imgview = rootView.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions().c()
                .k(android.R.drawable.stat_notify_error)
                .m()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.e);
        Glide.with(this)
                .load(custom_pic)
                .apply(options)
                .into(imgview);

        // Next stays disabled until the checkbox reports state 1.
        next_view.setEnabled(false);

        // The label reads Next when codeType is 4 or 5, or when bit 10 of flags is set, because a
        // further step follows. In every other case it reads Finish.
        next_view.setText(mNvCpBaseInfo.codeType == 5 || mNvCpBaseInfo.codeType == 4
                || ProtocolUtil.isBit10Set(mNvCpBaseInfo.flags) == true ? R.string.next : R.string.finish);

        next_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.logDebug("AddDeviceActivity", "Next click,mOperaAddStatus:" + mOperaAddStatus);
                // Next drives a state machine on mOperaAddStatus. 1 or 2 asks for the gateway
                // state, 6 shows step two, 11 closes everything, 9 sends the edit and 3 sends the
                // gateway command. Any other value does nothing. Only paths 1, 2 and 3 fall
                // through to the wait dialog below.
                if(mOperaAddStatus == 1 || mOperaAddStatus == 2){
                    mCommHelper.getGwState(mGwId);
                }else if(mOperaAddStatus == 6){
                    FileLogger.logDebug("AddDeviceActivity","Finish Add, CurIndex:" + mIndex + ",Size:" + mSelectAbTypeList.size());

                    int stepCustomPic = R.drawable.custom_jp_switch_step2;
                    int stepIndex = R.string.custom_jpswitch_tip2;
                    // For step two only typeIndex 14 is overridden; every other value uses the jp
                    // switch image and tip.
                    switch (mNvCpBaseInfo.typeIndex) {
                        case 14: {
                            stepCustomPic = R.drawable.custom_jp_warn_step2;
                            stepIndex = R.string.custom_jpwarn_tip2;
                            break;
                        }
                    }
                    if(stepIndex != 0)
                        operaHintView.setText(stepIndex);

                    RequestOptions options = new RequestOptions().c()
                            .k(android.R.drawable.stat_notify_error)
                            .m()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.e);
                    Glide.with(AddDeviceActivity.this)
                            .load(stepCustomPic)
                            .apply(options)
                            .into(imgview);

                    // The ripple area replaces the checkbox, and its button resends the learned RF
                    // code and parameter through the gateway.
                    RippleIntroView layoutCustomRipple = rootView.findViewById(R.id.layout_custom_ripple);
                    layoutCustomRipple.setVisibility(View.VISIBLE);
                    check_custom.setVisibility(View.INVISIBLE);
                    Button custom_ripple = rootView.findViewById(R.id.button_custom_ripple);
                    custom_ripple.setOnClickListener(new View.OnClickListener() {

                    @Override
                        public void onClick(View v) {
                            mCommHelper.sendRf(mGwId, mTmpNvPara.rfCode, mTmpNvPara.rfParam);
                        }
                    });
                    // From state 11 the next click clears the data and dismisses this dialog
                    // together with the type and sort dialogs.
                    mOperaAddStatus = 11;
                    next_view.setText(R.string.finish);
                    return;
                } else if(mOperaAddStatus == 11){
                    clearData();
                    dialog.dismiss();
                    if (mCharSortDialog != null) {
                        mCharSortDialog.dismiss();
                    }
                    if (mDeviceTypeDialog != null) {
                        mDeviceTypeDialog.dismiss();
                    }
                    return;
                } else if(mOperaAddStatus == 9){
                    short groupId =
                            mCommHelper.findGroupId
                                    (mNvCpBaseInfo.categoryId, mNvCpBaseInfo.typeIndex);

                    // A groupId of -1 aborts with a toast and leaves the status at 9, so Next can
                    // be pressed again.
                    if(groupId == -1){
                        FileLogger.logDebug("AddDeviceActivity","error_data_3");
                        Toast.makeText(AddDeviceActivity.this,R.string.error_data,Toast.LENGTH_LONG).show();
                        return;
                    }

                    mTmpNvCp =
                            mCommHelper.generateNvCp
                                    (mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);

                    // Flag bit 0x40 sends edit code 7 instead of 1; both use the same record and
                    // group.
                    if(((mNvCpBaseInfo.flags & 0x40L )!= (long)0)){
                        mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
                    } else {
                        mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);
                    }
                    return;
                }else if(mOperaAddStatus == 3){
                    int cd_type = 0;

                    long nvData = 0L;
                    // This is the same test that set the Next/Finish label. When it holds, cd_type
                    // is 1 and nvData stays 0. Otherwise nvData comes from the selected AbType, so
                    // mIndex must be a valid index into mSelectAbTypeList.
                    if(mNvCpBaseInfo.codeType == 5 || mNvCpBaseInfo.codeType == 4
                            || ProtocolUtil.isBit10Set(mNvCpBaseInfo.flags) == true){
                        cd_type = 1;
                    }else{
                        nvData = mSelectAbTypeList.get(mIndex).nvData;
                    }
                    FileLogger.logDebug("AddDeviceActivity","GeneraParaContent, GwId:" + mNvCpBaseInfo.gwId + ",NvId:" + mNvCpBaseInfo.nvId + ",CdType:" + cd_type + ",NvData:" + nvData + ",CodeType:" + mNvCpBaseInfo.codeType);
                    mCommHelper.sendGwCommand(mNvCpBaseInfo.gwId, mNvCpBaseInfo.nvId, (short) cd_type, nvData, mNvCpBaseInfo.codeType);
                }else{
                    return;
                }
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });

        check_custom.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CheckBox view, byte state) {
                if (state == 1) {
                    next_view.setEnabled(true);
                } else {
                    next_view.setEnabled(false);
                }
            }
        });

        dialog.setContentView(rootView);

        dialog.show();

        // Zeroing the decor padding and setting width and height to -1, which is MATCH_PARENT,
        // makes the dialog fill the screen.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }

}
