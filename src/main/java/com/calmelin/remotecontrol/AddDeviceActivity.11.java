package com.calmelin.remotecontrol;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.expression.DebugFlags;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;

/**
 * Screen for adding devices to a gateway. Gateway replies arrive through the GatewayEditListener
 * callbacks. Their UI changes are mostly posted with runOnUiThread, and IsOnUiThread is true only
 * while such a posted block runs.
 */
public class AddDeviceActivity extends AppCompatActivity implements
        View.OnClickListener, DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {

    static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * Position in mSelectAbTypeList of the type whose parameters are being fetched or saved.
     */
    private int mIndex;

    private ArrayList<AbType> mSelectAbTypeList;

    int mGwId;
    DeviceRecord mTmpNvCp;
    SaveData mTmpGwCp;
    /**
     * Last parameter set received with type 6. HandleEditNvPara stores it locally and checks it
     * for duplicates.
     */
    private NvPara mTmpNvPara;
    boolean IsOnUiThread;

    DeviceAdapter mDeviceAdapter;

    NvCpBaseInfo mNvCpBaseInfo;
    CommHelper mCommHelper;

    /**
     * Compared with the gateway's stored version after a firmware update.
     */
    static int NewGwVersion;

    /**
     * Add progress: the values 3, 6, 9 and 11 are set in this file.
     */
    private byte mOperaAddStatus;
    /**
     *  0 => none,
     *  1 => check whether the gateway firmware has been updated
     *  */
    byte mCurOperaState;
    /**
     * Retries left for the post-update check. It is set to 15 when an update starts and counted
     * down on each failed reply.
     */
    private byte mUpdateFirmwareTimeOut;


    @Override
    public void HandleGetNewNvId(final short result, short nv_id) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGetNewNvId:" + nv_id +",result:" + result);
        // The callback can arrive after mNvCpBaseInfo has been cleared; the reply is then dropped.
        if (mNvCpBaseInfo == null){
            FileLogger.logDebug("AddDeviceActivity", "Data is clean");
            return;
        }
        if (result == 0) {

            if (mNvCpBaseInfo == null){
                return ;
            }
            mNvCpBaseInfo.nvId = nv_id;

            FileLogger.logDebug("AddDeviceActivity", "Success get NvId,OperaStatus:" + mOperaAddStatus);
            FileLogger.logDebug("AddDeviceActivity", "HandleGetNewNvId:" + mNvCpBaseInfo.flags);
            mTmpNvCp = mCommHelper.generateNvCp(mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);
            short groupId = mCommHelper.findGroupId(mTmpNvCp.groupKey, mTmpNvCp.subKey);
            // -1 means no group matches the record's keys, so the add stops here.
            if (groupId == -1) {
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        FileLogger.logDebug("AddDeviceActivity", "error_data_2");
                        Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
                        IsOnUiThread = false;

                    }
                });

                return ;
            }

            // Flag 0x40 selects sub-command 7 instead of 1. HandleEditNvPara handles both as a
            // save.
            if ( (mNvCpBaseInfo.flags & 0x40) != 0){
                mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
            } else {
                mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);
            }
            // Status 9 marks the save request as sent; its reply arrives in HandleEditNvPara.
            mOperaAddStatus = 9;
        } else if (result == 14) {
            FileLogger.logDebug("AddDeviceActivity","GetNewUserId, user offline");
            mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
            mCommHelper.runDelayed(1500);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.retry_later) + ":" + result, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }


    /**
     * HandleEditNvPara uses this as the mode index for device type 51.
     */
    private long mTmpNvData;
    @Override
    public void HandleEditNvPara(final short result, final byte subCmd, NvPara nvPara){
        FileLogger.logDebug("AddDeviceActivity", "HandleEditNvPara,result:" + result + ",SubCmd:" + subCmd);
        // Results 0 and 7 are both handled as success.
        if (result == 0 || result == 7) {
            // UI update after deleting the code
            if (subCmd == 3 || subCmd == 9) {
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.nvId);
                        if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                            mDeviceAdapter.updateItemDetail(position, getResources().getString(R.string.empty_code_relearn), getResources().getColor(R.color.orange));
                        }
                        IsOnUiThread = false;
                    }
                });
            } else if (subCmd == 1 || subCmd == 7 || subCmd == 0
                    || subCmd == 2 || subCmd == 8) {
                if (mNvCpBaseInfo == null) {
                    FileLogger.logDebug("AddDeviceActivity","Data is clean");
                    return;
                }

                int selectType = 0;
                long modeIndex = 0;
                if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            FileLogger.logDebug("AddDeviceActivity", "Add NvPara to local failed, over");
                            WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                            Toast.makeText(AddDeviceActivity.this, R.string.error_nvpara_over, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
                    return;
                }
                // With flag 0x100 set, or 0x80 clear, the parameter stays stored by addNvPara but
                // no code mode is sent to the gateway.
                if ((mNvCpBaseInfo.flags & 0x100L) != 0) {
                    return;
                }
                if ((mNvCpBaseInfo.flags & 0x80L) == 0) {
                    return;
                }
                // A custom code is sent as selectType 1 with modeIndex 0. Device type 51 takes its
                // mode from mTmpNvData; every other type uses the selected entry at mIndex, which
                // must still be inside mSelectAbTypeList.
                if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.flags)) {
                    //  custom code
                    selectType = 1;
                } else {
                    if (mNvCpBaseInfo.deviceType == 51) {
                        modeIndex = mTmpNvData;
                    }
                    else {
                        modeIndex = mSelectAbTypeList.get(mIndex).modeValue;
                    }
                }
                
                mCommHelper.setNvCodeMode(mNvCpBaseInfo.gwId, mNvCpBaseInfo.nvId, (short) selectType, modeIndex, (short)-1);
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.save_something_success, getResources().getString(R.string.code)), Toast.LENGTH_SHORT).show();
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.nvId);
                        if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                            mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                        }
                        IsOnUiThread = false;
                        // This runs after the list item is updated, so the duplicate warning
                        // appears over the refreshed list.
                        if (mCommHelper.isDuplicateNv(mTmpNvPara)) {
                            showCheckOkDialog(R.string.reminder, R.string.rf_code_double_hint);

                        }
                    }
                });

            }
        } else if (result == 14) {
            FileLogger.logDebug("AddDeviceActivity","EditNvPara, user offline");
            mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
            mCommHelper.runDelayed(1500);

        } else {
            FileLogger.logDebug("AddDeviceActivity", "Add or del NvPara failed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast toast;
                    // Sub-commands 1 and 7 are the save requests sent from HandleGetNewNvId, so
                    // they get the save-failed text. Other sub-commands report a send failure;
                    // both append the result code.
                    if (subCmd == 1 || subCmd == 7) {
                        String code = getResources().getString(R.string.code);
                        String error_info = getResources().getString(R.string.save_something_fail, code);
                        toast = Toast.makeText(AddDeviceActivity.this, error_info + ":" + result, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.send_failed) + ":" + result, Toast.LENGTH_SHORT);
                    }

                    toast.show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }


    @Override
    public void HandleGetGwLicCode(final short result, final int gw_id, final short Lic_Code) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGetGwLicCode, result:" + result + ",GwId:" + gw_id + ",Lic_code:" + Lic_Code);
        Runnable task = null;
        if (result == 0) {
            task = new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    // Only a reply for the gateway being updated, during a firmware check, counts
                    // here. If its stored version still differs from NewGwVersion, the gateway
                    // command is sent after 10 s and the dialog says the update is being verified.
                    if (mCurOperaState == 1 && gw_id == mGwId) {  // Update firmware
                        final SaveData gw = mCommHelper.findGwById(gw_id);
                        if (gw != null && gw.version != NewGwVersion) {
                            FileLogger.logDebug("AddDeviceActivity", "Update firmware over, check whether the firmware has been updated successful");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLogger.logDebug("AddDeviceActivity", "Update firmware over _1  "+  mCurOperaState);
                                    mCommHelper.sendGwCommand(gw_id);
                                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage(R.string.check_firmware_updated);
                                }
                            }, 10000);
                        }
                    }
                    IsOnUiThread = false;
                }
            };
        } else if (mCurOperaState == 1) {
            // While a firmware check runs, a failed reply only spends one retry and the query is
            // repeated 10 s later. At zero the check ends, the state returns to 0 and the wait
            // dialog closes.
            if (mUpdateFirmwareTimeOut > 0) {
                FileLogger.logDebug("AddDeviceActivity", "Update firmware timeout, check later");
                mUpdateFirmwareTimeOut--;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCommHelper.getGwLicCode(gw_id, (byte) 1);
                    }
                }, 10000);
            } else {
                FileLogger.logDebug("AddDeviceActivity", "Update firmware timeout, failed");
                mUpdateFirmwareTimeOut = 0;
                mCurOperaState = 0;

                task = new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.update_failed) + "!!", Toast.LENGTH_LONG).show();
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;

                    }
                };
            }
        }
        if (task != null) {
            runOnUiThread(task);
        }
    }


    @Override
    public void HandleFirmwareUpdateResult(final short result) {
        FileLogger.logDebug("AddDeviceActivity","HandleFirmwareUpdateResult:" + result);
        // Result 0 only means the update started. The outcome is learned by polling getGwLicCode.
        if (result == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage(R.string.updating_firmware);

                    // check the update result after a fixed delay
                    if (mTmpGwCp != null) {
                        // Up to 15 retries at 10 s each follow the first query at 30 s. A gateway
                        // therefore gets about 30 + 15 × 10 = 180 s to answer before the update is
                        // reported as failed.
                        mUpdateFirmwareTimeOut = 15;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCommHelper.getGwLicCode(mTmpGwCp.flags, (byte) 1);
                            }
                        }, 30000);
                    }
                    IsOnUiThread = false;
                }
            });
        } else {
            // This is cleared before the UI post, so later getGwLicCode replies are not read as
            // part of an update check.
            mCurOperaState = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.update_failed) + ":" + result, Toast.LENGTH_LONG).show();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    public void HandleGwRpInfo(short info_type, byte[] info_) {
        String info = "";
        int len = 0;
        // The payload is read as a zero-terminated string: bytes {'A','B',0,'C'} give len 2 and
        // "AB". With no zero byte the whole array is used.
        for (byte b : info_) {
            if (b != 0) {
                len++;
            } else {
                break;
            }
        }
        // Type 1 is followed by the add-success text. Any other type is shown with its number in
        // front.
        if (info_type != 1) {
            info = info_type + " " + new String(info_, 0, len);
        } else {
            info = new String(info_, 0, len) + " " + getString(R.string.add_success);
        }
        FileLogger.logDebug("AddDeviceActivity", "HandleGwRpInfo, info_type:" + info_type + info);
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void HandleGeneraParaContent(short result, byte ParaType8, NvPara nvPara) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGeneraParaContent, result:" + result + ",SubCmd:" + ParaType8 + ",ParaSize:" + nvPara.paraSize +",CodeType:" + nvPara.rfCode.codeType);
        if(DEBUG) {
            // Integer.toHexString gives lowercase digits without padding, so data {0x0A, 0xFF}
            // with paraSize 2 logs "0xa,0xff". data[0] is read even when paraSize is 0.
            StringBuffer stringBuffer = new StringBuffer("0x" + Integer.toHexString(nvPara.rfCode.data[0] & 0xFF));
            for (int i = 1; i < nvPara.paraSize; i++) {
                stringBuffer.append(",0x" + Integer.toHexString(nvPara.rfCode.data[i] & 0xFF));
            }
            FileLogger.logDebug("AddDeviceActivity", "RfCode:" + stringBuffer.toString());
        }

        if (result != 0) {
            if(result == 14){
                FileLogger.logDebug("AddDeviceActivity","GeneraParaContent, user offline");
                mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
                mCommHelper.runDelayed(1500);
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.req_rfcode_failed) + ":" + result, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            }
            return;
        }

        // Only parameter type 6 is acted on; other types are logged and dropped.
        if (ParaType8 == 6) {
            mTmpNvPara = nvPara;

            // A custom code (bit 10) is one parameter set. It is stored once and the list of
            // selected types is not walked.
            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.flags)){
                mOperaAddStatus = 6;
                FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());


                if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            String code = getResources().getString(R.string.code);
                            String error_info = getResources().getString(R.string.save_something_fail, code);
                            Toast.makeText(AddDeviceActivity.this, error_info, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;

                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.nvId);
                        mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;
                    }
                });
                return;

            }

            if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        String code = getResources().getString(R.string.code);
                        String error_info = getResources().getString(R.string.save_something_fail, code);
                        Toast.makeText(AddDeviceActivity.this, error_info, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;

                    }
                });
            }

            // For preset types, each reply stores one set and then requests the next selected
            // type. mOperaAddStatus is 3 while a request is out and 11 once every type has been
            // fetched. A failed local save only shows a toast and does not stop the walk.
            mIndex++;
            if(mIndex < mSelectAbTypeList.size()){
                if (mNvCpBaseInfo == null){
                    FileLogger.logDebug("AddDeviceActivity","Data is clean");
                    return;
                }
                mOperaAddStatus = 3;
                mCommHelper.requestGeneraPara(mNvCpBaseInfo.gwId,mNvCpBaseInfo.nvId,(short)0,mSelectAbTypeList.get(mIndex).modeValue,mNvCpBaseInfo.deviceType);
            } else {
                FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        if (mDeviceAdapter != null) {
                            int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.nvId);
                            if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                            }
                        }
                        IsOnUiThread = false;
                    }
                });
                mOperaAddStatus = 11;
            }
        }
    }
}
