/*
 * Runs a device page. It lays out the node icons and an optional sensor list, turns node taps into
 * commands sent through the shared CommHelper, and manages a smart lock's fingerprints, cards,
 * passwords and app users. Each lock flow is a request followed by a callback. A menu item starts
 * a paged read, and the HandleLockRd* methods gather the pages into mLockUsers and open a list. An
 * editor parks the pending entry in mTmpUser and the row in mSelectedIndex, and the
 * HandleLockEdit* and HandleLockAdd* replies apply them. Callback UI work runs inside
 * runOnUiThread blocks bracketed by IsOnUiThread, which onDestroy waits on.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evvidex.frame.AbType;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.Header;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.Packet;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.expression.ExpressionItem;
import app.expression.ExpressionParser;
import app.iot.core.model.ActionInfo;
import app.ui.ScreenUtils;
import app.util.BcdCodec;
import app.util.CommonUtils;
import app.util.DateFields;
import app.util.FileLogger;
import app.util.SoundVibrator;
import app.util.StorageUtils;
import app.util.TimeUtil;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.remotecontrol.AlarmPlanAdapter;
import com.calmelin.remotecontrol.AvExtActivity;
import com.calmelin.remotecontrol.CheckNameAdapter;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.PageFragment;
import com.calmelin.remotecontrol.PhoneAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.sysutils.ActivityManager;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.widget.badgeview.BadgeView;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.checkbox.CheckView;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;
import com.calmelin.widget.spinner.MaterialSpinner;
import com.calmelin.widget.workspace.CellLayout;
import com.calmelin.widget.workspace.NodeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.comm.ProtocolUtil;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

/**
 * Shows a device's cell layout and manages smart lock users (fingerprints, passwords, cards and
 * app users). It also receives record callbacks through LockEditListener.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener
{
	private static final String TAG = "DisplayExtActivity";
	private static final boolean DEBUG = false;

	/**
	 * Adapter of the sensor list built by showSensorItems. It stays null when the page has no
	 * sensor rows, so UpdateGwState, UpdateNvState and HandleReadSensorStates each test it before
	 * use.
	 */
	private MenuItemAdapter mDisplayAdapter;
	// Cell 本地配置设备显示数据源
	private ArrayList<DeviceInfo> mDispList;
	/**
	 * True only while one of the runnables posted by the handlers below is running on the UI
	 * thread.
	 * It is true only while one of this class's runnables posted with runOnUiThread is running.
	 */
	private boolean IsOnUiThread;//是否在UI线程执行
	/**
	 * Stays false until onCreate has built the icons and the sensor list. UpdateNvState returns at
	 * once while it is false, so a state update that arrives during onCreate is dropped instead of
	 * reaching an adapter that does not exist yet.
	 */
	private boolean IsCellTabReady;
	/**
	 * The CommHelper singleton. onCreate assigns it and registers this activity as its lock
	 * listener, and onDestroy sets the field back to null.
	 */
	private CommHelper mCommHelper;
	/**
	 * Refresh layout of the record dialog that is open. Record handlers call finishLoadMore on it
	 * to end the load-more spinner, and it is null whenever no record dialog is open.
	 */
	private SmartRefreshLayout mSmartRefreshLayout;

	/**
	 * Start time last chosen in the password editor. The end-time picker uses it as the earliest
	 * selectable moment, and both close paths of that editor reset it to null.
	 */
	private Date mTmpDate = null;
	/**
	 * When true, onResume clears it and asks for alarm records from index 0, in the same way a tap
	 * on the alarm node does.
	 */
	private boolean readWarnRec = false;

	/**
	 * mTmpNvId is the id of the sensor row last tapped. mTmpUser is the user held by an open edit
	 * or delete action and is reset to null when the edit dialog closes.
	 * This is the node whose sensor states and name are shown in the sensor-states dialog.
	 */
	private short mTmpNvId;
	/**
	 * Copy of the gateway configuration sent from the security dialog. HandleEditGwResult stores
	 * it into CommHelper with updateGwCp after a successful reply, then clears it, so the dialog's
	 * source object is changed only once the gateway accepts.
	 */
	private SaveData mTmpGwCp;
	/**
	 * Rebuilt each time the security dialog opens. It holds the configuration of each gateway that
	 * passes the level and category test, in scan order.
	 */
	private ArrayList<SaveData> AlarmOutGwCpList;
	/**
	 * Alarm-output candidates for the three spinners. Entry k here is spinner entry k + 1, because
	 * spinner entry 0 is the empty choice, so a selection s maps back with s - 1.
	 */
	private ArrayList<DeviceRecord> AlarmOutNvCpList;

	/**
	 * The single add or edit dialog that is open. Reply handlers dismiss it on success and set it
	 * to null, and each editor's dismiss listener also sets it to null, so a stale reference never
	 * outlives the dialog.
	 */
	private Dialog mLockEditDialog;
	/**
	 * 智能锁
	 * Raw packets of the list on screen. Index i here must match index i in mIndexNameInfoAdapter,
	 * because edit and delete use the same mSelectedIndex for both.
	 * List that generaDiffLockPass and isValidLockPass compare a password against.
	 */
	private List<Object> mLockUsers;// 当前锁具用户
	/**
	 * Holds the user being added or edited until the device confirms it. Only then is it copied
	 * into mLockUsers.
	 * Edited entry waiting for the lock to confirm. It is written into the list only when an edit
	 * reply with code 0 arrives, and is cast to LockPacket there.
	 * Holds the CardGwData or LockPacket most recently sent from an edit dialog; set to null
	 * whenever the dialog is closed.
	 */
	private Object mTmpUser; 	// 当前选择用户
	/**
	 * App users bound to the gateway, filled by HandleReadGwBind. Their order is the row order of
	 * the app-user check list, so a position from CheckNameAdapter indexes this list directly. It
	 * is set to null when that list closes.
	 */
	private List<EventInfo> mGwUsers; // 网关存储用户
	/**
	 * Shared by the lock-user lists, the record dialog and the sensor-states dialog, so whichever
	 * opened last owns it. Record handlers that find it non-null append to it instead of opening a
	 * new dialog, which is how load-more pages join the open list.
	 */
	private IndexedItemAdapter mIndexNameInfoAdapter;
	/**
	 * Adapter of the app-user check list. HandleLockEditApp updates a row through it, and it is
	 * null while that list is closed.
	 */
	private CheckNameAdapter mCheckNameInfoAdapter;
	/**
	 * Starts at -1 before any row is picked, and holds the position of the row the open editor
	 * works on.
	 * -1 means no row is selected. For card and finger results it indexes both mLockUsers and
	 * mIndexNameInfoAdapter. For app users it indexes mGwUsers and mCheckNameInfoAdapter, and the
	 * matching mLockUsers slot is looked up separately.
	 * -1 means no row is selected. Edit and delete replies then change neither list.
	 * This is the start index of the next lock-record page, -1 until a fetch begins.
	 * -1 means no row is selected. Both dialog close paths reset it to this value.
	 */
	private short mSelectedIndex = -1;
	/**
	 * Position chosen in the bind-user picker, or -1 for none. showLockEditApp resets it to -1,
	 * sets it to 0 when the edited entry's key already resolves to a name, and its confirm button
	 * refuses to send while it is still -1.
	 */
	private short mPickerSelect = -1;


	/**
	 * 随机产生密码时检查是否合法
	 */
	private boolean isValidLockPass(String name, String passWord, byte type, List<Object> mLockUsers) {
		// Returns true when the candidate may be used. Each stored password is decoded to three
		// BCD bytes and then to a six-digit string. For type 0 a clash needs both the same name
		// and the same password; any other type rejects any equal password. A null or empty list
		// accepts everything. Example: stored "123456" named "A" makes a type 1 candidate "123456"
		// invalid, while type 0 with the name "B" stays valid.
		boolean res = true;
		byte[] sDec = new byte[3];
		LockPacket lockPasNoDes;
		String strBcd;
		// Every element is cast to LockPacket, so this check needs mLockUsers to hold password
		// entries, as it does after HandleLockRdPw has run.
		for (int i = 0; null != mLockUsers && i < mLockUsers.size(); i++) {
			lockPasNoDes = (LockPacket) mLockUsers.get(i);
			// sDec is reused across the loop, and each call overwrites its three bytes with the
			// current entry's decoded digits.
			CommEncrypt.LockPwDecode(sDec, lockPasNoDes.password);

			int da = BcdCodec.decodeBcd3(sDec);
			// Padding to six digits keeps leading zeros, so a decoded value of 42 compares as
			// "000042", the same text a user types for that password.
			strBcd = String.format("%06d", da);
			boolean isEqual = (type == 0) ? (CommonUtils.bytesToString(lockPasNoDes.name).equals(name) && strBcd.toString().equals(passWord))
				: strBcd.toString().equals(passWord);
			if(isEqual) {
				res = false;
				break;
			}
		}
		return res;
	}
	
	/**
	 * 产生不同的密码
	 */
	private String generaDiffLockPass(String name, byte type, List<Object> mLockUsers) {
		String newPassValue;
		// Picks six-digit candidates until isValidLockPass accepts one, so the result never equals
		// a password already held in the list for the given type rule.
		SecureRandom random = new SecureRandom();
		do {
			// nextInt(1000000) gives 0 to 999999, and padding to width 6 turns 7 into "000007",
			// the length the password editor requires.
			newPassValue = CommonUtils.intToPaddedString(random.nextInt(1000000), 6);
		} while (!isValidLockPass(name, newPassValue, type, mLockUsers));

		return newPassValue;
	}

	/**
	 * 是否显示密码
	 */
	private boolean isTextInputPassVisiable(TextInputLayout til) {
		// The toggle shows the password by taking the PasswordTransformationMethod off the EditText.
		EditText editText = til.getEditText();
		return editText != null && !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/**
	 * 生成时间戳
	 */
	private byte[] getAssignTime(long msecond) {
		// Breaks the millisecond time into calendar fields using 1970 as the epoch year base.
		DateFields bDateTime = TimeUtil.breakDown(msecond, (short) 1970);
		// Only the last two year digits fit the one-byte field, so a year ending in 47 is stored
		// as 47. timeToString later restores it by writing "20" in front.
		int start = bDateTime.year % 100;

		return new byte[] { (byte) start, bDateTime.month, bDateTime.day, bDateTime.hour, bDateTime.minute, bDateTime.second };
	}

	/**
	 * Links a gateway user to a lock user through the CRC16 of the user's 8-byte id. The lock
	 * side keeps the CRC low byte in key[0] and the high byte in key[1]. Returns -1 for a null
	 * user, a null list or no match; when two keys share a CRC, the first entry wins.
	 */
	private int getIndexOfLockUser(EventInfo user) {
		if (null == user) return -1;

		// The user's time value acts as its 8-byte id, and the CRC over those bytes is the 16-bit
		// key that the lock side stores.
		byte[] midData = CommonUtils.longToBytes(user.time);
		short userCrc = CommEncrypt.CRC16A001(midData, 8);
		int index = -1;
		for (int i = 0; null != mLockUsers && i < mLockUsers.size(); i++) {
			// Each element is cast to ActionInfo, so this lookup only makes sense while mLockUsers
			// holds app-user entries, as it does after HandleLockRdApp.
			byte[] key = ((ActionInfo) mLockUsers.get(i)).key;
			if (key[0] == (byte) userCrc && key[1] == (byte) (userCrc >> 8)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private String parseLockBindAppUserName(byte[] bindData, List<EventInfo> users) {

		// Returns the name of the app user whose id CRC matches the first two bytes of bindData,
		// or null when nothing matches.
		String strName = null;
		byte[] userKeyCrc;
		// With a gateway user list, the first user whose CRC matches wins and the loop stops.
		if (null != users) {
			EventInfo uInfo;
			for (int i = 0; i < users.size(); i++) {
				uInfo = users.get(i);
				userKeyCrc = CommonUtils.longToBytes(uInfo.time);
				short keyVarify = CommEncrypt.CRC16A001(userKeyCrc, 8);
				if (bindData[0] == (byte) keyVarify && bindData[1] == (byte) (keyVarify >> 8)) {
					strName = uInfo.text;
					break;
				}
			}
		} else {
			// Without a gateway list, only the logged-in user from CommHelper is tried.
			// showSelectToBindAppUser and showLockEditApp fall back the same way, so all three
			// agree when mGwUsers is null.
			userKeyCrc = CommonUtils.longToBytes(mCommHelper.getStatusLong());
			short keyVarify = CommEncrypt.CRC16A001(userKeyCrc, 8);
			if (bindData[0] == (byte) keyVarify && bindData[1] == (byte) (keyVarify >> 8))
				strName = mCommHelper.getStatusText();
		}
		return strName;
	}

	private String parseLockOpera(byte[] lockOperaBuffer) {
		// Builds a label for a lock record: byte 3 picks the operation and byte 4 the outcome. An
		// operation byte not listed below adds nothing, so the label then holds only the success
		// or failure word.
		StringBuilder lockOperDesc = new StringBuilder();
		// Example: an opera buffer whose byte 3 is 30 and byte 4 is 0 yields the lock_open text,
		// then a space outside Chinese locales, then the successfully text.
		switch (lockOperaBuffer[3]) {
		case 30:
			lockOperDesc.append(getResources().getString(R.string.lock_open));
			break;
		case 18:
			lockOperDesc.append(getResources().getString(R.string.add_appuser));
			break;
		case 20:
			lockOperDesc.append(getResources().getString(R.string.edit_appuser));
			break;
		case 51:
			lockOperDesc.append(getResources().getString(R.string.del_appuser));
			break;
		case 21:
			lockOperDesc.append(getResources().getString(R.string.add_finger));
			break;
		case 9:
			lockOperDesc.append(getResources().getString(R.string.edit_finger));
			break;
		case 23:
			lockOperDesc.append(getResources().getString(R.string.del_finger));
			break;
		case 17:
			lockOperDesc.append(getResources().getString(R.string.add_pw));
			break;
		case 35:
			lockOperDesc.append(getResources().getString(R.string.edit_pw));
			break;
		case 19:
			lockOperDesc.append(getResources().getString(R.string.del_pw));
			break;
		case 25:
			lockOperDesc.append(getResources().getString(R.string.add_card));
			break;
		case 10:
			lockOperDesc.append(getResources().getString(R.string.edit_card));
			break;
		case 27:
			lockOperDesc.append(getResources().getString(R.string.del_card));
			break;
		case 40:
			lockOperDesc.append(getResources().getString(R.string.lock_bind));
			break;
		case 16:
			lockOperDesc.append(getResources().getString(R.string.lock_unbind));
			break;
		case 22:
			lockOperDesc.append(getResources().getString(R.string.change_lock_admpw));
			break;
		}

		// Chinese text is joined without a separator, while other languages get one space between
		// the operation and the outcome.
		if (!CommonUtils.getLanguage(this).contains("zh"))
			lockOperDesc.append(" ");

		// Only an outcome byte of 0 counts as success, and every nonzero value shows the failure
		// text.
		lockOperDesc.append(lockOperaBuffer[4] == 0x00 ? getResources().getString(R.string.successfully)
			: getResources().getString(R.string.failure));
		return lockOperDesc.toString();
	}

	private void showAdmPwSettingDialog() {
		// Full-screen dialog for changing the lock's admin password. Its result comes back through
		// HandleLockEditAdmPw, which closes the wait dialog and reports the code.
		final Dialog chpassDlg = new Dialog(this, R.style.CustomDialog);
		View chpassView = getLayoutInflater().inflate(R.layout.change_pass_layout, null);
		RelativeLayout title = (RelativeLayout) chpassView.findViewById(R.id.tool_bar);
		title.setBackgroundColor(getResources().getColor(R.color.toolbar));
		ViewGroup.LayoutParams param = title.getLayoutParams();
		// The toolbar is made tall enough to cover the status bar plus the normal toolbar height,
		// because the dialog fills the whole window.
		param.height = ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);
		title.setLayoutParams(param);
		Button goback = (Button) chpassView.findViewById(R.id.goback);
		goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chpassDlg.dismiss();
			}
		});
		((TextView) chpassView.findViewById(R.id.title)).setText(R.string.lock_change_admpw);
		((Button) chpassView.findViewById(R.id.menu)).setVisibility(View.GONE);

		final TextInputEditText oldpassword = (TextInputEditText) chpassView.findViewById(R.id.old_pass);
		final TextInputEditText newpassword = (TextInputEditText) chpassView.findViewById(R.id.new_pass);
		final TextInputEditText conirmpass = (TextInputEditText) chpassView.findViewById(R.id.new_pass_again);
		Button sureButton = (Button) chpassView.findViewById(R.id.pass_confirm);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = oldpassword.getText().toString();
				String newpass = newpassword.getText().toString();
				String conpass = conirmpass.getText().toString();
				// Old and new passwords must each be exactly six characters. The confirmation
				// field is not length-checked on its own, since the equality test below covers it.
				if (newpass.length() != 6 || pass.length() != 6) {
					Toast.makeText(DisplayExtActivity.this, R.string.password_invalid, Toast.LENGTH_SHORT).show();
					return;
				}
				// The new password must equal the confirmation text character for character.
				if (!newpass.equals(conpass)) {
					Toast.makeText(DisplayExtActivity.this, R.string.pass_differ, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Each password goes through BcdCodec.toBcd3 and then LockPwEncode into a
				// nine-byte buffer. The last argument is a random byte from 0 to 254, because
				// Math.random() times 0xff truncates below 255.
				byte[] curPass = new byte[9];
				CommEncrypt.LockPwEncode(curPass, BcdCodec.toBcd3(Integer.parseInt(pass)), (byte) (Math.random() * 0xff));
				byte[] newCurPass = new byte[9];
				CommEncrypt.LockPwEncode(newCurPass, BcdCodec.toBcd3(Integer.parseInt(newpass)), (byte) (Math.random() * 0xff));
				// Sends the encoded old and new passwords together, and HandleLockEditAdmPw
				// answers this request.
				mCommHelper.sendNvPair(mGwId, mNvId, curPass, newCurPass);
				WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");

				// The dialog closes right after sending, so a failure is reported only by the
				// toast in HandleLockEditAdmPw and the form is not shown again.
				chpassDlg.dismiss();
			}
		});
		chpassDlg.setContentView(chpassView);
		chpassDlg.show();
		Window dlgWnd = chpassDlg.getWindow();
		dlgWnd.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpParams = dlgWnd.getAttributes();
		lpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dlgWnd.setAttributes(lpParams);
	}

	private void showLockAvailableUsers(final String title, final byte type, final List<RecordItem> nvPairs) {
		// Full-screen list of fingerprints (type 0), passwords (type 1) or cards (type 2). Row
		// positions index mLockUsers directly, which holds because the read handlers build nvPairs
		// from mLockUsers in the same order.
		final Dialog fingerDlg = new Dialog(this, R.style.CustomDialog);
		View dispView = getLayoutInflater().inflate(R.layout.smartrefresh_recyclerview_layout, null, false);
		RelativeLayout boxlay = (RelativeLayout) dispView.findViewById(R.id.tool_bar);
		boxlay.setBackgroundColor(getResources().getColor(R.color.toolbar));
		ViewGroup.LayoutParams playout = boxlay.getLayoutParams();
		playout.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
		boxlay.setLayoutParams(playout);
		Button goback = (Button) dispView.findViewById(R.id.goback);
		goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button and the dismiss listener both clear the shared adapter, and both
				// check for null first, so the second one to run does nothing.
				if (null != mIndexNameInfoAdapter) {
					mIndexNameInfoAdapter.clearItems();
					mIndexNameInfoAdapter = null;
				}
				mTmpUser = null;
				fingerDlg.dismiss();
			}
		});
		TextView toolbarTitle = (TextView) dispView.findViewById(R.id.title);
		toolbarTitle.setText(title);
		Button menuButton = (Button) dispView.findViewById(R.id.menu);
		// The add button opens an empty editor of the list's type, numbered one past the current
		// count.
		menuButton.setBackgroundResource(R.drawable.ic_add_black);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 0: 
					// The last argument only feeds the default name. With three fingerprints
					// already stored, the new one is proposed as the finger string followed by 4.
					showLockEditFinger(getResources().getString(R.string.add_finger), 0, null, mLockUsers.size() + 1);
					break;
				case 1:
					showLockEditPw(getResources().getString(R.string.add_pw), 0, null, mLockUsers.size() + 1);
					break;
				case 2:
					showLockEditCard(getResources().getString(R.string.add_card), 0, null, mLockUsers.size() + 1);
					break;
				}
			}
		});

		// Refresh and load-more are both off, because this list is filled in one go by the paged
		// read that came before it.
		SmartRefreshLayout refreshLayout = (SmartRefreshLayout) dispView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);

		// The new adapter replaces whatever dialog owned mIndexNameInfoAdapter, and the add and
		// edit reply handlers then update this list through it.
		mIndexNameInfoAdapter = new IndexedItemAdapter(DisplayExtActivity.this, nvPairs);
		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		RecyclerView mAppRecyclerView = (RecyclerView) dispView.findViewById(R.id.recycler_view);
		mAppRecyclerView.setLayoutManager(llm);
		mAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAppRecyclerView.setAdapter(mIndexNameInfoAdapter);
		// A long press records the row and offers an edit or delete sheet, while a plain tap goes
		// straight to the editor.
		mIndexNameInfoAdapter.setOnItemLongClickListener(new IndexedItemAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				// The position indexes mLockUsers directly, and the same value is kept in
				// mSelectedIndex for the reply handler.
				Object forEdit = mLockUsers.get(position);
				mSelectedIndex = (short) position;
				showLockEditUser(type, forEdit, mLockUsers.size() + 1);
			}
		});
		// Each tap casts the entry to the class of the list's type, so the type passed in must
		// match what mLockUsers holds.
		mIndexNameInfoAdapter.setOnItemClickListener(new IndexedItemAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final int position) {
				Object forEdit = mLockUsers.get(position);
				mSelectedIndex = (short) position;
				switch (type) {
				case 0:
					showLockEditFinger(getResources().getString(R.string.edit_finger), 1, (FramePacket) forEdit, mLockUsers.size() + 1);
					break;
				case 1 : showLockEditPw(getResources().getString(R.string.edit_pw), 1, (LockPacket) forEdit, mLockUsers.size() + 1);	
					break;
				case 2: showLockEditCard(getResources().getString(R.string.edit_card), 1, (CardGwData) forEdit, mLockUsers.size() + 1);
					break;
				}
			}
		});

		// Closing by any means, including the system back key, drops the adapter and the pending
		// entry, so a late reply cannot touch a closed list.
		fingerDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != mIndexNameInfoAdapter) {
					mIndexNameInfoAdapter.clearItems();
					mIndexNameInfoAdapter = null;
				}
				mTmpUser = null;
			}
		});
		fingerDlg.setContentView(dispView);
		fingerDlg.show();
		Window dlgWnd = fingerDlg.getWindow();
		dlgWnd.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpParams = dlgWnd.getAttributes();
		lpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dlgWnd.setAttributes(lpParams);
	}

	private void showLockCheckUsers(String title, List<ChainSetItem> chainItems) {
		// Full-screen checklist of gateway app users; a row is checked when HandleLockRdApp found
		// a lock entry with a matching CRC key.
		final Dialog cNameDlg = new Dialog(this, R.style.CustomDialog);
		View dispView = getLayoutInflater().inflate(R.layout.smartrefresh_recyclerview_layout, null, false);
		RelativeLayout boxlay = (RelativeLayout) dispView.findViewById(R.id.tool_bar);
		boxlay.setBackgroundColor(getResources().getColor(R.color.toolbar));
		ViewGroup.LayoutParams playout = boxlay.getLayoutParams();
		playout.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
		boxlay.setLayoutParams(playout);
		Button goback = (Button) dispView.findViewById(R.id.goback);
		goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the back button and the dismiss listener drop mGwUsers, so the next visit
				// reloads it from the gateway.
				mGwUsers = null;
				cNameDlg.dismiss();
			}
		});
		TextView toolbarTitle = (TextView) dispView.findViewById(R.id.title);
		toolbarTitle.setText(title);
		((Button) dispView.findViewById(R.id.menu)).setVisibility(View.GONE);

		SmartRefreshLayout refreshLayout = (SmartRefreshLayout) dispView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);

		// chainItems comes from HandleLockRdApp, one per mGwUsers entry in the same order, so
		// adapter positions also index mGwUsers.
		mCheckNameInfoAdapter = new CheckNameAdapter(DisplayExtActivity.this, true, chainItems);
		// When the callback reports isChecked, the lock entry bound to that user is sent with
		// subCmd 51, which HandleLockEditApp handles as a delete. Otherwise an add editor opens.
		mCheckNameInfoAdapter.setCheckListener(new CheckNameAdapter.CheckClickListener() {
			@Override
			public void onCheckClick(View view, int position, boolean isChecked) {
				mSelectedIndex = (short) position;
				if (isChecked) {
					int userIndex = getIndexOfLockUser(mGwUsers.get(position));
					if (userIndex == -1) return;//此用户没有在锁具添加
					WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
					// The lock entry is found by CRC rather than by position, because mLockUsers
					// does not follow the row order of mGwUsers.
					mCommHelper.sendGwParaUser(mGwId, mNvId, (byte) 51, (ActionInfo) mLockUsers.get(userIndex));
				} else {
					// The user's time value is the id; its CRC, stored low byte first, is what the
					// lock keeps in an app user's key.
					long userKey = mGwUsers.get(position).time;
					byte[] midData = CommonUtils.longToBytes(userKey);
					short userCrc = CommEncrypt.CRC16A001(midData, 8);
					// The key is filled in advance so that showLockEditApp resolves the bound name
					// and sets mPickerSelect to 0. Because flag 0 comes with a non-null user, the
					// editor's confirm reuses this object instead of building a new one.
					ActionInfo specPacket = new ActionInfo();
					specPacket.key[0] = (byte) userCrc;
					specPacket.key[1] = (byte) (userCrc >> 8);
					// The default name number is one past the current lock-user count.
					showLockEditApp(getResources().getString(R.string.add_appuser), 0, specPacket, mLockUsers.size() + 1);
				}
			}
		});
		// A tap does something only on checked rows, where it opens the edit form for the matching
		// lock entry; unchecked rows and unmatched users are ignored.
		mCheckNameInfoAdapter.setItemClickListener(new CheckNameAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View v, int position, boolean isChecked) {
				if (isChecked) {
					mSelectedIndex = (short)position;
					//弹出修改对话框
					int userIndex = getIndexOfLockUser(mGwUsers.get(position));
					if(userIndex != -1)
						showLockEditApp(getResources().getString(R.string.edit_appuser), 1, (ActionInfo)mLockUsers.get(userIndex), mLockUsers.size() + 1);
				}
			}
		});

		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		RecyclerView mAppRecyclerView = (RecyclerView) dispView.findViewById(R.id.recycler_view);
		mAppRecyclerView.setLayoutManager(llm);
		mAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAppRecyclerView.setAdapter(mCheckNameInfoAdapter);

		// The dismiss listener drops the adapter and mGwUsers, so HandleLockEditApp skips its
		// adapter update once this list is gone.
		cNameDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mCheckNameInfoAdapter = null;
				mGwUsers = null;
			}
		});
		cNameDlg.setContentView(dispView);
		cNameDlg.show();
		Window dlgWnd = cNameDlg.getWindow();
		dlgWnd.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpParams = dlgWnd.getAttributes();
		lpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dlgWnd.setAttributes(lpParams);
	}

	/*在报警节点上显示已存的报警记录数*/
	private void showAlarmRecBadge() {
		// Shows the saved alarm-record count on the alarm node of the cell layout. It reads the
		// count from the "WarnInfo" preferences under the key "<gwId>_<nvId>", the same key that
		// HandleReadWarnRecResult resets to 0.
		if(null == mCellLayout) return;
		int readNum = (Integer) StorageUtils.getPreferenceFromFile(Context.MODE_PRIVATE, "WarnInfo",
				mGwId + "_" + mNvId, Integer.class, DisplayExtActivity.this);
		// The loop stops at the first node it can badge, so only one badge is set per call.
		for(int k = 0; k < mCellLayout.getChildCount(); k++) {
			View childView = mCellLayout.getChildAt(k);
			if(childView instanceof NodeView) {
				NodeView nView = (NodeView)childView;
				// Node tags have the form "gw_nv_posType", so split index 2 is the position type.
				// A tag "7_12_106" gives 106, which marks the alarm node.
				if(Integer.valueOf(nView.GetNodeTag().split("_")[2]) != 106) continue;
				// The first pass binds a new badge to the bare node and returns at once.
				BadgeView badgeView = new BadgeView(DisplayExtActivity.this).bindTarget(childView);
				badgeView.setBadgeNum(readNum);
				mCellLayout.invalidate();
				return;
			}else if(childView instanceof BadgeView.BadgeViewContainer) {
				BadgeView.BadgeViewContainer bdv = (BadgeView.BadgeViewContainer)childView;
				for(int i = 0; i < bdv.getChildCount(); i++){
					View view = bdv.getChildAt(i);
					if(view instanceof BadgeView){
						BadgeView bv = (BadgeView) view;
						bv.setBadgeNum(readNum);
						return;
					}
				}
			}
		}
	}


    private void showLockDelDialog(byte type, Object user)
    {
        // Asks for confirmation before deleting one lock user. The "no" button has no listener and
        // does nothing beyond its default.
        DialogView dialogView = new DialogView();
        dialogView.setButton(getResources().getString(R.string.no), null,
                getResources().getString(R.string.yes), new DialogView.ButtonListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The entry is kept in mTmpUser while the delete waits; the reply handlers
                        // remove the row at mSelectedIndex, which was set when the row was
                        // long-pressed.
                        mTmpUser = user;
                        // The delete codes line up with the reply handlers: card 7 goes to
                        // HandleLockEditCard, password 8 to HandleLockEditPw, and fingerprint 6 to
                        // HandleLockEditFinger.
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
                        // The wait dialog opened here is closed by the matching reply handler.
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                    }
                });
        dialogView.showDialog(this, getResources().getString(R.string.delete_lock_user),
                getResources().getString(R.string.whether_continue));
    }

    private void showLockEditFinger(String title, int pos, FramePacket user, int index)
    {
        // pos 0 adds a fingerprint and pos 1 edits one; an edit without an entry throws before any
        // view is built.
        if (pos == 1 && user == null)
        {
            throw new InvalidParameterException("FingerUser cannot be null");
        }
        // The dialog is stored in mLockEditDialog so that a successful reply can close it.
        mLockEditDialog = new Dialog(DisplayExtActivity.this, R.style.CustomDialog);
        View view = LayoutInflater.from(DisplayExtActivity.this).inflate(R.layout.lock_editfinger_layout, null);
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

        // An edit starts from the stored name; an add proposes the finger string plus the index,
        // e.g. index 5 gives that word followed by 5.
        final EditText nameText = view.findViewById(R.id.edit_name);
        nameText.setText(pos == 1 ? CommonUtils.bytesToString(user.payload) :
                getResources().getString(R.string.finger) + index);
        final CheckBox normalBox = view.findViewById(R.id.check_normal);
        final CheckBox hijackBox = view.findViewById(R.id.check_hijacking);

        // The two boxes show suffix 1 as anti-hijacking and any other value as normal, the same
        // rule the list labels use.
        if (pos == 1)
        {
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
        // Checking one box unchecks the other, but unchecking one does not check the other, so
        // both can be off. The confirm code then leaves suffix as it was.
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
                // The name is measured in bytes from the platform's default encoding, so a
                // character that takes several bytes uses several of the 20.
                String newName = nameText.getText().toString();
                // The 20-byte limit matches the width that fillBytes and copyBytes use on the
                // payload.
                byte[] newNameBytes = newName.getBytes();
                if (newNameBytes.length > 20 || newNameBytes.length == 0)
                {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (pos == 0)
                    {
                        mTmpUser = new FramePacket();
                        ((FramePacket) mTmpUser).prefix[0] = -1;
                        ((FramePacket) mTmpUser).prefix[1] = -1;
                        // The name area is zero-filled first, so a shorter name keeps no bytes
                        // from earlier content.
                        CommonUtils.fillBytes((byte)0, ((FramePacket) mTmpUser).payload, 20);
                        CommonUtils.copyBytes(((FramePacket) mTmpUser).payload, newNameBytes, 20);
                        ((FramePacket) mTmpUser).flag = 0;
                        // Normal is tested before hijack, so if both were somehow set, suffix 0
                        // would win.
                        if (normalBox.getCheckeState() != 0)
                        {
                            ((FramePacket) mTmpUser).suffix = 0;
                        }
                        else if (hijackBox.getCheckeState() != 0)
                        {
                            ((FramePacket) mTmpUser).suffix = 1;
                        }
                        // Command 3 sends a new fingerprint; success comes back through
                        // HandleLockAddFingerGwResult, and a failure through
                        // HandleLockEditFinger's subCmd 3 branch.
                        mCommHelper.sendParamSetting(mGwId, mNvId,
                                (byte)3, (FramePacket) mTmpUser);
                    }
                    else
                    {
                        // An edit writes into the passed entry, which is the same object held in
                        // mLockUsers, so the list sees the new name and suffix as soon as confirm
                        // is pressed.
                        CommonUtils.fillBytes((byte)0, user.payload, 20);
                        CommonUtils.copyBytes(user.payload, newNameBytes, 20);
                        if (normalBox.getCheckeState() != 0)
                        {
                            user.suffix = 0;
                        }
                        else if (hijackBox.getCheckeState() != 0)
                        {
                            user.suffix = 1;
                        }
                        // Kept so that HandleLockEditFinger can store it back at mSelectedIndex
                        // and relabel the row.
                        mTmpUser = user;
                        // Command 9 is the edit request that HandleLockEditFinger's subCmd 9
                        // branch answers.
                        mCommHelper.sendParamSetting(mGwId, mNvId,
                                (byte)9, user);
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                }
            }
        });

        mLockEditDialog.setContentView(view);
        mLockEditDialog.show();

        // The dismiss listener is added after show but before any user input, and it clears the
        // pending entry on every close path.
        mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mTmpUser = null;
                mLockEditDialog = null;
            }
        });

        Window window = mLockEditDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void showLockEditUser(byte type, Object user, int index)
    {
        // Builds a three-entry sheet; position 0 edits, 1 deletes and 2 (cancel) matches no case,
        // so it does nothing.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(
                getResources().getString(R.string.edit),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel)
        ));

        // The selected position picks the action; the entry's own type picks which editor or
        // delete command is used.
        ListBottomSheet.show(this, items, new ListBottomSheet.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(Dialog dialog, int position)
            {
                // The editors open in edit mode (1) with the entry cast to the class of its type.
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
                        // A delete goes through a confirmation dialog before anything is sent.
                        showLockDelDialog(type, user);
                        break;
                }
            }
        });
    }

    private void showLockSettingDialog()
    {
        // Full-screen lock menu. Each management item shows the wait dialog and sends a read
        // starting at offset 0, and the change-password item opens a local form instead.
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

        // One listener serves every item, and item ids are the string resource ids used as their
        // titles.
        SettingLayout.SettingItemListener listener = new SettingLayout.SettingItemListener()
        {
            @Override
            public void onItemClick(SettingLayout settingLayout, SettingLayout.SettingItem item)
            {
                // The switch compares against the same resource ids passed as item ids below, so a
                // new item needs its id handled here.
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
                    // The record item and the load-more listener in HandleLockRdRec both call
                    // sendNvSetting; this first call starts at record 0.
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

        // Item order fixes the menu order. SEP.FILL and SEP.NO choose the divider under each row,
        // and a group's last item uses NO.
        SettingLayout settingLayout = (SettingLayout)view.findViewById(R.id.setting_layout);
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.finger_manage,
                getResources().getString(R.string.finger_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.card_manage,
                getResources().getString(R.string.card_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.password_manage,
                getResources().getString(R.string.password_manage), 0, null, true, SettingLayout.SEP.FILL, listener));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.appuser_manage,
                getResources().getString(R.string.appuser_manage), 0, null, true, SettingLayout.SEP.NO, listener));

        // The 10 dp spacers set the record item and the password item apart from the
        // user-management group.
        settingLayout.addSpace(ScreenUtils.dpToPx(10, getResources()));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_record,
                getResources().getString(R.string.lock_record), 0, null, true, SettingLayout.SEP.NO, listener));
        settingLayout.addSpace(ScreenUtils.dpToPx(10, getResources()));
        settingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_change_admpw,
                getResources().getString(R.string.lock_change_admpw), 0, null, true, SettingLayout.SEP.NO, listener));

        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    final void showOptionsPicker(String title, List<String> labels, OnOptionsSelectListener listener)
    {
        // Builds a picker dialog that starts on option 0 and has no outside tint.
        OptionsPickerView picker = new OptionsPickerBuilder(this, listener)
                .setTitleText(title)
                .setContentTextSize(20)
                .setSelectOptions(0)
                .setOutSideColor(0)
                .isDialog(true)
                .build();

        picker.setPicker(labels);
        // The picker may return no dialog; only when it does is the dialog pinned to the bottom
        // edge at full width.
        Dialog dialog = picker.getDialog();
        if (dialog != null)
        {
            // The container is anchored to the bottom and spans the full width, with side margins
            // cleared.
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
                // A dim amount of 0 keeps the page behind fully visible while the picker is shown.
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

    private void showSelectToBindAppUser(final TextView target, List<EventInfo> appUsers, List<Object> boundList)
    {
        // One label per app user in list order, so the chosen option index also indexes appUsers
        // and mGwUsers.
        final List<String> items = new ArrayList<String>();
        // A null list stands for the single logged-in user, matching the getStatusLong fallback in
        // showLockEditApp.
        if (appUsers != null)
        {
            for (int i = 0; i < appUsers.size(); ++i)
            {
                // an app user counts as bound when the CRC of its id matches the key of a bound user
                short userId = CommEncrypt.CRC16A001(CommonUtils.longToBytes(appUsers.get(i).time), 8);
                boolean isBound = false;
                if (boundList != null)
                {
                    for (int j = 0; j < boundList.size(); ++j)
                    {
                        if (boundList.get(j) instanceof ActionInfo)
                        {
                            // The 16-bit CRC is compared low byte first. For example, userId
                            // 0x1234 matches key[0] == 0x34 and key[1] == 0x12. Non-ActionInfo
                            // entries in boundList are ignored.
                            if ((((ActionInfo) boundList.get(j)).key[0] == (byte)userId) &&
                                    (((ActionInfo) boundList.get(j)).key[1] == ((byte)(userId >> 8))))
                            {
                                isBound = true;
                                break;
                            }
                        }
                    }
                }
                // A user already bound gets the already_bind text appended, e.g. "Tom-" followed
                // by that text, which the select handler checks.
                items.add(isBound ? appUsers.get(i).text + "-" +
                        getResources().getString(R.string.already_bind) : appUsers.get(i).text);
            }
        }
        else
        {
            // The fallback label is the logged-in user's text from CommHelper.
            items.add(mCommHelper.getStatusText());
        }
        // On a valid pick the label is copied to the target view, and mPickerSelect keeps the
        // index that showLockEditApp uses to build the key.
        showOptionsPicker(getResources().getString(R.string.bind_user), items, new OnOptionsSelectListener()
        {
            @Override
            public boolean onOptionPicked(int options1, int options2, int options3, View v)
            {
                // The test is a substring match on the label, so any label containing the
                // already_bind text is refused, and false is returned to the picker.
                if (!items.get(options1).contains(getResources().getString(R.string.already_bind)))
                {
                    // The option index is stored as a short; it is the same index into the user
                    // list.
                    mPickerSelect = (short)options1;
                    target.setText(items.get(mPickerSelect));
                }
                else
                {
                    Toast.makeText(DisplayExtActivity.this, R.string.already_bind, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
    }

    private void showSensorItems(ArrayList<SensorLayoutItem> layoutItems)
    {
        // Builds one DeviceInfo row per sensor layout item and shows them all in one list placed
        // at the first item's position.
        mDispList = new ArrayList<>();
        // nvList and paramList share indexes, so current.index picks the node record and its
        // parameters together.
        final List<DeviceRecord> deviceList = mCommHelper.nvList;
        final List<ScheduleEntry> hardList = mCommHelper.paramList;

        for (SensorLayoutItem current : layoutItems)
        {
            // The state gives both the display text and a state code that picks the row color.
            StateInfo sd = mCommHelper.getNvState(this, deviceList.get(current.index),
                    hardList.get(current.index).kind, current.param);
            DeviceInfo displayInfo = new DeviceInfo();
            displayInfo.name = mCommHelper.getTypeName(deviceList.get(current.index).model,
                    (byte)0);
            // The row id is the node's vendor field. The row click later sends it as the node id,
            // and UpdateNvState matches state updates against it.
            displayInfo.id = deviceList.get(current.index).vendor;
            displayInfo.code = CommonUtils.bytesToString(deviceList.get(current.index).name);
            displayInfo.description = sd.text;

            // The short text drops all spaces and then goes through EatUnnecessaryMessage.
            displayInfo.extra = EatUnnecessaryMessage(CommonUtils.removeAll(displayInfo.description, " "));

            // Offline and invalid share one color, and so do highlight and the fourth state; any
            // unlisted code uses the normal color.
            switch (sd.state)
            {
                case NVSTATE_WARN:
                    displayInfo.type = PageFragment.mWarnColor;
                    break;
                case NVSTATE_ALARM:
                    displayInfo.type = PageFragment.mAlarmColor;
                    break;
                case NVSTATE_OFFLINE:
                case NVSTATE_INVALID:
                    displayInfo.type = PageFragment.mMsgOfflineColor;
                    break;
                case NVSTATE_HIGHLIGHT:
                case NVSTATE_4TH:
                    displayInfo.type = PageFragment.mHightLightColor;
                    break;
                default:
                    displayInfo.type = PageFragment.mNormalMsgColor;
                    break;
            }

            // Only rows for node versions 3 and 7 react to taps, by asking for that sensor's state
            // history.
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
        // With no rows nothing is added, mDisplayAdapter keeps its earlier value, and the layout
        // shows icons only.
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
                    // Taps on disabled rows are ignored without any feedback.
                    if (mDisplayAdapter.getItem(position).enabled)
                    {
                        // The id is stored before sending, because HandleReadSensorStates uses
                        // mTmpNvId to name the records and to find the row.
                        mTmpNvId = (short)mDispList.get(position).id;
                        WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                        mCommHelper.sendChannelCmd(mGwId, mTmpNvId);
                    }
                }
            });
            recyclerView.setAdapter(mDisplayAdapter);

            // The list takes the first layout item's width, and its height runs from the item's y
            // to 200 px above the screen bottom. On a 2000 px screen with y = 300 that is 1500 px.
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

    private void showTimePicker(Calendar start, Calendar end, OnTimeSelectListener listener)
    {
        // The picker shows all six fields from year to second and allows only the range from start
        // to end.
        TimePickerView picker = new TimePickerBuilder(this, listener)
                .setTitleText(getResources().getString(R.string.choose_time))
                .setType(new boolean []{true, true, true, true, true, true})
                .setOutSideColor(0)
                .setRangDate(start, end)
                .isDialog(true)
                .build();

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
        // Defaults to six zero bytes, which is returned unchanged when the text has no single
        // space between a date and a time.
        byte[] bytes = new byte[6];
        try
        {
            String ymd;
            String hms;
            String[] splits = timeStr.split(" ");
            // Splitting on one space must give exactly two parts, so text with extra spaces leaves
            // every field at 0.
            if (splits.length == 2)
            {
                ymd = splits[0];
                hms = splits[1];
                String[] time = ymd.split("-");
                // The year is reduced to two digits, e.g. 2047 gives 47, matching getAssignTime
                // and timeToString.
                bytes[0] = (byte)(Integer.valueOf(time[0]) % 100);
                // Month and day fill bytes 1 and 2. A date with more than three parts overruns the
                // array, and the catch below keeps only what was written before that.
                for (byte i = 1; i < time.length; ++i)
                    bytes[i] = (byte)(int)Integer.valueOf(time[i]);
                time = hms.split(":");
                // Time parts start at byte 3, so "08:05:09" fills bytes 3 to 5 with 8, 5 and 9.
                for (byte j = 0; j < time.length; ++j)
                    bytes[j + 3] = (byte)(int)Integer.valueOf(time[j]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bytes;
    }


    private String timeToString(byte[] time)
    {
        // Inverse of stringToTime for two-digit years: the year byte is printed after "20", and
        // every field below 10 gets a leading zero.
        StringBuilder sb = new StringBuilder();
        // The century is fixed, so a stored year byte of 47 prints as 2047.
        sb.append("20");
        // Zero padding turns 3 into "03" and leaves 45 as "45", which keeps the text in the shape
        // stringToTime splits.
        if (time[0] < 10) {
            sb.append("0");
        }
        sb.append(time[0]);
        sb.append("-");
        if (time[1] < 10) {
            sb.append("0");
        }
        sb.append(time[1]);
        sb.append("-");
        if (time[2] < 10) {
            sb.append("0");
        }
        sb.append(time[2]);
        sb.append(" ");
        if (time[3] < 10) {
            sb.append("0");
        }
        sb.append(time[3]);
        sb.append(":");
        if (time[4] < 10) {
            sb.append("0");
        }
        sb.append(time[4]);
        sb.append(":");
        if (time[5] < 10) {
            sb.append("0");
        }
        sb.append(time[5]);
        return sb.toString();
    }
    @Override
    public void HandleChOperate(final short result, final int gwId, final ArrayList<AlarmRecord> records)
    {
        // Result 0 applies every returned node state, -1 reports a timeout or an offline gateway,
        // 14 handles a logged-out user, and any other code shows CommHelper's message for it.
        FileLogger.logDebug("DisplayExtActivity", "HandleChOperate, result:"+result);

        // Success needs no UI work here, because UpdateNvdata posts each update to the UI thread
        // itself.
        if(result==0){
            if(records != null){
                for(int i = 0; i < records.size(); i++){
                    AlarmRecord current = records.get(i);
                    UpdateNvdata(current.id, current.priority, current.state);
                }
            }
        }else if(result==-1){//超时无响应
            // On a timeout, the gateway's online status is asked for first; the toast below reads
            // the enabled flag for that gateway.
            final int[] gws = new int[] {gwId};
            // The first argument is the count of ids in the array, here one gateway.
            mCommHelper.getGwWip((short)1, gws);
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;

                    // The enabled flag decides between a plain timeout and an offline-gateway
                    // message.
                    final short gwIndex = mCommHelper.findGwIndex(gwId);
                    if(mCommHelper.deviceInfoList.get(gwIndex).enabled)
                        Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(DisplayExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        }else if(result==14){
            FileLogger.logDebug("DisplayExtActivity", "ChOperate, user offline");
            // A result of 14 passes the current status bytes and offline info to
            // notifyUserOffline, then asks the user to retry later.
            mCommHelper.notifyUserOffline(mCommHelper.getStatusBytes(), mCommHelper.getUserOfflineInfo());

            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }else{
            // Any other code is turned into text by CommHelper.getErrorMessage.
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }
    @Override
    public void HandleEditGwResult(final short  result, final byte  cmd)
    {
        // A success only acts for commands 8 and 2; the security dialog sends 8. Other commands
        // finish without UI changes here.
        if(result==0) {
            // The stored copy is written into CommHelper at the index of its gateway, found
            // through its flags field, and then cleared.
            if(cmd==8||cmd==2){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            IsOnUiThread = true;
                            if(mTmpGwCp != null){
                                // findGwIndex takes the copy's flags as the gateway id, the same
                                // field the save button passes to findDeviceByGwId.
                                final short index = mCommHelper.findGwIndex(mTmpGwCp.flags);
                                mCommHelper.updateGwCp(index, mTmpGwCp, mCommHelper.deviceInfoList.get(index).category);
                            }
                            // Cleared even when it was null, so a later reply cannot apply the
                            // same copy twice.
                            mTmpGwCp = null;
                            WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                            Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
            }
        }else if(result==14){
            // A result of 14 reports the logged-out user and hands CommHelper a 1500 ms delay.
            FileLogger.logDebug("DisplayExtActivity", "ReceiveEditGw, user offline");
            mCommHelper.notifyUserOffline(mCommHelper.getStatusBytes(), mCommHelper.getUserOfflineInfo());
            mCommHelper.runDelayed(1500);
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }
    @Override
    public void HandleLockAddCardGwResult(final byte subCmd, final byte resultCode, final CardGwData card)
    {
        // Result 0 adds the card, 1 means failed and 2 means timeout; any other code only closes
        // the wait dialog.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockAddCardGwResult:"+resultCode + ",sub_cmd:"+subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                // On failure the editor stays open with its input, so the user can try again.
                if(resultCode==0){
                    if(card != null) {
                        // The card is appended to the end of mLockUsers and the adapter, which
                        // keeps the two lists aligned index for index.
                        mLockUsers.add(card);
                        if(mIndexNameInfoAdapter != null)
                            mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(card.cardId),"",""));
                    }
                    // The pending entry is dropped because the card from the reply, not mTmpUser,
                    // is what was stored.
                    mTmpUser = null;
                    if (mLockEditDialog != null) {
                        mLockEditDialog.dismiss();
                        mLockEditDialog = null;
                    }
                    Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                }else if(resultCode==1)
                    Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                else if(resultCode==2)
                    Toast.makeText(DisplayExtActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                // The wait dialog closes for every result code.
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockAddFingerGwResult(final byte subCmd, final byte resultCode, final FramePacket finger)
    {
        // Same flow as the card reply, except the new row's label shows the fingerprint's suffix
        // type.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockAddFingerGwResult:"+resultCode + ",sub_cmd:"+subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if(resultCode==0){
                    if(finger != null) {
                        mLockUsers.add(finger);
                        if(mIndexNameInfoAdapter != null){
                            final StringBuilder sb = new StringBuilder();
                            // A suffix of 0x01 is labelled anti-hijacking and every other value
                            // normal, followed by the type word.
                            sb.append((finger.suffix == 0x01)?getResources( ).getString(R.string.anti_hijacking):getResources( ).getString(R.string.normal));
                            sb.append(getResources( ).getString(R.string.type));
                            mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(finger.payload),sb.toString(),""));
                        }
                    }
                    mTmpUser = null;
                    if (mLockEditDialog != null) {
                        mLockEditDialog.dismiss();
                        mLockEditDialog = null;
                    }
                    Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                }else if(resultCode==1)
                    Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                else if(resultCode==2)
                    Toast.makeText(DisplayExtActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditAdmPw(final short result)
    {
        // A result of 0 means the admin password was changed; any other code is shown after the
        // failure text.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditAdmPw:"+result);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                // The failure toast appends the raw result, e.g. the failure text followed by ":5"
                // for result 5.
                Toast toast = (result==0)?Toast.makeText(DisplayExtActivity.this, R.string.change_pass_success, Toast.LENGTH_SHORT):Toast.makeText(DisplayExtActivity.this, getResources( ).getString(R.string.change_pass_failed)+":"+result, Toast.LENGTH_SHORT);
                toast.show();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditApp(final short result, final byte subCmd)
    {
        // subCmd 18 is an add, 20 an edit and 51 a delete, the codes that showLockEditApp and
        // showLockCheckUsers send.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditApp:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                // The failure branch below only toasts, leaving the editor open and both lists as
                // they were.
                if(result==0){
                    if(subCmd==18){
                        if(null != mTmpUser){
                            // The new entry joins mLockUsers, and the row picked in the check list
                            // is marked checked with the lock-side name.
                            mLockUsers.add(mTmpUser);
                            if(mCheckNameInfoAdapter != null && mSelectedIndex >= 0){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                // mTmpUser must be a ActionInfo here. Its name is shown as the row's
                                // detail text, and the row is marked checked.
                                String error = CommonUtils.bytesToString(((ActionInfo)mTmpUser).name);
                                // The row shows the gateway user's name and, as its second text,
                                // the name stored on the lock.
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, true, message, error);
                            }
                            // Reset so that a later reply cannot write into the same row.
                            mSelectedIndex = -1;
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==20){
                        // An edit needs a picked row, a pending entry and a loaded list; otherwise
                        // only the dialog closes and the toast shows.
                        if(mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null){
                            // The lock entry is found again by CRC, because mLockUsers order
                            // differs from the check list rows.
                            final int index = getIndexOfLockUser(mGwUsers.get(mSelectedIndex));
                            if(index != -1)
                                mLockUsers.set(index,mTmpUser);
                            if(mCheckNameInfoAdapter != null){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                String error = CommonUtils.bytesToString(((ActionInfo)mTmpUser).name);
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, true, message, error);
                            }
                        }
                        mSelectedIndex = -1;
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==51){
                        // A delete keeps the mGwUsers row and only unchecks it with an empty name.
                        // Only the matching lock-user entry is removed.
                        if(mSelectedIndex >= 0 && mLockUsers != null){
                            // A delete removes the matching lock entry when there is one, and the
                            // row stays in the list unchecked.
                            final int index = getIndexOfLockUser(mGwUsers.get(mSelectedIndex));
                            if(index != -1)
                                mLockUsers.remove(index);
                            if(mCheckNameInfoAdapter != null){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                String error = "";
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, false, message, error);
                            }
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if(subCmd==18){
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==20){
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==51){
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                // Every branch ends by closing the wait dialog.
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditCard(final short result, final byte subCmd)
    {
        // Result 0 handles edit 10 and delete 7; successful adds arrive through
        // HandleLockAddCardGwResult. Failures name add 4, edit 10 or delete 7.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditCard:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if (result == 0) {
                    // The pending card replaces the entry at mSelectedIndex, and the row detail
                    // shows its card id.
                    if (subCmd == 10) {
                        if (mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
                            // The object stored is the edited card itself, the same instance that
                            // was modified before sending.
                            mLockUsers.set(mSelectedIndex, mTmpUser);
                            mIndexNameInfoAdapter.getItem(mSelectedIndex).detail = CommonUtils.bytesToString(((CardGwData)mTmpUser).cardId);
                            mIndexNameInfoAdapter.notifyItemChanged(mSelectedIndex);
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    } else if (subCmd == 7) {
                        // A delete removes the same index from mLockUsers and from the adapter,
                        // which keeps the two aligned.
                        if (mSelectedIndex >= 0 && mLockUsers != null) {
                            mLockUsers.remove(mSelectedIndex);
                            mIndexNameInfoAdapter.removeItem(mSelectedIndex);
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    }
                } else {
                    // The add failure code 4 matches the command showLockEditCard sends for a new
                    // card.
                    if (subCmd == 4) {
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 10) {
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 7) {
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                }
                IsOnUiThread = false;
            }
        });
    }
    @Override
    public void HandleLockEditFinger(final short result, final byte subCmd)
    {
        // Result 0 handles edit 9 and delete 6; the failure branch names add 3, edit 9 or delete
        // 6.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditFinger:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if (result == 0) {
                    if (subCmd == 9) {
                        if (mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
                            // The row's detail becomes the new name, and its label becomes the
                            // suffix type.
                            mLockUsers.set(mSelectedIndex, mTmpUser);
                            final RecordItem current = mIndexNameInfoAdapter.getItem(mSelectedIndex);
                            current.detail = CommonUtils.bytesToString(((FramePacket)mTmpUser).payload);
                            StringBuilder sb = new StringBuilder();
                            sb.append((((FramePacket)mTmpUser).suffix == 0x01)?getResources( ).getString(R.string.anti_hijacking):getResources( ).getString(R.string.normal));
                            sb.append(getResources( ).getString(R.string.type));
                            // The label follows the same suffix rule as HandleLockRdFinger, so a
                            // refreshed list and an edited row read alike.
                            current.name = sb.toString();
                            mIndexNameInfoAdapter.setItem(mSelectedIndex, current);
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 6) {
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        // The list entry and the adapter row are removed at the same index, but
                        // only when a row is selected and the list exists.
                        if (mSelectedIndex >= 0 && mLockUsers != null) {
                            mLockUsers.remove(mSelectedIndex);
                            mIndexNameInfoAdapter.removeItem(mSelectedIndex);
                        }
                    }
                } else {
                    // Code 3 is the add command that showLockEditFinger sends for a new
                    // fingerprint.
                    if (subCmd == 3) {
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 9) {
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 6) {
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                }
                IsOnUiThread = false;
            }
        });
    }


	@Override
	public void HandleLockEditPw(final short code, final byte subCmd, short index, final LockPacket pkt) {
		// subCmd 0x0B (11) is an edit, 0x08 a delete and 0x05 an add, the codes sent by
		// showLockEditPw and showLockDelDialog. Code -1 adds a retry hint to the failure toast.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockEditPw:"+code+",sub_cmd:"+subCmd);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IsOnUiThread = true;
				if(code == 0x00) {
					// The row is relabelled from the pending entry: its name, its type label and
					// an info line that depends on the type.
					if(subCmd == 0x0B) {	//code 0 means success
						if(mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
							mLockUsers.set(mSelectedIndex, mTmpUser);
							RecordItem ni = mIndexNameInfoAdapter.getItem(mSelectedIndex);
							// The row name shows the password entry's name.
							ni.name = CommonUtils.bytesToString(((LockPacket)mTmpUser).name);
							StringBuilder sb = new StringBuilder();
							// Type 0 is normal with no info line, type 1 shows the validity range,
							// and type 2 shows the unlock count and the end time.
							if(((LockPacket)mTmpUser).type == 0) {
								sb.append(getResources().getString(R.string.normal));
								sb.append(getResources().getString(R.string.type));
								ni.info = "";
							} else if(((LockPacket)mTmpUser).type == 1) {
								sb.append(getResources().getString(R.string.temporary));
								sb.append("1");
								sb.append(getResources().getString(R.string.type));
								String begin = timeToString(((LockPacket)mTmpUser).startTime);
								String end = timeToString(((LockPacket)mTmpUser).endTime);
								// The "\r\n~" break puts the end time on a second line after a
								// tilde, e.g. a start line followed by "~" and the end line.
								ni.info = begin + "\r\n~" + end;
							} else if(((LockPacket)mTmpUser).type == 2) {
								sb.append(getResources().getString(R.string.temporary));
								sb.append("2");
								sb.append(getResources().getString(R.string.type));
								// The format string gets the end time text first and the unlock
								// count second.
								String str = getResources().getString(R.string.unlock_count_at, timeToString(((LockPacket)mTmpUser).endTime), ((LockPacket)mTmpUser).unlockTimes);
								ni.info = str;//unlock count,time
							}
							ni.type = sb.toString();//type
							mIndexNameInfoAdapter.setItem(mSelectedIndex, ni);
						}
						if(mLockEditDialog != null) {
							mLockEditDialog.dismiss();
							mLockEditDialog = null;
						}
						Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x08) {	//code 0 means success
						// A delete removes the row at mSelectedIndex from both lists.
						if(mSelectedIndex >= 0 && mLockUsers != null) {
							mLockUsers.remove(mSelectedIndex);
							mIndexNameInfoAdapter.removeItem(mSelectedIndex);
						}
						Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x05) {
						// An add stores the packet returned by the lock, not mTmpUser, so any
						// fields the device filled in are kept.
						if(pkt != null) {
							mLockUsers.add(pkt);
							if(mIndexNameInfoAdapter != null) {
								StringBuilder sb = new StringBuilder();
								String infoStr = "";
								if(pkt.type == 0) {
									sb.append(getResources().getString(R.string.normal));
									sb.append(getResources().getString(R.string.type));
								} else if(pkt.type == 1) {
									sb.append(getResources().getString(R.string.temporary));
									sb.append("1");
									sb.append(getResources().getString(R.string.type));
									String begin = timeToString(pkt.startTime);
									String end = timeToString(pkt.endTime);
									infoStr = begin + "\r\n~" + end;
								} else if(pkt.type == 2) {
									sb.append(getResources().getString(R.string.temporary));
									sb.append("2");
									sb.append(getResources().getString(R.string.type));
									//unlock count,time
									infoStr = getResources().getString(R.string.unlock_count_at, timeToString(pkt.endTime), pkt.unlockTimes);
								}
								// The new row is appended, which keeps the adapter aligned with
								// mLockUsers.
								mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(pkt.name), sb.toString(), infoStr));
							}
						}
						// The pending entry is no longer needed once the returned packet has been
						// stored.
						mTmpUser = null;
						if(mLockEditDialog != null) {
							mLockEditDialog.dismiss();
							mLockEditDialog = null;
						}
						Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
					}
				}  else if(code == -1) {	//retry
					if(subCmd == 0x05) {
						StringBuilder sb = new StringBuilder();
						sb.append(getResources().getString(R.string.add_failed));
						sb.append(",");
						sb.append(getResources().getString(R.string.retry_later));
						Toast.makeText(DisplayExtActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x0B) {
						StringBuilder sb = new StringBuilder();
						sb.append(getResources().getString(R.string.edit_failure));
						sb.append(",");
						sb.append(getResources().getString(R.string.retry_later));
						Toast.makeText(DisplayExtActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x08) {
						StringBuilder sb = new StringBuilder();
						sb.append(getResources().getString(R.string.del_failed));
						sb.append(",");
						sb.append(getResources().getString(R.string.retry_later));
						Toast.makeText(DisplayExtActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
					}
					WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
				} else {
					if(subCmd == 0x05) {
						Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x0B) {
						Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x08) {
						Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
					}
				}
				WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
				IsOnUiThread = false;
			}
		});
	}

	@Override
	public void HandleLockOperation(final short code, byte subCmd) {
		// Only subCmd 0x10 and 0x17 produce feedback; any other value is only logged.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockOperation:" + code+",SubCmd:"+subCmd);
		// For 0x10, result 0 means opened, 0x43 no permission, 0x0A busy, and anything else shows
		// the failure text with the code.
		if(subCmd == 0x10) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					if (code == 0x00) {
						Toast.makeText(DisplayExtActivity.this, R.string.lock_open_success, Toast.LENGTH_LONG).show();
					} else if (code == 0x43) {
						Toast.makeText(DisplayExtActivity.this, R.string.no_permission, Toast.LENGTH_LONG).show();
					} else if (code == 0x0A) {
						Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.lock_open_failed) + ":" + code, Toast.LENGTH_LONG).show();
					}
					IsOnUiThread = false;
				}
			});
		} else if(subCmd == 0x17) {
			// For 0x17, feedback appears only when the code is nonzero, showing the password error
			// with the code.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					if (code != 0x00) {
						Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.error_pass) + ":" + code, Toast.LENGTH_LONG).show();
					}
					IsOnUiThread = false;
				}
			});
		}
	}

	@Override
	public void HandleLockRdApp(final short code, final byte finish, final short offset, final byte realcount, final ActionInfo[] pkt) {
		// Collects app-user pages into mLockUsers and, after each page, rebuilds the checklist
		// rows from mGwUsers; only the list built on the final page is shown.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdApp:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			
			final List<ChainSetItem> userList = new ArrayList<ChainSetItem>();
			// Page offset 0 starts a new read, so entries left from an earlier list are cleared
			// first.
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else if(offset == 0) {
				mLockUsers.clear();
			}
			// Adds no more than realcount entries and never reads past the array.
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add(pkt[i]);
			}
			// mGwUsers must already be loaded; when it is null the checklist comes out empty.
			for(int i = 0; mGwUsers != null && i < mGwUsers.size(); i++) {
				String deviceName = null;
				for(int j = 0; j < mLockUsers.size(); j++) {
					// The cast needs mLockUsers to hold only app-user entries, which the clear at
					// offset 0 ensures when the first page comes with offset 0.
					ActionInfo lu = (ActionInfo) mLockUsers.get(j);
					// a lock app user matches a gateway user by the CRC16 of the user's id
					short crc = CommEncrypt.CRC16A001(CommonUtils.longToBytes(mGwUsers.get(i).time), 8);
					// key holds the CRC low byte first: [0] is compared with bits 0..7 and [1]
					// with bits 8..15.
					if((lu.key[0] & 0xFF) == (crc & 0xFF) && (lu.key[1] & 0xFF) == ((crc >> 8) & 0xFF)) {
						deviceName = CommonUtils.bytesToString(lu.name);
						break;
					}
				}
				// A row is checked when a matching lock entry exists, and then shows that entry's
				// name; rows are numbered in order.
				userList.add(new ChainSetItem(deviceName != null, userList.size(), mGwUsers.get(i).text, deviceName != null ? deviceName : ""));
			}

			// A finish byte of 0 asks for the next page; any other value shows the list.
			if(finish == 0x00) {
				// The next offset goes through a byte cast, so only its low eight bits are kept,
				// sign-extended: 0 + 20 gives 20, but 120 + 10 gives -126.
				mCommHelper.readLockAppUsers(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				// Only showing the dialog needs the UI thread; list building above runs on the
				// callback's thread.
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						showLockCheckUsers(getResources().getString(R.string.appuser_manage),userList);
						IsOnUiThread = false;
					}
				});
			}
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
					Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed)+":"+code, Toast.LENGTH_SHORT).show();
					IsOnUiThread = false;
				}
			});
		}
	}
	
	@Override
	public void HandleLockRdCard(final short code, final byte finish, final short offset, final byte realcount, final CardGwData[] pkt) {
		// Card read flow; it follows HandleLockRdApp except that rows list each card by name and
		// finish shows the card list as type 2.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdCard:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else if(offset == 0) {
				mLockUsers.clear();
			}
			// Cards are appended in page order; rows index mLockUsers one to one.
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add((pkt[i]));
			}
			// The row list is rebuilt from all cards gathered so far on each page, so the final
			// page's list covers every page.
			for(int i = 0; i < mLockUsers.size(); i++) {
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((((CardGwData) mLockUsers.get(i)).name)), "", ""));
			}
			
			if(finish == 0x00) {
				// Next-page offset follows the same byte cast as the app-user read.
				mCommHelper.readLockCards(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						// Type 2 makes the list open the card editor on tap and send card
						// commands.
						showLockAvailableUsers(getResources().getString(R.string.card_manage), (byte) 0x02, userList);
						IsOnUiThread = false;
					}
				});
			}
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
					Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed)+":"+code, Toast.LENGTH_SHORT).show();
					IsOnUiThread = false;
				}
			});
		}
	}

	@Override
	public void HandleLockRdFinger(final short code, final byte finish, final short offset, final byte realcount, final FramePacket[] pkt) {
		// Fingerprint read flow; each row shows the name held in the payload and a suffix-based
		// type label.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdFinger:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {

			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else if(offset == 0) {
				mLockUsers.clear();
			}
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add((pkt[i]));
			}
			for(int i = 0; i < mLockUsers.size(); i++) {
				FramePacket fp = (FramePacket) mLockUsers.get(i);
				StringBuilder sb = new StringBuilder();
				// Only suffix 0x01 is labelled anti-hijacking. Every other value is shown as normal.
				if(fp.suffix == 0x01) {
					sb.append(getResources().getString(R.string.anti_hijacking));
				} else {
					sb.append(getResources().getString(R.string.normal));
				}
				sb.append(getResources().getString(R.string.type));
				// Rows are numbered by their position in the list being built.
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((fp.payload)), sb.toString(), ""));
			}

			if(finish == 0x00) {
				// Next-page offset goes through the same byte cast as the other lock reads.
				mCommHelper.readLockFingers(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						showLockAvailableUsers(getResources().getString(R.string.finger_manage), (byte) 0x00, userList);
						IsOnUiThread = false;
					}
				});
			}

		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
					Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed)+":"+code, Toast.LENGTH_SHORT).show();
					IsOnUiThread = false;
				}
			});
		}
	}
	
	@Override
	public void HandleLockRdPw(final short code, final byte finish, final short offset, final byte realcount, final LockPacket[] pkt) {
		// Password read flow; each row shows its name, a type label and the type's info line.
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdPw:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else if(offset == 0) {
				mLockUsers.clear();
			}
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add(pkt[i]);
			}
			// The info line stays empty for type 0 and any type other than 1 or 2.
			for(int i = 0; i < mLockUsers.size(); i++) {
				String infoStr = "";
				LockPacket pw = (LockPacket) mLockUsers.get(i);
				StringBuilder sb = new StringBuilder();
				if(pw.type == 0) {
					sb.append(getResources().getString(R.string.normal));
					sb.append(getResources().getString(R.string.type));
				} else if(pw.type == 1) {
					sb.append(getResources().getString(R.string.temporary));
					sb.append("1");
					sb.append(getResources().getString(R.string.type));
					String begin = timeToString(pw.startTime);
					String end = timeToString(pw.endTime);
					// Type 1 lists start and end on two lines, with the end line led by a tilde.
					infoStr = begin + "\r\n~" + end;
				} else if(pw.type == 2) {
					sb.append(getResources().getString(R.string.temporary));
					sb.append("2");
					sb.append(getResources().getString(R.string.type));
					// Type 2 shows the unlock count together with the end time.
					String str = getResources().getString(R.string.unlock_count_at, timeToString(pw.endTime), pw.unlockTimes);
					infoStr = str;//unlock count,time
				}
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((pw.name)), sb.toString(), infoStr));
			}
			
			if(finish == 0x00) {
				// Next-page offset goes through the same byte cast as the other lock reads.
				mCommHelper.readLockPasswords(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						showLockAvailableUsers(getResources().getString(R.string.password_manage), (byte) 0x01, userList);
						IsOnUiThread = false;
					}
				});
			}
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
					Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed)+":"+code, Toast.LENGTH_SHORT).show();
					IsOnUiThread = false;
				}
			});
		}
	}

	// Display screen; handles the callbacks for lock records, NV data, gateway bindings and sensor states.

    @Override
    public void HandleLockRdRec(final short error, final byte bFinished, final short index,
                                    final byte count, final Packet[] records) {
        // Turns one page of lock records into numbered rows. Error 0 builds the rows; any other
        // error toasts and closes the wait dialog.
        FileLogger.logDebug("DisplayExtActivity", "HandleLockRdRec:" + error + ",finish:" + bFinished + ",index:" + index + ",count:" + count);
        if (0 == error) {
            final ArrayList<RecordItem> InfoList = new ArrayList<RecordItem>();
            // Rows come from no more than count records and never past the array's end.
            for(int i=0; i<count && i<records.length; i++) {
                StringBuilder sbTime = new StringBuilder();
                StringBuilder sbOpera = new StringBuilder();

                sbTime.append(TimeUtil.formatDate(records[i].date)).append(" ")
                        .append(TimeUtil.formatDuration(records[i].time));
                sbOpera.append(CommonUtils.bytesToString(records[i].user)).append(":")
                        .append(parseLockOpera(records[i].opera));

                // Numbering continues across pages: a page starting at index 20 with 10 records
                // yields rows "21." to "30.".
                RecordItem item = new RecordItem(
                        (index+i+1)+".",
                        sbTime.toString(),
                        sbOpera.toString());
                InfoList.add(item);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    if (mSmartRefreshLayout != null)
                        mSmartRefreshLayout.finishLoadMore(true);
                    // An open list adapter takes the page as more rows; without one a new record
                    // dialog opens with this page.
                    if (mIndexNameInfoAdapter != null)
                        mIndexNameInfoAdapter.addAllItems(InfoList);
                    else {
                        // The load-more listener reads mSelectedIndex when it fires, so it always
                        // asks for the page after the last one received.
                        showRecordDialog(getResources().getString(R.string.lock_record), InfoList, new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore(RefreshLayout refreshlayout) {
                                FileLogger.logDebug("DisplayExtActivity", "onLoadMore:" + mSelectedIndex);
                                // Uses the same command as the lock_record menu item, now with the
                                // next start index.
                                mCommHelper.sendNvSetting(mGwId, mNvId, mSelectedIndex);
                            }
                        });
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    // A nonzero finished flag tells the user there is nothing more to load.
                    if (0 != bFinished)
                        Toast.makeText(DisplayExtActivity.this, R.string.fetch_over, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
            // Set on the callback's thread after posting, so it holds index + count (e.g. 20 + 10
            // = 30) as the next start.
            mSelectedIndex = (short)(index + count);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed) + ":" + error, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    protected void HandleNodeClicked(final int gwId, final short deviceId, short posType) {
        // Runs the action for a tapped node. An offline gateway or an unknown node stops it early;
        // otherwise the posType picks the action, and every branch that does not return plays the
        // switch sound.
        final short gwIndex = mCommHelper.findGwIndex(gwId);
        DeviceConfig deviceConfig = mCommHelper.deviceInfoList.get(gwIndex);
        // A missing or inactive gateway gets an offline toast, an offline report and a 1500 ms
        // delay passed to CommHelper.
        if (null == deviceConfig || !deviceConfig.active)
        {
            Toast.makeText(this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
            mCommHelper.reportOffline(
                    mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
            return;
        }
        // An unknown node on the gateway is ignored with no feedback.
        int nvIndex = mCommHelper.indexOfNv(gwId, deviceId);
        if (nvIndex == -1)
            return;

        // posType 20 writes data, 104 opens security settings, 21 opens the lock menu, 55 and 106
        // read alarm records, and anything else sends a stepped parameter value.
        switch (posType) {
            case 20:
                // Sends code 16 with three 0xFF bytes as the node's data.
                mCommHelper.updateNvData(gwId, deviceId,
                        (byte) 16, new byte[]{-1, -1, -1});
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 104:
                // Type 104 acts only on model 3 nodes, and only a gateway with category 0 may open
                // the security dialog.
                if (mCommHelper.findNv(gwId, deviceId).model != 3)
                    return;
                // Any other category gets a no-permission toast, and the node is still marked
                // clicked.
                if (mCommHelper.deviceInfoList.get(gwIndex).category == 0) {
                    showSecurityPropetyDialog(this, (short)gwIndex);
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 21:
                if (mCommHelper.deviceInfoList.get(gwIndex).category == 0) {
                    // Same category rule as type 104, here guarding the lock menu.
                    showLockSettingDialog();
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 55:
                // Type 55 acts only on model 38 nodes.
                if (mCommHelper.findNv(gwId, deviceId).model != 38)
                    return;

                // Record reads start at 0; HandleReadWarnRecResult advances mSelectedIndex and its
                // load-more sends it back through sendRemoveNv.
                mSelectedIndex = 0;
                // Same request as onResume and the alarm-record load-more use, here starting at
                // record 0.
                mCommHelper.sendRemoveNv(gwId, (short)0);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                WaitDialog2.getInstance(this).setMessage("");
                break;
            case 106:
                // Type 106 acts only on model 3 nodes and then starts the same alarm-record read
                // as type 55.
                if (mCommHelper.findNv(gwId, deviceId).model != 3)
                    return;
                mSelectedIndex = 0;
                mCommHelper.sendRemoveNv(gwId, (short)0);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                WaitDialog2.getInstance(this).setMessage("");
                break;
            default:
                // For any other posType, the value sent is the node's value stepped by posType.
                long value = ProtocolUtil.applyParamValue(mCommHelper.paramList.get(nvIndex).end, posType);
                // The value is computed from the node's stored parameter end value and the
                // posType, then sent as one write.
                mCommHelper.sendParamValue(gwId, deviceId, value);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
        }

        // The sound plays for every branch that reaches here, including the no-permission ones.
        SoundVibrator.getInstance(this).playSoundPool("switch_2.wav");
    }

    @Override
    public void HandleNvDataDn(short error, int gwId, ArrayList<AlarmRecord> list)
    {
        // Same result handling as HandleChOperate, except the timeout toast reads the active flag
        // and other errors show the send_failed text with the code.
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataDn, result:"+error);

        // Success only applies the returned node states and returns without a toast.
        if (error == 0) {
            for (int i = 0; list != null && i < list.size(); i++) {
                AlarmRecord item = list.get(i);
                UpdateNvdata(item.id, item.priority, item.state);
            }
            return;
        }

        Runnable runnable = null;
        // A timeout first asks for this gateway's status, then chooses between the timeout and
        // offline texts.
        if (error == -1) {  // timeout
            final int[] gwValue = {gwId};
            // The count 1 tells CommHelper the array holds one gateway id.
            mCommHelper.getGwWip((short) 1, gwValue);
            runnable = new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    short gwIndex = mCommHelper.findGwIndex(gwId);
                    // The active flag, rather than the enabled flag that HandleChOperate reads,
                    // picks the message.
                    if (mCommHelper.deviceInfoList.get(gwIndex).active)
                        Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(DisplayExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            };
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "NvDataDn, user offline");
            // A result of 14 reports the offline user with the status bytes and flags, then asks
            // for a retry later.
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            runnable = new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            };
        } else {
            // A final copy is needed for the runnable; the branch returns after posting its own
            // toast.
            final short error2 = error;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this,
                            getResources().getString(R.string.send_failed) + ":" + error2, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
            return;
        }
        runOnUiThread(runnable);
    }

    @Override
    public void HandleNvDataRd(short error, ArrayList<AlarmRecord> list) {
        // Success applies the read node states; 14 reports a logged-out user with a 1500 ms delay;
        // other codes only reach the log.
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataRd, result:"+error);
        if (error == 0) {
            for (int i = 0; list != null && i < list.size(); i++) {
                AlarmRecord item = list.get(i);
                UpdateNvdata(item.id, item.priority, item.state);
            }
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "NvDataRd, user offline");
            // The offline report reuses the status bytes and flags that the other handlers pass.
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
        }
    }

    @Override
    public void HandleNvDataUp(ArrayList<AlarmRecord> list) {
        // Applies pushed node states one by one and, for version 23 nodes, rings, vibrates and may
        // open the AV screen.
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataUp  A");
        DeviceRecord device = null;
        // Each record updates its row first; the version 23 handling follows for that record.
        for (int i = 0; list != null && i < list.size(); i++) {
            AlarmRecord item = list.get(i);
            UpdateNvdata(item.id, item.priority, item.state);

            // The record's id and priority serve as the gateway id and node id for the lookup.
            device = mCommHelper.findNv(item.id, item.priority);
            // Only version 23 nodes trigger the ring pattern, the toast and the viewer logic.
            if (device != null && device.version == 23) {
                SoundVibrator.getInstance(this).playAudio("Ring2.mp3", false);
                SoundVibrator.getInstance(this).vibratePattern(new long[]{800, 300, 500, 500, 300, 1000}, false);

                Toast.makeText(this, R.string.ring_camera_go, Toast.LENGTH_SHORT).show();

                FileLogger.logDebug("DisplayExtActivity", "trace166 UpdateNvdata _1");
                // When CommHelper reports it is not locked, nothing beyond the ring and the toast
                // happens.
                if (mCommHelper.isLocked()) {
                    // While the app is paused, a notification pointing at AvExtActivity is posted
                    // instead of starting the screen.
                    if (ActivityManager.getInstance().getLifecycleStage() == ActivityManager.LifecycleStage.LifecycleStage_Paused) {
                        // The shift binds before the mask, so this takes bits 48 to 55 of mac: mac
                        // 0x0005000000000000 gives 5.
                        byte loginFlag = (byte)(device.mac >> 48 & 0xFF);
                        mCommHelper.setLoginFlag(loginFlag);
                        BadgeManager.getInstance().setNotificationActivity(AvExtActivity.class);
                        BadgeManager.getInstance().showNotification(this, getResources().getString(R.string.warn_doorbell), "");
                    } else {
                        // The same byte goes to the viewer as its AV_ID once the checks pass.
                        final byte loginValue = (byte)(device.mac >> 48 & 0xFF);
                        // A value of 0xFF, or a nonzero getRetryCooldown(), skips opening the viewer for
                        // this record. The loop then goes on to the next record.
                        if (loginValue == (byte)-1) {
                            continue;
                        }
                        // A nonzero cooldown from CommHelper also skips the viewer for this
                        // record.
                        if (mCommHelper.getRetryCooldown() != 0) {
                            continue;
                        }
                        // The timeout is reset before the delayed start is posted.
                        mCommHelper.resetRetryTimeout();
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The viewer starts 1500 ms later through a main-looper handler, with
                        // request code 53.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The byte goes in as an int, so 0xFF would arrive as -1; that
                                // value is skipped above.
                                intent.putExtra("AV_ID", (int) loginValue);
                                intent.setClass(DisplayExtActivity.this, AvExtActivity.class);
                                startActivityForResult(intent, 53);
                            }
                        }, 1500);
                    }
                }
            }
        }
    }

    @Override
    public void HandleReadGwBind(short error, int gwId, short count, Header[] bindings) {
        // Error 0 rebuilds mGwUsers and goes on to read the lock's app users from offset 0; 14
        // reports a logged-out user; others toast and close the wait dialog.
        FileLogger.logDebug("DisplayExtActivity", "HandleReadGwBind:"+error+",GwId:"+gwId+",Count:"+count);
        if (error == 0) {
            // The list is reused and cleared rather than replaced, so it never holds users from an
            // earlier read.
            if (mGwUsers == null) {
                mGwUsers = new ArrayList<>();
            }else{
                mGwUsers.clear();
            }
            for (int i=0; i<count && i<bindings.length; i++) {
                EventInfo user = new EventInfo();
                // Each binding's value becomes the user id (time), its payload the display name
                // and its kind the status.
                user.time = bindings[i].value;
                user.text = CommonUtils.bytesToString(bindings[i].payload);
                user.status = bindings[i].kind;
                mGwUsers.add(user);

                FileLogger.logDebug("DisplayExtActivity", "UserId:"+bindings[i].value);
            }

            // HandleLockRdApp matches lock entries against mGwUsers, so the gateway users must be
            // loaded before the lock's app users are requested.
            mCommHelper.sendAppSetting(mGwId, mNvId, (short)0);
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "ReadBindGw, user offline");
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
        } else {
            final short error2 = error;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this,
                            getResources().getString(R.string.fetch_data_failed) + ":" + error2, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    public void HandleReadSensorStates(short error, final int[] times, final long states) {
        // On success, decodes the packed states into interval rows and opens the sensor-states
        // dialog; otherwise shows CommHelper's message.
        FileLogger.logDebug("DisplayExtActivity", "HandleReadSensorStates:" + error + ",States:" + states);
        // All decoding happens inside the posted runnable, where mTmpNvId and the sensor adapter
        // are read.
        if (0 == error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;

                    byte state;
                    ArrayList<RecordItem> listInfo = new ArrayList<RecordItem>();
                    // two bits of state per record, 0 marks the end
                    for (int i = 0; i < 16*2 && i < times.length; i++) {
                        // Entry i sits in bits 2i and 2i+1. With states 9 (binary 1001), entry 0
                        // is 1 (triggered), entry 1 is 2 (not triggered), entry 2 is 0, so two
                        // rows result.
                        state = (byte)((states >> i*2) & 0x3);
                        // The first zero entry ends the list; later bits are not read.
                        if (state == 0)
                            break;
                        RecordItem item = new RecordItem();

                        // The newest interval runs from times[0] to now; every later one runs from
                        // times[i] to times[i-1], so times are listed newest first.
                        if (i == 0) {
                            item.index = TimeUtil.formatDuration(times[0]) + "~" + TimeUtil.currentTimeString();
                        } else {
                            item.index = TimeUtil.formatDuration(times[i])+"~"+TimeUtil.formatDuration(times[i-1]);
                        }

                        // Every row carries the name of the node stored in mTmpNvId.
                        item.name = CommonUtils.bytesToString(mCommHelper.findNv(mGwId, mTmpNvId).name);
                        if (state == 1)
                            item.info = getResources().getString(R.string.triggered);
                        else
                            item.info = getResources().getString(R.string.not_triggered);
                        listInfo.add(item);
                    }
                    DeviceRecord devInfo = null;
                    ScheduleEntry timerNv = null;
                    // The node record and its state come from the sensor row matching mTmpNvId;
                    // they stay null when there is no sensor list.
                    if (mDisplayAdapter != null) {
                        DeviceInfo holder = mDisplayAdapter.getItem(mDisplayAdapter.findPositionById(mTmpNvId));
                        if (holder != null) {
                            int nvIndex = mCommHelper.indexOfNv(mGwId, (short)holder.id);
                            devInfo = mCommHelper.nvList.get(nvIndex);
                            timerNv = mCommHelper.getNvState(nvIndex);
                        }
                    }
                    // The dialog gets the rows even when the list is empty; it then shows a
                    // no-data toast itself.
                    showSensorStatesDialog(DisplayExtActivity.this, devInfo, timerNv, listInfo);
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }

  @Override
  public void HandleReadWarnRecResult(short result, byte fetchOver, int selfIndex, short count,
      ExtendedHeader[] head) {
    // Result 0 turns one page of alarm headers into rows, 11 means nothing more to load, and any
    // other code reports a timeout or an error.
    FileLogger.logDebug("DisplayExtActivity", "ReceiveWarnRec, result:" + result + ",Index:" + selfIndex + ",Count:" + count);
    if (result == 0) {
      // Numbering continues from the page's start, and a skipped header does not use up a number.
      int index = selfIndex + 1;
      ArrayList<RecordItem> warnInfoList = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        // The header's size and flag fields serve as gateway id and node id for the lookup.
        DeviceRecord nv = mCommHelper.findNv(head[i].size, head[i].flag);
        FileLogger.logDebug("DisplayExtActivity", "GwId:" + head[i].size + ",NvId:" + head[i].flag
            + ", Nv is null:" + (nv == null));
        if (nv == null) {
          continue;
        }
        // Version 38 nodes read their text from an expression field; other nodes read from the
        // state bits or from fixed names.
        if (nv.version == 38) {
          RecordItem recordItem = new RecordItem();
          recordItem.index = String.valueOf(index++) + ".";
          recordItem.name = TimeUtil.formatDate(head[i].sequence) + " " + TimeUtil
              .formatDuration(head[i].crc);
          // Each parameter with bit 0x10000 set in flags is an expression field; when several
          // match, the last one's text is kept.
          ArrayList<AbType> abInfoList = mCommHelper.findCpsByNv(nv.version);
          FileLogger.logDebug("DisplayExtActivity","abInfoList.size:" + abInfoList.size());
          for (int j = 0; j < abInfoList.size(); j++) {
            AbType ab_info = abInfoList.get(j);

            // The value field is masked and then shifted down by bitOffset before parsing with
            // mode 2.
            if ((ab_info.flags & 0x10000L) != 0L) {
              FileLogger.logDebug("DisplayExtActivity","ab_info.cp:" + j);
              short value = head[i].version;
              // The mask comes from the field's bit offset and length, and the short cast keeps it
              // in the header value's width.
              short mask = (short)CommonUtils.createBitMask(ab_info.bitOffset, ab_info.bitLength);
              value = (short)(value & mask);
              recordItem.info = ExpressionParser.parseExpression(CommonUtils.bytesToString(ab_info.hint), value >> ab_info.bitOffset, " ", (byte) 2);
            }
          }
          String prefix = "";
          // A low byte of 1 together with a time below 1000 adds a "#" id prefix; e.g. time 7
          // gives "#007" and two spaces.
          if ((head[i].version & (short)0xFF) == 1) {
            if (head[i].time < 1000) {
              String id = "" + head[i].time;
              // Zeros are added in front until the id is three digits long.
              while (id.length() < 3) {
                id = "0" + id;
              }
              prefix = "#" + id + "  ";
            }
          }
          recordItem.info = prefix + CommonUtils
              .bytesToString(nv.name) + ":" + recordItem.info;
          warnInfoList.add(recordItem);
        } else {
          // Non-38 nodes: a version of 0 shows the disarm text; otherwise every parameter whose
          // masked bits are nonzero may set the text, and the last one to do so wins.
          RecordItem recordItem = new RecordItem();
          recordItem.index = String.valueOf(index++) + ".";
          recordItem.name = TimeUtil.formatDate(head[i].sequence) + " " + TimeUtil
              .formatDuration(head[i].crc);

          // The whole version value is the state bit field that each parameter masks.
          if (head[i].version != 0) {
            ArrayList<AbType> abInfoList = mCommHelper.findCpsByNv(nv.version);
            for (int j = 0; j < abInfoList.size(); j++) {
              AbType ab_info = abInfoList.get(j);
              short value = head[i].version;
              short mask = (short)CommonUtils.createBitMask(ab_info.bitOffset, ab_info.bitLength);
              value = (short)(value & mask);
              // Parameters whose bits are all zero in this value are passed over.
              if (value != 0) {
                String cpValue;
                if ((ab_info.flags & 0x10000L) != 0L) {
                  // Expression mode follows revision: 4 gives 0, 6 gives 1, and anything else 2,
                  // the same mapping showSensorStatesDialog uses.
                  int type = 2;
                  if (nv.revision == 4) {
                    type = 0;
                  } else if (nv.revision == 6) {
                    type = 1;
                  }
                  cpValue = ExpressionParser.parseExpression(CommonUtils.bytesToString(ab_info.hint),
                      value >> ab_info.bitOffset, " ", (byte) type);
                } else {
                  // only a single fixed value carries a name
                  if (ab_info.minValue == ab_info.maxValue) {
                    // A fixed parameter names the state only when the masked value equals its
                    // minValue; the comparison is made before shifting, so minValue must be given
                    // at the field's bit position.
                    if (value != ab_info.minValue) {
                      continue;
                    }
                    cpValue = CommonUtils.bytesToString(ab_info.name);
                  } else {
                    continue;
                  }
                }
                // Later parameters overwrite earlier ones, so the last nonzero match becomes the
                // text.
                recordItem.info = cpValue;
              }
            }
          } else {
            // A zero state value shows the disarm text.
            recordItem.info = getResources().getString(R.string.disarm);
          }

          // The row info always starts with the node name and a colon.
          recordItem.info = CommonUtils.bytesToString(nv.name) + ":" + recordItem.info;
          warnInfoList.add(recordItem);
        }
      }

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IsOnUiThread = true;
          // Ends the load-more spinner of an open record dialog before any rows are added.
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore(true);
          }
          // An open adapter takes the page as more rows; otherwise a new alarm-record dialog
          // opens.
          if (mIndexNameInfoAdapter != null) {
            mIndexNameInfoAdapter.addAllItems(warnInfoList);
          } else {
            // The load-more listener sends mSelectedIndex, which holds the start of the next page.
            showRecordDialog(getResources().getString(R.string.alarm_record), warnInfoList,
                new OnLoadMoreListener() {
                  @Override
                  public void onLoadMore(RefreshLayout refreshlayout) {
                    FileLogger.logDebug("DisplayExtActivity", "Record_onLoadMore, index:" + mSelectedIndex);
                    mCommHelper.sendRemoveNv(mGwId, mSelectedIndex);
                  }
                });
            // Opening the dialog counts as reading the records: the notification is cleared and
            // the stored count is reset.
            BadgeManager.getInstance().clearNotification(DisplayExtActivity.this);
            // Writes 0 under the key that showAlarmRecBadge reads, so the refresh below shows a
            // zero count.
            StorageUtils.putPreferenceToFile(0, "WarnInfo",
                mGwId + "_" + mNvId, DisplayExtActivity.this);
            showAlarmRecBadge();
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
          // A nonzero fetchOver tells the user the last page has arrived.
          if (fetchOver != 0) {
            Toast.makeText(DisplayExtActivity.this, R.string.fetch_over,
                Toast.LENGTH_SHORT).
                show();
          }
          IsOnUiThread = false;
        }
      });
      // Set on the callback's thread: start 10 with 15 headers gives 25 as the next start.
      mSelectedIndex = (short)(selfIndex + count);
      Log.d("DisplayExtActivity","Record_17");
    } else if (result == 11) {
      // Result 11 ends the spinner as a success and only shows the fetch-over toast.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IsOnUiThread = true;
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore(true);
          }
          Toast.makeText(DisplayExtActivity.this,
              R.string.fetch_over, Toast.LENGTH_SHORT).
              show();
          IsOnUiThread = false;
        }
      });
    } else {
      // Any other result ends the spinner as a failure and closes the wait dialog.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IsOnUiThread = true;
          Toast toast;
          // -1 is reported as a command timeout; other codes use CommHelper's message text.
          if (result == -1) {
            toast = Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout,
                Toast.LENGTH_SHORT);
          } else {
            toast = Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result),
                Toast.LENGTH_SHORT);
          }
          toast.show();
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore(false);
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
          IsOnUiThread = false;
        }
      });
    }
  }

  public void IconBtnOnClick(View view) {
    view.getTag();
  }

  public void UpdateGwState(final int gwId, final boolean Online) {
    // Redraws the icons and the sensor rows for a gateway that went online or offline; other
    // gateways are ignored.
    FileLogger.logDebug("DisplayExtActivity", "UpdateCell,GwId:" + gwId + ",Online:" + Online);
    // Updates only when the event belongs to the gateway this page shows.
    if (mGwId != gwId) {
      return;
    }
    for (int i = 0; i < mIconList.size(); i++) {
      // The icon prefix comes from the parameter found by the icon's id; an unknown id falls back
      // to "ic0_default".
      AbType ab_info = mCommHelper.findCpById((short) mIconList.get(i).abId);
      String iconName;
      if (ab_info != null) {
        iconName = CommonUtils.bytesToString(ab_info.iconPrefix);
      } else {
        iconName = "ic0_default";
      }

      // The state suffix is "_0" online and "_3" offline, so the fallback becomes "ic0_default_3"
      // when the gateway goes offline.
      mIconList.get(i).iconName = Online ? (iconName + "_0") : (iconName + "_3");

      if (mCellLayout != null) {
        try {
          // Child i of the cell layout is taken as the view for icon i, so the layout's children
          // must follow mIconList order.
          NodeView v = (NodeView) mCellLayout.getChildAt(i);
          // getIdentifier returns 0 for a missing drawable, and getDrawable(0) then throws the
          // NotFoundException caught below.
          int id = getResources().getIdentifier(mIconList.get(i).iconName, "drawable", getPackageName());
          v.SetNodeIcon(getResources().getDrawable(id));
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    if (mDisplayAdapter != null) {
      // state stays null while online, so online rows get a null detail with the normal color.
      String state = null;
      int stateColor;
      for (int i = 0; i < mDisplayAdapter.getItemCount(); i++) {
        // Every row gets the same state: normal color online, offline text and color otherwise.
        if (Online) {
          stateColor = PageFragment.mNormalMsgColor;
        } else {
          state = getResources().getString(R.string.offline);
          stateColor = PageFragment.mMsgOfflineColor;
        }
        // One call per row sets its detail text and color.
        mDisplayAdapter.updateItemDetail(i, state, stateColor);
      }
    }
  }

  /***********************************************************************************************
   * 函数名: UpdateNvState
   * 功  能: 更新指定Nv状态
   * 参  数: nvId 指定Nv
   *        msg 状态的未渲染文本
   * 返回值: void
   **********************************************************************************************/
  public void UpdateNvState(final int gwId, final short nvId, String msg, int clr) {
    // Events for other gateways are ignored.
    if (gwId != mGwId) {
      return;
    }
    // Updates that arrive before onCreate finishes are dropped.
    if (!IsCellTabReady) {
      return;
    }
    FileLogger.logDebug("DisplayExtActivity", "UpdateUI,GwId:" + gwId + ",NvId:" + nvId + ",Msg:" + msg);

    if (mDisplayAdapter != null) {
      // Rows match by id, which showSensorItems took from the node's vendor field; only the first
      // match is updated.
      for (int i = 0; i < mDisplayAdapter.getItemCount(); i++) {
        if (mDisplayAdapter.getItem(i).id == nvId) {
          String plainMsg = msg;
          // Both branches drop all spaces; only rows marked simplifyMsg are also passed through
          // EatUnnecessaryMessage.
          if (mDisplayAdapter.getItem(i).simplifyMsg) {
            plainMsg = CommonUtils.removeAll(msg, " ");
            plainMsg = EatUnnecessaryMessage(plainMsg);
          } else {
            plainMsg = CommonUtils.removeAll(msg, " ");
          }
          // The full message and the shortened one go to the row together with the color.
          mDisplayAdapter.updateItemFull(i, msg, plainMsg, clr);
          break;
        }
      }
    }
  }

  /***********************************************************************************************
   * 函数名: UpdateNvdata
   * 功  能: 更新指定Nv数据
   * 参  数: state 指定Nv状态
   * 返回值: void
   **********************************************************************************************/
  public void UpdateNvdata(final int gwId, final short nvId, final StateInfo state) {
    // Every update is posted to the UI thread, so callback threads can call this directly.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        IsOnUiThread = true;
        // The starting value is the highlight color, which the highlight and fourth states keep.
        int clr = PageFragment.mHightLightColor;
        switch (state.state) {
          case NVSTATE_HIGHLIGHT:
          case NVSTATE_4TH:
            break;
          case NVSTATE_WARN:
            clr = PageFragment.mWarnColor;
            break;
          case NVSTATE_ALARM:
            clr = PageFragment.mAlarmColor;
            break;
          case NVSTATE_OFFLINE:
          case NVSTATE_INVALID:
            clr = PageFragment.mMsgOfflineColor;
            break;
          default:
            clr = PageFragment.mNormalMsgColor;
            break;
        }
        // The state text and the chosen color go to UpdateNvState, which also applies its gateway
        // and ready checks.
        UpdateNvState(gwId, nvId, state.text, clr);
        IsOnUiThread = false;
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets up the page in a fixed order: listener and interface type, layout model, size, icons,
    // badge, sensors, then the ready flag.
    super.onCreate(savedInstanceState);
    FileLogger.logDebug("DisplayExtActivity", "dbgext 开始 A 普通 扩展页面");
    IsOnUiThread = false;
    IsCellTabReady = false;

    ArrayList<SensorLayoutItem> sensorList = new ArrayList<>();

    // The singleton is taken first, because every later step and every callback goes through it.
    mCommHelper = CommHelper.getInstance();
    // Registering here sends lock callbacks to this activity's Handle methods.
    mCommHelper.setLockEditListener(this);
    mCommHelper.setInterfaceType(CommHelper.INTERFACE_LOCK);

    // Fills mIconList and sensorList for this gateway and node.
    LoadExtUiModel(mGwId, mNvId, mIconList, sensorList);

    // The full screen size feeds both height rules below.
    Rect rect = ScreenUtils.getScreenRect(this);
    // Without sensors, the layout only needs to reach the lowest icon. For example, a max y of
    // 400px, plus 30dp at density 3 (90px), plus a 120px icon gives 610px.
    if (sensorList.size() == 0) {
      int height = 0;
      for (int i = 0; i < mIconList.size(); i++) {
        if (mIconList.get(i).y > height) {
          height = mIconList.get(i).y;
        }
      }
      mCellLayout.setSize(rect.width(), ScreenUtils.dpToPx(30, getResources()) + height + PageFragment.getImageSize(this, "ic0_default_0").height());
    } else {
      // With sensors, the layout takes the whole screen below the status bar and toolbar, leaving
      // room for the list.
      mCellLayout.setSize(rect.width(), (rect.height() - ScreenUtils.getStatusBarHeight(this) - (int) getResources().getDimension(R.dimen.toolbar_hei)));
    }

    FileLogger.logDebug("DisplayExtActivity", "dbgext w" + rect.width() + "    h" + (rect.height() - ScreenUtils.getStatusBarHeight(this) - (int) getResources().getDimension(R.dimen.toolbar_hei)));
    // Icons are added before the badge and sensor steps, which look for or add children of the
    // cell layout.
    mCellLayout.addViewWithData(mIconList);
    // The badge search needs the icon nodes to be present.
    showAlarmRecBadge();
    showSensorItems(sensorList);
    // Set last, so UpdateNvState acts only once the sensor adapter exists.
    IsCellTabReady = true;
  }

  @Override
  public void onDestroy() {
    while (IsOnUiThread) ;
    // super.onDestroy runs only after the spin above sees IsOnUiThread false.
    super.onDestroy();
    if (mCommHelper != null) {
      mCommHelper = null;
    }
  }

  @Override
  public void onResume() {
    // Only when readWarnRec was set does resuming start a new alarm-record read from index 0.
    super.onResume();
    FileLogger.logDebug("DisplayExtActivity", "onResume");
    // The flag is cleared at once, so each time it is set triggers one read.
    if (readWarnRec){
      readWarnRec = false;
      // Index 0 starts the read, and HandleReadWarnRecResult advances it from there.
      mSelectedIndex = 0;
      mCommHelper.sendRemoveNv(mGwId, (short)0);
      WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
    }
  }

  public void showLockEditApp(String title, final int flag, final ActionInfo user, final int unknownName) {

    // flag 0 adds and flag 1 edits; an edit needs the entry, and an add may take a prefilled one.
    if (flag == 1 && user == null) {
      throw new InvalidParameterException("FingerUser cannot be null");
    }

    // Stored in mLockEditDialog so that HandleLockEditApp can close it on success.
    mLockEditDialog = new Dialog(DisplayExtActivity.this, R.style.CustomDialog);

    View contentView = LayoutInflater.from(DisplayExtActivity.this)
        .inflate(R.layout.lock_editapp_layout, null);

    RelativeLayout topbar = contentView.findViewById(R.id.tool_bar);
    topbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
    ViewGroup.LayoutParams lp = topbar.getLayoutParams();
    lp.height = (int) getResources().getDimension(R.dimen.toolbar_hei) +
            ScreenUtils.getStatusBarHeight(this);
    topbar.setLayoutParams(lp);

    Button go_back_btn = contentView.findViewById(R.id.goback);
    go_back_btn.setBackgroundResource(R.drawable.ic_chevron_left_black);
    go_back_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mLockEditDialog != null) {
          mLockEditDialog.dismiss();
          mLockEditDialog = null;
        }
      }
    });

    TextView appBarTitle = contentView.findViewById(R.id.title);
    appBarTitle.setText(title);
    Button menu_btn = contentView.findViewById(R.id.menu);
    menu_btn.setVisibility(View.GONE);

    // A binding counts as chosen only when the user's key resolves to a known name.
    mPickerSelect = -1;
    final TextView bindView = (TextView) contentView.findViewById(R.id.button_bind);
    if (user != null) {
      // Resolves the entry's key to a gateway user name; with mGwUsers null, only the logged-in
      // user is tried.
      String s = parseLockBindAppUserName(user.key, mGwUsers);
      // A resolved name counts as a chosen binding, with index 0.
      if (s != null) {
        mPickerSelect = 0;
        bindView.setText(s);
      }
    }

    // The name field starts with the stored name when editing, or remote_unlock plus the number
    // when adding.
    final EditText nameEdit = (EditText) contentView.findViewById(R.id.edit_name);
    String defName;
    // unknownName is only the number appended to the default name, e.g. 3 gives the remote_unlock
    // text followed by 3.
    if (flag == 1) {
      defName = CommonUtils.bytesToString(user.name);
    } else {
      defName = getResources().getString(R.string.remote_unlock) + unknownName;
    }
    nameEdit.setText(defName);

    Button confirmBtn = (Button) contentView.findViewById(R.id.button_confirm);
    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        byte[] name = nameEdit.getText().toString().getBytes();
        if (name.length > 20 || name.length == 0) {
          Toast.makeText(DisplayExtActivity.this, R.string.username_invalid,
              Toast.LENGTH_SHORT).show();
          return;
        }

        // Without a chosen binding nothing is sent and the user is asked to pick one.
        if (mPickerSelect != -1) {
          // An add builds or reuses an entry, fills in name, flags and password data, and sends
          // subCmd 18.
          if (flag == 0) {
            // A fresh entry is built only when no prefilled one was passed; showLockCheckUsers
            // passes one with its key set.
            if (user == null) {
              short id;
              // mPickerSelect indexes mGwUsers when the list exists; otherwise the logged-in
              // user's id is used.
              if (mGwUsers != null) {
                // The 2-byte bind id is CRC16A001 over the 8 bytes of a long, stored low byte
                // first in key.
                id = CommEncrypt.CRC16A001(CommonUtils
                    .longToBytes(mGwUsers.get(mPickerSelect).time), 8);
              } else {
                id = CommEncrypt.CRC16A001(CommonUtils
                    .longToBytes(mCommHelper.getStatusLong()), 8);
              }
              // The key stores the CRC low byte first, as getIndexOfLockUser expects.
              mTmpUser = new ActionInfo();
              ((ActionInfo) mTmpUser).key[0] = (byte) (id);
              ((ActionInfo) mTmpUser).key[1] = (byte) (id >> 8);
            } else {
              mTmpUser = user;
            }

            // The name area is zero-filled first, then up to 20 bytes are copied in.
            CommonUtils.fillBytes((byte) 0, ((ActionInfo) mTmpUser).name, 20);
            CommonUtils.copyBytes(((ActionInfo) mTmpUser).name, name, 20);

            ((ActionInfo) mTmpUser).flags = 0x3;

            //生成密码数据
            byte[] digital = new byte[3];
            // The three digit bytes are all 0xFF, encoded with a random byte like the other lock
            // passwords.
            digital[0] = (byte) 0xFF;
            digital[1] = (byte) 0xFF;
            digital[2] = (byte) 0xFF;
            byte[] password = new byte[9];
            // The random byte lies between 0 and 254.
            CommEncrypt.LockPwEncode(password, digital, (byte) (Math.random() * 255));
            CommonUtils.fillBytes((byte) 0, ((ActionInfo) mTmpUser).pwData, 9);
            CommonUtils.copyBytes(((ActionInfo) mTmpUser).pwData, password, 9);

            // HandleLockEditApp's subCmd 18 branch answers this request.
            mCommHelper.sendGwParaUser(mGwId, mNvId, (byte) 18, (ActionInfo) mTmpUser);
          } else {
            // An edit writes the new name and password data straight into the passed entry, the
            // same object held in mLockUsers.
            CommonUtils.fillBytes((byte) 0, user.name, 20);
            CommonUtils.copyBytes(user.name, name, 20);

            //生成密码数据
            byte[] digital = new byte[3];
            digital[0] = (byte) 0xFF;
            digital[1] = (byte) 0xFF;
            digital[2] = (byte) 0xFF;
            byte[] password = new byte[9];
            CommEncrypt.LockPwEncode(password, digital, (byte) (Math.random() * 255));
            CommonUtils.fillBytes((byte) 0, user.pwData, 9);
            CommonUtils.copyBytes(user.pwData, password, 9);

            // Kept so that HandleLockEditApp can store it back by CRC and relabel the row.
            mTmpUser = user;
            // HandleLockEditApp's subCmd 20 branch answers this request.
            mCommHelper.sendGwParaUser(mGwId, mNvId, (byte) 20, user);
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");

        } else {
          Toast.makeText(DisplayExtActivity.this, R.string.select_bind_user,
              Toast.LENGTH_SHORT).show();
        }
      }
    });

    mLockEditDialog.setContentView(contentView);
    mLockEditDialog.show();
    // This dismiss listener only drops the dialog reference.
    mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        mLockEditDialog = null;
      }
    });

    Window dialogWindow = mLockEditDialog.getWindow();
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

    WindowManager.LayoutParams lp1 = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;

    dialogWindow.setAttributes(lp1);
  }


    public void showLockEditCard(final String title, final int mode, final CardGwData cardGwData, final int cardCnt) {

        // mode 0 adds a card and mode 1 edits one; an edit without an entry throws before any view
        // is built.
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
        lp.height = statusHei + toolHei;

        toolBar.setLayoutParams(lp);

        Button goback = (Button)root.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        // The back button drops the pending card before closing.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The default name for an add is the card text plus cardCnt, e.g. 2 gives that word
        // followed by 2.
        nameEdit.setText(
                (mode == 1) ? CommonUtils.bytesToString(cardGwData.name) : (getResources().getString(R.string.card) + cardCnt));

        Button btnConfirm = (Button) root.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is limited to 1 to 20 bytes in the default encoding.
                byte[] bname = nameEdit.getText().toString().getBytes();

                if (bname.length > 20 || bname.length == 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                byte[] userName;
                // An add builds a new card with user id bytes -1, -1, the name, user type 2 and
                // valid type 0.
                if (mode == 0) {
                    // The new card is held in mTmpUser while the request is pending.
                    mTmpUser = new CardGwData();
                    ((CardGwData)mTmpUser).userId[0] = -1;
                    ((CardGwData)mTmpUser).userId[1] = -1;
                    userName = ((CardGwData)mTmpUser).name;
                    CommonUtils.fillBytes((byte) 0, userName, 20);
                    CommonUtils.copyBytes(userName, bname, 20);
                    ((CardGwData)mTmpUser).userType = 2;
                    ((CardGwData)mTmpUser).validType = 0;
                    // Command 4 adds a card; success comes back through HandleLockAddCardGwResult
                    // and failure through HandleLockEditCard.
                    mCommHelper.sendGwCmd(mGwId, mNvId, (byte) 4, (CardGwData)mTmpUser);
                } else {
                    // An edit renames the passed card in place before sending.
                    userName = cardGwData.name;
                    CommonUtils.fillBytes((byte) 0, userName, 20);
                    CommonUtils.copyBytes(userName, bname, 20);
                    mTmpUser = cardGwData;
                    // Command 10 is the edit that HandleLockEditCard's subCmd 10 branch answers.
                    mCommHelper.sendGwCmd(mGwId, mNvId, (byte) 10, cardGwData);
                }

                WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
            }
        });

        mLockEditDialog.setContentView(root);
        mLockEditDialog.show();
        // Any close clears the pending card, so a late reply changes neither list.
        mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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

    public void showLockEditPw(final String title, final int mode, final LockPacket lockPacket, final int pwdCnt) {

        // mode 0 adds a password and mode 1 edits one; an edit without an entry throws before any
        // view is built.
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
        // The back button also clears mTmpDate, so the next editor starts its end picker from now.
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
        // The default name for an add is the password text plus pwdCnt.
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

        // In edit mode the boxes follow validType: 0 normal, 1 time range, 2 unlock count; the
        // matching extra row is shown.
        if (mode == 1) {
            // The password visibility is toggled through a hidden method of TextInputLayout
            switch (lockPacket.validType) {
                case 0:
                    buttonPw.setChecked((byte) 1);
                    buttonTmpPw.setChecked((byte) 0);
                    buttonOnlinePw.setChecked((byte) 0);
                    layoutTimer.setVisibility(View.GONE);
                    layoutUnlockCount.setVisibility(View.GONE);
                    // For normal passwords the field is masked: the toggle is flipped only if the
                    // text is visible. The temporary types flip it only when masked, so those
                    // passwords show.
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
                    // The time-range type fills the start and end labels from the stored times.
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

            // Edit mode shows the stored password decoded to six digits whatever its type.
            byte[] bcd = new byte[3];
            CommEncrypt.LockPwDecode(bcd, lockPacket.password);
            // Padding keeps leading zeros, so a stored 7 shows as "000007".
            edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
        } else {
            // Add mode starts as a normal password with no extra rows shown.
            buttonPw.setChecked((byte)1);
            buttonTmpPw.setChecked((byte)0);
            buttonOnlinePw.setChecked((byte)0);
            layoutTimer.setVisibility(View.GONE);
            layoutUnlockCount.setVisibility(View.GONE);

            // The start label is now with seconds set to 00, and the full year is printed;
            // stringToTime keeps only two digits on save.
            DateFields dateFields = TimeUtil.breakDown(TimeUtil.now(), (short)1970);
            String strStartDate = String.format("%04d-%02d-%02d %02d:%02d:00", dateFields.year, dateFields.month, dateFields.day, dateFields.hour, dateFields.minute);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the preset end is one day after the start.
            DateFields endFields = TimeUtil.breakDown(TimeUtil.now() + 24L * 60 * 60 * 1000, (short)1970);
            String strEndDate = String.format("%04d-%02d-%02d %02d:%02d:00", endFields.year, endFields.month, endFields.day, endFields.hour, endFields.minute);
            btnTimeStart.setText(strStartDate);
            btnTimeEnd.setText(strEndDate);
        }

        // final copies let the listeners below uncheck the other boxes.
        final CheckBox finalPw = buttonPw;
        final CheckBox finalTmpPw = buttonTmpPw;
        buttonPw.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckBox checkBox, byte state) {
                        // Choosing normal hides both extra rows and masks the password field.
                        if (state == 1) {
                            finalTmpPw.setChecked((byte)0);
                            buttonOnlinePw.setChecked((byte)0);
                            layoutTimer.setVisibility(View.GONE);
                            layoutUnlockCount.setVisibility(View.GONE);
                            // In edit mode the stored password is shown again; in add mode the
                            // field is cleared for typing.
                            if (mode == 1) {
                                byte[] bcd = new byte[3];
                                CommEncrypt.LockPwDecode(bcd, lockPacket.password);
                                edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
                            } else {
                                // An empty field fails the six-character check on confirm until a
                                // password is typed.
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
                        // Choosing the time range shows the time row and hides the count row.
                        if (state == 1) {
                            finalPw.setChecked((byte)0);
                            buttonOnlinePw.setChecked((byte)0);
                            layoutTimer.setVisibility(View.VISIBLE);
                            layoutUnlockCount.setVisibility(View.GONE);

                            if (mode == 1) {
                                byte[] bcd = new byte[3];
                                CommEncrypt.LockPwDecode(bcd, lockPacket.password);
                                edtPassword.setText(String.format("%06d", BcdCodec.decodeBcd3(bcd)));
                            } else {
                                // In add mode a fresh six-digit password that no stored entry
                                // already uses is filled in.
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
        // Choosing the unlock count shows the count row, hides the time row and, in add mode,
        // fills in a fresh password.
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
        // The start picker runs from now to twenty years ahead.
        btnTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedDate = Calendar.getInstance();

                Calendar endDate = Calendar.getInstance();
                // The upper bound keeps today's month and day twenty years on; the time of day
                // comes from getInstance.
                endDate.set(selectedDate.get(Calendar.YEAR) + 20, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));

                showTimePicker(selectedDate, endDate, new OnTimeSelectListener() {
                    @Override
                    public boolean onTimeSelect(Date date, View v) {
                        // The chosen start is kept so that the end picker can begin from it.
                        mTmpDate = date;
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String startDate = simpleFormat.format(date);
                        startTimeViewFinal.setText(startDate);

                        return true;
                    }
                });
            }
        });
        final TextView endTimeViewFinal = btnTimeEnd;
        // The end picker starts at the chosen start, or at now when none was chosen.
        btnTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedDate = Calendar.getInstance();
                // Only the lower bound follows mTmpDate; the upper bound is again twenty years
                // after it.
                if (mTmpDate != null)
                    selectedDate.setTime(mTmpDate);

                Calendar endDate = Calendar.getInstance();
                endDate.set(selectedDate.get(Calendar.YEAR) + 20, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));

                showTimePicker(selectedDate, endDate, new OnTimeSelectListener() {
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

        // The unlock count choices are the strings "1" to "10".
        final ArrayList<Object> items = new ArrayList<Object>();
        for (short i = 0;i < 10;i++)
            items.add(String.valueOf(i + 1));

        final TextView unlockTimesViewFinal = btnUnlockCount;
        // The chosen count is written into the label, from which confirm parses it.
        btnUnlockCount.setOnClickListener(new OptionsClickListener(this, items, unlockTimesViewFinal));

        final EditText nameEditFinal = nameEdit;
        Button btnConfirm = (Button) root.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is measured in bytes of the default encoding.
                byte[] bname = nameEditFinal.getText().toString().getBytes();
                String strPassword = edtPassword.getText().toString();
                // 0: normal password, 1: valid within a time range, 2: limited number of unlocks
                int pwtype = 0;
                // With normal unchecked, the first checked temporary box sets the type; with no
                // box checked the type stays 0.
                if (finalPw.getCheckeState() == 0) {
                    if (finalTmpPw.getCheckeState() != 0) {
                        pwtype = 1;
                    } else if (buttonOnlinePw.getCheckeState() != 0) {
                        pwtype = 2;
                    }
                }

                // Checks run in order: name length, then password length, then the duplicate rule
                // of isValidLockPass for this type.
                if (bname.length > 20 || bname.length == 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                } else if (strPassword == null || strPassword.length() != 6) {
                    Toast.makeText(DisplayExtActivity.this, R.string.password_invalid, Toast.LENGTH_SHORT).show();
                } else if (!isValidLockPass(nameEditFinal.getText().toString(), strPassword, (byte)pwtype, mLockUsers)) {
                    Toast.makeText(DisplayExtActivity.this, R.string.error_same_password, Toast.LENGTH_SHORT).show();
                } else {
                    byte[] userName;
                    // An add builds a new entry with user id bytes -1, -1, user type 1 and the
                    // chosen valid type.
                    if (mode == 0) {
                        mTmpUser = new LockPacket();
                        ((LockPacket)mTmpUser).userId[0] = -1;
                        ((LockPacket)mTmpUser).userId[1] = -1;
                        userName = ((LockPacket)mTmpUser).name;
                        CommonUtils.fillBytes((byte) 0, userName, 20);
                        CommonUtils.copyBytes(userName, bname, 20);
                        ((LockPacket)mTmpUser).userType = 1;
                        ((LockPacket)mTmpUser).validType = (byte)pwtype;
                        // Type 1 takes its start and end from the labels, each cut to six bytes
                        // with a two-digit year.
                        if (pwtype == 1) {
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).startTime, stringToTime(startTimeViewFinal.getText().toString()), 6);
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).endTime, stringToTime(endTimeViewFinal.getText().toString()), 6);
                        } else if (pwtype == 2) {
                            // Type 2 gets a window from now to one hour ahead, plus the chosen
                            // unlock count.
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).startTime, getAssignTime(System.currentTimeMillis()), 6);
                            // 3600 * 1000 = 3,600,000 ms, which is one hour.
                            CommonUtils.copyBytes(((LockPacket)mTmpUser).endTime, getAssignTime(System.currentTimeMillis() + 3600 * 1000), 6);
                            ((LockPacket)mTmpUser).unlockTimes = (byte)Integer.valueOf(unlockTimesViewFinal.getText().toString()).intValue();
                        }
                        // The six digits are BCD-coded and then encoded into nine bytes with a
                        // random byte.
                        byte[] pwd = new byte[9];
                        // "012345" parses to 12345, and the %06d formatting on display restores
                        // the leading zero.
                        byte[] bcd = BcdCodec.toBcd3(Integer.parseInt(strPassword));
                        CommEncrypt.LockPwEncode(pwd, bcd, (byte)(Math.random() * 255));
                        userName = ((LockPacket)mTmpUser).password;
                        CommonUtils.fillBytes((byte) 0, userName, 9);
                        CommonUtils.copyBytes(userName, pwd, 9);

                        // Command 5 is the add that HandleLockEditPw's subCmd 0x05 branch answers.
                        mCommHelper.sendLockEdit(mGwId, mNvId, (byte) 5, (LockPacket) mTmpUser);
                    } else {
                        // An edit writes the name, type, times and password straight into the
                        // passed entry, the object held in mLockUsers.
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

                        // Command 11 (0x0B) is the edit that HandleLockEditPw answers.
                        mCommHelper.sendLockEdit(mGwId, mNvId, (byte) 11, lockPacket);
                    }

                    WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
                }
            }
        });

        mLockEditDialog.setContentView(root);
        mLockEditDialog.show();
        // Any close clears the start date and the pending entry, so the next editor starts clean.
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


    public void showRecordDialog(String title,ArrayList<RecordItem> list,final OnLoadMoreListener listener){
        // Opens a record list with load-more. Its adapter and refresh layout become the targets
        // that later pages are appended to.
        final Dialog mDialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view  = inflater.inflate(R.layout.smartrefresh_recyclerview_layout,null,false);

        RelativeLayout mHeaderBar = view.findViewById(R.id.tool_bar);
        mHeaderBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mHeaderBar.getLayoutParams();
        params.height = ScreenUtils.
                getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mHeaderBar.setLayoutParams(params);

        Button mGoback = view.findViewById(R.id.goback);
        mGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing resets the page index and drops the adapter and layout, so the next read
                // opens a new dialog.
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

        // Kept in a field so that record handlers can end its spinner.
        mSmartRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
        mSmartRefreshLayout.setEnableRefresh(false);
        // Only load-more is wired; pull-to-refresh is turned off.
        mSmartRefreshLayout.setOnLoadMoreListener(listener);

        // Replaces mIndexNameInfoAdapter, so later pages land in this list.
        mIndexNameInfoAdapter =  new IndexedItemAdapter(this,list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView rv = (RecyclerView)view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mIndexNameInfoAdapter);

        // The dismiss listener repeats the back button's cleanup, so either way out leaves the
        // same state.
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
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void showSecurityPropetyDialog(final Activity mContext, final short index){
        // Full-screen editor for the gateway's security settings. Save copies the configuration,
        // writes the edited values into the copy and sends it with command 8, which
        // HandleEditGwResult commits.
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

        // The configuration and the status at the same index describe the same gateway.
        final SaveData configA = mCommHelper.getGwCpAt(index);
        final DeviceConfig configB = mCommHelper.deviceInfoList.get(index);
        final NvCpInfo nvInfo = new NvCpInfo();
        // All fields below are loaded from the configuration's stored code into nvInfo.
        nvInfo.load(configA.store.code, 0);

        RelativeLayout PhoneHintContainer = view.findViewById(R.id.layout_hint_phone);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_phone);
        // The phone list is shown for every phone mode except 0x01.
        if(nvInfo.phoneMode != 0x01){
            recyclerView.setVisibility(View.VISIBLE);
            PhoneHintContainer.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            PhoneAdapter adapter = new PhoneAdapter(mContext,nvInfo.phones);
            recyclerView.setAdapter(adapter);
        }


        // One plan row per schedule in nvInfo.
        final AlarmPlanAdapter adapter = new AlarmPlanAdapter(mContext,nvInfo.schedules);
        final RecyclerView planRv = view.findViewById(R.id.recyclerview_alarm_disalarm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        planRv.setLayoutManager(layoutManager);
        planRv.setAdapter(adapter);

        // Delay choices: index 0 is 1 second, and index i from 1 to 19 is 5 * i seconds, i.e. 5 to
        // 95.
        ArrayList<String> itemsDelay = new ArrayList<>();
        itemsDelay.add(0,1+getResources().getString(R.string.second));
        for (int i=1;i<20;i++)
            itemsDelay.add(i,(5*i)+getResources().getString(R.string.second));
        final MaterialSpinner spinnerDelay = view.findViewById(R.id.spinner_delay);
        spinnerDelay.setItems(itemsDelay);
        // A stored delay of 15 selects index 3; a stored 1 selects index 0, the 1-second entry.
        spinnerDelay.setSelectedIndex(nvInfo.delay/5);

        final TextInputEditText disarm = view.findViewById(R.id.edit_disarm);
        // The disarm field appears only when disarm is enabled; otherwise its whole row is hidden.
        if(nvInfo.disarmEnabled == 0x01){
            disarm.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (disarm.hasFocus()){
                        // While the field has focus, each layout change scrolls by the field's
                        // bottom edge plus 100 dp, keeping it above the keyboard.
                        scrollView.scrollBy(0,i3 + ScreenUtils.dpToPx(100,getResources()));
                    }
                }
            });

            // Only digits are accepted through the key listener.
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
                    // A value of 0, e.g. "0" or "000", clears the field; an empty field fails to
                    // parse, the error is printed, and the check moves on.
                    String tempStr = editable.toString();
                    try {
                        int tempInt = Integer.valueOf(tempStr).intValue();
                        if (tempInt == 0) {
                            editable.delete(0, tempStr.length());
                            return;
                        }
                    } catch (Exception e)   {
                        e.printStackTrace();
                    }

                    // Any non-digit that got in is removed, and the text is replaced only when it
                    // changed.
                    String str = "[^0-9]";
                    Pattern p = Pattern.compile(str);
                    Matcher m = p.matcher(tempStr);
                    String dest = m.replaceAll("").trim();
                    if (!dest.equals(tempStr)){
                        editable.replace(0, tempStr.length(), dest);
                    }
                }
            });
            disarm.setInputType(InputType.TYPE_CLASS_TEXT);
            // A stored password of 0 leaves the field empty.
            if (nvInfo.disarmPassword != 0)
                disarm.setText(""+nvInfo.disarmPassword);
        }else{
            RelativeLayout disContainer = view.findViewById(R.id.layout_disarm);
            disContainer.setVisibility(View.GONE);
        }

        MaterialSpinner spinnerVoice = view.findViewById(R.id.spinner_voice);
        // The voice row is shown only when voice is supported; entry 0 is enable and entry 1
        // disable.
        if(nvInfo.voiceUnsupported == 0x00){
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
        // The power row is shown when its mode is 0x01, or when the level is 81 or above with code
        // 1001; save tests the same condition.
        if(nvInfo.powerDcMode == 0x01 ||(configA.level >= 81  && configA.code == 1001)){
            ArrayList<String> items = new ArrayList<>(Arrays.asList(
                    new String[]{
                            getResources().getString(R.string.disable),
                            getResources().getString(R.string.enable)}));
            spinnerPowerDcEnable.setItems(items);
            spinnerPowerDcEnable.setSelectedIndex((int)nvInfo.powerDcSelected);
        }else{
            RelativeLayout layout = view.findViewById(R.id.layout_power_dc_en);
            layout.setVisibility(View.GONE);
        }

        // Entry 0 of the alarm-output choices is the empty one; each candidate node follows at
        // index 1 and up.
        ArrayList<String>  itemsOutAlarm = new ArrayList<String>();
        AlarmOutNvCpList = new ArrayList<DeviceRecord>();
        AlarmOutGwCpList = new ArrayList<SaveData>();
        itemsOutAlarm.add(0,getString(R.string.empty));
        // The next spinner position, kept in step with AlarmOutNvCpList so that position k + 1
        // holds list entry k.
        short indexI=1;

        // gwList, deviceInfoList and getGwCpAt all share one index per gateway.
        for(short i = 0;i < mCommHelper.gwList.size();i++){
            DeviceConfig configC = mCommHelper.deviceInfoList.get(i);
            SaveData configD = mCommHelper.getGwCpAt(i);
            FileLogger.logDebug("DisplayExtActivity","lxjlamp_8_1  gwcp:" + configD + "  gwstatus:" + configC + "  pm:" + configC.category + "  ver:" + configA.level );
            // Gateways are scanned only when the edited gateway has level 73 or more, or a
            // relay gateway. Both the scanned gateway and the edited one must have category
            // 0.
            if((configA.level >= 73 || nvInfo.relayGwId > 0)  && configC.category == 0  && configB.category == 0) {
                FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_1 " + i);
                AlarmOutGwCpList.add(configD);
                for (short j = 0; j < mCommHelper.nvList.size();j++) {
                    DeviceRecord recordB = mCommHelper.nvList.get(j);
                    FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_2 " + j + "  " + recordB.version + "  " + recordB.version + (recordB.mac & 0x4));
                    // A candidate is a node on this gateway (vendor equal to its flags) with mac
                    // bit 0x4 set and version 1.
                    if ((recordB.vendor == configD.flags) && ((recordB.mac & 0x4) > 0) && recordB.version == 1) {
                        FileLogger.logDebug("DisplayExtActivity", "lxjlamp_8_3 " + j);
                        // With more than two gateways the label starts with the gateway name,
                        // "gateway . location . name"; otherwise it is "location . name".
                        itemsOutAlarm.add(indexI, mCommHelper.gwList.size() > 2 ? String.format("%s . %s . %s", CommonUtils.bytesToString(configD.name), CommonUtils.bytesToString(recordB.location), CommonUtils.bytesToString(recordB.name)) : String.format("%s . %s", CommonUtils.bytesToString(recordB.location), CommonUtils.bytesToString(recordB.name)));
                        // Added together with its label, which keeps the index mapping intact.
                        AlarmOutNvCpList.add(recordB);
                        indexI++;
                    }
                }
            }
        }

        //disAlarm out (A)
        TextView txtDisAlarmOut0 = view.findViewById(R.id.txt_DisAlarmOut_0);
        final CheckView checkView0 = view.findViewById(R.id.checkview_DisAlarmOut_0);
        // A tap flips the check view; its state is read back only on save.
        checkView0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FileLogger.logDebug("DisplayExtActivity","ext_485_type _AA " );
                CheckView cb = (CheckView)view;
                cb.toggle();
            }
        });
        // Any nonzero stored value shows as checked.
        if(nvInfo.alarmOutChecked[0] == 0) {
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
        if (nvInfo.alarmOutChecked[1] == 0)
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
        if (nvInfo.alarmOutChecked[2] == 0)
            checkView2.setChecked((byte)0);
        else
            checkView2.setChecked((byte)1);
        //hide disAlarm out when the gateway does not support it
        if((configA.count & 0x01) == 0){
            checkView2.setVisibility(View.GONE);
            txtDisAlarmOut2.setVisibility(View.GONE);

            checkView1.setVisibility(View.GONE);
            txtDisAlarmOut1.setVisibility(View.GONE);

            checkView0.setVisibility(View.GONE);
            txtDisAlarmOut0.setVisibility(View.GONE);
        }

        //load (A)
        MaterialSpinner spinnerAOP = view.findViewById(R.id.spinner_AlarmOut0);
        // All three spinners share the same choice list.
        spinnerAOP.setItems(itemsOutAlarm);
        // Finds the list entry with the stored vendor and code; when none matches, the loop ends
        // at the list size and the spinner shows the empty entry.
        short newA=0;
        for (;newA<AlarmOutNvCpList.size();newA++){
            if(AlarmOutNvCpList.get(newA).vendor == nvInfo.alarmOuts[0].vendor){
                if(AlarmOutNvCpList.get(newA).code == nvInfo.alarmOuts[0].code)
                    break;
            }
        }
        // A match at list index 2 selects spinner entry 3.
        spinnerAOP.setSelectedIndex(newA < AlarmOutNvCpList.size() ? newA + 1 : 0);
        //load (B)
        MaterialSpinner spinnerBOP = view.findViewById(R.id.spinner_AlarmOut1);
        spinnerBOP.setItems(itemsOutAlarm);
        short newB=0;
        for (;newB<AlarmOutNvCpList.size();newB++){
            if(AlarmOutNvCpList.get(newB).vendor == nvInfo.alarmOuts[1].vendor){
                if(AlarmOutNvCpList.get(newB).code == nvInfo.alarmOuts[1].code)
                    break;
            }
        }
        spinnerBOP.setSelectedIndex(newB < AlarmOutNvCpList.size() ? newB + 1 : 0);
        //load (C)
        MaterialSpinner spinnerCOP = view.findViewById(R.id.spinner_AlarmOut2);
        spinnerCOP.setItems(itemsOutAlarm);
        short newC=0;
        for (;newC<AlarmOutNvCpList.size();newC++){
            if(AlarmOutNvCpList.get(newC).vendor == nvInfo.alarmOuts[2].vendor){
                if(AlarmOutNvCpList.get(newC).code == nvInfo.alarmOuts[2].code)
                    break;
            }
        }
        // Same lookup as for outputs A and B, written out as an if.
        if(newC < AlarmOutNvCpList.size()){
            spinnerCOP.setSelectedIndex(newC + 1);
        }else{
            spinnerCOP.setSelectedIndex(0);
        }
        //save
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a gateway with category 0 may save; anything else gets a no-admin toast.
                DeviceConfig tmp = mCommHelper.findDeviceByGwId(configA.flags);
                if (tmp == null || tmp.category != 0) {
                    Toast.makeText(DisplayExtActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With disarm enabled, the password must have at least six digits.
                if (nvInfo.disarmEnabled == 0x01 && disarm.getText().length() < 6) {
                    Toast.makeText(DisplayExtActivity.this, R.string.password_set_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Phone rows are read back only when the phone list was shown.
                if(nvInfo.phoneMode != 0x01) {
                    for(short i = 0;i < nvInfo.phones.length;i++){
                        try{
                            // Each row is read from the recycler's i-th child; a row that cannot
                            // be read is skipped through the catch.
                            View v = recyclerView.getChildAt(i);
                            PhoneAdapter.ViewHolder plan  = (PhoneAdapter.ViewHolder)recyclerView.getChildViewHolder(v);

                            EditText tempEdit = plan.phoneEdit;
                            TextView tempTextView = plan.countryCodeView;

                            String phone = tempEdit.getText().toString();
                            String Countrycode = tempTextView.getText().toString();

                            byte []content = null;
                            // While the country code still shows its placeholder, only the number
                            // is stored; otherwise "code-number" is stored when a number was
                            // entered.
                            if(getResources().getString(R.string.country_code).equals(Countrycode)){
                                content = CommonUtils.stringToBytes(phone);
                            }else if (!phone.equals("")){
                                Countrycode.replace("+","");
                                content = CommonUtils.stringToBytes(Countrycode + "-" + phone);
                            }

                            // Numbers are written into 16 bytes: longer text is cut at 16 and
                            // unused bytes are set to 0.
                            for(int j = 0;j < 16;j ++){
                                if(content != null && j < content.length)
                                    nvInfo.phones[i].number[j] = content[j];
                                else
                                    nvInfo.phones[i].number[j] = 0;
                            }
                            nvInfo.phones[i].phoneAlarm = (byte)   plan.phoneCheck.getCheckeState();
                            nvInfo.phones[i].messageAlarm = (byte)  plan.messageCheck.getCheckeState();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                //build schedule
                for (int i=0;i<nvInfo.schedules.length;i++){
                    // Reads the i-th attached child, so each schedule row must be attached when
                    // save runs.
                    View v = planRv.getChildAt(i);
                 AlarmPlanAdapter.PlanViewHolder plan  = (AlarmPlanAdapter.PlanViewHolder)planRv.getChildViewHolder(v);
                    byte index = (byte) plan.actionSpinner.getSelectedIndex();
                    // Action index 0 is stored as -1; any other index is stored as it is.
                    nvInfo.schedules[i].action = index == 0? -1:index;
                    // Hour and minute indexes become milliseconds: 7 and 30 give 25,200,000 +
                    // 1,800,000 = 27,000,000.
                    int timeMs = (byte)plan.hourSpinner.getSelectedIndex() * 60 * 60 * 1000 +
                            (byte)plan.minuteSpinner.getSelectedIndex() * 1 * 60 * 1000;
                    nvInfo.schedules[i].time  = timeMs;
                }

                // Index times 5; index 0 gives 0, which the next line raises to 1 so it matches
                // the 1-second entry.
                nvInfo.delay = (byte)(spinnerDelay.getSelectedIndex() * 5);
                // The round trip holds: 1 is saved for index 0 and reloads as index 0.
                nvInfo.delay = nvInfo.delay == 0?1:nvInfo.delay;

                try {
                    if(nvInfo.disarmEnabled == 0x01)
                        nvInfo.disarmPassword = Integer.parseInt(disarm.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(nvInfo.voiceUnsupported == 0x00)
                    nvInfo.voiceIndex = (byte) spinnerVoice.getSelectedIndex();

                if(nvInfo.powerDcMode == 0x01 || (configA.level >= 81  && configA.code == 1001)) {
                    nvInfo.powerDcSelected = (byte) spinnerPowerDcEnable.getSelectedIndex();
                }

                //alarm out.
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutChecked[0] = checkView0.getCheckeState();
                // All three check views are hidden or shown together at load, so checkView0's
                // visibility stands for all of them.
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutChecked[1] = checkView1.getCheckeState();
                if(checkView0.getVisibility() == View.VISIBLE)
                    nvInfo.alarmOutChecked[2] = checkView2.getCheckeState();

                //(A)
                byte beenPicked_A = 0;
                byte beenPicked_B = 0;
                byte beenPicked_C = 0;
                // Spinner entry 0 clears the output to -1, -1; entry s takes the vendor and code
                // of list entry s - 1.
                beenPicked_A = (byte)spinnerAOP.getSelectedIndex();
                // Output A takes any choice; B and C are cleared when they repeat an earlier
                // choice, e.g. A = 2 and B = 2 leaves B cleared.
                if(beenPicked_A == 0){   //the index is zero means special state.
                    nvInfo.alarmOuts[0].code = -1;   //dis-enable borrow pair vendor.
                    nvInfo.alarmOuts[0].vendor  = -1;
                }else {
                    nvInfo.alarmOuts[0].code = AlarmOutNvCpList.get(beenPicked_A - 1).code;
                    nvInfo.alarmOuts[0].vendor= AlarmOutNvCpList.get(beenPicked_A - 1).vendor;
                }
                //(B)
                beenPicked_B = (byte)spinnerBOP.getSelectedIndex();
                // B is cleared when it is empty or equals A.
                if(beenPicked_B == 0 || beenPicked_B == beenPicked_A){  //special state
                    nvInfo.alarmOuts[1].code = -1;  //dis-enable borrow pair vendor.
                    nvInfo.alarmOuts[1].vendor  = -1;
                }else{
                    nvInfo.alarmOuts[1].code = AlarmOutNvCpList.get(beenPicked_B - 1).code;
                    nvInfo.alarmOuts[1].vendor= AlarmOutNvCpList.get(beenPicked_B - 1).vendor;
                }
                //(C)
                beenPicked_C = (byte)spinnerCOP.getSelectedIndex();
                // C is cleared when it is empty or equals A or B.
                if(beenPicked_C == 0 || beenPicked_C == beenPicked_A || beenPicked_C == beenPicked_B){
                    nvInfo.alarmOuts[2].code = -1;  //dis-enable borrow pair vendor.
                    nvInfo.alarmOuts[2].vendor  = -1;
                }else {
                    nvInfo.alarmOuts[2].code = AlarmOutNvCpList.get(beenPicked_C - 1).code;
                    nvInfo.alarmOuts[2].vendor = AlarmOutNvCpList.get(beenPicked_C - 1).vendor;
                }
                // The edits go into a copy, so configA stays as it was until HandleEditGwResult
                // stores the copy.
                mTmpGwCp = configA.copy();
                mTmpGwCp.store.saveTo(nvInfo);
                // Command 8 is one of the two commands HandleEditGwResult commits on success.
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

	// Display activity for extension devices.

    // Sensor states dialog: builds the dialog layout, fills in the online, trigger, energy,
    // tamper and power status lines from parsed expression items, lists the records, and releases
    // the list adapter when the dialog is dismissed.
    public void showSensorStatesDialog(final Activity activity, DeviceRecord record, ScheduleEntry scheduleEntry, List<RecordItem> recordsList) {
        // Shows a node's status lines and its state-history rows; the list takes over
        // mIndexNameInfoAdapter until the dialog closes.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.sensor_state_layout, null, false);

        RelativeLayout rl = (RelativeLayout) dialoglayout.findViewById(R.id.tool_bar);
        rl.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        Button goback = dialoglayout.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = dialoglayout.findViewById(R.id.title);
        title.setText(R.string.sensor_states);

        Button menu = dialoglayout.findViewById(R.id.menu);
        menu.setVisibility(View.INVISIBLE);

        TextView txt_online = dialoglayout.findViewById(R.id.txt_online);
        TextView txt_trigger = dialoglayout.findViewById(R.id.txt_trigger);
        TextView txt_energy = dialoglayout.findViewById(R.id.txt_energy);
        TextView txt_tamper = dialoglayout.findViewById(R.id.txt_tamper);
        TextView txt_power = dialoglayout.findViewById(R.id.txt_power);

        // The expression text is looked up by the record's version.
        String nodesExpression = mCommHelper.findGwName(record.version);
        int activeOp;
        // Mode follows revision: 6 gives 1, 4 gives 0, and anything else 2, the same mapping as
        // HandleReadWarnRecResult.
        if (record.revision == 6)
            activeOp = 1;
        else if (record.revision == 4)
            activeOp = 0;
        else
            activeOp = 2;

        // The schedule entry's start value is the state that gets parsed.
        List<ExpressionItem> sList = ExpressionParser.parseExpressionToList(nodesExpression,scheduleEntry.start, (byte) activeOp);
        // When parsing returns null, every status line keeps its layout text.
        if (sList != null) {
            // kind 0 is online and may fill the four status lines; 2 is offline; any other value
            // is invalid.
            switch (scheduleEntry.kind) {
                case 0:
                    txt_online.setText(getResources().getString(R.string.online));
                    txt_online.setTextColor(getResources().getColor(R.color.green));
                    /* Update the fields only if the record brings the state of the device */
                    if (sList.size() >= 5) {
                        /* Trigger state item */
                        ExpressionItem ei = sList.get(1);
                        String s = (ei.text.equals("")) ? getResources().getString(R.string.triggle_normal) : ei.text;
                        txt_trigger.setText(s);
                        // An item value of 1 is red and any other value green; an empty item text
                        // shows the normal label.
                        int color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_trigger.setTextColor(color);

                        /* Energy state item */
                        ei = sList.get(3);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.energy_normal) : ei.text;
                        txt_energy.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_energy.setTextColor(color);

                        /* Tamper state item */
                        ei = sList.get(2);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.tamper_normal) : ei.text;
                        txt_tamper.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_tamper.setTextColor(color);

                        /* Power state item */
                        ei = sList.get(4);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.power_off) : ei.text;
                        txt_power.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_power.setTextColor(color);
                    }
                    break;
                // The offline and invalid cases blank trigger, energy and tamper but leave the
                // power line as it was.
                case 2:
                    txt_online.setText(getResources().getString(R.string.offline));
                    txt_online.setTextColor(getResources().getColor(R.color.gray_light3));
                    txt_trigger.setText("");
                    txt_energy.setText("");
                    txt_tamper.setText("");
                    break;

                default: /* Invalid or unknown state */
                    txt_online.setText(getResources().getString(R.string.invalid));
                    txt_online.setTextColor(getResources().getColor(R.color.gray_light3));
                    txt_trigger.setText("");
                    txt_energy.setText("");
                    txt_tamper.setText("");
                    break;

            }
        }

        /* Feed the adapter with the records */
        mIndexNameInfoAdapter = new IndexedItemAdapter(activity, recordsList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) dialoglayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.mIndexNameInfoAdapter);
        // An empty list still opens the dialog, with a no-data toast.
        if (recordsList.size() == 0 ) {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
        }

        dialog.setContentView(dialoglayout);
        // Closing releases the shared adapter so that other dialogs can take it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mIndexNameInfoAdapter != null) {
                    mIndexNameInfoAdapter.clearItems();
                    mIndexNameInfoAdapter = null;
                }
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
