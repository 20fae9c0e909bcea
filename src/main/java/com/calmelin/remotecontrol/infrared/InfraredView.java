/*
 * Drives a Flutter flow that looks up infrared remotes for a device behind a gateway and then
 * stores the chosen remote on that gateway. Flutter calls arrive in onMethodCall over one
 * MethodChannel. List lookups go to InfraredDataManager, getRemoteData turns the chosen remote's
 * key codes into NvPara records, and AddDevice starts AddDeviceTask. The task and the gateway
 * listener callbacks share mAddState, mTmpNvCp and mTmpNvParaList. A new id comes back in
 * HandleGetNewNvId, the device record is confirmed in HandleEditNv, and key codes are then sent
 * one at a time and confirmed in HandleEditNvPara until the list is empty. The task polls
 * mAddState until it leaves the working stages and then replies to Flutter; popInfraredView hands
 * the new ids back to the caller only after a finished add.
 */
package com.calmelin.remotecontrol.infrared;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DataBuffer;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;
import app.tmall.cache.TmallDataHelper;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;

import com.google.gson.Gson;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.remotecontrol.LoginHelper;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.dialog.WaitDialog2;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that is both the MethodChannel handler for the Flutter screen and the
 * GatewayEditListener registered with the CommHelper singleton in onCreate. Every view, dialog or
 * Toast change made from a listener callback is posted with runOnUiThread, so the callbacks do not
 * depend on which thread delivers them.
 */
public class InfraredView extends AppCompatActivity implements MethodChannel.MethodCallHandler, GatewayEditListener {
    private static final String TAG = "InfraredView";
    private static final boolean DEBUG = false;

    private static final String ROUTE_SELECT_BRANDS = "infrared_select_brands";
    private static final String ROUTE_SELECT_TYPES = "infrared_select_types";

    /**
     * The channel name and the method names below must match the strings the Flutter side sends.
     * onMethodCall compares call.method against them with equals, and any other name gets
     * notImplemented.
     */
    private static final String METHOD_CHANNEL = "app.flutter.io/infraredview";
    private static final String METHOD_POP = "popInfraredView";

    //通信
    private static final String METHOD_GETINFRAREDTYPE = "getInfraredType";
    private static final String METHOD_GETSUPPORTTYPES = "getSupportTypes";
    private static final String METHOD_GETBRANDLIST = "getBrandList";
    private static final String METHOD_GETREMOTELIST = "getRemoteList";
    private static final String METHOD_TESTINFRARED = "testInfrared";
    private static final String METHOD_GETREMOTEDATA = "getRemoteData";
    private static final String METHOD_ADDDEVICE = "AddDevice";
    private static final String METHOD_GETROOMS = "getRooms";

    private FlutterView flutterView;

    private InfraredDataManager mInfraredDataManager;
    /**
     * Device id string read from the gateway's stored record in onCreate, or empty when the
     * gateway id is not found. Every InfraredDataManager lookup passes it along.
     */
    private String mInfraredDevId;
    /**
     * Gateway id from the launching Intent, 0 when the extra is absent. Test codes are sent
     * straight to this gateway with sendRf, and getGwState is asked about it.
     */
    private int mGwId;
    /**
     * Gateway record looked up by mGwId. Its level decides, in both add paths, whether eligible
     * models get 0x4c OR-ed into their flags.
     */
    private SaveData mGwCp;
    private AppCompatActivity mActivity;
    /**
     * Description of the device being added, passed in as a Parcelable. The add flow writes the
     * new id into its type field and the name and room into its hash and nonce arrays, and
     * popInfraredView returns its deviceId and type.
     */
    private NvCpBaseInfo mNvCpBaseInfo;

    CommHelper mCommHelper;

    private int infraredType;

    //状态机函数
    private static final byte ADDSTATE_NVID = 0;
    private static final byte ADDSTATE_NV = 1;
    private static final byte ADDSTATE_NVPARA = 2;
    private static final byte ADDSTATE_NVID_FAILED = 3;
    private static final byte ADDSTATE_NV_FAILED = 4;
    private static final byte ADDSTATE_NVPARA_FAILED = 5;
    private static final byte ADDSTATE_FINISH = 6;

    /**
     * Stage of the add state machine. Listener callbacks and AddDeviceTask write it, and the
     * task's background thread polls it, which is why it is volatile. Values 0 to 2 (NVID, NV,
     * NVPARA) mean work is in progress, 3 to 5 are the matching failures and 6 is success. A
     * failure value tells the next AddDevice call which stage to restart.
     */
    private volatile byte mAddState = ADDSTATE_NVID;
    /**
     * Number of attempts per key code. Each success resets mRetryTime to this value and each
     * failure pre-decrements it. With 5, the counter goes 5 to 4, 3, 2 and 1 with a re-send each
     * time, then 1 to 0 gives up, so a code is sent again after each of four failures and the
     * fifth failure ends the stage.
     */
    private static final byte MAX_RETRY_TIME = 5;
    /**
     * Device record built in HandleGetNewNvId. It is kept until HandleEditNv stores it locally, so
     * that a restart from ADDSTATE_NV_FAILED can resend the very same record.
     */
    private DeviceRecord mTmpNvCp;
    /**
     * Key-code records still to send, head first. HandleEditNvPara removes the head after each
     * confirmed send and sets the field to null once the list empties.
     */
    private List<NvPara> mTmpNvParaList;
    private byte mRetryTime;
    private AddDeviceTask mAddDeviceTask;

    /**
     * Size of the list when sending started. It is a float so the progress division does not
     * truncate.
     */
    private float mMaxNvParaSize;
    private ArrayList<String> tmpList;

    @Override
    public void onBackPressed() {
        if (flutterView != null) {
            flutterView.popRoute();
            return;
        }
        super.onBackPressed();
    }

