package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.LockPacket;
import app.ui.ScreenUtils;
import app.util.BcdCodec;
import app.util.CommonUtils;
import app.util.DateFields;
import app.util.TimeUtil;
import lib.picker.view.listener.TimeSelectListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.dialog.WaitDialog2;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity that shows full-screen dialogs for adding or editing lock card users and lock password
 * users, and sends the result through mCommHelper.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener {

    private CommHelper mCommHelper;

    /**
     * Holds the CardGwData or LockPacket most recently sent from an edit dialog; set to null
     * whenever the dialog is closed.
     */
    private Object mTmpUser;
    /**
     * Start time last picked in the password dialog; the end-time picker opens at it. Cleared on
     * back and on dismiss.
     */
    private Date mTmpDate = null;

    /**
     * List that generaDiffLockPass and isValidLockPass compare a password against.
     */
    private List<Object> mLockUsers;

    /**
     * Reassigned on every show call, and set to null when the dialog is dismissed.
     */
    private Dialog mLockEditDialog;


    /**
     * Mode 0 builds a new card user named from cardCnt; mode 1 renames cardGwData, which must then
     * be non-null or InvalidParameterException is thrown.
     */
    public void showLockEditCard(final String title, final int mode, final CardGwData cardGwData, final int cardCnt) {

        if(mode == 1 && cardGwData == null) {
            throw new InvalidParameterException("FingerUser cannot be null");
        }

        mLockEditDialog = new Dialog(this, R.style.CustomDialog);
        View root = LayoutInflater.from(this).inflate(R.layout.lock_editcard_layout, null);
        RelativeLayout toolBar = (RelativeLayout) root.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams lp = toolBar.getLayoutParams();
        int statusHei = ScreenUtils.getStatusBarHeight(this);
        int toolHei = (int)getResources().getDimension(R.dimen.toolbar_hei);
        // The toolbar is made taller by the status bar height, e.g. 63 px status bar plus 147 px
        // toolbar gives 210 px, because the dialog window fills the whole screen.
        lp.height = statusHei + toolHei;

        toolBar.setLayoutParams(lp);

        Button goback = (Button)root.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener clears the same fields, so clearing here only makes the
                // order explicit.
                mTmpUser = null;
                if (mLockEditDialog != null) {
                    mLockEditDialog.dismiss();
                    mLockEditDialog = null;
                }
            }
        });

        TextView textTitle = (TextView)root.findViewById(R.id.title);
        textTitle.setText(title);

        Button btnMenu = (Button)root.findViewById(R.id.menu);
        btnMenu.setVisibility(View.GONE);

        final EditText nameEdit = (EditText)root.findViewById(R.id.edit_name);
        nameEdit.setText(
                (mode == 1) ? CommonUtils.bytesToString(cardGwData.name) : (getResources().getString(R.string.card) + cardCnt));

        Button btnConfirm = (Button) root.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is counted in bytes of the platform default charset, not in
                // characters. In UTF-8, 7 characters of 3 bytes each make 21 bytes and are
                // rejected.
                byte[] bname = nameEdit.getText().toString().getBytes();

                // The name must be 1 to 20 bytes to fit the 20-byte name field.
                if (bname.length > 20 || bname.length == 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                byte[] userName;
                if (mode == 0) {
                    // A new record carries -1 in both userId bytes. An edit keeps the ids it
                    // already has.
                    mTmpUser = new CardGwData();
                    ((CardGwData)mTmpUser).userId[0] = -1;
                    ((CardGwData)mTmpUser).userId[1] = -1;
                    userName = ((CardGwData)mTmpUser).name;
                    // Zero-filling before the copy stops a shorter name from keeping the tail of
                    // the old bytes, e.g. "Bob" written over "Card10" would otherwise leave "d10".
                    CommonUtils.fillBytes((byte) 0, userName, 20);
                    CommonUtils.copyBytes(userName, bname, 20);
                    ((CardGwData)mTmpUser).userType = 2;
                    ((CardGwData)mTmpUser).validType = 0;
                    // The command byte for adding a card differs from the one used for editing
                    // below.
                    mCommHelper.sendGwCmd(mGwId, mNvId, (byte) 4, (CardGwData)mTmpUser);
                } else {
                    // The edit is made in place, so the caller's cardGwData is changed as soon as
                    // confirm is pressed.
                    userName = cardGwData.name;
                    CommonUtils.fillBytes((byte) 0, userName, 20);
                    CommonUtils.copyBytes(userName, bname, 20);
                    mTmpUser = cardGwData;
                    mCommHelper.sendGwCmd(mGwId, mNvId, (byte) 10, cardGwData);
                }

                // The edit dialog stays open while the wait dialog shows.
                WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
            }
        });

        mLockEditDialog.setContentView(root);
        mLockEditDialog.show();
        // This runs on every dismissal, including the back button path.
        mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTmpUser = null;
                mLockEditDialog = null;
            }
        });
        // Decor padding is removed and the window is sized to MATCH_PARENT so the layout fills the
        // screen.
        Window dialogWindow = mLockEditDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp2);
    }

    /**
     * Mode 0 creates a new password user named from pwdCnt. Mode 1 edits lockPacket, which must
     * then be non-null. The three check boxes pick validType 0, 1 or 2.
     */
    public void showLockEditPw(final String title, final int mode, final LockPacket lockPacket, final int pwdCnt) {

        if(mode == 1 && lockPacket == null) {
            throw new InvalidParameterException("FingerUser cannot be null");
        }

        mLockEditDialog = new Dialog(this, R.style.CustomDialog);
        View root = LayoutInflater.from(this).inflate(R.layout.lock_editpw_layout, null);
        RelativeLayout toolBar = (RelativeLayout) root.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams lp = toolBar.getLayoutParams();
        int statusHei = ScreenUtils.getStatusBarHeight(this);
        int toolHei = (int)getResources().getDimension(R.dimen.toolbar_hei);
        lp.height = statusHei + toolHei;

        toolBar.setLayoutParams(lp);

        Button goback = (Button)root.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTmpUser = null;
                mTmpDate = null;
                if (mLockEditDialog != null) {
                    mLockEditDialog.dismiss();
                    mLockEditDialog = null;
                }
            }
        });

        TextView textTitle = (TextView)root.findViewById(R.id.title);
        textTitle.setText(title);

        Button btnMenu = (Button)root.findViewById(R.id.menu);
        btnMenu.setVisibility(View.GONE);

        final EditText nameEdit = (EditText)root.findViewById(R.id.edit_name);
        nameEdit.setText(
                (mode == 1) ? CommonUtils.bytesToString(lockPacket.name) : (getResources().getString(R.string.password) +pwdCnt));

        final CheckBox buttonPw = (CheckBox)root.findViewById(R.id.check_normal);
        final CheckBox buttonTmpPw = (CheckBox)root.findViewById(R.id.check_temp1);
        final CheckBox buttonOnlinePw = (CheckBox)root.findViewById(R.id.check_temp2);
        final RelativeLayout layoutTimer = (RelativeLayout)root.findViewById(R.id.layout_time);
        final TextView btnTimeStart = (TextView)root.findViewById(R.id.button_start);
        final TextView btnTimeEnd = (TextView)root.findViewById(R.id.button_end);

        final LinearLayout layoutUnlockCount = (LinearLayout)root.findViewById(R.id.layout_unlock_count);
        final TextView btnUnlockCount = (TextView)root.findViewById(R.id.button_unlock_times);

        final TextInputLayout layoutTextPassword = (TextInputLayout)root.findViewById(R.id.layout_password);
        final TextInputEditText edtPassword = (TextInputEditText)root.findViewById(R.id.edit_password);

        if (mode == 1) {
            // The password visibility is toggled through a hidden method of TextInputLayout
            switch (lockPacket.validType) {
                // The reflective toggle runs only when it would change the state, so a normal
                // password is shown hidden and the other two types shown visible. If the
                // reflection fails, only the stack trace is printed and visibility stays as it is.
                // A validType outside 0 to 2 leaves the check boxes as the layout set them.
                case 0:
                    buttonPw.setChecked((byte) 1);
                    buttonTmpPw.setChecked((byte) 0);
                    buttonOnlinePw.setChecked((byte) 0);
                    layoutTimer.setVisibility(View.GONE);
                    layoutUnlockCount.setVisibility(View.GONE);
                    if (isTextInputPassVisiable(layoutTextPassword)) {
                        try {
                            Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                            m.setAccessible(true);
                            m.invoke(layoutTextPassword, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    buttonPw.setChecked((byte) 0);
                    buttonTmpPw.setChecked((byte) 1);
                    buttonOnlinePw.setChecked((byte) 0);
                    layoutTimer.setVisibility(View.VISIBLE);
                    layoutUnlockCount.setVisibility(View.GONE);

                    btnTimeStart.setText(timeToString(lockPacket.startTime));
                    btnTimeEnd.setText(timeToString(lockPacket.endTime));
                    if (!isTextInputPassVisiable(layoutTextPassword)) {
                        try {
                            Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                            m.setAccessible(true);
                            m.invoke(layoutTextPassword, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    buttonPw.setChecked((byte)0);
                    buttonTmpPw.setChecked((byte)0);
                    buttonOnlinePw.setChecked((byte)1);
                    layoutTimer.setVisibility(View.GONE);
                    layoutUnlockCount.setVisibility(View.VISIBLE);
                    btnUnlockCount.setText("" + lockPacket.unlockTimes);
                    if (!isTextInputPassVisiable(layoutTextPassword)) {
                        try {
                            Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                            m.setAccessible(true);
                            m.invoke(layoutTextPassword, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // The stored 9-byte password decodes to 3 BCD bytes, which hold 6 digits. %06d keeps
            // leading zeros, e.g. 4521 becomes "004521", and confirm requires exactly 6
            // characters.
            byte[] bcd = new byte[3];
            CommEncrypt.LockPwDecode(bcd, lockPacket.password);
            edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
        } else {
            buttonPw.setChecked((byte)1);
            buttonTmpPw.setChecked((byte)0);
            buttonOnlinePw.setChecked((byte)0);
            layoutTimer.setVisibility(View.GONE);
            layoutUnlockCount.setVisibility(View.GONE);

            // The default range runs from now to the same time one day later, written in the
            // pattern the pickers and stringToTime use.
            DateFields dateFields = TimeUtil.breakDown(TimeUtil.now(), (short)1970);
            String strStartDate = String.format("%04d-%02d-%02d %02d:%02d:00", dateFields.year, dateFields.month, dateFields.day, dateFields.hour, dateFields.minute);
            String strEndDate = String.format("%04d-%02d-%02d %02d:%02d:00", dateFields.year, dateFields.month, dateFields.day + 1, dateFields.hour, dateFields.minute);
            btnTimeStart.setText(strStartDate);
            btnTimeEnd.setText(strEndDate);
        }

        final CheckBox finalPw = buttonPw;
        final CheckBox finalTmpPw = buttonTmpPw;
        // The three check boxes behave as a radio group: checking one clears the other two. An
        // unchecking event (state other than 1) is ignored.
        buttonPw.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckBox checkBox, byte state) {
                        if (state == 1) {
                            finalTmpPw.setChecked((byte)0);
                            buttonOnlinePw.setChecked((byte)0);
                            layoutTimer.setVisibility(View.GONE);
                            layoutUnlockCount.setVisibility(View.GONE);
                            if (mode == 1) {
                                byte[] bcd = new byte[3];
                                CommEncrypt.LockPwDecode(bcd, lockPacket.password);
                                edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
                            } else {
                                // A new normal password starts empty. New time-limited or
                                // count-limited passwords are filled in by generaDiffLockPass from
                                // the name, the type and mLockUsers.
                                edtPassword.setText("");
                            }
                            if (isTextInputPassVisiable(layoutTextPassword)) {
                                try {
                                    Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                                    m.setAccessible(true);
                                    m.invoke(layoutTextPassword, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        final CheckBox finalTmpPw1 = buttonTmpPw;
        finalTmpPw.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckBox checkBox, byte state) {
                        if (state == 1) {
                            finalPw.setChecked((byte)0);
                            buttonOnlinePw.setChecked((byte)0);
                            layoutTimer.setVisibility(View.VISIBLE);
                            layoutUnlockCount.setVisibility(View.GONE);

                            // In edit mode, switching type always restores the stored password
                            // rather than generating a new one.
                            if (mode == 1) {
                                byte[] bcd = new byte[3];
                                CommEncrypt.LockPwDecode(bcd, lockPacket.password);
                                edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
                            } else {
                                String strPassword = generaDiffLockPass(nameEdit.getText().toString(), (byte)1, mLockUsers);
                                edtPassword.setText(strPassword);
                            }
                            if (!isTextInputPassVisiable(layoutTextPassword)) {
                                try {
                                    Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                                    m.setAccessible(true);
                                    m.invoke(layoutTextPassword, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        final CheckBox finalPw1 = buttonPw;
        CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBox checkBox, byte state) {
                if (state == 1) {
                    finalPw1.setChecked((byte)0);
                    finalTmpPw1.setChecked((byte)0);
                    layoutTimer.setVisibility(View.GONE);
                    layoutUnlockCount.setVisibility(View.VISIBLE);

                    if (mode == 1) {
                        byte[] bcd = new byte[3];
                        CommEncrypt.LockPwDecode(bcd, lockPacket.password);
                        edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
                    } else {
                        String strPassword = generaDiffLockPass(nameEdit.getText().toString(), (byte)2, mLockUsers);
                        edtPassword.setText(strPassword);
                    }
                    if (!isTextInputPassVisiable(layoutTextPassword)) {
                        try {
                            Method m = TextInputLayout.class.getDeclaredMethod("passwordVisibilityToggleRequested", boolean.class);
                            m.setAccessible(true);
                            m.invoke(layoutTextPassword, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        buttonOnlinePw.setOnCheckedChangeListener(onCheckedChangeListener);

        final TextView startTimeViewFinal = btnTimeStart;
        btnTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedDate = Calendar.getInstance();

                Calendar endDate = Calendar.getInstance();
                // The picker range runs from now to the same date 20 years on.
                endDate.set(selectedDate.get(Calendar.YEAR) + 20, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));

                showTimePicker(selectedDate, endDate, new TimeSelectListener() {
                    @Override
                    public boolean onTimeSelect(Date date, View v) {
                        // Kept so that the end picker opens at the chosen start.
                        mTmpDate = date;
                        // This pattern must match the one stringToTime parses when confirm is
                        // pressed.
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String startDate = simpleFormat.format(date);
                        startTimeViewFinal.setText(startDate);

                        return true;
                    }
                });
            }
        });
        final TextView endTimeViewFinal = btnTimeEnd;
        btnTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedDate = Calendar.getInstance();
                // With no start picked, the end picker opens at the current time.
                if (mTmpDate != null)
                    selectedDate.setTime(mTmpDate);

                Calendar endDate = Calendar.getInstance();
                endDate.set(selectedDate.get(Calendar.YEAR) + 20, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));

                showTimePicker(selectedDate, endDate, new TimeSelectListener() {
                    @Override
                    public boolean onTimeSelect(Date date, View v) {
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String startDate = simpleFormat.format(date);
                        endTimeViewFinal.setText(startDate);

                        return true;
                    }
                });
            }
        });

        // Unlock count choices are "1" to "10". Confirm parses the chosen text back with
        // Integer.valueOf.
        final List<Object> items = new ArrayList<Object>();
        for (short i = 0;i < 10;i++)
            items.add(String.valueOf(i + 1));

        final TextView unlockTimesViewFinal = btnUnlockCount;
        btnUnlockCount.setOnClickListener(new OptionsClickListener(this, items, unlockTimesViewFinal));

        final EditText nameEditFinal = nameEdit;
        Button btnConfirm = (Button) root.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] bname = nameEditFinal.getText().toString().getBytes();
                String strPassword = edtPassword.getText().toString();
                // 0: normal password, 1: valid within a time range, 2: limited number of unlocks
                int pwtype = 0;
                // A checked normal box wins. Otherwise the first checked of the time and count
                // boxes decides. With none checked, the type stays 0.
                if (finalPw.getCheckeState() == 0) {
                    if (finalTmpPw.getCheckeState() != 0) {
                        pwtype = 1;
                    } else if (buttonOnlinePw.getCheckeState() != 0) {
                        pwtype = 2;
                    }
                }

                // Checks run in order: name length, then exactly 6 password characters, then
                // isValidLockPass. Only when all pass is anything sent.
                if (bname.length > 20 || bname.length == 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                } else if (strPassword == null || strPassword.length() != 6) {
                    Toast.makeText(DisplayExtActivity.this, R.string.password_invalid, Toast.LENGTH_SHORT).show();
                } else if (!isValidLockPass(nameEditFinal.getText().toString(), strPassword, (byte)pwtype, mLockUsers)) {
                    Toast.makeText(DisplayExtActivity.this, R.string.error_same_password, Toast.LENGTH_SHORT).show();
                } else {
                    byte[] userName;
                    if (mode == 0) {
                        mTmpUser = new LockPacket();
                        ((LockPacket)mTmpUser).userId[0] = -1;
                        ((LockPacket)mTmpUser).userId[1] = -1;
                        userName = ((LockPacket)mTmpUser).name;
                        CommonUtils.fillBytes((byte) 0, userName, 20);
                        CommonUtils.copyBytes(userName, bname, 20);
                        ((LockPacket)mTmpUser).userType = 1;
                        ((LockPacket)mTmpUser).validType = (byte)pwtype;
                        // Times are written only for types 1 and 2. For type 0 an edited record
                        // keeps its previous startTime and endTime.
                        if (pwtype == 1) {
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).startTime, stringToTime(startTimeViewFinal.getText().toString()), 6);
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).endTime, stringToTime(endTimeViewFinal.getText().toString()), 6);
                        } else if (pwtype == 2) {
                            // For the count type the window runs from now to one hour later (3600
                            // * 1000 = 3,600,000 ms). The unlock count of 1 to 10 fits in the
                            // byte.
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).startTime, getAssignTime(System.currentTimeMillis()), 6);
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).endTime, getAssignTime(System.currentTimeMillis() + 3600 * 1000), 6);
                            ((LockPacket)mTmpUser).unlockTimes = (byte)Integer.valueOf(unlockTimesViewFinal.getText().toString()).intValue();
                        }
                        byte[] pwd = new byte[9];
                        // Six digits go into 3 BCD bytes, two digits per byte.
                        byte[] bcd = BcdCodec.toBcd3(Integer.parseInt(strPassword));
                        // Math.random() * 255 stays below 255, so the byte passed is 0 to 254.
                        CommEncrypt.LockPwEncode(pwd, bcd, (byte)(Math.random() * 255));
                        // userName is reused here as the 9-byte password buffer. It is zero-filled
                        // and then fully overwritten.
                        userName = ((LockPacket)mTmpUser).password;
                        CommonUtils.fillBytes((byte) 0, userName, 9);
                        CommonUtils.copyBytes(userName, pwd, 9);

                        // The add command byte differs from the edit command byte used below.
                        mCommHelper.sendLockEdit(mGwId, mNvId, (byte) 5, (LockPacket) mTmpUser);
                    } else {
                        // lockPacket is changed in place before sending, so the caller sees the
                        // new values even if the send fails.
                        userName = lockPacket.name;
                        CommonUtils.fillBytes((byte) 0, userName, 20);
                        CommonUtils.copyBytes(userName, bname, 20);
                        lockPacket.validType = (byte)pwtype;
                        if (pwtype == 1) {
                            CommonUtils.copyBytes(lockPacket.startTime, stringToTime(startTimeViewFinal.getText().toString()), 6);
                            CommonUtils.copyBytes(lockPacket.endTime, stringToTime(endTimeViewFinal.getText().toString()), 6);
                        } else if (pwtype == 2) {
                            CommonUtils.copyBytes(lockPacket.startTime, getAssignTime(System.currentTimeMillis()), 6);
                            CommonUtils.copyBytes(lockPacket.endTime, getAssignTime(System.currentTimeMillis() + 3600 * 1000), 6);
                            lockPacket.unlockTimes = (byte)Integer.valueOf(unlockTimesViewFinal.getText().toString()).intValue();
                        }

                        byte[] pwd = new byte[9];
                        byte[] bcd = BcdCodec.toBcd3(Integer.parseInt(strPassword));
                        CommEncrypt.LockPwEncode(pwd, bcd, (byte)(Math.random() * 255));
                        userName = lockPacket.password;
                        CommonUtils.fillBytes((byte) 0, userName, 9);
                        CommonUtils.copyBytes(userName, pwd, 9);
                        mTmpUser = lockPacket;

                        mCommHelper.sendLockEdit(mGwId, mNvId, (byte) 11, lockPacket);
                    }

                    WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                }
            }
        });

        mLockEditDialog.setContentView(root);
        mLockEditDialog.show();
        // Also resets mTmpDate, so the next dialog's end picker starts from the current time.
        mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTmpDate = null;
                mTmpUser = null;
                mLockEditDialog = null;
            }
        });
        Window dialogWindow = mLockEditDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp2);
    }

}
