package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.widget.Toast;

import app.core.comm.frame.AppUserData;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LockPacket;
import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.widget.dialog.WaitDialog2;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists a lock's users (passwords, fingers, cards, app users) and applies the lock's
 * replies to list, add, edit and delete requests. The reply handlers may be called off the UI
 * thread, so every UI change is posted with runOnUiThread.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener{

	/**
	 * True only while one of the runnables posted by the handlers below is running on the UI
	 * thread.
	 */
	private boolean IsOnUiThread;
	private CommHelper mCommHelper;
	/**
	 * Raw packets of the list on screen. Index i here must match index i in mIndexNameInfoAdapter,
	 * because edit and delete use the same mSelectedIndex for both.
	 */
	private List<Object> mLockUsers;
	private Dialog mLockEditDialog;

	/**
	 * Edited entry waiting for the lock to confirm. It is written into the list only when an edit
	 * reply with code 0 arrives, and is cast to LockPacket there.
	 */
	private Object mTmpUser;


	/**
	 * -1 means no row is selected. Edit and delete replies then change neither list.
	 */
	private short mSelectedIndex = -1;
	private List<EventInfo> mGwUsers;


	private IndexedItemAdapter mIndexNameInfoAdapter;

	@Override
	public void HandleLockEditPw(final short code, final byte subCmd, short index, final LockPacket pkt) {
		FileLogger.logDebug("DisplayExtActivity", "HandleLockEditPw:"+code+",sub_cmd:"+subCmd);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IsOnUiThread = true;
				// Code 0 is success, -1 is shown as "retry later", and any other code is a plain
				// failure. Sub-commands other than 0x05, 0x0B and 0x08 show no message.
				if(code == 0x00) {
					if(subCmd == 0x0B) {	//code 0 means success
						if(mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
							mLockUsers.set(mSelectedIndex, mTmpUser);
							RecordItem ni = mIndexNameInfoAdapter.getItem(mSelectedIndex);
							ni.name = CommonUtils.bytesToString(((LockPacket)mTmpUser).name);
							StringBuilder sb = new StringBuilder();
							// Type 0 has no extra info. Type 1 shows "start\r\n~end". Type 2 shows
							// the end time and the unlock count. Any other type leaves the type
							// label empty.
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
								ni.info = begin + "\r\n~" + end;
							} else if(((LockPacket)mTmpUser).type == 2) {
								sb.append(getResources().getString(R.string.temporary));
								sb.append("2");
								sb.append(getResources().getString(R.string.type));
								String str = getResources().getString(R.string.unlock_count_at, timeToString(((LockPacket)mTmpUser).endTime), ((LockPacket)mTmpUser).unlockCount);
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
						// Removing at the same index from both lists keeps them aligned.
						if(mSelectedIndex >= 0 && mLockUsers != null) {
							mLockUsers.remove(mSelectedIndex);
							mIndexNameInfoAdapter.removeItem(mSelectedIndex);
						}
						Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
					} else if(subCmd == 0x05) {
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
									infoStr = getResources().getString(R.string.unlock_count_at, timeToString(pkt.endTime), pkt.unlockCount);
								}
								// Appended at the end, matching the mLockUsers.add above, so the
								// indices stay aligned.
								mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(pkt.name), sb.toString(), infoStr));
							}
						}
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
		FileLogger.logDebug("DisplayExtActivity", "HandleLockOperation:" + code+",SubCmd:"+subCmd);
		// Sub-commands other than 0x10 and 0x17 are ignored.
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
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IsOnUiThread = true;
					// For 0x17 a code of 0 shows nothing. Only errors are reported.
					if (code != 0x00) {
						Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.error_pass) + ":" + code, Toast.LENGTH_LONG).show();
					}
					IsOnUiThread = false;
				}
			});
		}
	}

	@Override
	public void HandleLockRdApp(final short code, final byte finish, final short offset, final byte realcount, final AppUserData[] pkt) {
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdApp:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			
			final List<ChainSetItem> userList = new ArrayList<ChainSetItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else {
				mLockUsers.clear();
			}
			// Bounded by both realcount and the array length, so a count larger than the array
			// cannot index past it. realcount is a signed byte, so a negative value adds nothing.
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add(pkt[i]);
			}
			for(int i = 0; mGwUsers != null && i < mGwUsers.size(); i++) {
				String deviceName = null;
				for(int j = 0; j < realcount && j < pkt.length; j++) {
					// a lock app user matches a gateway user by the CRC16 of the user's id
					short crc = CommEncrypt.CRC16A001(CommonUtils.longToBytes(mGwUsers.get(i).id), 8);
					// userCrc holds the CRC low byte first: [0] is compared with bits 0..7 and [1]
					// with bits 8..15.
					if((pkt[j].userCrc[0] & 0xFF) == (crc & 0xFF) && (pkt[j].userCrc[1] & 0xFF) == ((crc >> 8) & 0xFF)) {
						deviceName = CommonUtils.bytesToString(pkt[j].name);
						break;
					}
				}
				// Every gateway user gets one row, even with no match. The row is checked only
				// when a lock entry matched, and unmatched rows get an empty device name. A null
				// mGwUsers gives an empty list.
				userList.add(new ChainSetItem(deviceName != null, userList.size(), mGwUsers.get(i).name, deviceName != null ? deviceName : ""));
			}

			// finish 0 means more entries follow, so the next read starts right after this page.
			// Any other value ends the read and shows the list.
			if(finish == 0x00) {
				// The sum is cut to a signed byte before widening, so the next offset stays in
				// -128..127. For example, 120 + 10 = 130 becomes -126.
				mCommHelper.readLockAppUsers(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						// userList is final and captured here, so the dialog shows the rows built
						// in this call.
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
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdCard:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else {
				mLockUsers.clear();
			}
			// The card list has no type or info text, only the name.
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add((pkt[i]));
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((pkt[i].name)), "", ""));
			}
			
			if(finish == 0x00) {
				// Same paging rule as the app-user read: the offset is cut to a signed byte, so
				// 130 becomes -126.
				mCommHelper.readLockCards(mGwId, mNvId, (short)(byte)(offset + realcount));
			} else {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IsOnUiThread = true;
						WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
						// The byte selects the list kind as used in this class: 0x00 fingers, 0x01
						// passwords, 0x02 cards.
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
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdFinger:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {

			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else {
				mLockUsers.clear();
			}
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				mLockUsers.add((pkt[i]));
				StringBuilder sb = new StringBuilder();
				// Only type 0x01 is labelled anti-hijacking. Every other value is shown as normal.
				if(pkt[i].type == 0x01) {
					sb.append(getResources().getString(R.string.anti_hijacking));
				} else {
					sb.append(getResources().getString(R.string.normal));
				}
				sb.append(getResources().getString(R.string.type));
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((pkt[i].name)), sb.toString(), ""));
			}

			if(finish == 0x00) {
				// Same paging rule: the next offset is offset + realcount cut to a signed byte.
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
		FileLogger.logDebug("DisplayExtActivity", "HandleLockRdPw:"+code+",finish:"+finish+",index:"+offset+",count:"+realcount);
		if(code == 0) {
			final List<RecordItem> userList = new ArrayList<RecordItem>();
			if(mLockUsers == null) {
				mLockUsers = new ArrayList<Object>();
			} else {
				mLockUsers.clear();
			}
			for(int i = 0; i < realcount && i < pkt.length; i++) {
				String infoStr = "";
				mLockUsers.add(pkt[i]);
				StringBuilder sb = new StringBuilder();
				// Labels follow the same type rules as the add and edit replies, so a re-read
				// shows the same text as a fresh add.
				if(pkt[i].type == 0) {
					sb.append(getResources().getString(R.string.normal));
					sb.append(getResources().getString(R.string.type));
				} else if(pkt[i].type == 1) {
					sb.append(getResources().getString(R.string.temporary));
					sb.append("1");
					sb.append(getResources().getString(R.string.type));
					String begin = timeToString(pkt[i].startTime);
					String end = timeToString(pkt[i].endTime);
					infoStr = begin + "\r\n~" + end;
				} else if(pkt[i].type == 2) {
					sb.append(getResources().getString(R.string.temporary));
					sb.append("2");
					sb.append(getResources().getString(R.string.type));
					String str = getResources().getString(R.string.unlock_count_at, timeToString(pkt[i].endTime), pkt[i].unlockCount);
					infoStr = str;//unlock count,time
				}
				userList.add(new RecordItem(userList.size(), CommonUtils.bytesToString((pkt[i].name)), sb.toString(), infoStr));
			}
			
			if(finish == 0x00) {
				// Same paging rule: the next offset is offset + realcount cut to a signed byte.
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



}
