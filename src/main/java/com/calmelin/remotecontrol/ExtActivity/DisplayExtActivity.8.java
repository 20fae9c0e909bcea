package com.calmelin.remotecontrol.ExtActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.SaveData;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.remotecontrol.AlarmPlanAdapter;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.PhoneAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.checkbox.CheckView;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.spinner.MaterialSpinner;
import com.scwang.smartrefresh.SmartRefreshLayout;
import com.scwang.smartrefresh.listener.OnLoadMoreListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that shows the record list dialog and the security settings dialog for a gateway. It
 * keeps the state that the dialog callbacks share.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener {
    private IndexedItemAdapter mIndexNameInfoAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    private CommHelper mCommHelper;
    private ArrayList<DeviceRecord> AlarmOutNvCpList;
    private ArrayList<SaveData> AlarmOutGwCpList;
    /**
     * -1 means no row is selected. Both dialog close paths reset it to this value.
     */
    private short mSelectedIndex = -1;
    private SaveData mTmpGwCp;

    /**
     * Opens a full-screen dialog listing records. Pull-to-refresh is off, so new pages arrive only
     * through the given load-more listener.
     */
    public void showRecordDialog(String title,ArrayList<RecordItem> list,final OnLoadMoreListener listener){
        final Dialog mDialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view  = inflater.inflate(R.layout.smartrefresh_recyclerview_layout,null,false);

        RelativeLayout mHeaderBar = view.findViewById(R.id.tool_bar);
        mHeaderBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mHeaderBar.getLayoutParams();
        // Header height is the status bar height plus toolbar_hei, so the title sits below the
        // status bar.
        params.height = ScreenUtils.
                getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mHeaderBar.setLayoutParams(params);

        Button mGoback = view.findViewById(R.id.goback);
        mGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and dismiss both reset the same state. The back handler's dismiss() also
                // fires onDismiss, and the null checks make the second reset harmless.
                mSelectedIndex  = -1;
                if (mIndexNameInfoAdapter != null){
                    mIndexNameInfoAdapter.clearItems();
                    mIndexNameInfoAdapter = null;
                }
                mSmartRefreshLayout = null;
                mDialog.dismiss();
            }
        });

        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(title);
        Button menu = view.findViewById(R.id.menu);
        menu.setVisibility(View.INVISIBLE);

        mSmartRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(listener);

        mIndexNameInfoAdapter =  new IndexedItemAdapter(this,list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView rv = (RecyclerView)view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mIndexNameInfoAdapter);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mSelectedIndex  = -1;
                if (mIndexNameInfoAdapter != null){
                    mIndexNameInfoAdapter.clearItems();
                    mIndexNameInfoAdapter = null;
                }
                mSmartRefreshLayout = null;
            }
        });
        mDialog.setContentView(view);

        mDialog.show();
        Window window = mDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window fills the screen with no decor padding.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Opens the full-screen security dialog for the gateway at the given index. Loaded values fill
     * the widgets, and Save writes them back into NvCpInfo and sends the result.
     */
    public void showSecurityPropetyDialog(final Activity mContext, final short index){
        final Dialog mDialog = new Dialog(mContext, R.style.CustomDialog);
        LayoutInflater inflater = mContext.getLayoutInflater();
        View view = inflater.inflate(R.layout.security_property_layout,null,false);

        RelativeLayout mHeaderBar = view.findViewById(R.id.tool_bar);
        mHeaderBar.setBackgroundColor(mContext.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mHeaderBar.getLayoutParams();
        params.height = ScreenUtils.
                getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mHeaderBar.setLayoutParams(params);

        Button mGoback = view.findViewById(R.id.goback);
        mGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        TextView mTitle = view.findViewById(R.id.title);
        mTitle.setText(R.string.security_setting);

        Button mDownload = view.findViewById(R.id.menu);
        params = mDownload.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDownload.setLayoutParams(params);
        mDownload.setText(R.string.save);
        mDownload.setTextColor(getResources().getColor(R.color.purple));
        mDownload.setBackgroundColor(Color.TRANSPARENT);
        mDownload.setTextSize(16);

        final ScrollView scrollView = view.findViewById(R.id.scroll_view);

        final SaveData configA = mCommHelper.getGwCpAt(index);
        final DeviceConfig configB = mCommHelper.deviceInfoList.get(index);
        final NvCpInfo nvInfo = new NvCpInfo();
        nvInfo.loadFrom(configA.store.data,0);

        RelativeLayout PhoneHintContainer = view.findViewById(R.id.layout_hint_phone);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_phone);
        // The phone list appears only when phoneMode is not 0x01. Saving uses the same test before
        // reading the phone rows.
        if(nvInfo.phoneMode != 0x01){
            recyclerView.setVisibility(View.VISIBLE);
            PhoneHintContainer.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            PhoneAdapter adapter = new PhoneAdapter(mContext,nvInfo.phones);
            recyclerView.setAdapter(adapter);
        }


        final AlarmPlanAdapter adapter = new AlarmPlanAdapter(mContext,nvInfo.schedule);
        final RecyclerView planRv = view.findViewById(R.id.recyclerview_alarm_disalarm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        planRv.setLayoutManager(layoutManager);
        planRv.setAdapter(adapter);

        // Entry 0 is "1 second" and entry i is 5*i seconds, giving 1, 5, 10 … 95. The saved delay
        // maps back by delay/5: 1 gives 0 and 35 gives 7.
        ArrayList<String> itemsDelay = new ArrayList<>();
        itemsDelay.add(0,1+getResources().getString(R.string.second));
        for (int i=1;i<20;i++)
            itemsDelay.add(i,(5*i)+getResources().getString(R.string.second));
        final MaterialSpinner spinnerDelay = view.findViewById(R.id.spinner_delay);
        spinnerDelay.setItems(itemsDelay);
        spinnerDelay.setSelectedIndex(nvInfo.delay/5);

        final TextInputEditText disarm = view.findViewById(R.id.edit_disarm);
        if(nvInfo.disarmEnabled == 0x01){
            disarm.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // While the field has focus and its layout changes, the scroll view moves down
                    // so the field stays in view.
                    if (disarm.hasFocus()){
                        scrollView.scrollBy(0,i3 + ScreenUtils.dpToPx(100,getResources()));
                    }
                }
            });

            disarm.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            disarm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String tempStr = editable.toString();
                    try {
                        int tempInt = Integer.valueOf(tempStr).intValue();
                        // A value of zero, such as "0" or "000", empties the field. Text that does
                        // not parse, including empty text or a number too large for int, only logs
                        // the exception, and the filter below still runs.
                        if (tempInt == 0) {
                            editable.delete(0, tempStr.length());
                            return;
                        }
                    } catch (Exception e)   {
                        e.printStackTrace();
                    }

                    String str = "[^0-9]";
                    Pattern p = Pattern.compile(str);
                    Matcher m = p.matcher(tempStr);
                    String dest = m.replaceAll("").trim();
                    // Any non-digit character is stripped. The editable is replaced only when
                    // something changed, which stops the watcher from re-entering endlessly.
                    if (!dest.equals(tempStr)){
                        editable.replace(0, tempStr.length(), dest);
                    }
                }
            });
            disarm.setInputType(InputType.TYPE_CLASS_TEXT);
            // A stored code of 0 leaves the field empty, which matches the watcher clearing any
            // zero entry.
            if (nvInfo.disarmCode != 0)
                disarm.setText(""+nvInfo.disarmCode);
        }else{
            RelativeLayout disContainer = view.findViewById(R.id.layout_disarm);
            disContainer.setVisibility(View.GONE);
        }

        MaterialSpinner spinnerVoice = view.findViewById(R.id.spinner_voice);
        if(nvInfo.voiceFlag == 0x00){
            // Enable is index 0 and disable is index 1. The index is stored directly as
            // voiceIndex, so the order must not change.
            ArrayList<String> items = new ArrayList<>(Arrays.asList(
                    new String[]{
                            getResources().getString(R.string.enable),
                            getResources().getString(R.string.disable)}));
            spinnerVoice.setItems(items);
            spinnerVoice.setSelectedIndex((int)nvInfo.voiceIndex);
        }else{
            RelativeLayout voiceContainer = view.findViewById(R.id.layout_voice_off);
            voiceContainer.setVisibility(View.GONE);
        }

        FileLogger.logDebug("DisplayExtActivity","lxjlamp_8 ");
        MaterialSpinner spinnerPowerDcEnable = view.findViewById(R.id.spinner_power_dc_en);
        if(nvInfo.powerDcFlag == 0x01 ||(configA.level >= 81  && configA.major == 1001)){
            // The order here is the reverse of the voice spinner: disable is 0 and enable is 1,
            // stored as powerDcIndex.
            ArrayList<String> items = new ArrayList<>(Arrays.asList(
                    new String[]{
                            getResources().getString(R.string.disable),
                            getResources().getString(R.string.enable)}));
            spinnerPowerDcEnable.setItems(items);
            spinnerPowerDcEnable.setSelectedIndex((int)nvInfo.powerDcIndex);
        }else{
            RelativeLayout layout = view.findViewById(R.id.layout_power_dc_en);
            layout.setVisibility(View.GONE);
        }

        ArrayList<String>  itemsOutAlarm = new ArrayList<String>();
        AlarmOutNvCpList = new ArrayList<DeviceRecord>();
        AlarmOutGwCpList = new ArrayList<SaveData>();
        itemsOutAlarm.add(0,getString(R.string.empty));
        short indexI=1;

        for(short i = 0;i < mCommHelper.gwList.size();i++){
            DeviceConfig configC = mCommHelper.deviceInfoList.get(i);
            SaveData configD = mCommHelper.getGwCpAt(i);
            FileLogger.logDebug("DisplayExtActivity","lxjlamp_8_1  gwcp:" + configD + "  gwstatus:" + configC + "  pm:" + configC.category + "  ver:" + configA.level );
            // Gateways are scanned only when the edited gateway has level 73 or more, or a
            // non-zero extraFlag. Both the scanned gateway and the edited one must have category
            // 0.
            if((configA.level >= 73 || nvInfo.extraFlag > 0)  && configC.category == 0  && configB.category == 0) {
                FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_1 " + i);
                AlarmOutGwCpList.add(configD);
                for (short j = 0; j < mCommHelper.nvList.size();j++) {
                    DeviceRecord recordB = mCommHelper.nvList.get(j);
                    FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_2 " + j + "  " + recordB.version + "  " + recordB.version + (recordB.mac & 0x4));
                    // A record is offered only if it belongs to this gateway (vendor equals
                    // flags), has mac bit 0x4 set, and has version 1.
                    if ((recordB.vendor == configD.flags) && ((recordB.mac & 0x4) > 0) && recordB.version == 1) {
                        FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_3 " + j);
                        // itemsOutAlarm and AlarmOutNvCpList grow together, and indexI stays one
                        // ahead of the list size. This keeps spinner index k pointing at record k
                        // - 1. With more than two gateways the label starts with the gateway
                        // token, so identical location and name pairs can be told apart.
                        itemsOutAlarm.add(indexI, mCommHelper.gwList.size() > 2 ? String.format("%s . %s . %s", CommonUtils.bytesToString(configD.token), CommonUtils.bytesToString(recordB.location), CommonUtils.bytesToString(recordB.name)) : String.format("%s . %s", CommonUtils.bytesToString(recordB.location), CommonUtils.bytesToString(recordB.name)));
                        AlarmOutNvCpList.add(recordB);
                        indexI++;
                    }
                }
            }
        }

        //disAlarm out (A)
        TextView txtDisAlarmOut0 = view.findViewById(R.id.txt_DisAlarmOut_0);
        final CheckView checkView0 = view.findViewById(R.id.checkview_DisAlarmOut_0);
        checkView0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FileLogger.logDebug("DisplayExtActivity","ext_485_type _AA " );
                CheckView cb = (CheckView)view;
                cb.toggle();
            }
        });
        if(nvInfo.alarmOutEnabled[0] == 0) {
            checkView0.setChecked((byte)0);
        }else {
            checkView0.setChecked((byte)1);
        }
        //disAlarm out (B)
        TextView txtDisAlarmOut1 = view.findViewById(R.id.txt_DisAlarmOut_1);
        final CheckView checkView1 = view.findViewById(R.id.checkview_DisAlarmOut_1);
        checkView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FileLogger.logDebug("DisplayExtActivity","ext_485_type _AA " );
                CheckView cb = (CheckView)view;
                cb.toggle();
            }
        });
        if (nvInfo.alarmOutEnabled[1] == 0)
            checkView1.setChecked((byte)0);
        else
            checkView1.setChecked((byte)1);
        //disAlarm out (C)
        TextView txtDisAlarmOut2 = view.findViewById(R.id.txt_DisAlarmOut_2);
        final CheckView checkView2 = view.findViewById(R.id.checkview_DisAlarmOut_2);
        checkView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FileLogger.logDebug("DisplayExtActivity","ext_485_type _AA " );
                CheckView cb = (CheckView)view;
                cb.toggle();
            }
        });
        if (nvInfo.alarmOutEnabled[2] == 0)
            checkView2.setChecked((byte)0);
        else
            checkView2.setChecked((byte)1);
        //hide disAlarm out when the gateway does not support it
        if((configA.features[2] & 0x01) == 0){
            checkView2.setVisibility(View.GONE);
            txtDisAlarmOut2.setVisibility(View.GONE);

            checkView1.setVisibility(View.GONE);
            txtDisAlarmOut1.setVisibility(View.GONE);

            checkView0.setVisibility(View.GONE);
            txtDisAlarmOut0.setVisibility(View.GONE);
        }

        //load (A)
        MaterialSpinner spinnerAOP = view.findViewById(R.id.spinner_AlarmOut0);
        spinnerAOP.setItems(itemsOutAlarm);
        short newA=0;
        for (;newA<AlarmOutNvCpList.size();newA++){
            // A match needs the record's vendor to equal the pair's code and the record's code to
            // equal the pair's vendor, the crossed form used when saving. If nothing matches, the
            // loop ends at size() and the spinner falls back to 0, the empty entry.
            if(AlarmOutNvCpList.get(newA).vendor == nvInfo.alarmOutPairs[0].code){
                if(AlarmOutNvCpList.get(newA).code == nvInfo.alarmOutPairs[0].vendor)
                    break;
            }
        }
        // Spinner item k maps to AlarmOutNvCpList entry k - 1 because item 0 is the empty entry.
        // For example, the third record is shown at index 3.
        spinnerAOP.setSelectedIndex(newA < AlarmOutNvCpList.size() ? newA + 1 : 0);
        //load (B)
        MaterialSpinner spinnerBOP = view.findViewById(R.id.spinner_AlarmOut1);
        spinnerBOP.setItems(itemsOutAlarm);
        short newB=0;
        for (;newB<AlarmOutNvCpList.size();newB++){
            if(AlarmOutNvCpList.get(newB).vendor == nvInfo.alarmOutPairs[1].code){
                if(AlarmOutNvCpList.get(newB).code == nvInfo.alarmOutPairs[1].vendor)
                    break;
            }
        }
        spinnerBOP.setSelectedIndex(newB < AlarmOutNvCpList.size() ? newB + 1 : 0);
        //load (C)
        MaterialSpinner spinnerCOP = view.findViewById(R.id.spinner_AlarmOut2);
        spinnerCOP.setItems(itemsOutAlarm);
        short newC=0;
        for (;newC<AlarmOutNvCpList.size();newC++){
            if(AlarmOutNvCpList.get(newC).vendor == nvInfo.alarmOutPairs[2].code){
                if(AlarmOutNvCpList.get(newC).code == nvInfo.alarmOutPairs[2].vendor)
                    break;
            }
        }
        if(newC < AlarmOutNvCpList.size()){
            spinnerCOP.setSelectedIndex(newC + 1);
        }else{
            spinnerCOP.setSelectedIndex(0);
        }
        //save
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a gateway found by id with category 0 may be saved. Otherwise the no_admin
                // toast is shown and nothing is sent.
                DeviceConfig tmp = mCommHelper.findDeviceByGwId(configA.flags);
                if (tmp == null || tmp.category != 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The disarm code must have at least 6 digits before saving.
                if (nvInfo.disarmEnabled == 0x01 && disarm.getText().length() < 6) {
                    Toast.makeText(DisplayExtActivity.this, R.string.password_set_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(nvInfo.phoneMode != 0x01) {
                    for(short i = 0;i < nvInfo.phones.length;i++){
                        // An exception in one row is logged and only skips that row. The other
                        // phones are still collected.
                        try{
                            View v = recyclerView.getChildAt(i);
                            PhoneAdapter.PhoneViewHolder plan  = (PhoneAdapter.PhoneViewHolder)recyclerView.getChildViewHolder(v);

                            EditText tempEdit = plan.phoneEdit;
                            TextView tempTextView = plan.countryCodeView;

                            String phone = tempEdit.getText().toString();
                            String Countrycode = tempTextView.getText().toString();

                            byte []content = null;
                            // When the country code view still shows the default country_code
                            // text, only the phone digits are stored. Otherwise the stored form is
                            // code-dash-phone.
                            if(getResources().getString(R.string.country_code).equals(Countrycode)){
                                content = CommonUtils.stringToBytes(phone);
                            }else if (!phone.equals("")){
                                Countrycode.replace("+","");
                                content = CommonUtils.stringToBytes(Countrycode + "-" + phone);
                            }

                            // The number field is 16 bytes. Longer text is cut at 16 bytes, and
                            // shorter text is padded with zeros. An empty phone with a real
                            // country code leaves content null, so the slot is zeroed.
                            for(int j = 0;j < 16;j ++){
                                if(content != null && j < content.length)
                                    nvInfo.phones[i].number[j] = content[j];
                                else
                                    nvInfo.phones[i].number[j] = 0;
                            }
                            nvInfo.phones[i].phoneCheck = (byte)   plan.phoneCheck.getCheckeState();
                            nvInfo.phones[i].messageCheck = (byte)  plan.messageCheck.getCheckeState();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                //build schedule
                for (int i=0;i<nvInfo.schedule.length;i++){
                    View v = planRv.getChildAt(i);
                 AlarmPlanAdapter.PlanViewHolder plan  = (AlarmPlanAdapter.PlanViewHolder)planRv.getChildViewHolder(v);
                    byte index = (byte) plan.actionSpinner.getSelectedIndex();
                    // Action index 0 is stored as -1. Any other index is stored unchanged.
                    nvInfo.schedule[i].action = index == 0? -1:index;
                    // A time of day in milliseconds. Hour 7 with minute 30 gives 7*3,600,000 +
                    // 30*60,000 = 27,000,000.
                    int timeMs = (byte)plan.hourSpinner.getSelectedIndex() * 60 * 60 * 1000 +
                            (byte)plan.minuteSpinner.getSelectedIndex() * 1 * 60 * 1000;
                    nvInfo.schedule[i].timeMs  = timeMs;
                }

                // This is the inverse of the spinner mapping. Index 3 gives 15, and index 0 gives
                // 0, which is stored as 1 to match the first entry.
                nvInfo.delay = (byte)(spinnerDelay.getSelectedIndex() * 5);
                nvInfo.delay = nvInfo.delay == 0?1:nvInfo.delay;

                // If the text does not parse as an int, disarmCode keeps its loaded value.
                try {
                    if(nvInfo.disarmEnabled == 0x01)
                        nvInfo.disarmCode = Integer.parseInt(disarm.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(nvInfo.voiceFlag == 0x00)
                    nvInfo.voiceIndex = (byte) spinnerVoice.getSelectedIndex();

                // This condition must stay identical to the one that decides whether the spinner
                // is shown. Otherwise a hidden spinner's index would be saved.
                if(nvInfo.powerDcFlag == 0x01 || (configA.level >= 81  && configA.major == 1001)) {
                    nvInfo.powerDcIndex = (byte) spinnerPowerDcEnable.getSelectedIndex();
                }

                //alarm out.
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutEnabled[0] = checkView0.getCheckeState();
                // All three check views are hidden or shown together, so checkView0's visibility
                // decides for all three. Hidden outputs keep their loaded values.
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutEnabled[1] = checkView1.getCheckeState();
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutEnabled[2] = checkView2.getCheckeState();

                //(A)
                byte beenPicked_A = 0;
                byte beenPicked_B = 0;
                byte beenPicked_C = 0;
                beenPicked_A = (byte)spinnerAOP.getSelectedIndex();
                // Index 0 is the empty entry, stored as vendor and code -1.
                if(beenPicked_A == 0){   //the index is zero means special state.
                    nvInfo.alarmOutPairs[0].vendor = -1;   //dis-enable borrow pair vendor.
                    nvInfo.alarmOutPairs[0].code  = -1;
                }else {
                    // Each pair is stored crossed: the pair's vendor takes the record's code and
                    // the pair's code takes the record's vendor. The loading loops compare the
                    // same way, so both sides must change together.
                    nvInfo.alarmOutPairs[0].vendor = AlarmOutNvCpList.get(beenPicked_A - 1).code;
                    nvInfo.alarmOutPairs[0].code= AlarmOutNvCpList.get(beenPicked_A - 1).vendor;
                }
                //(B)
                beenPicked_B = (byte)spinnerBOP.getSelectedIndex();
                // Picking the same device as output A clears output B to -1/-1, so one device
                // never serves two outputs.
                if(beenPicked_B == 0 || beenPicked_B == beenPicked_A){  //special state
                    nvInfo.alarmOutPairs[1].vendor = -1;  //dis-enable borrow pair vendor.
                    nvInfo.alarmOutPairs[1].code  = -1;
                }else{
                    nvInfo.alarmOutPairs[1].vendor = AlarmOutNvCpList.get(beenPicked_B - 1).code;
                    nvInfo.alarmOutPairs[1].code= AlarmOutNvCpList.get(beenPicked_B - 1).vendor;
                }
                //(C)
                beenPicked_C = (byte)spinnerCOP.getSelectedIndex();
                // Output C is cleared when it is empty or repeats the device chosen for A or B.
                if(beenPicked_C == 0 || beenPicked_C == beenPicked_A || beenPicked_C == beenPicked_B){
                    nvInfo.alarmOutPairs[2].vendor = -1;  //dis-enable borrow pair vendor.
                    nvInfo.alarmOutPairs[2].code  = -1;
                }else {
                    nvInfo.alarmOutPairs[2].vendor = AlarmOutNvCpList.get(beenPicked_C - 1).code;
                    nvInfo.alarmOutPairs[2].code = AlarmOutNvCpList.get(beenPicked_C - 1).vendor;
                }
                // The edited NvCpInfo is written into mTmpGwCp, built from configA.copy(), and
                // sent with command byte 8. The wait dialog is then shown.
                mTmpGwCp = configA.copy();
                mTmpGwCp.store.setNvInfo(nvInfo);
                mCommHelper.sendEditGw((byte) 8,mTmpGwCp);
                WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
            }
        });

        mDialog.setContentView(view);

        mDialog.show();
        Window window = mDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

}
