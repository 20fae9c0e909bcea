package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.comm.frame.AppUserPacket;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.core.comm.helper.RecordListener;
import app.ui.ScreenUtils;
import app.util.BcdCodec;
import app.util.CommonUtils;
import app.util.DateFields;
import app.util.StorageUtils;
import app.util.TimeUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.remotecontrol.CheckNameAdapter;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.badgeview.BadgeView;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.workspace.NodeView;
import com.scwang.smartrefresh.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a device's cell layout and manages smart lock users (fingerprints, passwords, cards and
 * app users). It also receives record callbacks through RecordListener.
 */
public class DisplayExtActivity extends ExtActivity implements RecordListener
{
	private static final String TAG = "DisplayExtActivity";
	private static final boolean DEBUG = false;

	private MenuItemAdapter mDisplayAdapter;
	// Cell 本地配置设备显示数据源
	private ArrayList<DeviceInfo> mDispList;
	private boolean IsOnUiThread;
	private boolean IsCellTabReady;
	private CommHelper mCommHelper;
	private SmartRefreshLayout mSmartRefreshLayout;

	private Date mTmpDate = null;
	private boolean readWarnRec = false;

	private short mTmpNvId;
	private SaveData mTmpGwCp;
	private ArrayList<SaveData> AlarmOutGwCpList;
	private ArrayList<DeviceRecord> AlarmOutNvCpList;

	private Dialog mLockEditDialog;
	/**
	 * 智能锁
	 */
	private List<Object> mLockUsers;// 当前锁具用户
	private Object mTmpUser; 	// 当前选择用户
	private List<EventInfo> mGwUsers; // 网关存储用户
	private IndexedItemAdapter mIndexNameInfoAdapter;
	private CheckNameAdapter mCheckNameInfoAdapter;
	/**
	 * Starts at -1 before any row is picked, and holds the position of the row the open editor
	 * works on.
	 */
	private short mSelectedIndex = -1;
	private short mPickerSelect = -1;


