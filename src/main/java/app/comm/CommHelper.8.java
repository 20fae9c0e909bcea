package app.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.evvidex.frame.AbType;
import app.core.comm.frame.ActionItem;
import app.core.comm.frame.AirKissData;
import app.evvidex.frame.CardGwData;
import app.core.comm.frame.DeviceRecord;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.db.ControlDatabase;
import app.expression.DebugFlags;
import app.expression.ResourceIds;
import app.net.packet.NetworkUtils;
import app.net.packet.SequenceInfo;
import app.util.FileLogger;
import app.util.TimerListener;

import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.GwBaseInfo;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.UserRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Bridges transport callbacks to UI listeners. Most callbacks forward only when interfaceType
 * matches the mode that listener belongs to, and drop the event otherwise.
 */
public class CommHelper implements DeviceCommandListener, TimerListener {
    private static final boolean DEBUG = DebugFlags.DEBUG;
    private static CommHelper instance;
    private final String cloudAddress;
    /**
     * Values for interfaceType. Callbacks compare against these to pick the one listener that
     * receives an event.
     */
    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte MODE_GATEWAY = 3;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte MODE_SIXTH = 7;
    public static byte MODE_SCENE = 8;
    public static byte INTERFACE_NV = 9;
    private byte interfaceType;
    private Context context;
    private CommProtocol transport;
    private LockOperationListener lockOperationCallback;
    private AppEventListener checkCodeCallback;
    private LockEditListener lockCallback;
    private DeviceOperationListener channelHandler;
    public short channelId;
    public long channelValue;
    private GatewayListener bindHandler;
    private McmdEditListener mcmdEditListener;
    private McmdDeleteListener mcmdDeleteListener;
    private AvDeleteListener clientListener;
    private AvEditListener packetBuffer;
    public RunStatus runStatus;
    public OperaAction operaAction;
    public int errorCount;
    private UserRecord deviceParams;
    private RawRecord deviceInfo;
    private ControlDatabase dataStore;
    private List<Integer> pendingGwIds;
    private boolean encrypted;
    private final short deviceCode;
    private final String backupIp;
    private final short backupPort;
    public ArrayList<DeviceRecord> nvList;
    public ArrayList<SaveData> gwList;
    public ArrayList<DeviceConfig> deviceInfoList;
    public int[] avStates;
    public ArrayList<NvType> nvDataList;
    public ArrayList<AbType> ackList;
    public ArrayList<Pair> appList;
    private boolean scanning;
    private boolean pendingSend;
    private boolean connected;
    private Timer timer;
    private StatusTimerTask timerTask;
    private byte gwIndex;
    private short lastGwId;
    private PacketHeader cloudParams;
    private int counter;
    public byte mcmdSeq;
    public byte ipMode;
    public Record mcmdGroup;
    public int lastError;

