/*
 * An Android screen for editing one camera record for the user id that `getStatusLong()` returns.
 * `onCreate` either copies the record named by the `AV_ID` extra or fills a new one with defaults.
 * All edits go into the working copy `tempAvCp`, while `mAvCp` keeps the original for comparison.
 * The list shows each linked device pair, followed by a trailing "add new" row; tapping a row
 * opens a full-screen picker, and a long press offers delete and move. Saving writes the form into
 * `tempAvCp` and sends it through the `CommHelper` singleton, whose reply in `HandleEditAvResult`
 * updates the helper's camera list and finishes with result code 52.
 */
package com.calmelin.remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.evvidex.frame.AbType;
import app.evvidex.frame.AlarmOutPair;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvType;
import app.evvidex.frame.SaveData;
import app.comm.AvEditListener;
import app.comm.CommHelper;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.remotecontrol.videoclient.hik.YsAppConfig;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the `CommHelper` task listener in `onCreate`, `onStart` and
 * `onActivityResult`, so save replies reach `HandleEditAvResult` here; it also serves as click
 * listener for the toolbar buttons and the list rows.
 */
public class AddAvCpActivity extends AppCompatActivity implements View.OnClickListener, MenuItemAdapter.OnItemLongClickListener,
        MenuItemAdapter.OnItemClickListener, AvEditListener {
    private static final String TAG = "AddAvCpActivity";
    private static final boolean DEBUG = false;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tool_bar)
    RelativeLayout mToolBar;
    @BindView(R.id.title)
    TextView mTxtViewTitle;
    @BindView(R.id.menu)
    Button mBtnMenu;
    @BindView(R.id.position)
    EditText mEditAvPosition;
    @BindView(R.id.type)
    MaterialSpinner mSpinner_av_type;
    @BindView(R.id.account)
    EditText mEditAvAccount;
    @BindView(R.id.serial)
    EditText mEditAvSn;
    @BindView(R.id.password)
    EditText mEditAvPwd;
    @BindView(R.id.verifycode)
    EditText mEditAvVerCode;
    @BindView(R.id.channel)
    MaterialSpinner mSpinner_av_ch;

    @BindView(R.id.goback)
    Button mBtnGoback;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    private MenuItemAdapter mDeviceAdapter;
    /**
     * Row index stored by `showOperaDialog`, which its bottom-sheet callback reads after the user
     * picks an action.
     */
    private int mSelectIndex;
    private AvCp[] mAvCplist;
    /**
     * Pair being edited in the picker dialog; when the dialog is opened from `onItemClick` it is
     * the same object as `tempAvCp.nvPairs[index]`.
     */
    private AlarmOutPair mAvNv;
    /**
     * Set by `AvSaveToSvr` and read by `HandleEditAvResult` to choose between adding a new entry
     * and updating an existing one.
     */
    private boolean IsNewAvCp;
    /**
     * True only while the finishing runnable in `HandleEditAvResult` runs; `onDestroy` loops until
     * it is false again.
     */
    private boolean IsOnUiThread;
    /**
     * Working copy that holds every edit; `mAvCp` is left untouched so `AvCfgIsChanged` can
     * compare the two.
     */
    private AvCp tempAvCp;
    /**
     * Scratch copy of the edited pair, so picker changes reach `mAvNv` only when the user
     * confirms.
     */
    private AlarmOutPair tempAvNv;
    private ArrayList<DeviceRecord> BindNvCpList;
    private ArrayList<SaveData> BindGwCpList;
    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<NvType> mSelectNvTypeList;
    private ArrayList<AbType> mSelectAbTypeList;
    private CommHelper mCommHelper;
    private int mGwId;
    /**
     * Devices offered by the picker spinner, rebuilt each time the dialog opens; spinner item k
     * corresponds to element k-1.
     */
    private ArrayList<DeviceRecord> SelNvCpList;
    /**
     * Original record found by id, or null when a new camera is being created.
     */
    private AvCp mAvCp;
    /**
     * Parallel to the type spinner items: the selected spinner index picks the byte stored in
     * `tempAvCp.type`.
     */
    private ArrayList<Byte> mAvTypeList;
    /**
     * Parallel to the channel spinner: spinner index 0..15 maps to channel value 1..16.
     */
    private ArrayList<Byte> mAvChList;

    /**
     * Writes the current form into `tempAvCp`, then reports whether it differs from the original.
     * With no original it returns true, so a new record always counts as changed. Otherwise the
     * first 354 bytes of both `toBytes()` results are compared, and the first mismatch returns
     * true. The name and key loops only log the first differing index and do not affect the
     * result. This mutates `tempAvCp` even when the caller then discards the edits.
     */
    private boolean AvCfgIsChanged() {
        // Zero-filling before the copy keeps old bytes from surviving: changing "Cam10" to "Cam1"
        // leaves byte 4 as 0 rather than '0', so the comparison sees the shorter name.
        CommonUtils.fillBytes((byte) 0, tempAvCp.name, 20);
        CommonUtils.copyBytes(tempAvCp.name, CommonUtils.stringToBytes(mEditAvPosition.getText().toString()), 20);
        tempAvCp.type = mAvTypeList.get(mSpinner_av_type.getSelectedIndex());
        CommonUtils.fillBytes((byte) 0, tempAvCp.account, 20);
        CommonUtils.copyBytes(tempAvCp.account, CommonUtils.stringToBytes(mEditAvAccount.getText().toString()), 20);
        CommonUtils.fillBytes((byte) 0, tempAvCp.verifyCode, 20);
        CommonUtils.copyBytes(tempAvCp.verifyCode, CommonUtils.stringToBytes(mEditAvVerCode.getText().toString()), 20);
        CommonUtils.fillBytes((byte) 0, tempAvCp.password, 50);
        CommonUtils.copyBytes(tempAvCp.password, CommonUtils.stringToBytes(mEditAvPwd.getText().toString()), 50);
        CommonUtils.fillBytes((byte) 0, tempAvCp.serial, 50);
        CommonUtils.copyBytes(tempAvCp.serial, CommonUtils.stringToBytes(mEditAvSn.getText().toString()), 50);
        // A selected index of 0 stores channel 1, and index 15 stores channel 16.
        tempAvCp.channel = mAvChList.get(mSpinner_av_ch.getSelectedIndex());
        if (mAvCp == null) {
            return true;
        } else {
            for (int i = 0; i < 20; i++) {
                if (mAvCp.name[i] != tempAvCp.name[i]) {
                    Log.d(TAG, "av compare name ERR: " + i);
                    break;
                }
            }
            for (int i = 0; i < 20; i++) {
                if (mAvCp.verifyCode[i] != tempAvCp.verifyCode[i]) {
                    Log.d(TAG, "av compare key ERR: " + i);
                    break;
                }
            }
            byte[] buf1 = mAvCp.toBytes();
            byte[] buf2 = tempAvCp.toBytes();
            // Both serialized buffers must hold at least 354 bytes, or the indexing throws.
            for (int i = 0; i < 354; i++) {
                if (buf1[i] != buf2[i]) {
                    Log.d(TAG, "av compare ALL ERR: " + i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Shows a one-button notice; the confirm listener has an empty body, so pressing it runs no
     * extra action.
     */
    private void AvSaveShowCheckOkDialog(int title_id, int need_confirm_id) {
        DialogView dialog = new DialogView();
        dialog.setButton(getResources().getString(R.string.confirm), new DialogView.ButtonListener() {
            @Override
            public void onClick(View v) {
            }
        }, null, null);
        dialog.showDialog(AddAvCpActivity.this, getResources().getString(title_id), getResources().getString(need_confirm_id));
    }

    /**
     * Copies the form into `tempAvCp` the same way `AvCfgIsChanged` does and sends it with edit
     * mode 2. The outcome is not returned here; it arrives in `HandleEditAvResult`, which also
     * finishes the activity on success.
     */
    private void AvSaveToSvr() {
        Log.d(TAG, "av cp_S_1_8  save start name_len: " + tempAvCp.name.length + "  name:" + CommonUtils.bytesToString(tempAvCp.name));
        CommonUtils.fillBytes((byte) 0, tempAvCp.name, 20);
        CommonUtils.copyBytes(tempAvCp.name, CommonUtils.stringToBytes(mEditAvPosition.getText().toString()), 20);
        tempAvCp.type = mAvTypeList.get(mSpinner_av_type.getSelectedIndex());
        CommonUtils.fillBytes((byte) 0, tempAvCp.account, 20);
        CommonUtils.copyBytes(tempAvCp.account, CommonUtils.stringToBytes(mEditAvAccount.getText().toString()), 20);
        CommonUtils.fillBytes((byte) 0, tempAvCp.verifyCode, 20);
        CommonUtils.copyBytes(tempAvCp.verifyCode, CommonUtils.stringToBytes(mEditAvVerCode.getText().toString()), 20);
        CommonUtils.fillBytes((byte) 0, tempAvCp.password, 50);
        CommonUtils.copyBytes(tempAvCp.password, CommonUtils.stringToBytes(mEditAvPwd.getText().toString()), 50);
        CommonUtils.fillBytes((byte) 0, tempAvCp.serial, 50);
        CommonUtils.copyBytes(tempAvCp.serial, CommonUtils.stringToBytes(mEditAvSn.getText().toString()), 50);
        tempAvCp.channel = mAvChList.get(mSpinner_av_ch.getSelectedIndex());
        // This flag must be set before sending, because the result handler reads it to decide
        // whether to add or update the helper's entry.
        if (mAvCp == null) {
            IsNewAvCp = true;
        } else {
            IsNewAvCp = false;
        }
        mCommHelper.sendEditAv((byte) 2, tempAvCp);
        Log.d(TAG, "av cp_S_1_8  save end name_len: " + tempAvCp.name.length + "  name:" + CommonUtils.bytesToString(tempAvCp.name));
    }

    /**
     * Same one-button notice as `AvSaveShowCheckOkDialog`, shown with this activity as context.
     */
    private void showCheckOkDialog(int title_id, int need_confirm_id) {
        DialogView dialog = new DialogView();
        dialog.setButton(getResources().getString(R.string.confirm), new DialogView.ButtonListener() {
            @Override
            public void onClick(View v) {
            }
        }, null, null);
        dialog.showDialog(this, getResources().getString(title_id), getResources().getString(need_confirm_id));
    }

    /**
     * Offers delete, move up, move down and cancel for a linked-device row, keeping
     * `tempAvCp.nvPairs` and the adapter rows in the same order. Selection 3 (cancel) has no case
     * and changes nothing. The item id is read before the add-row check, so `index` must be a
     * valid adapter position.
     */
    private void showOperaDialog(final int index) {
        mSelectIndex = index;
        final int dvId = mDeviceAdapter.getItem(index).id;
        // the last row is the "add new" entry and has no operations
        if (index == mDeviceAdapter.getItemCount() - 1) {
            return;
        }
        ArrayList<String> contents = new ArrayList<String>();
        contents.add(0, getResources().getString(R.string.delete));
        contents.add(getResources().getString(R.string.move_up));
        contents.add(getResources().getString(R.string.move_down));
        contents.add(getResources().getString(R.string.cancel));

        ListBottomSheet.show(AddAvCpActivity.this, contents, new ListBottomSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dlg, int sel) {
                Log.d(TAG, "av nv_st_   " + sel);
                switch (sel) {
                    case 0:
                        // Deleting shifts each later pair one slot left and decrements the count.
                        // For example, with `nvCount` 3 and index 0, `pairs[0]` takes `pairs[1]`
                        // and `pairs[1]` takes `pairs[2]`, leaving a count of 2; slot 2 keeps
                        // stale data beyond the count.
                        mDeviceAdapter.removeItem(mSelectIndex);
                        if (mSelectIndex < tempAvCp.nvCount - 1) {
                            for (int i = mSelectIndex; i < tempAvCp.nvCount - 1; i++) {
                                tempAvCp.nvPairs[i].copyFrom(tempAvCp.nvPairs[i + 1]);
                            }
                        }
                        tempAvCp.nvCount--;
                        break;
                    case 1:
                        if (mSelectIndex > 0) {
                            DeviceInfo dv = null;
                            // `copyFrom` copies values into an existing object, so a separate
                            // temporary is needed to swap two slots.
                            AlarmOutPair temp = new AlarmOutPair();
                            temp.copyFrom(tempAvCp.nvPairs[mSelectIndex - 1]);
                            tempAvCp.nvPairs[mSelectIndex - 1].copyFrom(tempAvCp.nvPairs[mSelectIndex]);
                            tempAvCp.nvPairs[mSelectIndex].copyFrom(temp);
                            // The row above is removed and reinserted at the selected index. With
                            // index 2, removing row 1 shifts the selected row to 1, and the old
                            // row 1 lands at 2.
                            dv = mDeviceAdapter.getItem(mSelectIndex - 1);
                            mDeviceAdapter.removeItem(mSelectIndex - 1);
                            mDeviceAdapter.insertItem(mSelectIndex, dv);
                        }
                        break;
                    case 2:
                        // Requiring an index below `nvCount - 1` keeps a device row from being
                        // swapped with the trailing "add new" row.
                        if (mSelectIndex < tempAvCp.nvCount - 1) {
                            DeviceInfo dv = null;
                            AlarmOutPair temp = new AlarmOutPair();
                            temp.copyFrom(tempAvCp.nvPairs[mSelectIndex + 1]);
                            tempAvCp.nvPairs[mSelectIndex + 1].copyFrom(tempAvCp.nvPairs[mSelectIndex]);
                            tempAvCp.nvPairs[mSelectIndex].copyFrom(temp);
                            // Moving down takes the row below and inserts it at the selected
                            // index. With index 1, old row 2 becomes row 1 and the selected row
                            // becomes row 2.
                            dv = mDeviceAdapter.getItem(mSelectIndex + 1);
                            mDeviceAdapter.removeItem(mSelectIndex + 1);
                            mDeviceAdapter.insertItem(mSelectIndex, dv);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens a full-screen dialog to choose which device the pair at `index` refers to. Entry 0
     * means no device. The other entries come from each gateway with a non-null config whose
     * devices match that gateway's flags. Confirming writes the choice into
     * `tempAvCp.nvPairs[index]` and relabels the row. When the row was the "add new" entry,
     * confirming also grows `nvCount` and appends a fresh "add new" row.
     */
    public void showAvNvDialog(Activity activity, int index, AlarmOutPair nv, boolean NewAdd) {
        Log.d(TAG, "av nv create");
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        final boolean isAdd = NewAdd;
        final int position = index;

        mAvNv = nv;
        // Edits go to `tempAvNv`, so dismissing through the back button leaves `mAvNv` and the
        // record unchanged.
        tempAvNv.copyFrom(mAvNv);

        View view = activity.getLayoutInflater().inflate(R.layout.av_nv_setting_layout, null, false);
        RelativeLayout mToolBar = view.findViewById(R.id.tool_bar);
        mToolBar.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams param = mToolBar.getLayoutParams();
        // The toolbar height is the status-bar height plus the toolbar dimension, so its content
        // sits below the status bar on the full-screen layout that `onCreate` sets up.
        param.height = ScreenUtils.getStatusBarHeight(this) + (int) (this.getResources().getDimension(R.dimen.toolbar_hei));
        mToolBar.setLayoutParams(param);

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.edit_device_action);

        Button goback = view.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "av return button _2");
                dialog.dismiss();
            }
        });

        Button menu = view.findViewById(R.id.menu);
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        menu.setLayoutParams(params);

        menu.setText(R.string.confirm);
        menu.setTextColor(getResources().getColor(R.color.purple));
        menu.setBackgroundColor(0x00000000);
        menu.setTextSize(20);

        ArrayList<String> items = new ArrayList<String>();
        SelNvCpList = new ArrayList<DeviceRecord>();
        ArrayList<SaveData> gwArray = new ArrayList<SaveData>();
        int index_t = 0;
        SaveData mSaveData = null;
        items.add(index_t, getString(R.string.unselect_nv));
        index_t = 1;
        // `deviceInfoList` and `getGwCpAt` are indexed with the same `i` as `gwList`, so they need
        // at least `gwList.size()` entries.
        for (short i = 0; i < mCommHelper.gwList.size(); i++) {
            DeviceConfig config = mCommHelper.deviceInfoList.get(i);
            if (config != null) {
                mSaveData = mCommHelper.getGwCpAt(i);
                gwArray.add(mSaveData);

                for (short k = 0; k < mCommHelper.nvList.size(); k++) {
                    DeviceRecord dv = mCommHelper.nvList.get(k);
                    // only devices of this gateway carrying flag bits 0x04 or 0x10
                    if (dv.code == mSaveData.flags && (dv.mac & 0x14L) > 0) {
                        String name = "";
                        // The gateway name is added only when there are more than two gateways.
                        // With two, a device reads "location . name"; with three, it reads
                        // "gateway . location . name".
                        if (mCommHelper.gwList.size() > 2) {
                            name = String.format("%s . %s . %s", CommonUtils.bytesToString(mSaveData.name), CommonUtils.bytesToString(dv.location), CommonUtils.bytesToString(dv.name));
                        } else {
                            name = String.format("%s . %s", CommonUtils.bytesToString(dv.location), CommonUtils.bytesToString(dv.name));
                        }
                        Log.d("av_nv", name);
                        // `index_t` always equals the current size of `items`, so this insert
                        // appends.
                        items.add(index_t, name);
                        SelNvCpList.add(dv);
                        index_t++;
                    }
                }
            }
        }

        final MaterialSpinner spinner_nv = (MaterialSpinner) view.findViewById(R.id.spinner_sel_nv);
        final MaterialSpinner spinner_1 = (MaterialSpinner) view.findViewById(R.id.set_operation_1);
        final MaterialSpinner spinner_2 = (MaterialSpinner) view.findViewById(R.id.set_operation_2);
        TextView title_2 = (TextView) view.findViewById(R.id.txt_set_operation_2);
        spinner_nv.setItems(items);
        spinner_nv.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                Log.d("av_nv_sel", "select _item");
            }
        });

        // index 0 is the "unselected" entry, so matches are shifted by one
        int avSlot = 0;
        // A device matches only when both code and vendor are equal. For example, a match at list
        // index 2 selects spinner entry 3, and no match leaves entry 0 selected.
        for (int i = 0; i < SelNvCpList.size(); i++) {
            if (SelNvCpList.get(i).code == mAvNv.code && SelNvCpList.get(i).vendor == mAvNv.vendor) {
                avSlot = i + 1;
                break;
            }
        }
        spinner_nv.setSelectedIndex(avSlot);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "av click_12 ");
                // Spinner entry k > 0 maps to `SelNvCpList` element k-1.
                byte ch = (byte) spinner_nv.getSelectedIndex();
                if (ch > 0) {
                    tempAvNv.code = SelNvCpList.get(ch - 1).code;
                    tempAvNv.vendor = SelNvCpList.get(ch - 1).vendor;
                } else {
                    // Storing -1 marks the pair as unselected. On the next `onCreate`, a vendor
                    // whose low 16 bits are all ones is labeled "unselect" rather than "invalid".
                    tempAvNv.code = -1;
                    tempAvNv.vendor = -1;
                }
                mAvNv.copyFrom(tempAvNv);

                // When the dialog was opened from `onItemClick`, `mAvNv` already is this slot, so
                // this copy writes the same values again.
                tempAvCp.nvPairs[position].copyFrom(tempAvNv);

                String lb_name = getString(R.string.sel_null);
                String lb_text3 = "";

                // The label is rebuilt from a fresh lookup. If the device is not found, the row
                // shows the "sel_null" text with an empty info text.
                DeviceRecord tv = mCommHelper.findNv(tempAvNv.code, tempAvNv.vendor);
                if (tv != null) {
                    lb_text3 = mCommHelper.getDeviceName(tv.model, (byte) 0);
                    SaveData gwCp = mCommHelper.findGwById(tv.code);
                    if (mCommHelper.gwList.size() > 2 && gwCp != null) {
                        lb_name = String.format("%s . %s . %s", CommonUtils.bytesToString(gwCp.name), CommonUtils.bytesToString(tv.location), CommonUtils.bytesToString(tv.name));
                    } else {
                        lb_name = String.format("%s . %s", CommonUtils.bytesToString(tv.location), CommonUtils.bytesToString(tv.name));
                    }
                }
                mDeviceAdapter.updateItemAll(position, lb_name, lb_text3, "");

                // Filling the "add new" row turns it into a device row. For example, with
                // `nvCount` 2 and row 2 tapped, the count becomes 3 and a new "add new" row
                // appears at index 3.
                if (isAdd) {
                    tempAvCp.nvCount = (byte) (tempAvCp.nvCount + 1);
                    String name = getString(R.string.add_new_nv);
                    DeviceInfo dv = new DeviceInfo(-1, "ic_menu_white", name, "", getResources().getColor(R.color.orange), true);
                    mDeviceAdapter.addItem(dv);
                }
                dialog.dismiss();
            }
        });

        Log.d(TAG, "avnv_13 ");

        // The window attributes are set after `show()`; together with the zero decor padding,
        // `MATCH_PARENT` makes the dialog cover the whole screen.
        dialog.setContentView(view);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setSoftInputMode(1024);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void IconBtnOnClick(View v) {
        v.getTag();
    }

    /**
     * Each list is cleared only when present and then nulled, so a second call, or a call before
     * the lists exist, does nothing more.
     */
    public void clearData() {
        if (mSelectSubTypeList != null) {
            mSelectSubTypeList.clear();
        }
        mSelectSubTypeList = null;
        if (mSelectNvTypeList != null) {
            mSelectNvTypeList.clear();
        }
        mSelectNvTypeList = null;
        if (mSelectAbTypeList != null) {
            mSelectAbTypeList.clear();
        }
        mSelectAbTypeList = null;
    }

    /**
     * Builds one contact entry per frame, from its mac bytes and `dataA` bytes as strings; an
     * empty input gives an empty list.
     */
    public List<ContactEntry> getDispList(short cat, ArrayList<LargeFrame> TypeList) {
        List<ContactEntry> CmdList = new ArrayList<ContactEntry>();
        for (int i = 0; i < TypeList.size(); i++) {
            String mac = CommonUtils.bytesToString(TypeList.get(i).mac);
            String name = CommonUtils.bytesToString(TypeList.get(i).dataA);
            CmdList.add(new ContactEntry(mac, name));
        }
        return CmdList;
    }

    /**
     * Registers this activity with the helper again so results are routed here after returning
     * from another screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogger.logDebug(TAG, "onActivityResult, requestCode:" + requestCode);

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setTaskListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_EDIT);

        // Only request 4 returning result 1 adds a row, built from the gateway and device ids in
        // the extras; an unknown device adds nothing.
        if (requestCode == 4 && resultCode == 1) {
            int gwId = data.getIntExtra("GwId", 0);
            short nvId = data.getShortExtra("NvId", (short) 0);
            DeviceRecord device = mCommHelper.findNv(gwId, nvId);
            if (device != null) {
                String name = mCommHelper.getDeviceName(device.model, (byte) 0);
                String sub = CommonUtils.bytesToString(device.location) + ":" + CommonUtils.bytesToString(device.name);
                DeviceInfo dv = new DeviceInfo(nvId, name, sub, "", getResources().getColor(R.color.orange), false);
                mDeviceAdapter.addItem(dv);
            }
        }
    }

    /**
     * The back button asks whether to save only when `AvCfgIsChanged` reports a difference. "No"
     * finishes with result 0 and `AV_ID` -1. "Yes" starts a save, and the activity stays open
     * until `HandleEditAvResult` finishes it. The save button sends without asking.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();

        switch (itemId) {
            case R.id.goback:
                Log.d(TAG, "av return button _1");
                if (AvCfgIsChanged()) {
                    showWhetherSaveDialog(R.string.alert, R.string.whether_save, new DialogView.ButtonListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("AV_ID", -1);
                                    setResult(0, intent);
                                    finish();
                                }
                            }
                            , new DialogView.ButtonListener() {
                                @Override
                                public void onClick(View v) {
                                    AvSaveToSvr();
                                }
                            });
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("AV_ID", -1);
                    setResult(0, intent);
                    finish();
                }
                break;
            case R.id.menu:
                AvSaveToSvr();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before any finishing runnable can run, so `onDestroy` does not wait unless a
        // finish is in progress.
        IsOnUiThread = false;
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        setContentView(R.layout.av_recyclerview_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setTaskListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_EDIT);

        // A missing extra gives -1, cast to a byte, which `findAv` is expected not to match, so
        // the screen creates a new record.
        byte avId = (byte) getIntent().getIntExtra("AV_ID", -1);

        mAvCp = mCommHelper.findAv(mCommHelper.getStatusLong(), avId);
        tempAvCp = new AvCp();
        mAvNv = new AlarmOutPair();
        tempAvNv = new AlarmOutPair();

        FileLogger.logDebug(TAG, "av onCreate, av_id:" + avId);
        // Defaults for a new record: a free slot id, the current user id, and a name made from the
        // "av" string and `avId + 1`, so slot 0 is named with suffix 1.
        if (mAvCp == null) {
            FileLogger.logDebug(TAG, "av onCreate is null");
            tempAvCp.avId = mCommHelper.findFreeSlot(mCommHelper.getStatusLong());
            tempAvCp.userId = mCommHelper.getStatusLong();
            CommonUtils.fillBytes((byte) 0, tempAvCp.name, 20);
            String name = String.format("%s%d", getString(R.string.av), (tempAvCp.avId + 1));
            CommonUtils.copyBytes(tempAvCp.name, CommonUtils.stringToBytes(name), 20);
            FileLogger.logDebug(TAG, "av name_set_len: " + tempAvCp.name.length);

            // Type 2 matches the only entry added to `mAvTypeList` below; that spinner is
            // disabled, so the type cannot change.
            tempAvCp.type = 2;
            CommonUtils.fillBytes((byte) 0, tempAvCp.account, 20);
            // reuse the account of the last configured camera, if any
            if (mCommHelper.avList.size() > 0) {
                CommonUtils.copyBytes(tempAvCp.account, mCommHelper.avList.get(mCommHelper.avList.size() - 1).account, 20);
            } else {
                CommonUtils.copyBytes(tempAvCp.account, CommonUtils.stringToBytes(YsAppConfig.DEFAULT_ACCOUNT), 20);
            }
            CommonUtils.fillBytes((byte) 0, tempAvCp.verifyCode, 20);
            CommonUtils.copyBytes(tempAvCp.verifyCode, CommonUtils.stringToBytes(YsAppConfig.DEFAULT_VERIFY_CODE), 20);
            CommonUtils.fillBytes((byte) 0, tempAvCp.password, 50);
            CommonUtils.copyBytes(tempAvCp.password, CommonUtils.stringToBytes(YsAppConfig.DEFAULT_PASSWORD), 50);
            CommonUtils.fillBytes((byte) 0, tempAvCp.serial, 50);
            CommonUtils.copyBytes(tempAvCp.serial, CommonUtils.stringToBytes(YsAppConfig.DEFAULT_SERIAL), 50);
            tempAvCp.group = 0;
            // Channel 1 selects spinner index 0 once the channel spinner is filled.
            tempAvCp.channel = 1;
            tempAvCp.level = 0;
            tempAvCp.zone = 0;
            tempAvCp.nvCount = 0;
            tempAvCp.extra[0] = 0;
        } else {
            FileLogger.logDebug(TAG, "av copy av_name:" + CommonUtils.bytesToString(mAvCp.name));
            tempAvCp.copyFrom(mAvCp);
        }

        FileLogger.logDebug(TAG, "av create tempAvCp_name_len:" + tempAvCp.name.length + "  name:" + CommonUtils.bytesToString(tempAvCp.name));

        // Must run before any `@BindView` field is used; the toolbar and form setup below depends
        // on it.
        ButterKnife.bind(this);

        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) (this.getResources().getDimension(R.dimen.toolbar_hei));
        mToolBar.setLayoutParams(params);

        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBtnGoback.setOnClickListener(this);

        this.mBtnMenu = findViewById(R.id.menu);
        ViewGroup.LayoutParams params2 = mBtnMenu.getLayoutParams();
        params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBtnMenu.setLayoutParams(params2);

        this.mBtnMenu.setText(R.string.save);
        mBtnMenu.setTextColor(getResources().getColor(R.color.purple));
        mBtnMenu.setBackgroundColor(0x00000000);
        mBtnMenu.setTextSize(20);
        mBtnMenu.setOnClickListener(this);

        mTxtViewTitle.setText(String.format("%s%s", getString(R.string.setting), getString(R.string.av)));

        mEditAvPosition.setText(CommonUtils.bytesToString(tempAvCp.name));

        ArrayList<String> items = new ArrayList<String>();
        mAvTypeList = new ArrayList<Byte>();
        items.add(0, getString(R.string.camera_third));
        mAvTypeList.add(0, (byte) 2);
        mSpinner_av_type.setItems(items);
        mSpinner_av_type.setSelectedIndex(0);
        mSpinner_av_type.setEnabled(false);

        mEditAvAccount.setText(CommonUtils.bytesToString(tempAvCp.account));
        mEditAvPwd.setText(CommonUtils.bytesToString(tempAvCp.password));
        mEditAvSn.setText(CommonUtils.bytesToString(tempAvCp.serial));
        mEditAvVerCode.setText(CommonUtils.bytesToString(tempAvCp.verifyCode));

        ArrayList<String> items1 = new ArrayList<String>();
        mAvChList = new ArrayList<Byte>();
        // Sixteen channel entries, labeled by `intToPaddedString(i + 1, 2)`, each holding value i
        // + 1.
        for (Byte i = 0; i < 16; i++) {
            items1.add(i, CommonUtils.intToPaddedString(i + 1, 2));
            mAvChList.add(i, (byte) (i + 1));
        }
        mSpinner_av_ch.setItems(items1);
        // The stored channel must be 1..16 for this to be a valid spinner index.
        mSpinner_av_ch.setSelectedIndex(tempAvCp.channel - 1);

        ArrayList<DeviceInfo> dvList = new ArrayList<DeviceInfo>();
        DeviceInfo dv = null;
        int nvSlot = -1;
        // Builds one row per linked pair, in `nvPairs` order, by resolving each pair through
        // `indexOfNv`. A slot outside `nvList` gives a placeholder row whose text depends on
        // whether the pair was left unselected.
        for (int i = 0; i < tempAvCp.nvCount; i++) {
            dv = null;
            nvSlot = mCommHelper.indexOfNv(tempAvCp.nvPairs[i].code, tempAvCp.nvPairs[i].vendor);
            if (nvSlot >= 0 && nvSlot < mCommHelper.nvList.size()) {
                DeviceRecord dvCp = mCommHelper.nvList.get(nvSlot);
                String name = mCommHelper.getDeviceName(dvCp.model, (byte) 0);
                String sub;
                // With more than two gateways, the gateway name is prefixed to the row's info
                // text, matching the picker labels.
                if (mCommHelper.gwList.size() > 2) {
                    SaveData gwCp = mCommHelper.findGwById(dvCp.code);
                    sub = String.format("%s.%s.%s", CommonUtils.bytesToString(gwCp.name), CommonUtils.bytesToString(dvCp.location), CommonUtils.bytesToString(dvCp.name));
                } else {
                    sub = String.format("%s.%s", CommonUtils.bytesToString(dvCp.location), CommonUtils.bytesToString(dvCp.name));
                }
                dv = new DeviceInfo(nvSlot, name, sub, "", getResources().getColor(R.color.orange), true);
            } else {
                String name = getString(((tempAvCp.nvPairs[i].vendor & 0xFFFF) == 65535) ? R.string.unselect_nv : R.string.invalid_nv);
                dv = new DeviceInfo(65520, "", name, "", getResources().getColor(R.color.orange), true);
            }
            dvList.add(dv);
        }
        // The trailing "add new" row sits at index `nvCount`; `onItemClick` treats a tap there as
        // adding a pair, and `showOperaDialog` ignores long presses on it.
        String name = getString(R.string.add_new_nv);
        dv = new DeviceInfo(-1, "ic_menu_white", name, "", getResources().getColor(R.color.orange), true);
        dvList.add(dv);

        mDeviceAdapter = new MenuItemAdapter(this, true, dvList);

        mDeviceAdapter.setShowInfo(true);
        mDeviceAdapter.setOnItemClickListener(this);
        mDeviceAdapter.setOnItemLongClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mDeviceAdapter);

        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Loops until the runnable in `HandleEditAvResult` sets `IsOnUiThread` back to false.
        while (IsOnUiThread) {
            ;
        }
        super.onDestroy();
        if (mCommHelper != null) {
            mCommHelper = null;
        }
    }

    /**
     * A tap on index `nvCount` (the "add new" row) starts a new pair. Once 10 pairs exist, a toast
     * is shown instead of the dialog: with `nvCount` 10, tapping row 10 only shows the error.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onItemClick(View v, int index) {
        Log.d(TAG, "avnv sel_ " + index);
        AlarmOutPair nv = mAvNv = tempAvCp.nvPairs[index];
        boolean NewAdd = false;
        byte s = tempAvCp.nvCount;
        if (index == s) {
            NewAdd = true;
        }
        if (NewAdd == true && s >= 10) {
            Toast.makeText(AddAvCpActivity.this, getString(R.string.error_gw_over), Toast.LENGTH_SHORT).show();
        } else {
            showAvNvDialog(AddAvCpActivity.this, index, nv, NewAdd);
        }
        Log.d(TAG, "av nv sel_0_ " + index);
    }

    @Override
    public void onItemLongClick(View v, int index) {
        Log.d(TAG, "av nv long_0_ " + index);
        showOperaDialog(index);
    }

    /**
     * Handles hardware back the same way as the toolbar back button, and returns true so the
     * system does not also close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "av return button _3");
            if (AvCfgIsChanged()) {
                showWhetherSaveDialog(R.string.alert, R.string.whether_save, new DialogView.ButtonListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("AV_ID", -1);
                                setResult(0, intent);
                                finish();
                            }
                        }
                        , new DialogView.ButtonListener() {
                            @Override
                            public void onClick(View v) {
                                AvSaveToSvr();
                            }
                        });
            } else {
                Intent intent = new Intent();
                intent.putExtra("AV_ID", -1);
                setResult(0, intent);
                finish();
            }
            return true;
        } else {
            // 如果不是back，调用系统原本的方法
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers as listener again each time the screen becomes visible, so save replies are
     * delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setTaskListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_EDIT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.flush();
    }

    /**
     * The first listener is attached to the "no" button and the second to the "yes" button.
     */
    private void showWhetherSaveDialog(int title, int message, DialogView.ButtonListener negetiveListener, DialogView.ButtonListener positiveListener) {
        DialogView dialog = new DialogView();
        dialog.setButton(getResources().getString(R.string.no), negetiveListener, getResources().getString(R.string.yes), positiveListener);
        dialog.showDialog(this, getResources().getString(title), getResources().getString(message));
    }

    /**
     * Handles the save reply. A flag of -1 shows a timeout and a failure notice. A flag of 0 or 7
     * counts as success: the helper list is updated, then the activity finishes with result 52,
     * passing the camera id and whether it was new. Any other flag shows only the failure notice
     * and keeps the screen open.
     */
    @Override
    public void HandleEditAvResult(short flag, byte av_mode) {
        Log.d(TAG, "av nv_S_2_ " + tempAvCp.avId);
        if (flag == -1) {
            Toast.makeText(this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        } else
        if (flag == 0 || flag == 7) {
            if (IsNewAvCp) {
                Log.d(TAG, "av nv_S_2_0  new");
                mCommHelper.addAvEntry(tempAvCp);
            } else {
                // An existing entry is located by user id and camera id; if it is not found (-1),
                // nothing is updated, but the activity still finishes with the success result.
                int targetId = mCommHelper.indexOfAv(mCommHelper.getStatusLong(), tempAvCp.avId);
                Log.d(TAG, "av nv_S_2_0  up name_len: " + tempAvCp.name.length + "  name:" + CommonUtils.bytesToString(tempAvCp.name));
                if (targetId != -1) {
                    mCommHelper.updateAvEntry(targetId, tempAvCp);
                }
            }
            Log.d(TAG, "av nv_S_2_name " + mCommHelper.avList.size() + CommonUtils.bytesToString(tempAvCp.name) + "  user_id: " + tempAvCp.userId + "  av_id:" + tempAvCp.avId);

            // These two lookups, one with user -1 and one with the current user, only log what the
            // helper now holds.
            AvCp user = new AvCp();
            user = mCommHelper.findAv(-1, tempAvCp.avId);
            if (user == null) {
                Log.d(TAG, "av nv_S_2_1  -1 null");
            } else {
                Log.d(TAG, "av nv_S_2_1  -1 user_id:" + user.userId);
            }

            user = mCommHelper.findAv(mCommHelper.getStatusLong(), tempAvCp.avId);
            if (user == null) {
                Log.d(TAG, "av nv_S_2_2  user_id null");
            } else {
                Log.d(TAG, "av nv_S_2_2  user_id:" + user.userId);
            }

            // `setResult` and `finish` run on the main thread; `IsOnUiThread` brackets them so
            // `onDestroy` waits for this block to complete.
            AddAvCpActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Intent intent = new Intent();
                    intent.putExtra("AV_ID", tempAvCp.avId);
                    intent.putExtra("NEW_AV_ID", IsNewAvCp);
                    setResult(52, intent);
                    finish();
                    IsOnUiThread = false;
                }
            });
        } else {
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