	/**
	 * 随机产生密码时检查是否合法
	 */
	private boolean isValidLockPass(String name, String passWord, byte type, List<Object> mLockUsers) {
		// Returns false as soon as any stored lock user already holds this code. Type 0 also
		// requires the same name; any other type rejects on the code alone. A null list returns
		// true.
		boolean res = true;
		byte[] sDec = new byte[3];
		LockPacket lockPasNoDes;
		String strBcd;
		for (int i = 0; null != mLockUsers && i < mLockUsers.size(); i++) {
			lockPasNoDes = (LockPacket) mLockUsers.get(i);
			CommEncrypt.LockPwDecode(sDec, lockPasNoDes.encodedPass);

			int da = BcdCodec.decodeBcd3(sDec);
			// "%06d" keeps leading zeros, so a decoded 1234 becomes "001234" and can equal a
			// six-character input.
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
		SecureRandom random = new SecureRandom();
		do {
			// nextInt(1000000) gives 0..999999, which always fits the six digits that
			// isValidLockPass compares against through "%06d".
			newPassValue = CommonUtils.formatDigits(random.nextInt(1000000), 6);
		} while (!isValidLockPass(name, newPassValue, type, mLockUsers));

		return newPassValue;
	}

	/**
	 * 是否显示密码
	 */
	private boolean isTextInputPassVisiable(TextInputLayout til) {
		try {
			// Any failure, including the class or the field not being found, returns false instead
			// of throwing.
			Class<?> cls = Class.forName("android.support.design.widget.TextInputLayout");
			Field field = cls.getDeclaredField("passwordToggledVisible");
			field.setAccessible(true);
			return (Boolean) field.get(til);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 生成时间戳
	 */
	private byte[] getAssignTime(long msecond) {
		// Only the last two digits of the year are kept, so the century is dropped. The result is
		// six bytes in the order year, month, day, hour, minute, second.
		DateFields bDateTime = TimeUtil.breakDown(msecond, (short) 1970);
		int start = bDateTime.year % 100;

		return new byte[] { (byte) start, bDateTime.month, bDateTime.day, bDateTime.hour, bDateTime.minute, bDateTime.second };
	}

	/**
	 * Links a gateway user to a lock user through the CRC16 of the user's 8-byte key. The lock
	 * side keeps the CRC low byte in key[0] and the high byte in key[1]. Returns -1 for a null
	 * user, a null list or no match; when two keys share a CRC, the first entry wins.
	 */
	private int getIndexOfLockUser(EventInfo user) {
		if (null == user) return -1;

		byte[] midData = CommonUtils.longToBytes(user.key);
		short userCrc = CommEncrypt.CRC16A001(midData, 8);
		int index = -1;
		for (int i = 0; null != mLockUsers && i < mLockUsers.size(); i++) {
			byte[] key = ((AppUserPacket) mLockUsers.get(i)).key;
			if (key[0] == (byte) userCrc && key[1] == (byte) (userCrc >> 8)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Uses the same two-byte CRC match against bindData[0] and bindData[1], so bindData needs at
	 * least two bytes. With a null user list it compares against the key from mCommHelper instead.
	 * Returns null when nothing matches.
	 */
	private String parseLockBindAppUserName(byte[] bindData, List<EventInfo> users) {

		String strName = null;
		byte[] userKeyCrc;
		if (null != users) {
			EventInfo uInfo;
			for (int i = 0; i < users.size(); i++) {
				uInfo = users.get(i);
				userKeyCrc = CommonUtils.longToBytes(uInfo.key);
				short keyVarify = CommEncrypt.CRC16A001(userKeyCrc, 8);
				if (bindData[0] == (byte) keyVarify && bindData[1] == (byte) (keyVarify >> 8)) {
					strName = uInfo.name;
					break;
				}
			}
		} else {
			userKeyCrc = CommonUtils.longToBytes(mCommHelper.getStatusLong());
			short keyVarify = CommEncrypt.CRC16A001(userKeyCrc, 8);
			if (bindData[0] == (byte) keyVarify && bindData[1] == (byte) (keyVarify >> 8))
				strName = mCommHelper.getStatusText();
		}
		return strName;
	}

	/**
	 * Byte 3 selects the operation text and byte 4 gives the result, where 0 means success, so the
	 * buffer needs at least five bytes. An unlisted operation code leaves only the result word.
	 */
	private String parseLockOpera(byte[] lockOperaBuffer) {
		StringBuilder lockOperDesc = new StringBuilder();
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

		// Chinese text runs together without spaces; other languages need a space before the
		// result word.
		if (!CommonUtils.getLanguage(this).contains("zh"))
			lockOperDesc.append(" ");

		lockOperDesc.append(lockOperaBuffer[4] == 0x00 ? getResources().getString(R.string.successfully)
			: getResources().getString(R.string.failure));
		return lockOperDesc.toString();
	}

	private void showAdmPwSettingDialog() {
		final Dialog chpassDlg = new Dialog(this, R.style.CustomDialog);
		View chpassView = getLayoutInflater().inflate(R.layout.change_pass_layout, null);
		RelativeLayout title = (RelativeLayout) chpassView.findViewById(R.id.tool_bar);
		title.setBackgroundColor(getResources().getColor(R.color.toolbar));
		ViewGroup.LayoutParams param = title.getLayoutParams();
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
				// Both the old and the new code must be exactly six characters. The confirmation
				// only has to equal the new code.
				if (newpass.length() != 6 || pass.length() != 6) {
					Toast.makeText(DisplayExtActivity.this, R.string.password_invalid, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newpass.equals(conpass)) {
					Toast.makeText(DisplayExtActivity.this, R.string.pass_differ, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The old and new codes are each encoded into their own nine-byte buffer before
				// sending.
				byte[] curPass = new byte[9];
				CommEncrypt.LockPwEncode(curPass, BcdCodec.toBcd3(Integer.parseInt(pass)), (byte) (Math.random() * 0xff));
				byte[] newCurPass = new byte[9];
				CommEncrypt.LockPwEncode(newCurPass, BcdCodec.toBcd3(Integer.parseInt(newpass)), (byte) (Math.random() * 0xff));
				mCommHelper.sendNvPair(mGwId, mNvId, curPass, newCurPass);
				WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");

				chpassDlg.dismiss();
			}
		});
		chpassDlg.setContentView(chpassView);
		chpassDlg.show();
		// Removing the padding and setting MATCH_PARENT makes the dialog fill the screen. The
		// other dialogs here repeat the same steps.
		Window dlgWnd = chpassDlg.getWindow();
		dlgWnd.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpParams = dlgWnd.getAttributes();
		lpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dlgWnd.setAttributes(lpParams);
	}

	/**
	 * type picks the editor and the cast: 0 finger, 1 password, 2 card. Rows come from nvPairs,
	 * but clicks index mLockUsers by the same position, so both lists must stay in the same order
	 * and length.
	 */
	private void showLockAvailableUsers(final String title, final byte type, final List<RecordItem> nvPairs) {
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
				// The back button and the dismiss listener both clear this state. Dismissing runs
				// the listener again, and the null check keeps that second pass harmless.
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
		menuButton.setBackgroundResource(R.drawable.ic_add_black);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 0: 
					// The last argument is one past the current count, for example 4 when three
					// lock users exist.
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

		SmartRefreshLayout refreshLayout = (SmartRefreshLayout) dispView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);

		mIndexNameInfoAdapter = new IndexedItemAdapter(DisplayExtActivity.this, nvPairs);
		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		RecyclerView mAppRecyclerView = (RecyclerView) dispView.findViewById(R.id.recycler_view);
		mAppRecyclerView.setLayoutManager(llm);
		mAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAppRecyclerView.setAdapter(mIndexNameInfoAdapter);
		mIndexNameInfoAdapter.setOnItemLongClickListener(new IndexedItemAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				Object forEdit = mLockUsers.get(position);
				// The short cast assumes positions stay within short range.
				mSelectedIndex = (short) position;
				showLockEditUser(type, forEdit, mLockUsers.size() + 1);
			}
		});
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

	/**
	 * Row positions index mGwUsers, so mGwUsers must be set and aligned with chainItems before
	 * this dialog opens. It is cleared again on close.
	 */
	private void showLockCheckUsers(String title, List<ChainSetItem> chainItems) {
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

		mCheckNameInfoAdapter = new CheckNameAdapter(DisplayExtActivity.this, true, chainItems);
		mCheckNameInfoAdapter.setCheckListener(new CheckNameAdapter.CheckClickListener() {
			@Override
			public void onCheckClick(View view, int position, boolean isChecked) {
				mSelectedIndex = (short) position;
				if (isChecked) {
					// Nothing is sent when no lock user carries this gateway user's CRC.
					int userIndex = getIndexOfLockUser(mGwUsers.get(position));
					if (userIndex == -1) return;//此用户没有在锁具添加
					WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
					mCommHelper.sendGwPara(mGwId, mNvId, (byte) 51, (AppUserPacket) mLockUsers.get(userIndex));
				} else {
					// The packet carries only the CRC bytes of the gateway user's key, in the same
					// low/high order that getIndexOfLockUser matches on.
					long userKey = mGwUsers.get(position).key;
					byte[] midData = CommonUtils.longToBytes(userKey);
					short userCrc = CommEncrypt.CRC16A001(midData, 8);
					AppUserPacket specPacket = new AppUserPacket();
					specPacket.key[0] = (byte) userCrc;
					specPacket.key[1] = (byte) (userCrc >> 8);
					showLockEditApp(getResources().getString(R.string.add_appuser), 0, specPacket, mLockUsers.size() + 1);
				}
			}
		});
		mCheckNameInfoAdapter.setItemClickListener(new CheckNameAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View v, int position, boolean isChecked) {
				// Only checked rows with a matching lock user open the edit dialog.
				if (isChecked) {
					mSelectedIndex = (short)position;
					//弹出修改对话框
					int userIndex = getIndexOfLockUser(mGwUsers.get(position));
					if(userIndex != -1)
						showLockEditApp(getResources().getString(R.string.edit_appuser), 1, (AppUserPacket)mLockUsers.get(userIndex), mLockUsers.size() + 1);
				}
			}
		});

		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		RecyclerView mAppRecyclerView = (RecyclerView) dispView.findViewById(R.id.recycler_view);
		mAppRecyclerView.setLayoutManager(llm);
		mAppRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAppRecyclerView.setAdapter(mCheckNameInfoAdapter);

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
		// The count is read from the "WarnInfo" preferences under the key "<gwId>_<nvId>".
		if(null == mCellLayout) return;
		int readNum = (Integer) StorageUtils.getPreferenceFromFile(Context.MODE_PRIVATE, "WarnInfo",
				mGwId + "_" + mNvId, Integer.class, DisplayExtActivity.this);
		for(int k = 0; k < mCellLayout.getChildCount(); k++) {
			View childView = mCellLayout.getChildAt(k);
			if(childView instanceof NodeView) {
				NodeView nView = (NodeView)childView;
				// The third "_"-separated field of a node tag equal to 106 marks the alarm node.
				// Only the first such node gets a badge, and the method then returns.
				if(Integer.valueOf(nView.GetNodeTag().split("_")[2]) != 106) continue;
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
}
