package com.calmelin.remotecontrol;

import static app.util.CommonUtils.bytesToString;
import static app.util.CommonUtils.stringToBytes;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expression.DebugFlags;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.ui.ScreenUtils;
import app.util.FileLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.widget.checkbox.CheckView;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener,
		DeviceAdapter.CommandListener,
		DeviceAdapter.AdapterListener,
		GatewayEditListener{
	static final boolean DEBUG = DebugFlags.DEBUG;

    SaveData mTmpGwCp;
    byte mPermission;
    private Button mButton_0;
    private Button mButton_1;
    private Button mButton_2;
    private ArrayList<SaveData> AlarmOutGwCpList;
    private ArrayList<DeviceRecord> AlarmOutNvCpList;
    CommHelper mCommHelper;

    /**
     * Builds a full-screen dialog showing the security settings of the gateway at SeqNo. The save
     * button writes the edited values back through mCommHelper.
     */
    public void showSecurityPropetyDialog(final Activity mActivity, short SeqNo)
    {
        final Dialog dlg = new Dialog(mActivity, R.style.CustomDialog);
        View mView = mActivity.getLayoutInflater().inflate(R.layout.security_property_layout, null, false);
        RelativeLayout toolbar = (RelativeLayout) mView.findViewById(R.id.tool_bar);

        toolbar.setBackgroundColor(mActivity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // The toolbar height is the status bar height plus toolbar_hei.
        params.height = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this) + (int)(getResources().getDimension(R.dimen.toolbar_hei));
        toolbar.setLayoutParams(params);
        Button goback = (Button) mView.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(R.string.security_setting);


        Button menu = (Button) mView.findViewById(R.id.menu);
        android.view.ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        menu.setLayoutParams(layoutParams);
        menu.setText(R.string.save);
        menu.setTextColor(getResources().getColor(R.color.purple));
        menu.setBackgroundColor(0);
        menu.setTextSize(16);


        final ScrollView scrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
        SaveData mGwCp = mCommHelper.getGwCpAt(SeqNo);
        final DeviceConfig deviceInfo = mCommHelper.deviceInfoList.get(SeqNo);
        final NvCpInfo mNvCp = new NvCpInfo();
        // The NvCpInfo is filled from the gateway's stored code, starting at offset 0. All edits
        // go into this object until saved.
        mNvCp.load(mCommHelper.getGwCpAt(SeqNo).store.code, 0);

        final RelativeLayout layout_hint_phone = (RelativeLayout) mView.findViewById(R.id.layout_hint_phone);
        final RecyclerView recyclerViewPhone = (RecyclerView) mView.findViewById(R.id.recyclerview_phone);

        // The phone list is shown only when phoneMode is not 1. The save handler reads phones
        // under the same test.
        if(mNvCp.phoneMode != 1 ){
            recyclerViewPhone.setVisibility(View.VISIBLE);
            layout_hint_phone.setVisibility(View.VISIBLE);

            PhoneAdapter mPhoneAdapter = new PhoneAdapter(mActivity, mNvCp.phones);
            recyclerViewPhone.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
            recyclerViewPhone.setAdapter(mPhoneAdapter);
        }

        AlarmPlanAdapter mAlarmPlanAdapter = new AlarmPlanAdapter(mActivity, mNvCp.schedules);
        RecyclerView recycleviewAlarmReminder = (RecyclerView) mView.findViewById(R.id.recyclerview_alarm_disalarm);
        recycleviewAlarmReminder.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recycleviewAlarmReminder.setAdapter(mAlarmPlanAdapter);


        ArrayList<String> mAlarmDisalarmDelays = new ArrayList<>();
        // The delay list has 20 items. Item 0 is 1 second and item n is 5n seconds, so the list
        // runs up to 95 s.
        mAlarmDisalarmDelays.add(0, "1" +getResources().getString(R.string.second));
        for(int i=1; i<20; i++)
            mAlarmDisalarmDelays.add(i, String.valueOf(5*i) + getResources().getString(R.string.second) );

        MaterialSpinner mSpinnerDisalramDelay = (MaterialSpinner) mView.findViewById(R.id.spinner_delay);
        mSpinnerDisalramDelay.setItems(mAlarmDisalarmDelays);
        // The stored delay maps back by integer division, e.g. 1 gives item 0 and 7 gives item 1
        // (5 s).
        mSpinnerDisalramDelay.setSelectedIndex(mNvCp.delay/5);

        final TextInputEditText editDisarmPass = (TextInputEditText) mView.findViewById(R.id.edit_disarm);
        if(mNvCp.disarmEnabled == 1)
        {
            editDisarmPass.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (editDisarmPass.hasFocus()) {
                        // While the field has focus, each layout change scrolls by its bottom plus
                        // 100 dp.
                        scrollView.scrollBy(0, bottom + ScreenUtils.dpToPx(100, getResources()));
                    }
                }
            });

            editDisarmPass.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            editDisarmPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String str = editable.toString();
                    try {
                        int value = Integer.valueOf(str).intValue();
                        // A value of 0, e.g. "0" or "000", empties the field. Text that is empty
                        // or not an int goes to the catch and is left as is.
                        if (value == 0) {
                            editable.delete(0, str.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any non-digit characters that reach the field are removed here. The replace
                    // call triggers this watcher again with digits only.
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(str);
                    String finalString = m.replaceAll("").trim();
                    if (!finalString.equals(str)) {
                        editable.replace(0, str.length(), finalString);
                    }
                }
            });

            editDisarmPass.setInputType(InputType.TYPE_CLASS_TEXT);
            // A stored password of 0 leaves the field empty.
            if (mNvCp.disarmPassword != 0) {
                editDisarmPass.setText("" + mNvCp.disarmPassword);
            }
        }else{
            RelativeLayout layout_disarm = (RelativeLayout) mView.findViewById(R.id.layout_disarm);
            layout_disarm.setVisibility(View.GONE);
        }

        MaterialSpinner mSpinnerVoice = (MaterialSpinner) mView.findViewById(R.id.spinner_voice);
        if(mNvCp.voiceUnsupported == 0)
        {
            ArrayList<String> mVoiceItems = new ArrayList<>(Arrays.asList(getResources().getString(R.string.enable), getResources().getString(R.string.disable)));
            mSpinnerVoice.setItems(mVoiceItems);
            mSpinnerVoice.setSelectedIndex(mNvCp.voiceIndex);
        }else{
            RelativeLayout layout_voice_off = (RelativeLayout) mView.findViewById(R.id.layout_voice_off);
            layout_voice_off.setVisibility(View.GONE);
        }


        MaterialSpinner mSpinnerPowerDCSwitcher = (MaterialSpinner) mView.findViewById(R.id.spinner_power_dc_en);
        // This condition must stay identical to the one in the save handler. Otherwise the save
        // reads a spinner that was never filled.
        if(mNvCp.powerDcMode == 1 || (mGwCp.level >= 81 && mGwCp.major == 1001)) {
            ArrayList<String> mPowerDCModes = new ArrayList<>(Arrays.asList(getResources().getString(R.string.disable), getResources().getString(R.string.enable)));
            mSpinnerPowerDCSwitcher.setItems(mPowerDCModes);
            mSpinnerPowerDCSwitcher.setSelectedIndex(mNvCp.powerDcSelected);
        }else{
            RelativeLayout layout_power_dc_en = (RelativeLayout) mView.findViewById(R.id.layout_power_dc_en);
            layout_power_dc_en.setVisibility(View.GONE);
        }


        // Alarm output candidates: relay entries of every gateway; index 0 means none
        AlarmOutGwCpList = new ArrayList<>();
        AlarmOutNvCpList = new ArrayList<>();
        ArrayList<String> alarmOutItems = new ArrayList<>();
        SaveData mAlarmOutGwCp;
        alarmOutItems.add(0, getString(R.string.empty));
        short i, j;
        for(i=0, j=1; i<mCommHelper.gwList.size(); i++)
        {
            mAlarmOutGwCp = mCommHelper.getGwCpAt(i);
            DeviceConfig mDeviceConfig = mCommHelper.deviceInfoList.get(i);
            if(mDeviceConfig != null)
            {
                // This test uses the edited gateway's level, alarmOutOption and category, not only
                // the loop gateway's. If the edited gateway fails it, the list stays empty and
                // only "empty" is offered.
                if((mGwCp.level >= 80 || mNvCp.alarmOutOption > 0) && mDeviceConfig.category == 0 && deviceInfo.category == 0)
                {
                    AlarmOutGwCpList.add(mAlarmOutGwCp);
                    for(short k=0; k<mCommHelper.nvList.size(); k++)
                    {
                        DeviceRecord mNvCpEntry = mCommHelper.nvList.get(k);
                        // An entry is listed only if its code equals the gateway's flags, bit 2 of
                        // mac is set and version is 1. AlarmOutNvCpList stays aligned with
                        // alarmOutItems shifted by one, which the save handler relies on.
                        if(mNvCpEntry.code == mAlarmOutGwCp.flags && (mNvCpEntry.mac&4L) > 0 && mNvCpEntry.version == 1)
                        {
                            // With more than two gateways the gateway token is put in front of
                            // each label.
                            alarmOutItems.add(j, mCommHelper.gwList.size() > 2
                                    ? String.format("%s . %s . %s", bytesToString(mAlarmOutGwCp.token), bytesToString(mNvCpEntry.location), bytesToString(mNvCpEntry.name))
                                    : String.format("%s . %s", bytesToString(mNvCpEntry.location), bytesToString(mNvCpEntry.name)));
                            AlarmOutNvCpList.add(mNvCpEntry);
                            j ++;
                        }
                    }
                }
            }
        }
        MaterialSpinner mSpinnerAlarmOut0 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut0);
        MaterialSpinner mSpinnerAlarmOut1 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut1);
        MaterialSpinner mSpinnerAlarmOut2 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut2);


        TextView mDisAlarmOutText0 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_0);
        final CheckView mCheckView0 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_0);
        mCheckView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[0] == 0){
            mCheckView0.setChecked((byte) (0));
        }else{
            mCheckView0.setChecked((byte) (1));
        }

        TextView mDisAlarmOutText1 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_1);
        final CheckView mCheckView1 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_1);
        mCheckView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[1] == 0){
            mCheckView1.setChecked((byte) (0));
        }else{
            mCheckView1.setChecked((byte) (1));
        }


        TextView mDisAlarmOutText2 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_2);
        final CheckView mCheckView2 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_2);
        mCheckView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[2] == 0){
            mCheckView2.setChecked((byte) (0));
        }else{
            mCheckView2.setChecked((byte) (1));
        }


        // When bit 0 of salt[2] is clear, all three check views are hidden together. The save
        // handler then keeps their loaded values.
        if((mGwCp.salt[2] & 0x01) == 0) {

            mCheckView2.setVisibility(View.GONE);
            mDisAlarmOutText2.setVisibility(View.GONE);

            mCheckView1.setVisibility(View.GONE);
            mDisAlarmOutText1.setVisibility(View.GONE);

            mCheckView0.setVisibility(View.GONE);
            mDisAlarmOutText0.setVisibility(View.GONE);
        }


        mSpinnerAlarmOut0.setItems(alarmOutItems);
        // If no entry matches, the loop ends with i equal to the list size and the spinner shows
        // index 0. A match at i selects item i+1, because item 0 is the empty entry.
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code  == mNvCp.alarmOuts[0].code
                    && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[0].vendor)
                break;
        }
        mSpinnerAlarmOut0.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        mSpinnerAlarmOut1.setItems(alarmOutItems);
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code == mNvCp.alarmOuts[1].code && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[1].vendor)
                break;
        }
        mSpinnerAlarmOut1.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        mSpinnerAlarmOut2.setItems(alarmOutItems);
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code == mNvCp.alarmOuts[2].code && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[2].vendor)
                break;
        }
        mSpinnerAlarmOut2.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any nonzero permission stops the save before anything is read or sent.
                if(mPermission != 0) {
                    Toast.makeText(AddDeviceActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }

                // When a disarm password is enabled, fewer than 6 characters blocks the whole
                // save.
                if(mNvCp.disarmEnabled == 1 && editDisarmPass.getText().length() < 6){
                    Toast.makeText(AddDeviceActivity.this, R.string.password_set_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mNvCp.phoneMode != 1 ){

                    for (int j = 0; j < mNvCp.phones.length; j++) {
                        try {
                            // Phone rows are read from the child views in order. An exception on
                            // one row leaves that phone entry unchanged and moves on to the next.
                            View phoneItem = recyclerViewPhone.getChildAt(j);
                            PhoneAdapter.ViewHolder viewHolder = (PhoneAdapter.ViewHolder) recyclerViewPhone.getChildViewHolder(phoneItem);
                            String number = viewHolder.phoneEdit.getText().toString();
                            String countryCode = viewHolder.countryCodeView.getText().toString();
                            byte[] numberByte = null;
                            // If the code equals the default country code string, the number is
                            // stored bare. Otherwise the '+' is dropped and the code is joined
                            // with a dash, e.g. "+44" and "7700" become "44-7700". An empty number
                            // with another code leaves numberByte null, so the field is all zero.
                            if (getResources().getString(R.string.country_code).equals(countryCode)) {
                                numberByte = stringToBytes(number);

                                Log.d("AddDeviceActivity", "code_phone SaveB:  " + countryCode + "-" + number);

                            } else if (!number.equals("")) {
                                countryCode = countryCode.replace("+", "");
                                numberByte = stringToBytes(countryCode + "-" + number);

                                Log.d("AddDeviceActivity", "code_phone SaveA:  " + countryCode + "-" + number);

                            }
                            // Number field is 16 bytes, zero padded
                            for (int k = 0; k < 16; k++) {
                                // Bytes past 16 are dropped.
                                if (numberByte == null || k >= numberByte.length)
                                    mNvCp.phones[j].number[k] = 0x00;
                                else
                                    mNvCp.phones[j].number[k] = numberByte[k];
                            }
                            mNvCp.phones[j].callEnabled = (byte) viewHolder.phoneCheck.getCheckeState();
                            mNvCp.phones[j].smsEnabled = (byte) viewHolder.messageCheck.getCheckeState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (int j = 0; j < mNvCp.schedules.length; j++) {
                    View scheduleItem = recycleviewAlarmReminder.getChildAt(j);
                    AlarmPlanAdapter.PlanViewHolder viewHolder = (AlarmPlanAdapter.PlanViewHolder) recycleviewAlarmReminder.getChildViewHolder(scheduleItem);

                    byte selectedIdx = (byte)viewHolder.actionSpinner.getSelectedIndex();
                    // Action index 0 is stored as -1. Any other index is stored as is, so the
                    // spinner order must match the action values.
                    mNvCp.schedules[j].action = (byte)(selectedIdx == 0 ? -1 : selectedIdx);

                    int timeHour = (byte) viewHolder.hourSpinner.getSelectedIndex();
                    int timeMinute = (byte) viewHolder.minuteSpinner.getSelectedIndex();
                    // Hour and minute indexes convert to milliseconds, e.g. 7 h 30 min gives
                    // 7*3,600,000 + 30*60,000 = 27,000,000. The product stays within int for hours
                    // below 24.
                    int timeGap = timeHour * 60 * 60 * 1000 + timeMinute * 1 * 60 * 1000;
                    mNvCp.schedules[j].timeMs = timeGap;
                }

                // The index is saved times five, e.g. index 3 gives 15. Index 0 gives 0, which is
                // stored as 1 to match the "1 second" item. The largest value, 95, fits in a byte.
                mNvCp.delay = (byte) (mSpinnerDisalramDelay.getSelectedIndex() * 5);
                if(mNvCp.delay == 0) mNvCp.delay = 1;


                try {
                    // If parsing fails, the previously loaded password is kept.
                    if(mNvCp.disarmEnabled == 1)
                        mNvCp.disarmPassword = Integer.parseInt(editDisarmPass.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if(mNvCp.voiceUnsupported == 0)
                    mNvCp.voiceIndex = (byte) mSpinnerVoice.getSelectedIndex();


                if(mNvCp.powerDcMode == 1 || (mGwCp.level >= 81 && mGwCp.major == 1001)) {
                    mNvCp.powerDcSelected = (byte) mSpinnerPowerDCSwitcher.getSelectedIndex();
                }


                // The visibility of mCheckView0 stands for all three, since they are only ever
                // hidden together.
                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[0] = mCheckView0.getCheckeState();

                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[1] = mCheckView1.getCheckeState();

                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[2] = mCheckView2.getCheckeState();

                // An output already chosen in an earlier spinner is cleared
                byte alarmOutIdx0, alarmOutIdx1, alarmOutIdx2;
                alarmOutIdx0 = (byte) mSpinnerAlarmOut0.getSelectedIndex();
                if(alarmOutIdx0 == 0)
                {
                    // A vendor and code of -1 mark the output slot as unused.
                    mNvCp.alarmOuts[0].vendor = (short) -1;
                    mNvCp.alarmOuts[0].code   = -1;
                }else{
                    mNvCp.alarmOuts[0].vendor = AlarmOutNvCpList.get(alarmOutIdx0 - 1).vendor;
                    mNvCp.alarmOuts[0].code   = AlarmOutNvCpList.get(alarmOutIdx0 - 1).code;
                }

                alarmOutIdx1 = (byte) mSpinnerAlarmOut1.getSelectedIndex();
                // Setting the index to 0 here means a cleared duplicate is not used again in the
                // third spinner's check. Comparing indexes is enough because each index maps to
                // one entry of AlarmOutNvCpList.
                if(alarmOutIdx1 == 0 || alarmOutIdx1 == alarmOutIdx0)
                {
                    alarmOutIdx1 = 0;
                    mNvCp.alarmOuts[1].vendor = (short) -1;
                    mNvCp.alarmOuts[1].code   = -1;
                }else{
                    mNvCp.alarmOuts[1].vendor = AlarmOutNvCpList.get(alarmOutIdx1 - 1).vendor;
                    mNvCp.alarmOuts[1].code   = AlarmOutNvCpList.get(alarmOutIdx1 - 1).code;
                }

                alarmOutIdx2 = (byte) mSpinnerAlarmOut2.getSelectedIndex();
                if(alarmOutIdx2 == 0 || alarmOutIdx2 == alarmOutIdx0 || alarmOutIdx2 == alarmOutIdx1)
                {
                    mNvCp.alarmOuts[2].vendor = (short) -1;
                    mNvCp.alarmOuts[2].code   = -1;
                }else{
                    mNvCp.alarmOuts[2].vendor = AlarmOutNvCpList.get(alarmOutIdx2 - 1).vendor;
                    mNvCp.alarmOuts[2].code   = AlarmOutNvCpList.get(alarmOutIdx2 - 1).code;
                }


                if (DEBUG) {
                    for(short i=0; i<mNvCp.phones.length; i++)
                        Log.d("AddDeviceActivity", "PhoneNum:" + bytesToString(mNvCp.phones[i].number) + ",CallEn:" + mNvCp.phones[i].callEnabled + ",SmsEn:" + mNvCp.phones[i].smsEnabled);
                    Log.d("AddDeviceActivity", "Delay:" + mNvCp.delay + ",Pass:***");
                }


                // The edited values are written into mTmpGwCp, which is then sent with sendEditGw.
                mTmpGwCp = mCommHelper.gwList.get(SeqNo).copy();
                mTmpGwCp.store.saveTo(mNvCp);
                mCommHelper.sendEditGw((byte) 8, mTmpGwCp);


                WaitDialog2.getInstance(mActivity).setMessage("");
            }
        });


        dlg.setContentView(mView);
        dlg.show();
        Window window = dlg.getWindow();
        window.setSoftInputMode(1024);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

	// Restores the normal background of the button given by msg.what
	class ButtonResetHandler extends Handler
	{
		public ButtonResetHandler(Looper mainLooper)
		{
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			try
			{
				// Values of what other than 0 to 2 are ignored.
				switch (msg.what)
				{
					case 0:
						mButton_0.setBackgroundResource(R.drawable.button_normal_shape_1);
						break;
					case 1:
						mButton_1.setBackgroundResource(R.drawable.button_normal_shape_1);
						break;
					case 2:
						mButton_2.setBackgroundResource(R.drawable.button_normal_shape_1);
						break;
				}
			}catch(Exception e){ e.printStackTrace(); }
		}
	}
}
