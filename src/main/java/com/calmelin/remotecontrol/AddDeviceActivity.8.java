package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.expression.DebugFlags;
import app.evvidex.frame.AbType;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.ShortPair;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.communicator.parameters.DeviceTypeItem;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.remotecontrol.infrared.InfraredView;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity
		extends AppCompatActivity
		implements android.view.View.OnClickListener, MenuItemAdapter.OnItemLongClickListener, MenuItemAdapter.OnItemClickListener, GatewayEditListener {
    static final boolean DEBUG = DebugFlags.DEBUG;

    private SwipeRefreshLayout mCsRefreshView;
    int mGwId;
    NvCpBaseInfo mNvCpBaseInfo;

    private byte mOperaAddStatus;

    private CheckNameAdapter mCsViewAdapter;
    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<AbType> mSelectAbTypeList;
    private NvPara mTmpNvPara;

    boolean IsOnUiThread = false;

    CommHelper mCommHelper;

    private int mIndex;

    private Dialog mDeviceTypeDialog;

    private RippleIntroView mLayout_0;
    private RippleIntroView mLayout_1;
    private RippleIntroView mLayout_2;
    private RippleIntroView mLayout_3;

    private void showTypeSelectDialog(final ArrayList<NvType> nvTypes) {
        mDeviceTypeDialog = new Dialog(AddDeviceActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.refresh_recycleview_layout, null);

        RelativeLayout toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // The toolbar height includes the status bar height so that the title sits below the
        // status bar.
        lp.height = ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(lp);

        Button goBack = (Button) view.findViewById(R.id.goback);
        goBack.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeviceTypeDialog.dismiss();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.select_device_type);
        Button addSwitchBtn = (Button) view.findViewById(R.id.menu);
        addSwitchBtn.setVisibility(View.GONE);

        ArrayList<DeviceTypeItem> items = new ArrayList<>();
        for (short i = 0; i < nvTypes.size(); ++i) {
            // The icon resource name is the icon bytes as text with "_0" appended.
            String icon = CommonUtils.bytesToString(nvTypes.get(i).icon) + "_" + "0";
            items.add(new DeviceTypeItem(nvTypes.get(i).type, icon, CommonUtils.bytesToString(nvTypes.get(i).name),
                    CommonUtils.bytesToString(nvTypes.get(i).description), getResources().getColor(R.color.gray_light3)));
        }
        ImageItemAdapter adapter = new ImageItemAdapter(this, true, items);
        adapter.setOnItemClickListener(new ImageItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and is checked against nvTypes before it is
                // used as an index.
                if (position < 0 || position >= nvTypes.size()) {
                    FileLogger.logDebug("AddDeviceActivity", "error_data_5" + "   pos:" + position + "  size:" + nvTypes.size());
                    Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                } else {
                    if (DEBUG) {
                        Log.d("AddDeviceActivity", "mylogin4");
                    }
                    // A relogin and a 1500 ms delay are issued on every valid selection, before
                    // any type-specific step.
                    mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
                    mCommHelper.runDelayed(1500);

                    short Type = nvTypes.get(position).type;
                    // An existing mNvCpBaseInfo is reused. The fields set below overwrite its
                    // earlier values, while index, timestamp and flags change only for the listed
                    // infrared subtypes.
                    if (mNvCpBaseInfo == null) {
                        mNvCpBaseInfo = new NvCpBaseInfo();
                    }
                    mNvCpBaseInfo.deviceId = mGwId;
                    mNvCpBaseInfo.subType = Type;
                    mNvCpBaseInfo.group = nvTypes.get(position).group;
                    // Version 0 makes HandleChLearnResult send sub-command 7 or 1 rather than 8 or
                    // 2.
                    mNvCpBaseInfo.version = 0;
                    FileLogger.logDebug("AddDeviceActivity", "Select Nv, NvType:" + mNvCpBaseInfo.subType + "NvPp:" + mNvCpBaseInfo.group);
                    if (mNvCpBaseInfo.subType == 27) {
                        mCommHelper.sendControl(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0L, (short) 301);
						showRs485AddNvDialog(getString(R.string.add_rs485_device), getString(R.string.add_rs485_tips), R.drawable.learn_switch);
                    } else if (mNvCpBaseInfo.subType == 28) {
                        showRs485ScanNvDialog(getString(R.string.scan_zh_ac_device), getString(R.string.scan_zh_ac_tips), R.drawable.sclock_config_step2, getString(R.string.scan_zh_ac_error_tips), (short) 351);
                    } else if (mNvCpBaseInfo.subType == 12
                            || mNvCpBaseInfo.subType == 13
                            || mNvCpBaseInfo.subType == 14
                            || mNvCpBaseInfo.subType == 15
                            || mNvCpBaseInfo.subType == 17
                            || mNvCpBaseInfo.subType == 18
                            || mNvCpBaseInfo.subType == 19
                            || mNvCpBaseInfo.subType == 21) {
                        mNvCpBaseInfo.index = 50;
                        // The timestamp is copied from entry 50. Its bit 0x40 later chooses the
                        // editNvPara sub-command in HandleChLearnResult.
                        mNvCpBaseInfo.timestamp = mCommHelper.findNvInfo((short) 50).timestamp;
                        mNvCpBaseInfo.flags = 51;
                        // Subtype 21 is configured in a dialog within this activity. The other
                        // listed subtypes open InfraredView with request code 4.
                        if (mNvCpBaseInfo.subType == 21) {
                            mSelectAbTypeList = new ArrayList<>();

                            FileLogger.logDebug("AddDeviceActivity", "error_data_6" + "   pos:" + position + "  size:" + nvTypes.size());

                            showInfraredCustomDialog();

                            FileLogger.logDebug("AddDeviceActivity", "error_data_7" + "   pos:" + position + "  size:" + nvTypes.size());

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("GwId", mGwId);
                            intent.putExtra("NvCpBaseInfo", mNvCpBaseInfo);
                            intent.setClass(AddDeviceActivity.this, InfraredView.class);
                            AddDeviceActivity.this.startActivityForResult(intent, 4);
                        }
                    } else {
                        mSelectSubTypeList = mCommHelper.findNvInfoList(mGwId, Type);
                        List<ContactEntry> entries = getDispList(Type, mSelectSubTypeList);
						showCharSortDialiog(entries);
                    }
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is disabled because the type list is built once from nvTypes.
        refreshLayout.setEnabled(false);

        // clearData runs on every dismissal, whether from the back button in the toolbar or any
        // other close.
        mDeviceTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearData();
            }
        });
        mDeviceTypeDialog.setContentView(view);
        mDeviceTypeDialog.show();

        // The window is resized after show() so that the dialog fills the screen with no decor
        // padding.
        Window win = mDeviceTypeDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp1 = win.getAttributes();
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp1);
    }

    /**
     * msgId is the dialog title and messageId is its body. The "no" button runs cancelListener and
     * the "yes" button runs saveListener.
     */
    private void showWhetherSaveDialog(int msgId, int messageId,
                               DialogView.DialogButtonListener cancelListener,
                               DialogView.DialogButtonListener saveListener) {
        DialogView dlgView = new DialogView();
        dlgView.setButton(getResources().getString(R.string.no), cancelListener,
                getResources().getString(R.string.yes), saveListener);
        dlgView.showDialog(this, getResources().getString(msgId), getResources().getString(messageId));
    }

    private void startLearnAinimation(final boolean bstart, final short flags) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
                    // All visible layouts are stopped first so that only the one at mIndex runs
                    // afterwards. GONE layouts are never touched. An mIndex outside 0..3 leaves
                    // every layout stopped.
                    if (bstart) {
                        if (mLayout_0.getVisibility() != View.GONE) {
                            mLayout_0.stopAnimation();
                        }
                        if (mLayout_1.getVisibility() != View.GONE) {
                            mLayout_1.stopAnimation();
                        }
                        if (mLayout_2.getVisibility() != View.GONE) {
                            mLayout_2.stopAnimation();
                        }
                        if (mLayout_3.getVisibility() != View.GONE) {
                            mLayout_3.stopAnimation();
                        }

                        if (mIndex == 0) {
                            if (mLayout_0.getVisibility() != View.GONE) {
                                mLayout_0.startAnimation();
                            }
                        } else if (mIndex == 1) {
                            if (mLayout_1.getVisibility() != View.GONE) {
                                mLayout_1.startAnimation();
                            }
                        } else if (mIndex == 2) {
                            if (mLayout_2.getVisibility() != View.GONE) {
                                mLayout_2.startAnimation();
                            }
                        } else if (mIndex == 3) {
                            if (mLayout_3.getVisibility() != View.GONE) {
                                mLayout_3.startAnimation();
                            }
                        }
                    } else {
                        if (mLayout_0.getVisibility() != View.GONE) {
                            mLayout_0.stopAnimation();
                        }
                        if (mLayout_1.getVisibility() != View.GONE) {
                            mLayout_1.stopAnimation();
                        }
                        if (mLayout_2.getVisibility() != View.GONE) {
                            mLayout_2.stopAnimation();
                        }
                        if (mLayout_3.getVisibility() != View.GONE) {
                            mLayout_3.stopAnimation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared after the try/catch, so an exception in the animation calls
                // cannot leave it set.
                IsOnUiThread = false;
            }
        });
    }

    public String GetCarry0_5_HourStr(int lim) {
		// lim counts half-hours: 5 gives "2h 30m" and 4 gives "2h". A negative odd value has
		// remainder -1, so -3 takes the whole-hour branch and gives "-1h".
		return lim % 2 == 1 ? "" + lim / 2 + "h 30m" : "" + lim / 2 + 'h';
    }

    @Override
	public void HandleChLearnReady(short status, short flags) {
        FileLogger.logDebug("AddDeviceActivity", "HandleChLearnReady, result:" + status + ",CodeType:" + flags);
        if (status == 0) {
            // With status 0, flags -1 stops the learn animation and any other flags value starts
            // it.
            if(flags == -1) {
                mOperaAddStatus = 3;
                startLearnAinimation(false, flags);
            } else {
                mOperaAddStatus = 5;
                startLearnAinimation(true, flags);
            }
        } else if (status == 14) {
			FileLogger.logDebug("AddDeviceActivity", "ChLearnReady, user offline");
            mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
            mCommHelper.runDelayed(1500);
        } else if (status == 55 || status == 54 || status == 53) {
            mCommHelper.getGwLicCode(mGwId, (byte) 0);
            mCommHelper.runDelayed(1500);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    mOperaAddStatus = 3;
                    Toast.makeText(AddDeviceActivity.this,
                            getResources().getString(R.string.prapare_learncode_failed) + ":" + status,
                            Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
        // The wait dialog is dismissed for every status, including the relogin and licence paths
        // above.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
	public void HandleChLearnResult(byte status, short flags, NvPara s) {
        FileLogger.logDebug("AddDeviceActivity", "HandleChLearnResult, result:" + status);

        // A result that arrives with no selection in progress is dropped, because every branch
        // below reads mNvCpBaseInfo.
        if(mNvCpBaseInfo == null) {
            FileLogger.logDebug("AddDeviceActivity", "Data is clean");
            return;
        }

        if (status == 0) {
        	if (DEBUG) {
                StringBuffer infobuf = new StringBuffer("HandleChLearnResult, "
                        + " GwId:" + s.gwId
						+ ",NvId:" + s.nvId
                        + ",CdType:" + s.cdType
						+ ",NvData:" + s.nvData
						+ ",CodeType:" + s.code.codeType);
                FileLogger.logDebug("AddDeviceActivity", infobuf.toString());

                // The debug dump reads data[0] unconditionally and then bytes 1 to codeLen-1.
                StringBuffer buffer = new StringBuffer("0x" + Integer.toHexString(s.code.data[0] & 0xFF));
                for (int i = 1; i < s.codeLen; ++i) {
                    buffer.append(",0x" + Integer.toHexString(s.code.data[i] & 0xFF));
                }
                FileLogger.logDebug("AddDeviceActivity", "RfCode:" + buffer.toString());
        	}
        	// Learn mode is switched off for every successful result, before the special-device
        	// check, so it is reset even when the code is not accepted below.
        	mCommHelper.setLearnMode(s.gwId, (byte) 0, flags);
            if( ProtocolUtil.isSpecialDevice(s.code)) {
            	// mIndex must address one of the four ripple layouts (0..3). Outside that range
            	// the result is dropped after learn mode has already been reset.
            	if (mIndex < 0 || mIndex >= 4) {
                    return;
                }

                FileLogger.logDebug("AddDeviceActivity", "checkRfCode success");

                mOperaAddStatus = 6;

                // Group 21 skips the success message, but the animation is still stopped.
                if(mNvCpBaseInfo.group != 21) {
                    dispLearnState(R.string.learn_sucess, mNvCpBaseInfo.flags);
                }
                startLearnAinimation(false, mNvCpBaseInfo.flags);

                mTmpNvPara = s;
				// Bit 0x40 of the timestamp, copied from entry 50 when the type was chosen,
				// selects the sub-command pair 7/8; without it the pair is 1/2. Version 0 gives 7
				// or 1 and any other version gives 8 or 2. The two ternaries list their operands
				// in opposite order.
				if((mNvCpBaseInfo.timestamp & 0x40L) != 0L) {
                    mCommHelper.editNvPara(mNvCpBaseInfo.version == 0 ?
							(byte) 7 : (byte) 8, s);
                } else {
                    mCommHelper.editNvPara(mNvCpBaseInfo.version != 0 ? (byte) 2 :
                            (byte) 1, s);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        // Only the message is cleared here. The wait dialog stays open after a
                        // successful learn.
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        IsOnUiThread = false;
                    }
                });
            }
        } else if (status == 14) {
			FileLogger.logDebug("AddDeviceActivity", "ChLearnResult, user offline");
            mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
            mCommHelper.runDelayed(1500);
        } else {
            // Any status other than 0 and 14 counts as a failed learn.
            mOperaAddStatus = 3;
            dispLearnState(R.string.learn_fail, mNvCpBaseInfo.flags);
        }
    }

    @Override
	public void HandleEditCs(final short status, final byte subCmd, final int count, final ShortPair[] entries) {
        FileLogger.logDebug("AddDeviceActivity", "HandleEditCs:" + status + ", SubCmd:" + subCmd + ",Count:" + count);

        // Only status 0 with sub-command 4, 1, 7, 3 or 9, and status 24, set a runnable that is
        // posted at the end. Any other sub-command with status 0 posts nothing, so the wait dialog
        // stays open.
        Runnable runnable = null;
        if (status == 0) {
            switch (subCmd) {
                case 4:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;
							if (null != mCsRefreshView) {
								mCsRefreshView.setRefreshing(false);
							}

							if (null != mCsViewAdapter) {
								List<ChainSetItem> list = mCsViewAdapter.getItems();
								// Entries are read up to count and the scan stops at the first
								// null. Every list item whose port and count both match is
								// checked. Items absent from the reply keep their current state.
								for (int k = 0; k < count; ++k) {
									if (null == entries[k]) {
										break;
									}

									for (int i = 0; i < list.size(); ++i) {
										if ((list.get(i).port == entries[k].port)
												&& (list.get(i).count == entries[k].count)) {
											mCsViewAdapter .setItemChecked(i, true);
										}
									}
								}
							}

							WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
							IsOnUiThread = false;
						}
					};
                    break;
                case 1:
                case 7:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;
							// A reply is applied only while mIndex points into the list. Resetting
							// it to -1 makes a repeated reply a no-op. A reply outside the range
							// leaves the wait dialog open.
							if (mIndex >= 0 && mIndex < mCsViewAdapter.getItems().size()) {
								mCsViewAdapter.setItemChecked(mIndex, true);
								mIndex = -1;
								WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
								Toast.makeText(AddDeviceActivity.this,
										R.string.add_cs_success, Toast.LENGTH_SHORT).show();
							}
							IsOnUiThread = false;
						}
					};
                    break;
                case 3:
                case 9:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;

							if (mIndex >= 0 && mIndex < mCsViewAdapter.getItems().size()) {
								mCsViewAdapter.setItemChecked(mIndex, false);
								mIndex = -1;
								WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
								Toast.makeText(AddDeviceActivity.this,
										R.string.del_cs_success, Toast.LENGTH_SHORT).show();
							}
							IsOnUiThread = false;
						}
					};
                    break;
            }
        } else {
            if (24 == status) {
                runnable = new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;

						WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
						Toast.makeText(AddDeviceActivity.this,
								R.string.error_empty_code, Toast.LENGTH_SHORT).show();

						IsOnUiThread = false;
					}
				};
            } else {
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;

						Toast.makeText(AddDeviceActivity.this,
								getResources().getString(R.string.unknow) + ":" + status,
								Toast.LENGTH_SHORT).show();
						WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();

						IsOnUiThread = false;
					}
				});
                // Other error statuses post their own runnable and return so that the shared post
                // below is skipped.
                return;
            }
        }

        if (null != runnable) {
            runOnUiThread(runnable);
        }
    }
}