    @Override
    public void onActionList(short deviceId, byte total, short pageSize, byte page, short offset, byte count, ActionItem[] actions) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockRdApp(deviceId, page, offset, count, actions);
        }
    }

    @Override
    public void onCardList(short deviceId, byte mode, short total, byte page, short offset, byte count, CardGwData[] cards) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockRdCard(deviceId, page, offset, count, cards);
        }
    }

    /**
     * Returns a display name for a device.
     * If a gateway is found, the name is derived from the gateway's stored name
     * combined with the index suffix (e.g. "GatewayName_2").
     * Otherwise returns "dev33_netbox_" followed by the index.
     */
    public String getDeviceName(short deviceId, byte index) {
        // If no stored entry matches deviceId, the fixed prefix below is used.
        NvType matched = findNvCp(deviceId);
        if (matched != null) {
            String gwName = bytesToString(matched.d);
            return gwName + "_" + index;
        }
        return "dev33_netbox_" + index;
    }

    /**
     * Runs resendTmpFrame on the main thread after delayMs, whatever thread calls this.
     */
    public void runDelayed(int delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transport.resendTmpFrame();
            }
        }, delayMs);
    }

    public void editNvPara(byte subCmd, NvPara nvPara) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditNvPara,SubCmd:" + subCmd + ",GwId:" + nvPara.a + ",Nv:" + (nvPara.b & 0xFFFF));
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.editNvPara(subCmd, nvPara, gwPacket);
    }

    public void scanIpRange(final int delayMs) {
        // Runs on its own thread so the per-probe sleeps do not block the caller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceStatus payload = new DeviceStatus();
                String subnet = NetworkUtils.intToIpString(CommHelper.this.deviceInfo.c);
                subnet = subnet.substring(0, subnet.lastIndexOf(".")) + ".";
                // Probes hosts .1 through .254, leaving out .0 and .255. The whole scan takes
                // about 254 × delayMs, which is roughly 5 s at 20 ms.
                for (int i = 1; i < 255; i++) {
                    // One payload object is reused. Every field is rewritten on each pass, and
                    // only h changes.
                    payload.a = 1609998339;
                    payload.b = 0;
                    payload.c = 0;
                    payload.d = 1609998339;
                    payload.e = CommHelper.this.deviceInfo.a;
                    payload.f = -1;
                    payload.g = 0;
                    payload.h = NetworkUtils.ipStringToInt(subnet + i);
                    payload.i = 10291;
                    CommHelper.this.transport.scanDasIp(payload);
                    try {
                        Thread.sleep(delayMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared from the worker thread once all probes have been sent.
                CommHelper.this.scanning = false;
            }
        });
        thread.start();
    }

    @Override
    public void onQueryResult(short response, byte parm) {
        if (interfaceType == INTERFACE_MCMD) {
            // Delete results (parm 9) pass through only in MCMD mode, and edit results (parm 8)
            // only in DEVICE mode.
            if (mcmdDeleteListener != null && parm == 9) {
                mcmdDeleteListener.HandleDelMcmdResult(response, parm);
            }
        } else if (interfaceType == INTERFACE_DEVICE && mcmdEditListener != null && parm == 8) {
            mcmdEditListener.HandleEditMcmdResult(response, parm);
        }
    }

    @Override
    public void onCountResult(short response, byte parm, int count) {
        if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
            checkCodeCallback.HandleGetCheckCodeResult(response, parm, count);
        }
    }

    /**
     * Two-step lookup. The appList entry whose a equals gwId gives key b. The ackList entry with
     * that a and bit 16 (65536) set in f supplies the name. The method returns null when no such
     * pair exists.
     */
    public String findGwName(short gwId) {
        int i = 0;
        while (i < appList.size()) {
            if (gwId == appList.get(i).a) {
                int j = 0;
                while (j < ackList.size()) {
                    if (ackList.get(j).a != appList.get(i).b) {
                        j++;
                    } else if ((ackList.get(j).f & 65536) != 0) {
                        return bytesToString(ackList.get(j).i);
                    } else {
                        j++;
                    }
                }
            }
            i++;
        }
        return null;
    }

    public void saveUserInfo(long userId, byte[] userName, byte[] password, byte level) {
        // All stored accounts are cleared first, so afterwards only this account exists, at slot
        // 0.
        dataStore.clearAccounts();
        dataStore.insertAccount(0, userId, userName, password, level);
        if (DEBUG) {
            UserRecord[] accounts = dataStore.loadAccounts();
            for (int i = 0; i < accounts.length; i++) {
                FileLogger.logDebug("CommHelper", "SaveUserInfo:" + accounts[i].a + "," + bytesToString(accounts[i].c) + "," + accounts[i].e);
            }
        }
    }

    public void lockUserOp(byte[] userName, byte[] password) {
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.changeUserPass(deviceParams.a, deviceParams.c, userName, password, gwPacket);
    }

    public void addDeviceToGw(byte carrierId, int nodeId, long licenseCode, int ackId, short operateNow, GwBaseInfo gwInfo) {
        // The packet is built from gwInfo fields rather than through buildGwArgsAlt.
        DeviceStatus gwPacket = new DeviceStatus();
        gwPacket.a = gwInfo.a;
        gwPacket.b = 0;
        gwPacket.c = 0;
        gwPacket.d = gwInfo.b;
        gwPacket.e = deviceInfo.a;
        gwPacket.f = gwInfo.c;
        gwPacket.g = 0;
        gwPacket.h = gwInfo.d;
        gwPacket.i = gwInfo.e;
        transport.startGwCpWrSvr(carrierId, nodeId, licenseCode, ackId, operateNow, gwPacket);
    }

    @Override
    public void onReadAck(short status, byte attrId) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockEditCard(status, attrId);
        }
    }

    @Override
    public void onTriggerAck(short deviceId, int portA, short portB, byte offset) {
        FileLogger.logDebug("CommHelper",
                "GetTmWipResult:" + deviceId + ", ip:" + NetworkUtils.intToIpString(portA)
                        + ",port:" + portB + ",state:" + offset);
        // Only device 0 is handled. Address, port and state are stored before the state is
        // checked.
        if (deviceId == 0) {
            deviceInfo.e = portA;
            deviceInfo.f = portB;
            deviceInfo.b = offset;
            // Any state other than 1 sets RELOGIN and logs in again with the stored credentials.
            if (offset == 1) {
                return;
            }
            FileLogger.logDebug("CommHelper", "GetTmWipResult, user offline, relogin");
            runStatus = RunStatus.RUNSTATUS_RELOGIN;
            relogin(deviceParams.c, deviceParams.d);
        }
    }

    public boolean isWorking() {
        return connected;
    }

    public void resetGwList() {
        // Clearing first means entries no longer in nvList do not survive the rewrite.
        dataStore.clearNvCp();
        for (int i = 0; i < nvList.size(); i++) {
            dataStore.insertNvCp(nvList.get(i));
        }
    }

    public void requestNvNext(int deviceId) {
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.fetchComplete(deviceId, gwPacket);
    }

    public void sendRpWrSvrCmd(byte mode, AirKissData airKissData) {
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.lockAirKiss(mode, airKissData, gwPacket);
    }

    @Override
    public void onContentReply(short deviceId, byte status, NvPara params) {
        if (channelHandler != null) {
            channelHandler.HandleGeneraParaContent(deviceId, status, params);
        }
    }

    @Override
    public void onFingerReply(byte total, short userId, byte slot, FramePacket data) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockAddFingerGwResult(total, slot, data);
        }
    }

    public boolean isInitialized() {
        return encrypted;
    }

    public void sendNvUpdate(int deviceId, short slot, long value) {
        // findNvData is used only as an existence test, and the value it writes into dummy is
        // ignored. This makes the call an insert-or-update.
        long[] dummy = new long[1];
        if (dataStore.findNvData(deviceId, slot, dummy)) {
            dataStore.updateNvData(deviceId, slot, value);
        } else {
            dataStore.insertNvData(deviceId, slot, value);
        }
    }

    public void requestNvChunk(int deviceId, int seq, int flags, short userId) {
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.fetchData(deviceId, seq, flags, userId, gwPacket);
    }

    public void sendRegister(String userName, String password, String encryptInfo) {
        if (DEBUG) {
            FileLogger.logDebug("CommHelper",
                    "Send register, Name:" + userName + ",Pw:***" + ",ck:" + encryptInfo);
        }
        try {
            byte i = 0;
            // The fields are fixed width: name 30 bytes and password 20, zero-padded and cut off
            // if longer. "bob" becomes 3 bytes followed by 27 zeros.
            byte[] password1 = new byte[30];
            byte[] password2 = new byte[20];
            byte[] userNameBytes = stringToBytes(userName);
            while (i < 30) {
                if (i < userNameBytes.length) {
                    password1[i] = userNameBytes[i];
                } else {
                    password1[i] = 0;
                }
                i++;
            }
            byte[] updated = stringToBytes(password);
            for (i = 0; i < 20; i++) {
                if (i < updated.length) {
                    password2[i] = updated[i];
                } else {
                    password2[i] = 0;
                }
            }
            // deviceParams.e is set before the check code is parsed, so it stays changed even if
            // parsing fails.
            deviceParams.e = (byte) 0;
            // A non-numeric encryptInfo throws NumberFormatException. The catch below swallows it
            // and nothing is sent.
            int checkCode = Integer.valueOf(encryptInfo);
            DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
            transport.userRegister(password1, password2, checkCode, gwPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(short result, int deviceId, short licCodePart, byte unused2, byte status, short sessionId) {
        // errorCount is reset to 120 on every result, whether it succeeded or failed.
        errorCount = 120;
        FileLogger.logDebug("CommHelper",
                "GetGwLicCodeResult, res:" + result + ",GwId:" + deviceId
                        + ",LicCode:" + (licCodePart & 65535) + ",PwId:" + unused2
                        + ",GwState:" + status + ",Sn:" + sessionId);
        // A reply for an unknown gateway is dropped entirely, including the P2P match and listener
        // dispatch below.
        short index = findGwIndex(deviceId);
        if (index == -1) {
            return;
        }
        if (result == 0) {
            deviceInfoList.get(index).s = licCodePart;
            deviceInfoList.get(index).a = true;
            deviceInfoList.get(index).b = status;
            deviceInfoList.get(index).c = true;
            deviceInfoList.get(index).d = (byte) 0;
            // checkCodeCallback is told only when updateNvOnlineState returns true.
            if (updateNvOnlineState((byte) 0, deviceId) && interfaceType == INTERFACE_USER && checkCodeCallback != null) {
                checkCodeCallback.HandleGwStateUpdate(deviceId, status, true);
            }
            if (runStatus == RunStatus.RUNSTATUS_GETWIP || runStatus == RunStatus.RUNSTATUS_RELOGIN || runStatus == RunStatus.RUNSTATUS_FETCH_STATUS) {
                FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_0  gw_index:" + index + "   status:" + runStatus);
                fetchNvDataForGw(index);
                if (pendingGwIds != null) {
                    // Boxing forces List.remove(Object). A plain int would call remove(index).
                    pendingGwIds.remove(new Integer(deviceId));
                    if (pendingGwIds.size() == 0) {
                        runStatus = RunStatus.RUNSTATUS_CONTROL;
                        pendingGwIds = null;
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // callback must arrive on a looper thread. gwIndex goes back to 0 after 20
                        // s.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gwIndex = 0;
                            }
                        }, 20000L);
                    }
                }
            }
            onPasswordChanged(deviceId, index, unused2);
        }
        // This check runs whether result is 0 or not. A matching reply clears lastGwId and skips
        // the per-mode dispatch below.
        if (sessionId == lastGwId) {
            lastGwId = (short) -1;
            onP2PTryResult(result, deviceId, index);
            return;
        }
        if (interfaceType == MODE_GATEWAY) {
            if (bindHandler != null) {
                bindHandler.HandleGetGwLicCode(result, deviceId, licCodePart);
            }
        } else if (interfaceType == INTERFACE_RF_LEARN && channelHandler != null) {
            channelHandler.HandleGetGwLicCode(result, deviceId, licCodePart);
        }
    }

    @Override
    public void onBinaryData(short status, byte subCmd, byte[] payload) {
        FileLogger.logDebug("CommHelper", "LockRandNumResult:" + status + ",SubCmd:" + subCmd);
        if (cloudParams != null) {
            // payload must hold at least 8 bytes, since indices 5 and 7 are read. The 9-byte
            // buffer is filled by LockPwEncode and then passed on.
            byte[] zeros = new byte[9];
            // The byte argument wraps. For example, payload[5] = 20 gives (byte)(20 - 41) = -21.
            CommEncrypt.LockPwEncode(zeros, cloudParams.d, (byte) (payload[5] - 41));
            // Only operations 16 and 23 are handled. Any other value of cloudParams.a does nothing
            // beyond the encode.
            switch (cloudParams.a) {
                case 16:
                    if (status == 0) {
                        // The session id is a CRC16A001 over the 8 bytes of the user id.
                        short sessionId = CommEncrypt.CRC16A001(longToBytes(deviceParams.a), 8);
                        FileLogger.logDebug("CommHelper", "LockOpen, UserId:" + sessionId);
                        writeNvBytes(cloudParams.b, cloudParams.c, sessionId, payload[7], zeros);
                        break;
                    } else if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
                        checkCodeCallback.HandleLockOperation(status, (byte) 16);
                        break;
                    } else if (interfaceType == INTERFACE_NV && lockOperationCallback != null) {
                        lockOperationCallback.HandleLockOperation(status, (byte) 16);
                        break;
                    } else if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
                        lockCallback.HandleLockOperation(status, (byte) 16);
                        break;
                    }
                    break;
                case 23:
                    if (status == 0) {
                        sendNvData(cloudParams.b, cloudParams.c, payload[7], zeros);
                        break;
                    } else if (interfaceType == INTERFACE_USER && lockCallback != null) {
                        lockCallback.HandleLockOperation(status, (byte) 23);
                        break;
                    }
                    break;
            }
        } else {
            // With no pending cloudParams, the reply is only logged.
            FileLogger.logDebug("CommHelper", "LockRandNumResult,mLockParam is null");
        }
    }

    public boolean isLocked() {
        return pendingSend;
    }

    public void setTaskListener(AvEditListener listener) {
        packetBuffer = listener;
    }

    public void requestRefresh() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.fetchReadyAvCp(deviceParams.a, gwPacket);
    }

    public void sendGwCmd(int legacyCode, short action, byte param) {
        DeviceStatus gwPacket = buildGatewayPacket(legacyCode, (byte) 0);
        transport.editAliIdLevel(action, param, gwPacket);
    }

    @Override
    public void onPairState(short deviceId, byte serial, byte state) {
        if (interfaceType == MODE_GATEWAY && bindHandler != null) {
            bindHandler.HandleGwWifiState(deviceId, serial, state);
        }
    }

    @Override
    public void onRangeAck(short result, short value, int gwId, int chipId, short remain) {
        FileLogger.logDebug("CommHelper",
                "GetRpWrSvrResult:" + result + ",gw_id:" + gwId + ",chip_id:" + chipId
                        + ",remian:" + remain);
        if (bindHandler != null) {
            bindHandler.HandleRpWrSvrResult(result, value, gwId, chipId, remain);
        }
    }

    /**
     * Codes without a resource string return an English literal with the code appended, except 36
     * and 37. Codes not listed, such as 18 or 28, fall to the default text plus ":" and the code.
     */
    public String getErrorMessage(short errorCode) {
        switch (errorCode) {
            case 0:
                return context.getResources().getString(ResourceIds.error_code_0);
            case 1:
                return context.getResources().getString(ResourceIds.error_code_1);
            case 2:
                return context.getResources().getString(ResourceIds.error_code_2);
            case 3:
                return context.getResources().getString(ResourceIds.error_code_3);
            case 4:
                return context.getResources().getString(ResourceIds.error_code_4);
            case 5:
                return "SQL_EXEC_ERR " + errorCode;
            case 6:
                return context.getResources().getString(ResourceIds.error_code_6);
            case 7:
                return context.getResources().getString(ResourceIds.error_code_7);
            case 8:
                return "ACCESS_SQL_ERR " + errorCode;
            case 9:
                return context.getResources().getString(ResourceIds.error_code_9);
            case 10:
                return context.getResources().getString(ResourceIds.error_code_10);
            case 11:
                return "The data is too large and overflows " + errorCode;
            case 12:
                return "The Fetching data does not exist " + errorCode;
            case 13:
                return "The Fetching data does not matching " + errorCode;
            case 14:
                return context.getResources().getString(ResourceIds.error_code_14);
            case 15:
                return context.getResources().getString(ResourceIds.error_code_15);
            case 16:
                return context.getResources().getString(ResourceIds.error_code_16);
            case 17:
                return "Command not supported " + errorCode;
            case 19:
                return context.getResources().getString(ResourceIds.error_code_19);
            case 20:
                return "WRITE_DATA_TO_GW_ERR " + errorCode;
            case 21:
                return context.getResources().getString(ResourceIds.error_code_21);
            case 22:
                return context.getResources().getString(ResourceIds.error_code_22);
            case 23:
                return "DOUBLE_SHARE_CODE " + errorCode;
            case 24:
                return "CODE_ERR " + errorCode;
            case 25:
                return context.getResources().getString(ResourceIds.error_code_25);
            case 26:
                return context.getResources().getString(ResourceIds.error_code_26);
            case 27:
                return "code length err " + errorCode;
            case 29:
                return context.getResources().getString(ResourceIds.error_code_29);
            case 33:
                return context.getResources().getString(ResourceIds.error_code_33);
            case 34:
                return context.getResources().getString(ResourceIds.error_code_34);
            case 35:
                return context.getResources().getString(ResourceIds.error_code_35);
            case 36:
                return "DEVICE_TYPE_ERROR";
            case 37:
                return "DEVCE_SUB_TYPE_ERROR";
            case 38:
                return "NV_PP_ERROR " + errorCode;
            case 39:
                return "SUB_PP_ERROR " + errorCode;
            case 40:
                return context.getResources().getString(ResourceIds.error_code_40);
            case 41:
                return "ALI_PP_NONE " + errorCode;
            case 42:
                return "ALI_NV_NONE " + errorCode;
            case 43:
                return "ALI_ID_NONE " + errorCode;
            case 45:
                return "CH_TP_NONE " + errorCode;
            case 46:
                return "NV_TP_NONE " + errorCode;
            case 47:
                return "SUB_TP_NONE " + errorCode;
            case 48:
                return "NV_PP_NONE " + errorCode;
            case 49:
                return "SUB_PP_NONE " + errorCode;
            case 50:
                return "AB_TP_NONE " + errorCode;
            case 51:
                return context.getResources().getString(ResourceIds.error_code_51);
            case 52:
                return context.getResources().getString(ResourceIds.error_code_52);
            case 56:
                return context.getResources().getString(ResourceIds.error_code_56);
            case 57:
                return context.getResources().getString(ResourceIds.error_code_57);
            case 58:
                return context.getResources().getString(ResourceIds.error_code_58);
            case 59:
                return context.getResources().getString(ResourceIds.error_code_59);
            case 60:
                return context.getResources().getString(ResourceIds.error_code_60);
            case 61:
                return context.getResources().getString(ResourceIds.error_code_61);
            case 62:
                return context.getResources().getString(ResourceIds.error_code_62);
            case 63:
                return context.getResources().getString(ResourceIds.error_code_63);
            case 64:
                return context.getResources().getString(ResourceIds.error_code_64);
            case 65:
                return context.getResources().getString(ResourceIds.error_code_65);
            case 66:
                return context.getResources().getString(ResourceIds.error_code_66);
            case 67:
                return context.getResources().getString(ResourceIds.error_code_67);
            case 68:
                return context.getResources().getString(ResourceIds.error_code_68);
            case 69:
                return context.getResources().getString(ResourceIds.error_code_69);
            case 70:
                return context.getResources().getString(ResourceIds.error_code_70);
            case 71:
                return context.getResources().getString(ResourceIds.error_code_71);
            case 72:
                return context.getResources().getString(ResourceIds.error_code_72);
            case 73:
                return context.getResources().getString(ResourceIds.error_code_73);
            default:
                return context.getResources().getString(ResourceIds.error_code_default) + ":" + errorCode;
        }
    }

    public void setDeviceListener(AvDeleteListener listener) {
        clientListener = listener;
    }

    public void requestRefreshAll() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        DeviceStatus gwPacket = buildGwArgsAlt(1609998348, (byte) 0);
        transport.fetchReadyGwCp(deviceParams.a, gwPacket);
    }

    // Steps the P2P connection of the gateway at gwIndex: schedules the next usable
    // gateway, or counts down the current attempt and retries or gives up.
    public void startNextP2p() {
        if (gwIndex < 0 || gwIndex >= gwList.size()) {
            gwIndex = (byte) -1;
            return;
        }
        DeviceConfig config = deviceInfoList.get(gwIndex);
        // When no attempt is in progress (g != 2), skip gateways where a is false, e is not 4, or
        // f is 1. If none is left, gwIndex becomes -1.
        if (config.g != (byte) 2) {
            while (!config.a || config.e != (byte) 4 || config.f == (byte) 1) {
                // gwIndex is a byte, so stepping past 127 wraps negative. The range check below
                // catches that as well as running off the end.
                gwIndex = (byte) (gwIndex + 1);
                if (gwIndex < 0 || gwIndex >= gwList.size()) {
                    gwIndex = (byte) -1;
                    return;
                }
                config = deviceInfoList.get(gwIndex);
            }
            // g is set to 1 now, but the send happens only after 5000 ms on the main looper.
            config.g = (byte) 1;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // gwIndex or gwList can change during the 5 s delay, so the range is checked
                    // again. The send uses gwIndex as it is at run time.
                    if (gwIndex < 0 || gwIndex >= gwList.size()) {
                        return;
                    }
                    FileLogger.logDebug("CommHelper",
                            "start next P2P,index:" + gwIndex + ",GwId:" + gwList.get(gwIndex).b);
                    sendGwSettings(gwIndex, deviceInfo.c, deviceInfo.d, deviceInfo.e, deviceInfo.f);
                }
            }, 5000L);
            return;
        }
        FileLogger.logDebug("CommHelper",
                "try P2P connect, TimeOut:" + config.i + ",Retry:" + config.j);
        // The countdown below runs only for f values 2 and 3.
        if (config.f != (byte) 2 && config.f != (byte) 3) return;
        if (config.i <= 0) return;
        // Each call decrements i, and only the call that takes it to 0 acts. With i = 3, the third
        // call retries or gives up.
        config.i = (byte) (config.i - 1);
        if (config.i != 0) return;
        // With no retries left, the gateway is marked g = 4, f = 1, and a license-code request is
        // made instead.
        if (config.j <= 0) {
            FileLogger.logDebug("CommHelper",
                    "Try P2P fail, LicCode, GwId:" + gwList.get(gwIndex).b);
            config.g = (byte) 4;
            config.f = (byte) 1;
            getGwLicCode(gwList.get(gwIndex).b, (byte) 0);
            return;
        }
        config.j = (byte) (config.j - 1);
        // Each retry reloads the timeout from h.
        config.i = config.h;
        FileLogger.logDebug("CommHelper",
                "Try P2P LicCode, GwId:" + gwList.get(gwIndex).b + ",Type:" + config.f);
        SequenceInfo deviceMac;
        // f picks which stored pair seeds the SequenceInfo: m/n for 2, o/p for 3.
        if (config.f == 2) {
            deviceMac = new SequenceInfo(deviceInfoList.get(gwIndex).m, deviceInfoList.get(gwIndex).n);
        } else if (config.f == 3) {
            deviceMac = new SequenceInfo(deviceInfoList.get(gwIndex).o, deviceInfoList.get(gwIndex).p);
        } else {
            return;
        }
        // The returned id is kept in lastGwId so onStateChanged can recognise the reply by its
        // sessionId.
        lastGwId = connectLocalGw(gwList.get(gwIndex).a, gwList.get(gwIndex).b, (byte) 0, deviceMac);
    }

    @Override
    public void onParamReply(short deviceId, byte status, NvPara params) {
        if (channelHandler != null) {
            channelHandler.HandleEditNvPara(deviceId, status, params);
        }
    }

    /**
     * Returns -1 for null. Returns 1 when an entry with the same a exists, replacing it only if it
     * differs. Returns 0 when the device is appended and stored.
     */
    public byte addOrUpdateGw(AbType device) {
        if (device == null) return (byte) -1;
        for (int i = 0; i < ackList.size(); i++) {
            if (device.a == ackList.get(i).a) {
                if (!ackList.get(i).equals(device)) {
                    replaceSlotEntry(i, device);
                }
                return (byte) 1;
            }
        }
        ackList.add(device);
        dataStore.insertAbType(device);
        return (byte) 0;
    }
}