    public void HandleLoginResult(short result, boolean fullConnection) {
        // Hides the wait dialog on the UI thread and shows the login dialog for any non-zero
        // result.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WaitDialog2.getInstance(InfraredView.this).dismiss();
                if (result != 0) {
                    LoginHelper.getInstance().showLoginDialog(InfraredView.this);
                }
            }
        });
    }


    @Override
    public void HandleGetGwLicCode(short result, int gwId, short gwType) {
    }

    @Override
    public void HandleGwRpInfo(short infoType, byte[] value) {
        FileLogger.logDebug(TAG, "HandleGwRpInfo, inf info_type:" + infoType);
    }

    @Override
    public void HandleEditCs(short result, byte subCmd, int cpCount, ShortPair[] bcArray) {

    }

    @Override
    public void HandleEditNv(short result, byte subCmd, DeviceRecord dr) {
        // Reply to sendEditNv. Results 0 and 7 both count as success, and only the add
        // sub-commands 1 and 7 (the two values this class sends) move the state machine on. A
        // success for any other sub-command returns with mAddState unchanged.
        FileLogger.logDebug(TAG, "HandleEditNv, result:" + result + ",SubCmd:" + subCmd);
        if (result == 0 || result == 7) {
            if (subCmd == 1 || subCmd == 7) {
                FileLogger.logDebug(TAG, "add NvCp success, GwId:" + mTmpNvCp.code + ",NvId:" + (mTmpNvCp.vendor & 0xFF));
                // Keeps a local copy of the confirmed record. A negative return only shows
                // error_nv_over; the flow still goes on to the key codes.
                if (mCommHelper.addNvRecord(mTmpNvCp) < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, R.string.error_nv_over, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Cleared once stored, because the gateway has accepted it and the next stage no
                // longer needs it.
                mTmpNvCp = null;
                // Starts the key-code stage with a fresh retry budget by sending only the head of
                // the list; HandleEditNvPara sends each next record after a reply. A null or empty
                // list ends in ADDSTATE_NVPARA_FAILED, for example when getRemoteData never ran or
                // the subType has no table.
                if (mTmpNvParaList != null && mTmpNvParaList.size() > 0) {
                    mAddState = ADDSTATE_NVPARA;
                    mRetryTime = MAX_RETRY_TIME;
                    // The records were built in getRemoteData before the gateway assigned an id.
                    // The id stored by HandleGetNewNvId is therefore copied into each record just
                    // before it is sent.
                    mTmpNvParaList.get(0).nvId = mNvCpBaseInfo.type;

                    // Bit 0x40 of timestamp picks sub-command 7 instead of 1. It is the same bit
                    // that HandleGetNewNvId OR-es, through 0x4c, into both mac and timestamp, so
                    // flagged records follow the device record's choice.
                    boolean lowVersionFlag = (mNvCpBaseInfo.timestamp & 0x40L) != 0;

                    if(lowVersionFlag) {
                        mCommHelper.editNvPara((byte) 7, mTmpNvParaList.get(0));
                    } else {
                        mCommHelper.editNvPara((byte) 1, mTmpNvParaList.get(0));
                    }

                    // Fixed before any reply comes in, so progress is measured against the full
                    // count; the first message therefore reads 0%.
                    mMaxNvParaSize = mTmpNvParaList.size();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog2.getInstance(mActivity).setMessage(getResources()
                                    .getString(R.string.adding) + "0%");
                        }
                    });
                } else {
                    mAddState = ADDSTATE_NVPARA_FAILED;
                }
            }
            return;
        } else if (result == 14) {
            // Result 14, which the log labels user offline, logs in again with the stored
            // credentials and calls runDelayed(1500). mAddState stays at ADDSTATE_NV, so
            // AddDeviceTask keeps waiting.
            FileLogger.logDebug(TAG, "EditNv, user offline");
            mCommHelper.login(mCommHelper.getUserName(), mCommHelper.getPassword());
            mCommHelper.runDelayed(1500);
        } else if (result == 19) {
            // Result 19 shows gateway_offline and result -1 shows cmd_timeout. Both, like any
            // other failure code, set ADDSTATE_NV_FAILED, which ends the task's wait and lets a
            // later AddDevice resend mTmpNvCp.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitDialog2.getInstance(mActivity).dismiss();
                    Toast.makeText(mActivity, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                }
            });
            mAddState = ADDSTATE_NV_FAILED;
        } else if (result == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WaitDialog2.getInstance(mActivity).dismiss();
                    Toast.makeText(mActivity, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                }
            });
            mAddState = ADDSTATE_NV_FAILED;
        } else {
            // Any other code is shown with its number appended, but only for the add sub-commands;
            // the dialog is dismissed either way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (subCmd == 1 || subCmd == 7) {
                        //添加用户端设备失败,告知用户
                        Toast.makeText(mActivity, getResources().getString(R.string.add_failed)
                                + ":" + result, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2.getInstance(mActivity).dismiss();
                }
            });
            mAddState = ADDSTATE_NV_FAILED;
        }
    }

    @Override
    public void HandleEditNvPara(short result, byte subCmd, NvPara nvPara) {
        // Reply to editNvPara for the head of mTmpNvParaList. On success the head is stored
        // locally, removed, and the next record is sent, so only one record is awaited at a time
        // and the list order is the send order.
        FileLogger.logDebug(TAG, "HandleEditNvPara:" + result + ",leftSize:"
                + (mTmpNvParaList != null ? mTmpNvParaList.size() : 0));
        if (result == 0) {
            // A null list means the flow has already finished or never started the key-code stage,
            // so the reply is ignored.
            if (mTmpNvParaList == null) {
                FileLogger.logDebug(TAG, "HandleEditNvPara, NvParaList is null");
                return;
            }
            mRetryTime = MAX_RETRY_TIME;

            // A failed local save is only logged. The head is removed anyway, since the gateway
            // has already accepted it.
            if(mCommHelper.addNvPara(mTmpNvParaList.get(0)) == -1) {
                FileLogger.logDebug(TAG, "HandleEditNvPara:save NvPara failed");
            }

            // The head is removed only after a success, so a failed record stays at the front for
            // the retry path and for a later AddDevice.
            mTmpNvParaList.remove(0);
            if (mTmpNvParaList.size() > 0) {
                // As in HandleEditNv, the assigned id and the 0x40 sub-command choice are applied
                // to each record just before it is sent.
                mTmpNvParaList.get(0).nvId = mNvCpBaseInfo.type;

                boolean lowVersionFlag = (mNvCpBaseInfo.timestamp & 0x40L) != 0;

                if(lowVersionFlag) {
                    mCommHelper.editNvPara((byte) 7, mTmpNvParaList.get(0));
                } else {
                    mCommHelper.editNvPara((byte) 1, mTmpNvParaList.get(0));
                }

                // Read here: the last reply may clear the list before the UI thread runs.
                final int left = mTmpNvParaList.size();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float process = 0;
                        // With 10 records, the first success sends the second record and leaves
                        // left = 9, so the dialog shows (10 - 9) / 10 = 10%. The last success
                        // takes the other branch, so the highest value shown is 90%, after which
                        // the success toast appears.
                        if (mMaxNvParaSize > 0) {
                            process = (mMaxNvParaSize - left) / mMaxNvParaSize;
                        }
                        String msg = String.format("%s%d%%", getResources().getString(R.string.adding), (int) (process * 100));
                        WaitDialog2.getInstance(mActivity).setMessage(msg);
                    }
                });
            } else {
                // All records are confirmed. FINISH ends the task's wait with success and makes
                // popInfraredView return the ids.
                mAddState = ADDSTATE_FINISH;
                mTmpNvParaList = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InfraredView.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // A failure keeps the same head and re-sends it after 2 s while attempts remain.
            // mAddState stays ADDSTATE_NVPARA, so the task keeps waiting through the delay.
            if (--mRetryTime > 0) {
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread needs a Looper.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets mCommHelper to null, so a retry that fires after the
                        // activity is gone does nothing.
                        if (mCommHelper == null) {
                            return;
                        }
                        mTmpNvParaList.get(0).nvId = mNvCpBaseInfo.type;

                        boolean lowVersionFlag = (mNvCpBaseInfo.timestamp & 0x40L) != 0;

                        if(lowVersionFlag) {
                            mCommHelper.editNvPara((byte) 7, mTmpNvParaList.get(0));
                        } else {
                            mCommHelper.editNvPara((byte) 1, mTmpNvParaList.get(0));
                        }
                    }
                }, 2000);
            } else {
                // Out of attempts. The unsent records, this one included, stay in mTmpNvParaList,
                // so a later AddDevice resumes from this record.
                mAddState = ADDSTATE_NVPARA_FAILED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InfraredView.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void HandleChLearnReady(short result, short uiProcess) {

    }

    @Override
    public void HandleChLearnResult(byte subCmd, short result, NvPara nvPara) {

    }

    @Override
    public void HandleLockBind(short result, byte subCmd) {

    }

    @Override
    public void HandleLockGetCtei(short result, byte type, byte[] name, byte nameLength, int cardno, int passwd) {

    }

    @Override
    public void HandleSendRfCode(short result, int rfCode) {

    }

    @Override
    public void HandleRfLearnTest(ArrayList<AlarmRecord> rcl) {

    }

    @Override
    public void HandleGeneraParaContent(short result, byte subCmd, NvPara nvPara) {

    }

    @Override
    public void HandleNvFullControlSwitch(short result, byte subCmd) {

    }

    @Override
    public void HandleLockBindGwResult(byte subCmd, short result, byte sceneAddress) {

    }

    @Override
    public void HandleEditGwResult(short result, byte subCmd, SaveData dr) {

    }

    @Override
    public void HandleGetNewNvId(short result, short nvId) {
        // Reply to the id request. On success it stores the new id as mNvCpBaseInfo.type, builds
        // the device record with generateNvCp from that info and from the entries findCpsByNv
        // returns for its group, and sends it with sendEditNv. The state machine then waits in
        // ADDSTATE_NV for HandleEditNv.
        FileLogger.logDebug(TAG, "HandleGetNewNvId:" + nvId + ",result:" + result);
        if (result == 0) {
            mNvCpBaseInfo.type = nvId;
            ArrayList<AbType> abList = mCommHelper.findCpsByNv(mNvCpBaseInfo.group);
            mTmpNvCp = mCommHelper.generateNvCp(mNvCpBaseInfo, (byte) 0, abList);
            short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
            // findGroupId returns -1 when no group matches the record's model and revision. The
            // add then stops in ADDSTATE_NVID_FAILED without sending anything.
            if (groupId == -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.logDebug(TAG, "error_data_1");
                        Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_LONG).show();
                    }
                });
                mAddState = ADDSTATE_NVID_FAILED;
                return;
            }
            mAddState = ADDSTATE_NV;

            // On gateways with level 67 or higher, models 12 and 14 to 19 get 0x4c OR-ed into both
            // mac and timestamp. Because 0x4c contains bit 0x40, mac 0x01 for example becomes
            // 0x4D. The record, and later every key code, then goes out with sub-command 7 instead
            // of 1.
            if(mGwCp.level >= 67) {
                if(mTmpNvCp.model == 14 || mTmpNvCp.model == 15
                        || mTmpNvCp.model == 16 || mTmpNvCp.model == 17
                        || mTmpNvCp.model == 18 || mTmpNvCp.model == 19
                        || mTmpNvCp.model == 12) {
                        mTmpNvCp.mac |= 0x4cL;

                        mNvCpBaseInfo.timestamp |= 0x4cL;

                }
            }


            // Bit 0x40 of mac chooses sub-command 7 whether it was set just above or was already
            // present; otherwise sub-command 1 is used.
            if((mTmpNvCp.mac & 0x40L) != 0) {

                Log.d(TAG, "onCreate ver " + mGwCp.level);

                mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
            } else {

                mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);

            }
        } else if (result == 14) {
            // Same offline handling as in HandleEditNv: log in again, then runDelayed(1500).
            // mAddState is not changed here.
            FileLogger.logDebug(TAG, "GetNewUserId, user offline");
            mCommHelper.login(mCommHelper.getUserName(), mCommHelper.getPassword());
            mCommHelper.runDelayed(1500);
        } else {
            // Any other result shows retry_later with the code appended and ends in
            // ADDSTATE_NVID_FAILED.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, getResources().getString(R.string.retry_later)
                            + ":" + result, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(mActivity).dismiss();
                }
            });
            mAddState = ADDSTATE_NVID_FAILED;
        }
    }

    @Override
    public void HandleFirmwareUpdateResult(short result) {

    }

    //----------------------------------------------------------------

    interface AddDeviceCallback {
        /**
         * Called from onPostExecute, on the UI thread, once the task stops waiting.
         */
        public void onComplete();
    }

    /**
     * Runs one add attempt off the UI thread. It starts or resumes the stage recorded in
     * mAddState, sleeps in 100 ms steps until a listener callback moves mAddState out of 0 to 2,
     * and then hands control to the callback. It always returns true; the outcome is read from
     * mAddState.
     */
    class AddDeviceTask extends AsyncTask<Void, Void, Boolean> {
        private AddDeviceCallback callback;

        @Override
        protected Boolean doInBackground(Void... voids) {
            short groupId;
            // A fresh add, or one whose id request failed, calls getGwState for the gateway and
            // then only waits. mAddState is not changed in this branch.
            if (mAddState == ADDSTATE_NVID || mAddState == ADDSTATE_NVID_FAILED) {
                mCommHelper.getGwState(mGwId);
            } else if (mAddState == ADDSTATE_NV_FAILED) {
                // Resends the record built earlier, repeating the level and model flagging and the
                // 0x40 sub-command choice made in HandleGetNewNvId. Without a record the state
                // stays failed and the wait ends at once.
                if (mTmpNvCp != null) {
                    groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
                    mAddState = ADDSTATE_NV;

                    if(mGwCp.level >= 67) {
                        if(mTmpNvCp.model == 14 || mTmpNvCp.model == 15
                                || mTmpNvCp.model == 16 || mTmpNvCp.model == 17
                                || mTmpNvCp.model == 18 || mTmpNvCp.model == 19
                                || mTmpNvCp.model == 12) {
                            mTmpNvCp.mac |= 0x4cL;

                            mNvCpBaseInfo.timestamp |= 0x4cL;
                        }
                    }

                    if((mTmpNvCp.mac & 0x40L) != 0) {

                        Log.d(TAG, "onCreate ver2 " + mGwCp.level);

                        mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
                    } else {

                        mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);

                    }
                } else {
                    mAddState = ADDSTATE_NV_FAILED;
                }
            } else if (mAddState == ADDSTATE_NVPARA_FAILED) {
                // Resumes the key codes from the record that last failed, with a fresh retry
                // budget. A missing or empty list stays failed, so the loop below exits
                // immediately.
                if (mTmpNvParaList != null && mTmpNvParaList.size() > 0) {
                    mRetryTime = MAX_RETRY_TIME;
                    mAddState = ADDSTATE_NVPARA;
                    mTmpNvParaList.get(0).nvId = mNvCpBaseInfo.type;

                    boolean lowVersionFlag = (mNvCpBaseInfo.timestamp & 0x40L) != 0;

                    if(lowVersionFlag) {
                        mCommHelper.editNvPara((byte) 7, mTmpNvParaList.get(0));
                    } else {
                        mCommHelper.editNvPara((byte) 1, mTmpNvParaList.get(0));
                    }

                } else {
                    mAddState = ADDSTATE_NVPARA_FAILED;
                }
            }
            // Stays in the loop for NVID, NV and NVPARA (0 to 2); any failure state (3 to 5) or
            // FINISH (6) ends it. A task that starts in FINISH, for example a second AddDevice
            // after a success, skips every branch and reports success again.
            while (mAddState <= ADDSTATE_NVPARA && mAddState >= 0) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread, so the Flutter reply made inside the callback
            // is sent from there.
            if (callback != null) {
                callback.onComplete();
            }
        }

        public void setCallback(AddDeviceCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Turns remote data for subType 12 into NvPara records. args holds rc_command, a JSON object
     * that maps each key name to an object with a src code string, plus the numbers zip and v.
     * Each recognised key yields one record: its nvData encodes the key, and its buffer carries
     * the code text.
     */
    private List<NvPara> generaAcNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        // The number may arrive as a Double or as an Integer, so both are accepted and converted
        // to int.
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");


        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();

            // Version 3 keys are on, off, or six fields separated by underscores. Any other key,
            // including one that splits into fewer fields, leaves nvData at -1 and is skipped.
            if(v == 3) {
                String[] split = entry.getKey().split("_");

                if(entry.getKey().equals("on")) {
                    nvPara.nvData = 1;
                } else if(entry.getKey().equals("off")) {
                    nvPara.nvData = 0;
                } else if(split.length == 6) {
                    FileLogger.logDebug(TAG, "lxjv164 tmp " + split[0] + "_" + split[1] + "_" + split[2] + "_" + split[3]
                            + "_" + split[4] + "_" + split[5]);
                    // A * in field 0, 1, 2, 4 or 5 skips the key. Field 3 is not checked for it
                    // and is only compared with u1.
                    if(split[0].equals("*") || split[1].equals("*") || split[2].equals("*")
                            || split[4].equals("*") || split[5].equals("*")) {
                        nvPara.nvData = -1;

                    } else {
                        // Otherwise nvData starts at 1 and gains bit fields. Field 0 sets the mode
                        // (d 0x100, h 0x200, r 0x300, w 0x400), s1 to s3 in field 1 set 0x1000 to
                        // 0x3000, a decimal field 2 goes into bits 16 to 23, u1 adds 0x01000000
                        // and l1 adds 0x10000000. For example, h_s2_26_u1_l1_x gives 0x111A2201.
                        nvPara.nvData = 1;
                        switch(split[0]) {
                            case "d":
                                nvPara.nvData |= 0x0100;
                                break;
                            case "w":
                                nvPara.nvData |= 0x0400;
                                break;
                            case "r":
                                nvPara.nvData |= 0x0300;
                                break;
                            case "h":
                                nvPara.nvData |= 0x0200;
                                break;
                            default:
                                break;
                        }

                        switch(split[1]) {
                            case "s1":
                                nvPara.nvData |= 0x1000;
                                break;
                            case "s2":
                                nvPara.nvData |= 0x2000;
                                break;
                            case "s3":
                                nvPara.nvData |= 0x3000;
                                break;
                            default:
                                break;
                        }

                        // Field 2 counts only when every character is a digit. Anything else, such
                        // as 26.5, adds nothing, and the other bits are kept.
                        if(!split[2].equals("") && !split[2].equals("*")) {
                            boolean num = true;

                            for(int i = 0; i<split[2].length(); i++) {
                                char c = split[2].charAt(i);
                                if((c < '0') || (c > '9')) {
                                    num = false;
                                }
                            }

                            if(num) {
                                // Values 0 to 127 fit the byte cast and land unchanged in bits 16
                                // to 23; 26, for example, adds 0x1A0000.
                                byte cVal = (byte)Integer.parseInt(split[2]);
                                nvPara.nvData = nvPara.nvData | ((long)cVal << 16);
                            }
                        }

                        switch(split[3]) {
                            case "u1":
                                nvPara.nvData |= 0x01000000;
                            default:
                                break;
                        }

                        switch(split[4]) {
                            case "l1":
                                nvPara.nvData |= 0x10000000;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Other versions use a fixed table with the same layout as the version 3 path.
                // ah25 is 0x190201: 25 (0x19) in bits 16 to 23, the 0x200 that h sets, and the low
                // 1. Keys that are not listed stay at -1 and are dropped.
                switch(entry.getKey()) {
                    case "off":
                        nvPara.nvData = 0;
                        break;
                    case "on":
                        nvPara.nvData = 1;
                        break;
                    case "ad":
                        nvPara.nvData = 0x120101;
                        break;
                    case "aa":
                        nvPara.nvData = 0x120001;
                        break;
                    case "aw":
                        nvPara.nvData = 0x120401;
                        break;
                    case "ah16":
                        nvPara.nvData = 0x100201;
                        break;
                    case "ah17":
                        nvPara.nvData = 0x110201;
                        break;
                    case "ah18":
                        nvPara.nvData = 0x120201;
                        break;
                    case "ah19":
                        nvPara.nvData = 0x130201;
                        break;
                    case "ah20":
                        nvPara.nvData = 0x140201;
                        break;
                    case "ah21":
                        nvPara.nvData = 0x150201;
                        break;
                    case "ah22":
                        nvPara.nvData = 0x160201;
                        break;
                    case "ah23":
                        nvPara.nvData = 0x170201;
                        break;
                    case "ah24":
                        nvPara.nvData = 0x180201;
                        break;
                    case "ah25":
                        nvPara.nvData = 0x190201;
                        break;
                    case "ah26":
                        nvPara.nvData = 0x1A0201;
                        break;
                    case "ah27":
                        nvPara.nvData = 0x1B0201;
                        break;
                    case "ah28":
                        nvPara.nvData = 0x1C0201;
                        break;
                    case "ah29":
                        nvPara.nvData = 0x1D0201;
                        break;
                    case "ah30":
                        nvPara.nvData = 0x1E0201;
                        break;
                    case "ar16":
                        nvPara.nvData = 0x100301;
                        break;
                    case "ar17":
                        nvPara.nvData = 0x110301;
                        break;
                    case "ar18":
                        nvPara.nvData = 0x120301;
                        break;
                    case "ar19":
                        nvPara.nvData = 0x130301;
                        break;
                    case "ar20":
                        nvPara.nvData = 0x140301;
                        break;
                    case "ar21":
                        nvPara.nvData = 0x150301;
                        break;
                    case "ar22":
                        nvPara.nvData = 0x160301;
                        break;
                    case "ar23":
                        nvPara.nvData = 0x170301;
                        break;
                    case "ar24":
                        nvPara.nvData = 0x180301;
                        break;
                    case "ar25":
                        nvPara.nvData = 0x190301;
                        break;
                    case "ar26":
                        nvPara.nvData = 0x1A0301;
                        break;
                    case "ar27":
                        nvPara.nvData = 0x1B0301;
                        break;
                    case "ar28":
                        nvPara.nvData = 0x1C0301;
                        break;
                    case "ar29":
                        nvPara.nvData = 0x1D0301;
                        break;
                    case "ar30":
                        nvPara.nvData = 0x1E0301;
                        break;
                }
            }

            // This tail is shared by every table. The code text is 0, then zip, then the key's
            // src, stored NUL-terminated with the buffer length set to 51. size is two more than
            // the text plus its terminator. For example, zip 1 with src ABCD gives 01ABCD, size 2
            // + 6 + 1 = 9, and data[6] = 0, the same layout testInfrared sends.
            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", code:" + sb);
                // gwId and nvId come from ncb at build time. The send paths overwrite nvId with
                // the id the gateway assigned.
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }
        return nvParas;
    }

    /**
     * Picks the builder by subType and stores its list in mTmpNvParaList for the add flow. An
     * unknown subType, such as 16, returns without touching the field, so the list keeps whatever
     * it held before, null on a first run.
     */
    private void generaAllNvParas(final NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas;
        switch (ncb.subType) {
            case 12:
                nvParas = generaAcNvParas(ncb, args);
                break;
            case 13:
                nvParas = generaTvNvParas(ncb, args);
                break;
            case 14:
                nvParas = generaStbNvParas(ncb, args);
                break;
            case 15:
                nvParas = generaNetboxNvParas(ncb, args);
                break;
            case 17:
                nvParas = generaProjectorNvParas(ncb, args);
                break;
            case 18:
                nvParas = generaAudioNvParas(ncb, args);
                break;
            case 19:
                nvParas = generaFanNvParas(ncb, args);
                break;
            default:
                return;
        }

        mTmpNvParaList = nvParas;
    }

    /**
     * Builds records for subType 13. Codes that several tables share keep one value, for example
     * power 0x1 and vol+ 0xD01, and keys with no entry are dropped.
     */
    private List<NvPara> generaTvNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        // This loop only logs the keys up to the first switch entry and builds nothing; switch
        // itself has no entry in the table below.
        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            FileLogger.logDebug(TAG, "switch_pwA_code: " + entry.getKey());
            if(entry.getKey().equals("switch"))
            {
                FileLogger.logDebug(TAG, "switch_pw_0");
                break;
            }
        }

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            FileLogger.logDebug(TAG, "switch_pwB_code: " + entry.getKey());
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();
            switch(entry.getKey()) {
                case "signal":
                    nvPara.nvData = 0xF01;
                    break;
                case "menu":
                    nvPara.nvData = 0x101;
                    break;
                case "0":
                    nvPara.nvData = 0x2001;
                    break;
                case "1":
                    nvPara.nvData = 0x2101;
                    break;
                case "2":
                    nvPara.nvData = 0x2201;
                    break;
                case "3":
                    nvPara.nvData = 0x2301;
                    break;
                case "4":
                    nvPara.nvData = 0x2401;
                    break;
                case "5":
                    nvPara.nvData = 0x2501;
                    break;
                case "6":
                    nvPara.nvData = 0x2601;
                    break;
                case "7":
                    nvPara.nvData = 0x2701;
                    break;
                case "8":
                    nvPara.nvData = 0x2801;
                    break;
                case "9":
                    nvPara.nvData = 0x2901;
                    break;
                case "exit":
                    nvPara.nvData = 0x901;
                    break;
                case "up":
                    nvPara.nvData = 0x201;
                    break;
                case "down":
                    nvPara.nvData = 0x301;
                    break;
                case "left":
                    nvPara.nvData = 0x401;
                    break;
                case "right":
                    nvPara.nvData = 0x501;
                    break;
                case "ok":
                    nvPara.nvData = 0x601;
                    break;
                case "vol+":
                    nvPara.nvData = 0xD01;
                    break;
                case "vol-":
                    nvPara.nvData = 0xE01;
                    break;
                case "mute":
                    nvPara.nvData = 0xC01;
                    break;
                case "ch+":
                    nvPara.nvData = 0xA01;
                    break;
                case "ch-":
                    nvPara.nvData = 0xB01;
                    break;
                case "boot":
                    nvPara.nvData = 0x1101;
                    break;
                case "enter":
                    nvPara.nvData = 0x801;
                    break;
                case "sleep":
                    nvPara.nvData = 0x1001;
                    break;
                case "back":
                    nvPara.nvData = 0x701;
                    break;
                case "power":
                    nvPara.nvData = 0x1;
                    FileLogger.logDebug(TAG, "switch_pw_" + nvPara.nvData);
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Builds records for subType 14. It uses the same keys and values as the subType 13 table,
     * except that sleep has no entry.
     */
    private List<NvPara> generaStbNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();
            switch(entry.getKey()) {
                case "power":
                    nvPara.nvData = 0x1;
                    break;
                case "back":
                    nvPara.nvData = 0x701;
                    break;
                case "boot":
                    nvPara.nvData = 0x1101;
                    break;
                case "menu":
                    nvPara.nvData = 0x101;
                    break;
                case "exit":
                    nvPara.nvData = 0x901;
                    break;
                case "up":
                    nvPara.nvData = 0x201;
                    break;
                case "down":
                    nvPara.nvData = 0x301;
                    break;
                case "left":
                    nvPara.nvData = 0x401;
                    break;
                case "right":
                    nvPara.nvData = 0x501;
                    break;
                case "ok":
                    nvPara.nvData = 0x601;
                    break;
                case "vol+":
                    nvPara.nvData = 0xD01;
                    break;
                case "vol-":
                    nvPara.nvData = 0xE01;
                    break;
                case "mute":
                    nvPara.nvData = 0xC01;
                    break;
                case "ch+":
                    nvPara.nvData = 0xA01;
                    break;
                case "ch-":
                    nvPara.nvData = 0xB01;
                    break;
                case "0":
                    nvPara.nvData = 0x2001;
                    break;
                case "1":
                    nvPara.nvData = 0x2101;
                    break;
                case "2":
                    nvPara.nvData = 0x2201;
                    break;
                case "3":
                    nvPara.nvData = 0x2301;
                    break;
                case "4":
                    nvPara.nvData = 0x2401;
                    break;
                case "5":
                    nvPara.nvData = 0x2501;
                    break;
                case "6":
                    nvPara.nvData = 0x2601;
                    break;
                case "7":
                    nvPara.nvData = 0x2701;
                    break;
                case "8":
                    nvPara.nvData = 0x2801;
                    break;
                case "9":
                    nvPara.nvData = 0x2901;
                    break;
                case "enter":
                    nvPara.nvData = 0x801;
                    break;
                case "signal":
                    nvPara.nvData = 0xF01;
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Builds records for subType 17: the common power, navigation, volume, menu and signal keys,
     * plus hdmi1, hdmi2, sharpness, color_mode and video, which take 0x1201 to 0x1601.
     */
    private List<NvPara> generaProjectorNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();

            switch(entry.getKey()) {
                case "power":
                    nvPara.nvData = 0x1;
                    break;
                case "video":
                    nvPara.nvData = 0x1601;
                    break;
                case "menu":
                    nvPara.nvData = 0x101;
                    break;
                case "exit":
                    nvPara.nvData = 0x901;
                    break;
                case "up":
                    nvPara.nvData = 0x201;
                    break;
                case "down":
                    nvPara.nvData = 0x301;
                    break;
                case "left":
                    nvPara.nvData = 0x401;
                    break;
                case "right":
                    nvPara.nvData = 0x501;
                    break;
                case "ok":
                    nvPara.nvData = 0x601;
                    break;
                case "vol+":
                    nvPara.nvData = 0xD01;
                    break;
                case "vol-":
                    nvPara.nvData = 0xE01;
                    break;
                case "mute":
                    nvPara.nvData = 0xC01;
                    break;
                case "signal":
                    nvPara.nvData = 0xF01;
                    break;
                case "sharpness":
                    nvPara.nvData = 0x1401;
                    break;
                case "hdmi2":
                    nvPara.nvData = 0x1301;
                    break;
                case "hdmi1":
                    nvPara.nvData = 0x1201;
                    break;
                case "color_mode":
                    nvPara.nvData = 0x1501;
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Builds records for subType 15: power, menu, boot, back, ok, volume, mute and the four
     * arrows, each with the value the other tables use.
     */
    private List<NvPara> generaNetboxNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();
            switch(entry.getKey()) {
                case "power":
                    nvPara.nvData = 0x1;
                    break;
                case "menu":
                    nvPara.nvData = 0x101;
                    break;
                case "boot":
                    nvPara.nvData = 0x1101;
                    break;
                case "back":
                    nvPara.nvData = 0x701;
                    break;
                case "ok":
                    nvPara.nvData = 0x601;
                    break;
                case "vol+":
                    nvPara.nvData = 0xD01;
                    break;
                case "vol-":
                    nvPara.nvData = 0xE01;
                    break;
                case "mute":
                    nvPara.nvData = 0xC01;
                    break;
                case "up":
                    nvPara.nvData = 0x201;
                    break;
                case "down":
                    nvPara.nvData = 0x301;
                    break;
                case "left":
                    nvPara.nvData = 0x401;
                    break;
                case "right":
                    nvPara.nvData = 0x501;
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Builds records for subType 18: power, volume and mute, plus aux, usb and radio, which take
     * 0x1701 to 0x1901.
     */
    private List<NvPara> generaAudioNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();
            switch(entry.getKey()) {
                case "power":
                    nvPara.nvData = 0x1;
                    break;
                case "aux":
                    nvPara.nvData = 0x1701;
                    break;
                case "vol+":
                    nvPara.nvData = 0xD01;
                    break;
                case "vol-":
                    nvPara.nvData = 0xE01;
                    break;
                case "mute":
                    nvPara.nvData = 0xC01;
                    break;
                case "usb":
                    nvPara.nvData = 0x1801;
                    break;
                case "radio":
                    nvPara.nvData = 0x1901;
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Builds records for subType 19: power, plus fanspeed, oscillation, timer, anion and lamp,
     * which take 0x1A01 to 0x1E01.
     */
    private List<NvPara> generaFanNvParas(NvCpBaseInfo ncb, Map args) {
        List<NvPara> nvParas = new ArrayList<>();

        Map<String, Map> commands =
                (new Gson()).fromJson((String)args.get("rc_command"), Map.class);
        int zip = args.get("zip") instanceof Double ?
                ((Double) args.get("zip")).intValue() : (int) args.get("zip");
        int v = args.get("zip") instanceof Double ?
                ((Double) args.get("v")).intValue() : (int) args.get("v");

        for(Map.Entry<String, Map> entry: commands.entrySet()) {
            NvPara nvPara = new NvPara();
            nvPara.nvData = -1;
            StringBuilder sb = new StringBuilder();
            switch(entry.getKey()) {
                case "power":
                    nvPara.nvData = 0x1;
                    break;
                case "anion":
                    nvPara.nvData = 0x1D01;
                    break;
                case "lamp":
                    nvPara.nvData = 0x1E01;
                    break;
                case "fanspeed":
                    nvPara.nvData = 0x1A01;
                    break;
                case "oscillation":
                    nvPara.nvData = 0x1B01;
                    break;
                case "timer":
                    nvPara.nvData = 0x1C01;
                    break;
            }

            if(nvPara.nvData != -1) {
                Map rcMap = entry.getValue();
                sb.append("0").append(zip);
                sb.append(rcMap.get("src"));

                FileLogger.logDebug(TAG, "index:" + nvParas.size() + ",NvData:0x"
                        + Long.toHexString(nvPara.nvData) + ", Infrared code:" + sb);
                nvPara.gwId = ncb.deviceId;
                nvPara.nvId = ncb.type;
                nvPara.type = 0;
                nvPara.size = (short) (2 + sb.length() + 1);
                nvPara.buffer.length = 51;
                CommonUtils.copyBytes(nvPara.buffer.data, sb.toString().getBytes(), sb.length());
                nvPara.buffer.data[sb.length()] = 0;
                nvParas.add(nvPara);
            }
        }

        return nvParas;
    }

    /**
     * Registers the device id with InfraredDataManager and requests its activation code. The first
     * result is only logged and the second is ignored.
     */
    private void test(String devId) {
        mInfraredDataManager.registerDevice(devId, new InfraredDataManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object rest, String message) {
                FileLogger.logDebug(TAG, "registerDevice:" + success + ", msg:" + message);
            }
        });

        mInfraredDataManager.getActivationCode(devId, new InfraredDataManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object rest, String message) {
            }
        });
    }

    /**
     * Switches CommHelper to the RF-learn interface and registers this activity with
     * setLockBindListener. All the rest depends on the launching Intent; without one, no Flutter
     * view, channel or InfraredDataManager is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared);

        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        mActivity = this;

        mCommHelper = CommHelper.getInstance();

        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);
        mCommHelper.setLockBindListener(this);

        WaitDialog2.getInstance(this).setMessage("");
        Intent intent = getIntent();
        if (intent != null) {
            // The device id is read from a copy of the gateway's stored record. An unknown gateway
            // id leaves it empty, and every list lookup then sends the empty id.
            mGwId = intent.getIntExtra("GwId", 0);
            mGwCp = mCommHelper.findGwById(mGwId);
            if(mGwCp != null) {
                mInfraredDevId = CommonUtils.bytesToString(mGwCp.store.copy().devId);
                FileLogger.logDebug(TAG, "Infrared device id:" + mInfraredDevId);
            } else {
                mInfraredDevId = "";
            }

            mNvCpBaseInfo = intent.getParcelableExtra("NvCpBaseInfo");
            mInfraredDataManager = new InfraredDataManager(this);
            // The Flutter view opens on the brand-selection route and is laid over the whole
            // window. The channel handler is set before the view is added, so calls from Flutter
            // reach onMethodCall.
            flutterView = Flutter.createView(this, getLifecycle(), ROUTE_SELECT_BRANDS);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            MethodChannel methodChannel = new MethodChannel(flutterView, METHOD_CHANNEL);
            methodChannel.setMethodCallHandler(this);
            addContentView(flutterView, layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterView != null) {
            // Setting mCommHelper to null below is what makes any pending key-code retry return
            // early.
            flutterView.destroy();
            flutterView = null;
        }
        mInfraredDataManager = null;
        mCommHelper = null;
        mNvCpBaseInfo = null;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals(METHOD_POP)) {
            Intent intent = new Intent();
            // The activity finishes with result 1, plus the gateway id and the new device id, only
            // after a completed add; otherwise it finishes with result 0. mAddState is reset
            // before finishing.
            if (mAddState == ADDSTATE_FINISH) {
                intent.putExtra("GwId", mNvCpBaseInfo.deviceId);
                intent.putExtra("NvId", mNvCpBaseInfo.type);
                setResult(1, intent);
            } else {
                setResult(0, intent);
            }
            mAddState = ADDSTATE_NVID;
            finish();
        } else if(call.method.equals(METHOD_GETINFRAREDTYPE)) {
            // Maps the subType to the number the Flutter side uses for the device type, for
            // example 12 gives 7 and 13 gives 2. Any other subType replies 0.
            infraredType = 0;

            switch (mNvCpBaseInfo.subType) {
                case 13:
                    infraredType = 2;
                    break;
                case 14:
                    infraredType = 1;
                    break;
                case 15:
                    infraredType = 10;
                    break;
                case 12:
                    infraredType = 7;
                    break;
                case 17:
                    infraredType = 5;
                    break;
                case 19:
                    infraredType = 6;
                    break;
                case 18:
                    infraredType = 13;
                    break;
            }

            result.success(infraredType);
        } else if (call.method.equals(METHOD_GETSUPPORTTYPES)) {
            WaitDialog2.getInstance(mActivity).setMessage("");
            // The list lookups share one pattern: show the wait dialog, ask InfraredDataManager,
            // then answer on the UI thread, since Flutter results are delivered on the main
            // thread. A failure or a null payload shows the message, or error_unknown, and replies
            // with an error.
            mInfraredDataManager.getTypes(mInfraredDevId, new InfraredDataManager.ResultCallback() {
                @Override
                public void onResult(final boolean success, final Object rest, final String message) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog2.getInstance(mActivity).dismiss();
                            if (success && rest != null) {
                                result.success(rest);
                            } else {
                                Toast.makeText(mActivity, message == null ? mActivity.getResources()
                                        .getString(R.string.error_unknown) : message, Toast.LENGTH_LONG).show();
                                result.error("error", "get support type", message);
                            }
                        }
                    });
                }
            });
        } else if (call.method.equals(METHOD_GETBRANDLIST)) {
            WaitDialog2.getInstance(mActivity).setMessage("");
            // dev_type, and brand_id in the next branch, are cast to Integer, so the Flutter side
            // must send ints.
            Integer devType = (Integer) call.argument("dev_type");
            FileLogger.logDebug(TAG, "getBrands:" + devType);
            mInfraredDataManager.getBrands(devType, mInfraredDevId, new InfraredDataManager.ResultCallback() {
                @Override
                public void onResult(final boolean success, final Object rest, final String message) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog2.getInstance(mActivity).dismiss();
                            if (success && rest != null) {
                                result.success(rest);
                            } else {
                                Toast.makeText(mActivity, message == null ? mActivity.getResources()
                                        .getString(R.string.error_unknown) : message, Toast.LENGTH_LONG).show();
                                result.error("error", "get brand list", message);
                            }
                        }
                    });
                }
            });
        } else if (call.method.equals(METHOD_GETREMOTELIST)) {
            WaitDialog2.getInstance(mActivity).setMessage("");
            Integer devType = (Integer) call.argument("dev_type");
            Integer brandId = (Integer) call.argument("brand_id");
            mInfraredDataManager.getRemoteList(devType, brandId, mInfraredDevId, new InfraredDataManager.ResultCallback() {
                @Override
                public void onResult(final boolean success, final Object rest, final String message) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog2.getInstance(mActivity).dismiss();
                            if (success && rest != null) {
                                result.success(rest);
                            } else {
                                Toast.makeText(mActivity, message == null ? mActivity.getResources()
                                        .getString(R.string.error_unknown) : message, Toast.LENGTH_LONG).show();
                                result.error("error", "get remote list", message);
                            }
                        }
                    });
                }
            });
        }else if (call.method.equals(METHOD_TESTINFRARED)) {
            // Sends one code to the gateway at once for testing, in the same format as the stored
            // records; here zip arrives as a string. Zip 1 with code ABCD gives 01ABCD and length
            // 2 + 6 + 1 = 9. A click sound is played after sending.
            String command = "0" + (String) call.argument("zip") + (String)call.argument("infrared_code");

            String sendCode = command;
            FileLogger.logDebug(TAG, "sendCode=" + sendCode + ",len=" + sendCode.length());

            int nvLength = 2 + sendCode.length() + 1;
            DataBuffer db = new DataBuffer();
            db.length = 51;
            db.fill(sendCode.getBytes(), 0, sendCode.length());
            db.data[sendCode.length()] = 0;
            CommHelper.getInstance().sendRf(mGwId, (short)nvLength, db);
            SoundVibrator.getInstance(mActivity).playSoundPool("switch_2.wav");
        }else if (call.method.equals(METHOD_GETREMOTEDATA)) {
            WaitDialog2.getInstance(mActivity).setMessage("");
            final String remoteId = (String) call.argument("remote_id");
            final String dbKey = (String) call.argument("db_key");
            mInfraredDataManager.getRemoteData(remoteId, mInfraredDevId, dbKey, new InfraredDataManager.ResultCallback() {
                @Override
                public void onResult(final boolean success, final Object rest, final String message) {
                    // On success the map is turned into mTmpNvParaList on the callback's own
                    // thread, before the reply, so AddDevice finds the records ready. A failure
                    // shows the message and replies false rather than an error.
                    if (success && rest != null) {
                        generaAllNvParas(mNvCpBaseInfo, (Map) rest);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.success(true);
                                WaitDialog2.getInstance(mActivity).dismiss();
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog2.getInstance(mActivity).dismiss();
                                Toast.makeText(mActivity, message == null ? mActivity.getResources()
                                        .getString(R.string.error_unknown) : message, Toast.LENGTH_LONG).show();
                                result.success(false);
                            }
                        });
                    }
                }
            });
        } else if (call.method.equals(METHOD_ADDDEVICE)) {
            WaitDialog2.getInstance(mActivity).setMessage("");
            String name = (String) call.argument("name");
            String roomName = (String) call.argument("room_name");
            FileLogger.logDebug(TAG, "addDevice, name:" + name + ",room:" + roomName);
            // Name and room are written into the 20-byte hash and nonce fields. Each field is
            // zero-filled first, so a shorter text leaves no old bytes behind.
            if (mNvCpBaseInfo != null) {
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.hash, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.hash, CommonUtils.stringToBytes(name), 20);
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.nonce, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.nonce, CommonUtils.stringToBytes(roomName), 20);
            }
            //添加设备
            if (mAddDeviceTask == null || mAddDeviceTask.getStatus() == AsyncTask.Status.FINISHED) {
                // Only one AddDeviceTask runs at a time. A call while one is pending or running
                // replies false at once.
                mAddDeviceTask = new AddDeviceTask();
            } else {
                result.success(false);
                return;
            }
            mAddDeviceTask.execute();
            // Setting the callback after execute is still in time. onPostExecute is posted to the
            // main thread, which is busy with this method until it returns.
            mAddDeviceTask.setCallback(new AddDeviceCallback() {
                @Override
                public void onComplete() {
                    // Replies true only if the state machine reached FINISH.
                    result.success(mAddState == ADDSTATE_FINISH);
                    WaitDialog2.getInstance(mActivity).dismiss();
                }
            });
        } else if (call.method.equals(METHOD_GETROOMS)) {
            // Room names are cached in gwNameList on the CommHelper singleton. Once the cache is
            // filled, later calls return it without fetching.
            ArrayList<String> temp = mCommHelper.gwNameList;
            if (temp != null && temp.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(mCommHelper.gwNameList);
                        WaitDialog2.getInstance(InfraredView.this).dismiss();
                    }
                });
                return;
            }

            WaitDialog2.getInstance(this).setMessage("");
            TmallDataHelper manager = new TmallDataHelper(this);
            FileLogger.logDebug(TAG, "manager.getPlace __1");
            // RoomListCallback fills the cache and sends the reply to Flutter.
            manager.fetchPlaces(new RoomListCallback(this, result));
        } else {
            result.notImplemented();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
