package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.expression.DebugFlags;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.ui.ScreenUtils;
import app.util.BcdCodec;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.TimeUtil;
import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.ByteLimitInputDialog;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;
import com.calmelin.widget.layout.SettingLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * Screen for adding devices and editing gateway and device records. The dialogs here build
 * temporary copies and send them to the gateway through mCommHelper.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {
    private static final String TAG = "AddDeviceActivity";
    static final boolean DEBUG = DebugFlags.DEBUG;
    private static final byte NORMAL_ADD_AB = 1;
    private Dialog mDeviceTypeDialog;
    NvCpBaseInfo mNvCpBaseInfo;

    private Dialog mCharSortDialog;
    private ArrayList<AbType> mSelectAbTypeList;
    private ArrayList<LargeFrame> mSelectSubTypeList;
    CommHelper mCommHelper;
    int mSelectType;
    private int mIndex;
    private byte mOperaAddStatus;

    private Dialog mAddDeviceDialog;
    private Button mLearnButton;
    private RippleIntroView mLearnLayout;
    private RelativeLayout mLayoutLearn;
    private RelativeLayout mLayoutOpera;

    SaveData mTmpGwCp;
    DeviceRecord mTmpNvCp;
    int mGwId;


    private long mTmpNvData;


    private int mLockRandom;

    /**
     * Full-screen picker for the producer/subtype. A tap copies the subtype details into
     * mNvCpBaseInfo and opens the next add dialog.
     */
    private void showCharSortDialiog(List<ContactEntry> list) {
        this.mCharSortDialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.charsort_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tool_bar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The toolbar is made taller by the status-bar height so its controls sit below the status
        // bar.
        layoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        relativeLayout.setLayoutParams(layoutParams);
        Button button = (Button) view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCharSortDialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(R.string.select_producter);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        IndexableLayout mIndexableLayout = (IndexableLayout) view.findViewById(R.id.indexableLayout);
        mIndexableLayout.setLayoutManager(new LinearLayoutManager(this));
        ContactIndexAdapter adapter = new ContactIndexAdapter(this);
        mIndexableLayout.setAdapter(adapter);
        mIndexableLayout.setOverlayStyle_Center();
        adapter.setDatas(list);
        // Sets the index compare mode before items can be tapped. 0 is passed as given.
        mIndexableLayout.setCompareMode(0);
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener() {
            @Override
            public void onItemClick(View view, int originalPosition, int currentPosition, Object entity) {

                boolean selected = false;
                // If mNvCpBaseInfo is null or the position is past the end of the list, nothing is
                // selected and the error toast is shown.
                if (mNvCpBaseInfo != null && mSelectSubTypeList.size() > originalPosition) {
                    // The tapped row only supplies the subTypeId. subPp and subCpFlags come from
                    // the first list entry with that id, which can be an earlier row if ids
                    // repeat.
                    short subPP = mSelectSubTypeList.get(originalPosition).subTypeId;
                    mNvCpBaseInfo.subTypeId = subPP;
                    int i = 0;
                    while (true) {
                        if (i < mSelectSubTypeList.size()) {
                            if (subPP == mSelectSubTypeList.get(i).subTypeId) {
                                mNvCpBaseInfo.subPp = mSelectSubTypeList.get(i).subPp;
                                mNvCpBaseInfo.subCpFlags = mSelectSubTypeList.get(i).subCpFlags;
                                FileLogger.logDebug(TAG, "showCharSortDialiog, SubPP:" + (int) mNvCpBaseInfo.subPp + ",SubCp:" + mNvCpBaseInfo.subCpFlags);
                                selected = true;
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }

                if (selected) {
                    // Marks this as a normal add before the AB list for the chosen nvType is
                    // loaded.
                    mOperaAddStatus = NORMAL_ADD_AB;
                    mSelectAbTypeList = mCommHelper.findCpsByNv(mNvCpBaseInfo.nvType);
                    // When nvType is 13, no dialog opens, although the status and the AB list are
                    // still set.
                    if (mNvCpBaseInfo.nvType != 13) {
                        // Bit 0x80 is tested before 0x100, so a subtype with both bits set gets
                        // the learn-code dialog.
                        if ((mNvCpBaseInfo.subCpFlags & 0x80L) != 0) {
                            FileLogger.logDebug(TAG, "LearnCode show Dialog,Size:" + mSelectAbTypeList.size());
                            showRfLearnCodeDialog(mSelectAbTypeList);
                        } else if ((mNvCpBaseInfo.subCpFlags & 0x100L) != 0) {
                            FileLogger.logDebug(TAG, "CustomCode show Dialog,Size:" + mSelectAbTypeList.size());
                            showRfCustomCodeDialog(mSelectAbTypeList);
                        } else if ((mNvCpBaseInfo.subCpFlags & 0x80L) == 0 && (mNvCpBaseInfo.subCpFlags & 0x100L) == 0) {
                            FileLogger.logDebug(TAG, "normal nv_data, finish");
                            showAddNormalAbDialog();
                        }
                    }
                } else {
                    FileLogger.logDebug(TAG, "error_data_4");
                    Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.mCharSortDialog.setContentView(view);
        this.mCharSortDialog.show();
        Window dialogWindow = this.mCharSortDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 is MATCH_PARENT, so after show() the dialog window fills the screen. The decor
        // padding is cleared to remove the theme's inset.
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }

    final void showCheckOkDialog(int titleId, int msgId) {
        DialogView dialogView = new DialogView();
        dialogView.setButton(this.getResources().getString(R.string.confirm), new DialogView.ButtonListener() {
            @Override
            public void onClick(View view) {
            }
        }, null, null);
        dialogView.showDialog(this, this.getResources().getString(titleId), this.getResources().getString(msgId));
    }

    /**
     * Lets the user pick one of two full-control modes and sends it to the gateway at once.
     */
    final void showFullControlDialog(final int gwId, final short nvSub) {
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(this.getResources().getString(R.string.alloff_mode));
        itemList.add(this.getResources().getString(R.string.allcontrol_mode));
        new MaterialDialog.Builder(this).title(R.string.setting_allcontrol).singleChoiceItems(itemList, -1, new MaterialDialog.ButtonCallback() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int value) {
                // The first item (index 0) sends mode 112, and any other index sends 96. The -1
                // passed above means no item starts checked.
                byte mode = (byte) (value == 0 ? 112 : 96);
                mCommHelper.sendGwCmd(gwId, nvSub, mode);
                // A wait dialog with an empty message is shown after each send, until a reply
                // arrives.
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                return false;
            }
        }).show();
    }

    final void showGwRenameDialog(final int gwId, String title, String text, final ArrayList<String> textList, final ArrayList<Integer> valueList, final int renameType) {
        // The input is limited to 20, the same size as the fields it is copied into.
        ByteLimitInputDialog.showByteLimitDialog(this, title, text, 20, textList, new ByteLimitInputDialog.InputValidator() {
            @Override
            public boolean validate(String input) {
                if (input == null || input.equals("")) {
                    Toast.makeText(AddDeviceActivity.this, R.string.empty_alert, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    mTmpGwCp = new SaveData();
                    mTmpGwCp = mCommHelper.findGwById(gwId).copy();
                    // For type 0 the input must exactly match an entry in textList, and the value
                    // at that index in valueList becomes the option.
                    if (renameType == 0) {
                        int i = 0;
                        while (true) {
                            if (i >= textList.size()) {
                                break;
                            } else if (input.equals(textList.get(i))) {
                                NvCpInfo info = mTmpGwCp.config.get();
                                info.option = valueList.get(i);
                                mTmpGwCp.config.set(info);
                                break;
                            } else {
                                i++;
                            }
                        }
                        // No match leaves i at the list size. The edit is rejected before anything
                        // is sent.
                        if (i == textList.size()) {
                            return false;
                        }
                    }
                    // The gateway edit always uses command 8, whatever renameType is.
                    mCommHelper.sendEditGw((byte) 8, mTmpGwCp);
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    return true;
                }
            }
        });
    }

    /**
     * The learn button sends this parameter's value as it was at call time, not the mTmpNvData
     * field, which this name shadows.
     */
    private void showInfraLearnCodeView(final View addDeviceView, final long mTmpNvData, String learnCodeHint) {
        mLayoutOpera.setVisibility(View.GONE);
        mLayoutLearn.setVisibility(View.VISIBLE);
        ((TextView) addDeviceView.findViewById(R.id.text_current_hint)).setText(learnCodeHint);
        mLearnLayout = (RippleIntroView) addDeviceView.findViewById(R.id.layout_learn);
        mLearnButton = (Button) addDeviceView.findViewById(R.id.button_learn);
        mLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The learn request always uses slot 0 and the data value captured for this view.
                mCommHelper.sendLearnCode(mNvCpBaseInfo.gwId, mNvCpBaseInfo.nvSub, (short) 0, mTmpNvData, mNvCpBaseInfo.subPp);
            }
        });
        ((Button) addDeviceView.findViewById(R.id.button_nextone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayoutLearn.setVisibility(View.GONE);
                mLayoutOpera.setVisibility(View.VISIBLE);
                // Moving to the next code bumps the index and rebuilds the setting view for it.
                mIndex++;
                showInfraredSetting(addDeviceView);
            }
        });
        ((Button) addDeviceView.findViewById(R.id.button_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte type;
                short groupId = mCommHelper.findGroupId(mNvCpBaseInfo.roomId, mNvCpBaseInfo.subTypeId);
                mTmpNvCp = mCommHelper.generateNvCp(mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);
                if (DEBUG) {
                    StringBuilder log = new StringBuilder();
                    log.append("finish add infrared, mainCount:");
                    log.append(mTmpNvCp.mainAbCount);
                    log.append(", mainAb:");
                    // Element 0 is printed only for a non-zero count. The loop then adds the rest
                    // with commas, giving "a,b,c".
                    if (mTmpNvCp.mainAbCount > 0) {
                        log.append(mTmpNvCp.mainAbs[0]);
                    }
                    for (int j = 1; j < mTmpNvCp.mainAbCount; j++) {
                        log.append("," + (int) mTmpNvCp.mainAbs[j]);
                    }
                    log.append(", extCount:");
                    log.append(mTmpNvCp.extAbCount);
                    log.append(", extAb:");
                    if (mTmpNvCp.extAbCount > 0) {
                        log.append(mTmpNvCp.extAbs[0]);
                    }
                    for (int j2 = 1; j2 < mTmpNvCp.extAbCount; j2++) {
                        log.append("," + (int) mTmpNvCp.extAbs[j2]);
                    }
                    Log.d(TAG, log.toString());
                }
                // Flag bit 0x40 selects edit type 8 instead of 2. The rename path at 450 uses the
                // same rule.
                if ((mTmpNvCp.flags & 64) != 0) {
                    type = 8;
                } else {
                    type = 2;
                }
                mCommHelper.sendEditNv(type, groupId, mTmpNvCp);
                // The add status moves from NORMAL_ADD_AB to 9 once the infrared record is sent.
                mOperaAddStatus = 9;
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
    }

    private void showInfraredCustomDialog() {
        this.mAddDeviceDialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.add_infrared_custom_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tool_bar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        relativeLayout.setLayoutParams(layoutParams);
        Button button = (Button) view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddDeviceDialog != null) {
                    mAddDeviceDialog.dismiss();
                    mAddDeviceDialog = null;
                }
                // Going back also closes the device-type dialog and clears the pending data, so
                // both layers close together.
                clearData();
                if (mDeviceTypeDialog != null) {
                    mDeviceTypeDialog.dismiss();
                    mDeviceTypeDialog = null;
                }
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(R.string.infrared_custom_learncode);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        // The index, type and learn data are reset before the first showInfraredSetting, so
        // numbering restarts at 1 with no leftover code.
        showRenameView(view, true, false);
        this.mIndex = 0;
        this.mSelectType = 0;
        this.mTmpNvData = 0L;
        this.mLayoutLearn = (RelativeLayout) view.findViewById(R.id.layout_learncode);
        showInfraredSetting(view);
        this.mAddDeviceDialog.setContentView(view);
        this.mAddDeviceDialog.show();
        Window dialogWindow = this.mAddDeviceDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }

    private void showInfraredSetting(View addDeviceView) {
        ((TextView) addDeviceView.findViewById(R.id.text_no)).setText(String.valueOf(mIndex + 1));
        TextView hintView = (TextView) addDeviceView.findViewById(R.id.text_hint);
        loadInfraredButton(addDeviceView, mSelectType);
        TextView button = (TextView) addDeviceView.findViewById(R.id.button_infrtype);
        // A new listener replaces the old one each time this view is rebuilt.
        button.setOnClickListener(new DeviceTypeClickListener(this, hintView, addDeviceView, button));
    }

    /**
     * Asks for confirmation, then sends a bind request with a fresh random value, or an unbind
     * request.
     */
    final void showLockBindAlert(final short nvSub, final boolean isUnbindNotBind) {
        DialogView dialogView = new DialogView();
        dialogView.setButton(this.getResources().getString(R.string.no), null, this.getResources().getString(R.string.yes), new DialogView.ButtonListener() {
            @Override
            public void onClick(View view) {
                if (!isUnbindNotBind) {
                    // Always 0 to 999999, so it never needs more than six decimal digits. It is
                    // kept in mLockRandom after the bind request is sent.
                    mLockRandom = new SecureRandom().nextInt(1000000);
                    mCommHelper.sendGwData(mGwId, nvSub, (byte) 1, BcdCodec.toBcd3(mLockRandom));
                } else {
                    // Unbinding sends command 2 with no payload.
                    mCommHelper.sendGwData(mGwId, nvSub, (byte) 2, null);
                }
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
        // The title is the alert string in both cases, and only the message differs.
        dialogView.showDialog(this, isUnbindNotBind ? this.getResources().getString(R.string.alert) : this.getResources().getString(R.string.alert), isUnbindNotBind ? this.getResources().getString(R.string.whether_lock_unbind) : this.getResources().getString(R.string.whether_lock_bind));
    }

    /**
     * Read-only full-screen view of the serial number, registration status and registration time.
     */
    private void showLockCTEIDialog(String title, byte[] serial, byte regStatus, int startDay, int expireDay) {
        String registered;
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.setting_layout, null);
        RelativeLayout layout_head = (RelativeLayout) view.findViewById(R.id.tool_bar);
        layout_head.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = layout_head.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        layout_head.setLayoutParams(params);
        Button btn_goback = (Button) view.findViewById(R.id.goback);
        btn_goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btn_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        SettingLayout settingLayout = (SettingLayout) view.findViewById(R.id.setting_layout);
        String serialString = CommonUtils.bytesToString(serial);
        String serialHint = this.getResources().getString(R.string.ctei_serial_num);
        SettingLayout.SettingItem item = new SettingLayout.SettingItem(0, serialHint, 0, serialString, false, SettingLayout.SEP.FILL, null);
        settingLayout.addItem(item);
        // Status 0, 1 and 2 map to text. Any other value shows an empty string.
        if (regStatus == 0) {
            registered = this.getResources().getString(R.string.unregistered);
        } else if (regStatus == 1) {
            registered = this.getResources().getString(R.string.registered);
        } else if (regStatus != 2) {
            registered = "";
        } else {
            registered = this.getResources().getString(R.string.reg_expired);
        }
        String str_resgister = this.getResources().getString(R.string.whether_registered);
        SettingLayout.SettingItem item2 = new SettingLayout.SettingItem(1, str_resgister, 0, registered, false, SettingLayout.SEP.FILL, null);
        settingLayout.addItem(item2);
        // startDay is shown as a date and expireDay as a duration, joined by a space.
        String dayString = TimeUtil.formatDate(startDay);
        String timeString = TimeUtil.formatDuration(expireDay);
        String time = dayString + " " + timeString;
        String time_hint = this.getResources().getString(R.string.reg_time);
        SettingLayout.SettingItem item3 = new SettingLayout.SettingItem(2, time_hint, 0, time, false, SettingLayout.SEP.NO, null);
        settingLayout.addItem(item3);
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = -1;
        window.setAttributes(lp);
    }

    /**
     * Rename types: 0 is the name, 1 the alias, 2 the room picked from textList, and 3 the top
     * flag byte picked from textList.
     */
    final void showNvOrRoomRenameDialog(final int gwId, final short nvSub, String title, String text, final ArrayList<String> textList, final ArrayList<Integer> idList, final int renameType) {
        ByteLimitInputDialog.showByteLimitDialog(this, title, text, 20, textList, new ByteLimitInputDialog.InputValidator() {
            @Override
            public boolean validate(String input) {
                if (input == null || input.equals("")) {
                    Toast.makeText(AddDeviceActivity.this, R.string.empty_alert, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    mTmpNvCp = new DeviceRecord();
                    mTmpNvCp.copyFrom(mCommHelper.findNv(gwId, nvSub));
                    if (renameType == 1) {
                        // Zero-filling first keeps a shorter new name from leaving tail bytes of
                        // the old one in the 20-byte field.
                        CommonUtils.fillBytes((byte) 0, mTmpNvCp.aliasName, 20);
                        CommonUtils.copyBytes(mTmpNvCp.aliasName, CommonUtils.stringToBytes(input), 20);
                    } else if (renameType == 0) {
                        CommonUtils.fillBytes((byte) 0, mTmpNvCp.name, 20);
                        CommonUtils.copyBytes(mTmpNvCp.name, CommonUtils.stringToBytes(input), 20);
                    } else if (renameType == 2) {
                        int i = 0;
                        while (true) {
                            if (i >= textList.size()) {
                                break;
                            } else if (input.equals(textList.get(i))) {
                                // textList and idList must be parallel. The id comes from the same
                                // index as the matched text.
                                mTmpNvCp.roomId = (short) idList.get(i).shortValue();
                                break;
                            } else {
                                i++;
                            }
                        }
                        // i equals the list size only when no entry matched. Returning false
                        // rejects the input and sends nothing.
                        if (i == textList.size()) {
                            return false;
                        }
                    } else if (renameType == 3) {
                        int i2 = 0;
                        while (i2 < textList.size()) {
                            if (!input.equals(textList.get(i2))) {
                                i2++;
                                continue;
                            }
                            // The selected value replaces the top byte of the flags
                            long nameBit = (long) idList.get(i2).shortValue() << 56;
                            mTmpNvCp.flags &= 0xffffffffffffffL;
                            mTmpNvCp.flags = nameBit | mTmpNvCp.flags;
                            break;
                        }
                        if (i2 == textList.size()) {
                            return false;
                        }
                    }
                    // checkNvCp runs before the group lookup, so the group is found from the
                    // possibly changed roomId.
                    mCommHelper.checkNvCp(mTmpNvCp);
                    short groupId = mCommHelper.findGroupId(mTmpNvCp.roomId, mTmpNvCp.subTypeId);
                    if ((mTmpNvCp.flags & 64) != 0) {
                        mCommHelper.sendEditNv((byte) 8, groupId, mTmpNvCp);
                    } else {
                        mCommHelper.sendEditNv((byte) 2, groupId, mTmpNvCp);
                    }
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    return true;
                }
            }
        });
    }
}
