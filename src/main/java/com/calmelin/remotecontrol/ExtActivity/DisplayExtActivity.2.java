package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LockPacket;
import app.lib.comm.frame.UserData;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;
import com.calmelin.widget.workspace.CellLayout;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that lists sensor rows built from layout items and manages lock users (fingers, cards,
 * passwords) through CommHelper requests for mGwId and mNvId. Every request first shows the shared
 * wait dialog.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener
{
    private CommHelper mCommHelper;

    private MenuItemAdapter mDisplayAdapter;

    private ArrayList<DeviceInfo> mDispList;

    /**
     * mTmpNvId is the id of the sensor row last tapped. mTmpUser is the user held by an open edit
     * or delete action and is reset to null when the edit dialog closes.
     */
    private short mTmpNvId;
    private Object mTmpUser;

    /**
     * -1 means no entry has been picked yet. Otherwise it is an index into the bind picker's
     * items.
     */
    private short mPickerSelect = -1;
    private Dialog mLockEditDialog;
    /**
     * type selects the record kind, the same mapping used in showLockEditUser: 2 is a CardGwData,
     * 1 is a LockPacket, 0 is a FramePacket. A user whose class does not match type fails the cast
     * with ClassCastException.
     */
    private void showLockDelDialog(byte type, Object user)
    {
        DialogView dialogView = new DialogView();
        dialogView.setButton(getResources().getString(R.string.no), null,
                getResources().getString(R.string.yes), new DialogView.ButtonListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Holds the user being deleted while the request is pending.
                        mTmpUser = user;
                        switch (type)
                        {
                            case 2:
                                mCommHelper.sendGwCmd(mGwId, mNvId, (byte)7, (CardGwData) user);
                                break;
                            case 1:
                                mCommHelper.sendLockEdit(mGwId, mNvId, (byte)8, (LockPacket) user);
                                break;
                            case 0:
                                mCommHelper.sendParamSetting(mGwId, mNvId,
                                        (byte)6, (FramePacket) user);
                                break;
                        }
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                    }
                });
        dialogView.showDialog(this, getResources().getString(R.string.delete_lock_user),
                getResources().getString(R.string.whether_continue));
    }

    /**
     * pos 1 edits the existing user, which must be non-null. pos 0 creates a new finger user named
     * with the finger label plus index.
     */
    private void showLockEditFinger(String title, int pos, FramePacket user, int index)
    {
        // Checked before any view is built, so a null user never opens a half-filled dialog.
        if (pos == 1 && user == null)
        {
            throw new InvalidParameterException("FingerUser cannot be null");
        }
        mLockEditDialog = new Dialog(DisplayExtActivity.this, R.style.CustomDialog);
        View view = LayoutInflater.from(DisplayExtActivity.this).inflate(R.layout.lock_editfinger_layout, null);
        RelativeLayout layout = view.findViewById(R.id.tool_bar);
        layout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The toolbar height is the status bar height plus the toolbar dimension, so the bar also
        // covers the status bar area of the full-screen dialog.
        params.height = ScreenUtils.getStatusBarHeight(DisplayExtActivity.this)
                + (int)getResources().getDimension(R.dimen.toolbar_hei);
        layout.setLayoutParams(params);
        Button button = view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing also fires the dismiss listener, which clears the same fields again. The
                // null check keeps a second close harmless.
                mTmpUser = null;
                if (mLockEditDialog != null)
                {
                    mLockEditDialog.dismiss();
                    mLockEditDialog = null;
                }
            }
        });
        ((TextView)view.findViewById(R.id.title)).setText(title);
        ((Button)view.findViewById(R.id.menu)).setVisibility(View.GONE);

        final EditText nameText = view.findViewById(R.id.edit_name);
        nameText.setText(pos == 1 ? CommonUtils.bytesToString(user.payload) :
                getResources().getString(R.string.finger) + index);
        final CheckBox normalBox = view.findViewById(R.id.check_normal);
        final CheckBox hijackBox = view.findViewById(R.id.check_hijacking);

        if (pos == 1)
        {
            // suffix 1 maps to the hijack box. Any other value shows as normal.
            if (user.suffix == 1)
            {
                hijackBox.setChecked((byte)1);
                normalBox.setChecked((byte)0);
            }
            else
            {
                hijackBox.setChecked((byte)0);
                normalBox.setChecked((byte)1);
            }
        }
        else
        {
            normalBox.setChecked((byte)1);
            hijackBox.setChecked((byte)0);
        }
        // Checking one box clears the other. Unchecking never re-checks the other, so both boxes
        // can end up unchecked.
        normalBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CheckBox checkBox, byte newCheckeState)
            {
                if (newCheckeState == 1)
                {
                    hijackBox.setChecked((byte)0);
                }
            }
        });
        hijackBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CheckBox checkBox, byte newCheckeState)
            {
                if (newCheckeState == 1)
                {
                    normalBox.setChecked((byte)0);
                }
            }
        });

        Button confirmButton = view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String newName = nameText.getText().toString();
                byte[] newNameBytes = newName.getBytes();
                // The name must be 1 to 20 bytes in the platform default charset. Multi-byte
                // characters use up the limit faster than the character count suggests.
                if (newNameBytes.length > 20 || newNameBytes.length == 0)
                {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (pos == 0)
                    {
                        // Creating a new user: prefix bytes are both -1 and flag is 0 for this
                        // request.
                        mTmpUser = new FramePacket();
                        ((FramePacket) mTmpUser).prefix[0] = -1;
                        ((FramePacket) mTmpUser).prefix[1] = -1;
                        // The payload is zeroed before the copy so a name shorter than 20 bytes is
                        // zero padded.
                        CommonUtils.fillBytes((byte)0, ((FramePacket) mTmpUser).payload, 20);
                        CommonUtils.copyBytes(((FramePacket) mTmpUser).payload, newNameBytes, 20);
                        ((FramePacket) mTmpUser).flag = 0;
                        // Normal wins if both boxes are checked. If neither is checked, suffix is
                        // not assigned here.
                        if (normalBox.getCheckeState() != 0)
                        {
                            ((FramePacket) mTmpUser).suffix = 0;
                        }
                        else if (hijackBox.getCheckeState() != 0)
                        {
                            ((FramePacket) mTmpUser).suffix = 1;
                        }
                        mCommHelper.sendParamSetting(mGwId, mNvId,
                                (byte)3, (FramePacket) mTmpUser);
                    }
                    else
                    {
                        // Zeroing first keeps a shorter new name from carrying the tail of the old
                        // one in the 20-byte payload.
                        CommonUtils.fillBytes((byte)0, user.payload, 20);
                        CommonUtils.copyBytes(user.payload, newNameBytes, 20);
                        // If neither box is checked, the user's previous suffix is kept.
                        if (normalBox.getCheckeState() != 0)
                        {
                            user.suffix = 0;
                        }
                        else if (hijackBox.getCheckeState() != 0)
                        {
                            user.suffix = 1;
                        }
                        // The edited user is kept as the pending user until the dialog closes.
                        mTmpUser = user;
                        mCommHelper.sendParamSetting(mGwId, mNvId,
                                (byte)9, user);
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                }
            }
        });

        mLockEditDialog.setContentView(view);
        mLockEditDialog.show();

        // This listener is registered after show(), but it still runs on any later dismiss,
        // whether from the back button or another close.
        mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mTmpUser = null;
                mLockEditDialog = null;
            }
        });

        // Window attributes are applied after show() so the dialog fills the screen with no decor
        // padding.
        Window window = mLockEditDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * type uses the same mapping as showLockDelDialog: 2 is a card, 1 is a password, 0 is a
     * finger. Every edit opens in pos 1 (existing user).
     */
    private void showLockEditUser(byte type, Object user, int index)
    {
        ArrayList<String> items = new ArrayList<>(Arrays.asList(
                getResources().getString(R.string.edit),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel)
        ));

        ListBottomSheet.show(this, items, new ListBottomSheet.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(Dialog dialog, int position)
            {
                // Positions follow the items list: 0 edit, 1 delete, 2 cancel. Cancel falls
                // through and does nothing.
                switch (position)
                {
                    case 0:
                        switch (type)
                        {
                            case 2:
                                showLockEditCard(getResources().getString(R.string.edit_card),
                                        1, (CardGwData) user, index);
                                break;
                            case 1:
                                showLockEditPw(getResources().getString(R.string.edit_pw),
                                        1, (LockPacket) user, index);
                                break;
                            case 0:
                                showLockEditFinger(getResources().getString(R.string.edit_finger),
                                        1, (FramePacket) user, index);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        showLockDelDialog(type, user);
                        break;
                }
            }
        });
    }

    private void showLockSettingDialog()
    {
        final Dialog dialog = new Dialog(DisplayExtActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.setting_layout, null);
        RelativeLayout layout = view.findViewById(R.id.tool_bar);
        layout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(DisplayExtActivity.this)
                + (int)getResources().getDimension(R.dimen.toolbar_hei);
        layout.setLayoutParams(params);
        Button button = view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.title)).setText(R.string.lock_setting);
        ((Button)view.findViewById(R.id.menu)).setVisibility(View.GONE);

        SettingLayout.SettingItemListener listener = new SettingLayout.SettingItemListener()
        {
            @Override
            public void onItemClick(SettingLayout settingLayout, SettingLayout.SettingItem item)
            {
                // The string resource ids of the items double as their keys.
                switch (item.id)
                {
                    case R.string.finger_manage:
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendNvRead(mGwId, mNvId, (short)0);
                        break;
                    case R.string.card_manage:
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendNvControl(mGwId, mNvId, (short)0);
                        break;
                    case R.string.password_manage:
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendGroupSetting(mGwId, mNvId, (short)0);
                        break;
                    case R.string.appuser_manage:
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.queryAppUsers(mGwId);
                        break;
                    case R.string.lock_record:
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendNvSetting(mGwId, mNvId, (short)0);
                        break;
                    case R.string.lock_change_admpw:
                        showAdmPwSettingDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        SettingLayout settingLayout = (SettingLayout)view.findViewById(R.id.setting_layout);
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.finger_manage,
                getResources().getString(R.string.finger_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.card_manage,
                getResources().getString(R.string.card_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.password_manage,
                getResources().getString(R.string.password_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.appuser_manage,
                getResources().getString(R.string.appuser_manage), 0, null, true, SettingLayout.SEP.NO, listener));

        // The spacer visually separates the record item from the management group above it.
        settingLayout.addSpace(ScreenUtils.dpToPx(10, getResources()));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_record,
                getResources().getString(R.string.lock_record), 0, null, true, SettingLayout.SEP.NO, listener));

        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    final void showOptionsPicker(String title, List<String> labels, b.a.a.k.e_2 listener)
    {
        OptionsPickerView picker = new b.a.a.i.a_2(this, listener)
                .f(title)
                .c(20)
                .e(0)
                .d(0)
                .b(true)
                .a();

        // Only the first column is filled, so options1 is the only meaningful index in callbacks.
        picker.setPicker(labels);
        Dialog dialog = picker.getDialog();
        // The layout changes apply only when the picker has a dialog. The container is pinned full
        // width to the bottom, and the window fills the screen without dimming.
        if (dialog != null)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            picker.getDialogContainerLayout().setLayoutParams(params);
            Window window = dialog.getWindow();
            if (window != null)
            {
                window.setWindowAnimations(R.style.picker_view_slide_anim);
                window.setGravity(Gravity.BOTTOM);
                window.setDimAmount(0.0f);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
        picker.show();
    }

    /**
     * Item order matches appUsers, so the picked index addresses the same app user. When appUsers
     * is null, the list holds only the status text, which can still be picked as index 0.
     */
    private void showSelectToBindAppUser(final TextView target, List<EventInfo> appUsers, List<Object> boundList)
    {
        final List<String> items = new ArrayList<String>();
        if (appUsers != null)
        {
            for (int i = 0; i < appUsers.size(); ++i)
            {
                // an app user counts as bound when the CRC of its account matches the key of a bound user
                short userId = CommEncrypt.CRC16A001(CommonUtils.stringToBytes(appUsers.get(i).account), 8);
                boolean isBound = false;
                if (boundList != null)
                {
                    for (int j = 0; j < boundList.size(); ++j)
                    {
                        if (boundList.get(j) instanceof UserData)
                        {
                            // The 16-bit CRC is compared low byte first. For example, userId
                            // 0x1234 matches key[0] == 0x34 and key[1] == 0x12. Non-UserData
                            // entries in boundList are ignored.
                            if ((((UserData) boundList.get(j)).key[0] == (byte)userId) &&
                                    (((UserData) boundList.get(j)).key[1] == ((byte)(userId >> 8))))
                            {
                                isBound = true;
                                break;
                            }
                        }
                    }
                }
                // Bound users keep a "-" plus the already_bind label, which is what the selection
                // check looks for.
                items.add(isBound ? appUsers.get(i).name + "-" +
                        getResources().getString(R.string.already_bind) : appUsers.get(i).name);
            }
        }
        else
        {
            items.add(mCommHelper.getStatusText());
        }
        showOptionsPicker(getResources().getString(R.string.bind_user), items, new b.a.a.k.e_2()
        {
            @Override
            public boolean a(int options1, int options2, int options3, View v)
            {
                // An entry is rejected if its label contains the already_bind text anywhere,
                // including inside a user's own name.
                if (!items.get(options1).contains(getResources().getString(R.string.already_bind)))
                {
                    mPickerSelect = (short)options1;
                    target.setText(items.get(mPickerSelect));
                }
                else
                {
                    Toast.makeText(DisplayExtActivity.this, R.string.already_bind, Toast.LENGTH_SHORT).show();
                    // Returns false for a bound entry without changing mPickerSelect or the target
                    // text.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * current.index addresses deviceRecords and scheduleEntries together, so both lists must be
     * parallel and at least that long. An empty layoutItems builds nothing and leaves mDispList
     * empty.
     */
    private void showSensorItems(ArrayList<SensorLayoutItem> layoutItems)
    {
        mDispList = new ArrayList<>();
        final List<DeviceRecord> deviceList = mCommHelper.deviceRecords;
        final List<ScheduleEntry> hardList = mCommHelper.scheduleEntries;

        for (SensorLayoutItem current : layoutItems)
        {
            StateInfo sd = mCommHelper.getNvState(this, deviceList.get(current.index),
                    hardList.get(current.index).kind, current.param);
            DeviceInfo displayInfo = new DeviceInfo();
            displayInfo.name = mCommHelper.getTypeName(deviceList.get(current.index).model,
                    (byte)0);
            // The id holds the vendor field, and a tap narrows it to short as the nv id.
            displayInfo.id = deviceList.get(current.index).vendor;
            displayInfo.code = CommonUtils.bytesToString(deviceList.get(current.index).name);
            displayInfo.description = sd.text;

            displayInfo.extra = EatUnnecessaryMessage(CommonUtils.removeAll(displayInfo.description, " "));

            switch (sd.state)
            {
                case NVSTATE_WARN:
                    displayInfo.type = 0xffff6100;
                    break;
                case NVSTATE_ALARM:
                    displayInfo.type = 0xffff0000;
                    break;
                case NVSTATE_OFFLINE:
                case NVSTATE_INVALID:
                    displayInfo.type = 0x00343434;
                    break;
                case NVSTATE_HIGHLIGHT:
                case NVSTATE_4TH:
                    displayInfo.type = 0xff26c3fd;
                    break;
                default:
                    displayInfo.type = 0xff5d666b;
                    break;
            }

            // Only versions 3 and 7 are enabled. Taps on other rows are ignored.
            if (deviceList.get(current.index).version == 3 || deviceList.get(current.index).version == 7)
            {
                displayInfo.enabled = true;
            }
            else
            {
                displayInfo.enabled = false;
            }
            mDispList.add(displayInfo);
        }
        // The whole list is one RecyclerView placed with the first layout item's x, y and width.
        // Other items only add rows.
        if (mDispList.size() > 0)
        {
            FileLogger.logDebug("DisplayExtActivity", "devext SIZE:" + mDispList.size());
            RecyclerView recyclerView = new RecyclerView(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            mDisplayAdapter = new MenuItemAdapter(this, false, mDispList);
            mDisplayAdapter.setUseAltText(true);
            mDisplayAdapter.setShowInfo(true);
            mDisplayAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    // Adapter items and mDispList are the same list, so position indexes both.
                    if (mDisplayAdapter.getItem(position).enabled)
                    {
                        mTmpNvId = (short)mDispList.get(position).id;
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendChannelCmd(mGwId, mTmpNvId);
                    }
                }
            });
            recyclerView.setAdapter(mDisplayAdapter);

            // Height is the screen height minus y minus 200. For example, a 1920 px screen with y
            // 300 gives 1420.
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                    layoutItems.get(0).width,
                    ScreenUtils.getScreenRect(this).height() - layoutItems.get(0).y - 200);
            lp.setX(layoutItems.get(0).x);
            lp.setY(layoutItems.get(0).y);
            FileLogger.logDebug("DisplayExtActivity", "devext A w:" +  layoutItems.get(0).width
                    + "   h:" + layoutItems.get(0).height);
            FileLogger.logDebug("DisplayExtActivity", "devext A x:" +  layoutItems.get(0).x
                    + "   y:" + layoutItems.get(0).y);
            mCellLayout.addView(recyclerView, lp);
        }
    }

    /**
     * start and end are passed to the picker as its selectable time range.
     */
    private void showTimePicker(Calendar start, Calendar end, b.a.a.k.g listener)
    {
        com.bigkoo.pickerview.view.a_2 picker = new b.a.a.i.b_2(this, listener)
                .e(getResources().getString(R.string.choose_time))
                .f(new boolean []{true, true, true, true, true, true})
                .c(0)
                .d(start, end)
                .b(true)
                .a();

        // Same bottom-anchored, undimmed full-width layout as showOptionsPicker, applied only when
        // the picker has a dialog.
        Dialog dialog = picker.getDialog();
        if (dialog != null)
        {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            picker.getDialogContainerLayout().setLayoutParams(params);
            Window window = dialog.getWindow();
            if (window != null)
            {
                window.setWindowAnimations(R.style.picker_view_slide_anim);
                window.setGravity(Gravity.BOTTOM);
                window.setDimAmount(0.0f);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
        picker.show();
    }

    // Parses "year-month-day hour:minute:second" into {year % 100, month, day, hour, minute, second}
    private byte[] stringToTime(String timeStr)
    {
        // Unparsed slots stay 0. Input without exactly one space returns all zeros.
        byte[] bytes = new byte[6];
        try
        {
            String ymd;
            String hms;
            String[] splits = timeStr.split(" ");
            if (splits.length == 2)
            {
                ymd = splits[0];
                hms = splits[1];
                String[] time = ymd.split("-");
                // Only the last two digits of the year are kept. For example, year 1234 becomes
                // 34.
                bytes[0] = (byte)(Integer.valueOf(time[0]) % 100);
                // Starts at 1 because index 0 already holds the year.
                for (byte i = 1; i < time.length; ++i)
                    bytes[i] = (byte)(int)Integer.valueOf(time[i]);
                time = hms.split(":");
                // Time values go to indexes 3 to 5. A fourth time part overruns the array and ends
                // in the catch with earlier values kept.
                for (byte j = 0; j < time.length; ++j)
                    bytes[j + 3] = (byte)(int)Integer.valueOf(time[j]);
            }
        }
        catch (Exception e)
        {
            // Parse errors are only logged. The caller receives whatever bytes were filled before
            // the failure.
            e.printStackTrace();
        }
        return bytes;
    }

}
