/*
 * Connects the screens to the device protocol. Requests go out through a CommProtocol transport
 * with an address header built here. Replies and timeouts come back as DeviceCommandListener
 * callbacks, and each reaches only the listener that matches interfaceType. Gateways (gwList,
 * index-aligned with deviceInfoList), devices (nvList, index-aligned with paramList), parameters,
 * type tables and command groups are kept in memory, and every change is written to
 * ControlDatabase. init must run before any request, because every header reads deviceInfo and
 * deviceParams. Two PeriodicTimers drive heartbeats, offline countdowns and P2P attempts, and a
 * 100 ms Timer steps through command groups.
 */
package app.comm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.iot.comm.frame.AirkissConfig;
import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.AliasNvInfo;
import app.evvidex.frame.ApList;
import app.evvidex.frame.ApName;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.ConfigFrame;
import app.evvidex.frame.DataBuffer;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.Header;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.MessageHeader;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Packet;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.RequestFrame;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;
import app.expression.DebugFlags;
import app.expression.ExpressionParser;
import app.expression.ResourceIds;
import app.iot.core.model.ActionInfo;
import app.net.packet.NetworkUtils;
import app.net.packet.SequenceInfo;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.GwBaseInfo;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.communicator.parameters.UpdateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class receives device command callbacks and timer events and forwards each result to the
 * one listener selected by interfaceType. It also keeps the in-memory device lists, and the add
 * paths write new entries to ControlDatabase.
 *
 * Keeps the in-memory lists mirrored in the control database and hands device callbacks to the
 * listener that matches interfaceType. Each sync method adds or updates the incoming entries,
 * prunes local entries missing from the incoming list, then drops duplicates.
 *
 * Routes device protocol callbacks to a single active listener, selected by interfaceType, and
 * keeps the in-memory node, type and parameter lists that click handling and version checks read.
 *
 * Routes device command replies to the listener that matches the current interfaceType and keeps
 * the gateway, entry and definition lists they are resolved against.
 *
 * Bridges transport callbacks to UI listeners. Most callbacks forward only when interfaceType
 * matches the mode that listener belongs to, and drop the event otherwise.
 *
 * 通信辅助类，与通信底层进行交互，并进行数据库的存取工作
 */
public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {

    /**
     * Defaults to 0, which interfaceType also holds until setInterfaceType runs. In this mode
     * fetchNvDataForGw returns without sending, and no routed callback matches; only the callbacks
     * that test for a listener and not for a mode still deliver.
     */
    public static byte INTERFACE_UNDEF;
    /**
     * These values are compared against interfaceType to choose which listener gets a result.
     *
     * Values for interfaceType. Callbacks compare against these to pick the one listener that
     * receives an event.
     */
    public static byte INTERFACE_USER = 1;
    /**
     * Lock screens. Lock record lists, lock edits and lock-side operation results reach
     * lockCallback while this is set.
     */
    public static byte INTERFACE_LOCK = 2;
    /**
     * Gateway list and setup screens, answered through gatewayListener. onChunkData, onBulkPayload
     * and onIntAck also deliver fetched tables to this mode.
     */
    public static byte INTERFACE_GATEWAY = 3;
    /**
     * Routes to gatewayEditListener: gateway edit results, RF code sending and learn tests, lock
     * binding, firmware results and CTEI reads.
     */
    public static byte INTERFACE_RF_LEARN = 4;
    /**
     * onMcmdEdited hands delete results (parm 9) to mcmdDeleteListener only in this mode.
     */
    public static byte INTERFACE_MCMD = 5;
    /**
     * onMcmdEdited hands edit results (parm 8) to mcmdEditListener only in this mode.
     */
    public static byte INTERFACE_DEVICE = 6;
    /**
     * onAvEdited hands delete results (subCmd 3) to avDeleteListener only in this mode.
     */
    public static byte INTERFACE_AV_DELETE = 7;
    /**
     * onAvEdited hands edit results (subCmd 2) to avEditListener only in this mode.
     */
    public static byte INTERFACE_AV_EDIT = 8;
    /**
     * Device operation screens served by deviceOperationListener: data up and down reports,
     * channel timeouts, command group progress and lock opening results.
     */
    public static byte INTERFACE_NV = 9;

    /**
     * Created once by getInstance. onNvDataRead calls through this reference rather than through
     * this.
     */
    private static CommHelper instance;

    /**
     * Guards only the verbose log lines. The plain FileLogger calls run either way.
     */
    private static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * Application context stored by init and used for resource strings, Settings.Secure and
     * network lookups. It is null before init, so none of those paths can run earlier.
     */
    private Context context;
    /**
     * Set by setSecondaryListener. It receives results while interfaceType is INTERFACE_NV.
     */
    private DeviceOperationListener deviceOperationListener;
    /**
     * Set by setTertiaryListener or setGatewayListener. Most of its calls require
     * INTERFACE_GATEWAY, but share-code, admin change, start-write, range results and the
     * share-code timeout reach it in any mode.
     */
    private GatewayListener gatewayListener;
    /**
     * Set by setLockBindListener. Its main mode is INTERFACE_RF_LEARN, but device edit, parameter,
     * learn, new-id, full-control and RP info results reach it in any mode.
     */
    private GatewayEditListener gatewayEditListener;
    /**
     * Set by setLockEditListener or setListener. It is mostly called while interfaceType is
     * INTERFACE_LOCK.
     */
    private LockEditListener lockCallback;
    /**
     * Set by setTaskListener. It receives AV edit results in INTERFACE_AV_EDIT mode.
     */
    private AvEditListener avEditListener;
    /**
     * Set by setFourthListener.
     */
    private McmdEditListener mcmdEditListener;
    /**
     * onNvDataUp, onNvDataRead and onNvDataDown set this to true in their final else branches,
     * when the current mode is not one they report to. This class never clears it.
     */
    public boolean busy;
    /**
     * Set by setFifthListener.
     */
    private McmdDeleteListener mcmdDeleteListener;
    private boolean connected;
    private AvDeleteListener avDeleteListener;
    /**
     * setScreenLocked writes this flag and isLocked reads it. Nothing else in this class acts on
     * it.
     */
    private boolean screenLocked;
    /**
     * Account record, created empty by init. timestamp holds the user id from the login reply,
     * serial the 30-byte account name and key the 20-byte password. count and delay hold the
     * server address and port, and offset the license code. state is 1 once logged in, and version
     * is 1 while the stored account must be rewritten.
     */
    private com.calmelin.communicator.parameters.DeviceRecord deviceParams;
    private GwBaseInfo deviceData;
    /**
     * This phone's own record, created by init. id comes from computeDeviceId, and count and code
     * are the local address and port. value and number are the address and port the server reports
     * for this phone. flag is the online flag from onItemReply.
     */
    private RawRecord deviceInfo;
    public boolean encrypted;
    /**
     * Pending lock operation built by updateNvData. flags is the operation (16 or 23), length the
     * gateway id, checksum the device id and payload the first control bytes. onBinaryData uses
     * it, and the operation result callbacks set it back to null.
     */
    private PacketHeader cloudParams;
    public int pendingCount;
    /**
     * channelId and channelValue hold the device and value of the last RF code that
     * handleNodeClicked sent. onChannelOperated reads them to build that device's new state once
     * the gateway acknowledges.
     */
    public short channelId;
    public long channelValue;
    /**
     * Eleven version slots filled by onNodeList. The field is null when no fetch is running. When
     * a transfer of a table type finishes, the slot whose index equals the transfer type is
     * stored.
     */
    private ArrayList<Short> dataVersions;
    /**
     * timer and timerTask are created and cancelled together by setPolling.
     */
    private Timer timer;
    private StatusTimerTask timerTask;
    /**
     * Callbacks reach only the listener that matches this type. Others are ignored.
     */
    // 1, channel; 2, lock; 3, fetch; 4, edit
    private byte interfaceType;
    public short pendingNvId;
    public long bitmask;
    /**
     * 发送通道，通过调用transport中的方法发送消息
     */
    private CommProtocol transport;
    /**
     * Local database created by init. Every list mutation below writes through to it.
     */
    private ControlDatabase dataStore;
    /**
     * Gateway ids still waiting for a license-code reply after an address lookup. fetchGwWips
     * creates the list and onGwListReply adds to it. onGwLicCodeResult removes ids from it and
     * sets it to null once it is empty.
     */
    private List<Integer> pendingGwIds;
    private final String cloudUrl;
    private final String cloudAddress;
    private final short cloudPort;
    private final String backupIp;
    private final short backupPort;
    /**
     * 运行状态
     */
    public RunStatus runStatus;
    /**
     * 操作类型
     */
    public OperaAction operaAction;
    /**
     * Reset to 0 by a successful login reply.
     */
    public int connectAttempts;
    /**
     * Set to 120 on each gateway data-down or license reply and lowered by one on each handler
     * tick, stopping at 0.
     */
    public int errorCount;
    /**
     * Guards the subnet scan. It is set before scanIpRange starts, and the scan thread clears it
     * when it ends.
     */
    private boolean localScanStarted;
    /**
     * Position in gwList of the gateway that startNextP2p is working on, or -1 when it is idle.
     * The same position addresses deviceInfoList.
     */
    private byte gwIndex;
    /**
     * Request id returned by connectLocalGw for the current direct probe, or -1. A license-code
     * reply whose sessionId equals it, or a timeout whose Sn equals it, is treated as the probe's
     * outcome and not as a normal request.
     */
    private short lastGwId;
    /**
     * Handler ticks left after a password id change. While it is positive, gwTimer ticks skip
     * heartbeats. The tick that brings it to 0 reports HandleUpdatePass if the low nibble changed.
     */
    private byte lastCmd;
    /**
     * Set when the low four bits of a gateway's password id change. It is cleared when lastCmd
     * reaches 0.
     */
    private boolean passwordLowChanged;
    private boolean passwordHighChanged;
    /**
     * Equals the 1350-byte chunk size that the fetch callbacks use as a literal.
     */
    private final int maxPacketSize;
    /**
     * Heartbeat timer, started by onGwListReply. Its ticks call sendHeartbeats.
     */
    private PeriodicTimer gwTimer;
    /**
     * Second timer, started by every login reply and stopped by logoutAndStopTimer. Its ticks run
     * the offline countdown, the P2P stepping and the lastCmd countdown.
     */
    private PeriodicTimer handler;
    public String userName;
    public String token;
    public int sessionId;
    /**
     * Ticks of StatusTimerTask (100 ms each) left before getRetryTimeout reports 0. setLoginFlag
     * sets 300, about 30 seconds.
     */
    private int loginCooldown;
    /**
     * Last value given to setLoginFlag, or -1 until then.
     */
    private byte loginFlag;
    /**
     * Second cooldown. resetRetryTimeout sets it to 30 ticks, about 3 seconds, and
     * getRetryCooldown reads it.
     */
    private int counter;
    /**
     * Mcmd发送序列
     */
    public byte mcmdSeq;
    /**
     * Mcmd发送顺序
     */
    public byte mcmdStepIndex;
    /**
     * 当前发送的Mcmd
     */
    public Record mcmdGroup;
    /**
     * Mcmd步骤倒计时，由定时器递减
     */
    public int mcmdStepCountdown;
    /**
     * Room names: three preset names from resources, then each distinct location of a device that
     * has no parent.
     */
    public ArrayList<String> nameList;
    public int cfgCount;
    public int maxMask;
    /**
     * 列表缓存
     */
    public ArrayList<String> nameList2;
    public int scanIndex;
    /**
     * Devices, keyed by code (gateway id) and vendor (device id). Entry i pairs with paramList
     * entry i.
     */
    public ArrayList<DeviceRecord> nvList;
    /**
     * Live state per device. kind is the online state (0 online, 2 offline), start the last
     * reported value, and end the stored value whose low byte follows the latest report.
     */
    public ArrayList<ScheduleEntry> paramList;
    /**
     * Device parameters such as learnt codes, keyed by gwId, nvId and nvData together.
     */
    public ArrayList<NvPara> nvParaList;
    public ArrayList<String> gwNameList;
    /**
     * Gateways, keyed by flags (the gateway id). sequence is used as the frame type of direct
     * probes, and meta is the gateway's ApList of linked types.
     */
    public ArrayList<SaveData> gwList;
    /**
     * Connection state per gateway, index-aligned with gwList. level is the route (2 local, 3 P2P,
     * otherwise relay) and channel the route being tried (0 untried, 1 none, 2 local, 3 P2P).
     * group is the P2P stage (1 scheduled, 2 accepted, 3 connected, 4 failed). bank, slot and zone
     * are retries, countdown and reload value. enabled and active mark reachability, mode is the
     * offline countdown and extra the password id. limit/minValue and maxValue/step are the LAN
     * and WAN address pairs.
     */
    public ArrayList<DeviceConfig> deviceInfoList;
    /**
     * Command groups, keyed by stamp and mode, at most 32.
     */
    public ArrayList<Record> mcmdList;
    /**
     * One state per group slot. The loaded groups' states are zeroed.
     */
    public int[] mcmdStates;
    /**
     * AV entries, keyed by userId and avId, at most 32. slotList refers to this same list.
     */
    public ArrayList<AvCp> avList;
    public int[] avStates;
    /**
     * Pairs that link a key (first) to an ability type id (second).
     */
    public ArrayList<Pair> nvAbList;
    /**
     * Ability type definitions keyed by id. Their bit fields and text expressions turn device data
     * into messages.
     */
    public ArrayList<AbType> abTypeList;
    /**
     * Device type definitions keyed by nvType.
     */
    public ArrayList<NvType> nvTypeList;
    /**
     * Sub-type definitions keyed by subTypeId. Their subCpFlags bits drive parent lookup, text
     * choice and device checks.
     */
    public ArrayList<LargeFrame> subTypeList;
    /**
     * Triples that link a gateway type entry (chType) to a device type (nvType) and a sub-type
     * (subType).
     */
    public ArrayList<ChNvItem> chNvList;
    /**
     * Last device whose update was classified as an alarm. getNotifiedRecord returns it.
     */
    private DeviceRecord alarmNv;
    private AppEventListener appEventListener;
    private boolean paused;
    private boolean suspended;
    /**
     * Reassembly buffer for fetched tables. The first accepted ready reply in onChunkData creates
     * it, and it is reset after each transfer.
     */
    private TransferBuffer dataFetcher;
    public ArrayList<AvCp> slotList;
    private final String identifier;
    public long lastTime;
    public short lastSeq;
    private boolean needsSave;
    private DeviceRecord sampleNv;
    private PeriodicTimer scheduler;

    public boolean needsRefresh = false;
    /**
     * handleNodeClicked takes its delayed first-send path only while this is 0, and sets it to
     * 150.
     */
    public int pendingDelay;
    /**
     * pendingGwId, pendingNvId and pendingNvData carry the arguments of handleNodeClicked into its
     * delayed send.
     */
    public long pendingNvData;
    public int pendingGwId;
    private int retryCount;
    private int maxRetry;
    public int[] nvIdList;
    public int[] nvTypeIds;

    private DeviceRecord currentNvCp;

    /**
     * Sets defaults only. No context, store or transport exists until init, so no request can be
     * sent before it.
     */
    public CommHelper() {
        this.cloudUrl = "https://cloud.example";
        this.cloudAddress = "203.0.113.10";
        this.cloudPort = (short) 10293;
        this.backupIp = "203.0.113.11";
        this.backupPort = (short) 10293;
        this.runStatus = RunStatus.RUNSTATUS_UNDEF;
        this.operaAction = OperaAction.OPERAACTION_NONE;
        this.connectAttempts = 0;
        this.errorCount = 0;
        this.localScanStarted = false;
        this.gwIndex = (byte) -1;
        this.lastGwId = (short) -1;
        this.lastCmd = (byte) 0;
        this.passwordLowChanged = false;
        this.passwordHighChanged = false;
        this.maxPacketSize = 1350;
        // Both PeriodicTimers report to this object's onTick, which tells them apart by reference.
        this.gwTimer = new PeriodicTimer(this);
        this.gwTimer.setName("HeartBeat");
        this.handler = new PeriodicTimer(this);
        this.handler.setName("MiscTimer");
        this.userName = null;
        this.token = null;
        this.sessionId = 0;
        this.loginCooldown = 0;
        // -1 marks that setLoginFlag has not run yet.
        this.loginFlag = (byte) -1;
        this.counter = 0;
        // -1 in both fields marks that no command group is running.
        this.mcmdSeq = (byte) -1;
        this.mcmdStepIndex = (byte) -1;
        this.mcmdGroup = new Record();
        this.mcmdStepCountdown = 0;
        this.nameList = new ArrayList<>();
        this.cfgCount = 0;
        this.maxMask = 134217727;
        this.nameList2 = new ArrayList<>();
        this.scanIndex = 0;
        this.nvList = new ArrayList<>();
        this.paramList = new ArrayList<>();
        this.nvParaList = new ArrayList<>();
        this.gwNameList = new ArrayList<>();
        this.gwList = new ArrayList<>();
        this.deviceInfoList = new ArrayList<>();
        this.mcmdList = new ArrayList<>();
        // Thirty-two slots, the same cap that addAvEntry and addMcmdGroup put on their lists.
        this.mcmdStates = new int[32];
        this.avList = new ArrayList<>();
        this.avStates = new int[32];
        this.nvAbList = new ArrayList<>();
        this.abTypeList = new ArrayList<>();
        this.nvTypeList = new ArrayList<>();
        this.subTypeList = new ArrayList<>();
        this.chNvList = new ArrayList<>();
        // findFreeSlot looks for a free camera slot among the account's camera entries.
        this.slotList = this.avList;
        this.alarmNv = null;
        this.identifier = null;
        // Starts the 100 ms StatusTimerTask at construction. Until a group is set up it only
        // counts down the two cooldowns.
        setPolling(true);
    }

    /**
     * Double-checked creation under the class lock. Every caller shares the one instance and its
     * lists.
     */
    public static CommHelper getInstance() {
        if (instance == null) {
            synchronized (CommHelper.class) {
                if (instance == null) {
                    instance = new CommHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reads up to the first zero byte, so the bytes a, b, 0, c give "ab". With no zero the whole
     * array is used. Decoding uses the platform charset.
     */
    private String bytesToString(byte[] data) {
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return new String(data, 0, length);
    }

    /**
     * Chooses how the gateway at index will be tried, and acts only while its channel is still 0.
     * On a mobile network or none it gets channel 1 and is never tried. Otherwise a gateway whose
     * reported address equals the address the server reported for this phone is tried locally
     * (channel 2), and any other by P2P (channel 3). Both tries start with two retries (bank), a
     * one-tick countdown (slot) and a reload value of one (zone), which startNextP2p consumes.
     */
    private void setP2PParameter(int index) {
        FileLogger.logDebug("CommHelper", "start SetP2PParameter");
        if (index < 0 || index >= this.deviceInfoList.size()) {
            return;
        }
        DeviceConfig device = this.deviceInfoList.get(index);
        if (device.channel == 0) {
            int networkType = NetworkUtils.getNetworkType(this.context);
            // NetworkUtils reports types 0 and 1 as none or mobile, as the log line states.
            if (networkType == 1 || networkType == 0) {
                FileLogger.logDebug("CommHelper", "NetworkType is mobile or none, no try P2P");
                device.channel = 1;
                return;
            }
            boolean sameAddress = true;
            // A maxValue of 0 is treated as an offline gateway. Otherwise it is compared with
            // deviceInfo.value, which must be set before this runs.
            if (device.maxValue != 0) {
                int currentIpHash = deviceInfo.value;
                if (device.maxValue != currentIpHash) {
                    sameAddress = false;
                }
                device.bank = (byte) 2;
                device.slot = (byte) 1;
                device.zone = 1;
                if (sameAddress) {
                    device.channel = 2;
                    FileLogger.logDebug("CommHelper", "P2P:set to local,GwId:" + this.gwList.get(index).flags + ",retry:" + device.bank);
                } else {
                    device.channel = 3;
                    FileLogger.logDebug("CommHelper", "P2P:set to P2P,GwId:" + this.gwList.get(index).flags + ",retry:" + device.bank);
                }
            } else {
                FileLogger.logDebug("CommHelper", "Gw offline, scan local, GwId:" + this.gwList.get(index).flags);
                device.bank = (byte) 2;
                device.slot = (byte) 1;
                device.zone = 1;
                device.channel = 2;
                // The local IP scan is started once. localScanStarted stays true, so later offline
                // gateways do not start another scan.
                if (!this.localScanStarted) {
                    this.localScanStarted = true;
                    scanIpRange(1);
                }
            }
        }
    }

    /**
     * Compares length bytes, but running off either array counts as a match once both sides are
     * short by the same amount. With length 30, two 2-byte arrays that agree give true. A 30-byte
     * and a 5-byte array give false at once. A 2-byte and a 3-byte array give false because their
     * remaining lengths differ.
     */
    private boolean bytesEqual(byte[] a, int offsetA, byte[] b, int offsetB, int length) {
        if ((a.length - offsetA < length && b.length - offsetB >= length)
                || (a.length - offsetA >= length && b.length - offsetB < length)) {
            return false;
        }
        if (a.length - offsetA != b.length - offsetB && a.length - offsetA < length && b.length - offsetB < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (i + offsetA >= a.length) {
                return true;
            }
            if (i + offsetB >= b.length) {
                return true;
            }
            if (a[i + offsetA] != b[i + offsetB]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each match skips one character past its start, so the split is correct only for a
     * one-character separator such as the single space used here. A trailing separator yields a
     * final empty piece: "a b " gives a, b and an empty string.
     */
    private ArrayList<String> splitString(String str, String separator) {
        String temp = new String(str);
        ArrayList<String> result = new ArrayList<>();
        while (true) {
            int pos = temp.indexOf(separator);
            if (pos == -1) {
                result.add(temp);
                return result;
            }
            result.add(temp.substring(0, pos));
            temp = temp.substring(pos + 1, temp.length());
        }
    }

    /**
     * Null becomes an empty array. Text is encoded in the platform default charset.
     */
    private byte[] stringToBytes(String str) {
        if (str == null) {
            str = "";
        }
        return str.getBytes();
    }

    /**
     * Sends the alias-edit request for the device of the pending lock operation.
     * buildGatewayPacket gives null for a gateway not in gwList, and that null is passed on
     * unchanged.
     */
    private void notifyNvChange(int gwId, short nvId) {
        DeviceStatus deviceStatus = buildGatewayPacket(gwId, (byte) 0);
        transport.editAliIdAlias(nvId, deviceStatus);
    }

    /**
     * Removes every occurrence, not only the first: removing " 0℃" from "21 0℃ 0℃" leaves "21". A
     * null input returns null.
     */
    private String removeSubstring(String str, String sub) {
        if (str == null) {
            return null;
        }
        while (true) {
            int pos = str.indexOf(sub);
            if (pos == -1) {
                return str;
            }
            str = str.substring(0, pos) + str.substring(pos + sub.length());
        }
    }

    /**
     * Only group type 3 can be pending. It is pending when any device on that gateway has model 3,
     * and every other type gives false.
     */
    private boolean isEventPending(int nvId, short groupType) {
        if (groupType != 3) {
            return false;
        }
        for (int i = 0; i < this.nvList.size(); i++) {
            DeviceRecord nvDevice = this.nvList.get(i);
            if (nvId == nvDevice.code && groupType == nvDevice.model) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the gateway's position in gwList and builds the header from the same position in
     * deviceInfoList, so the two lists must stay aligned. Returns null when gwId is unknown.
     * frameType becomes the packet's cp byte: callers pass 0 for requests and 1 for the data-up
     * acknowledgement and the learn result.
     */
    private DeviceStatus buildGatewayPacket(int gwId, byte frameType) {
        // A byte index is enough because addGwCp keeps gwList at 50 entries or fewer.
        byte index = -1;
        for (int i = 0; i < this.gwList.size(); i++) {
            if (gwId == this.gwList.get(i).flags) {
                index = (byte) i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        DeviceStatus packet = new DeviceStatus();
        // frameType takes the gateway's sequence and gwId its flags.
        packet.frameType = this.gwList.get(index).sequence;
        packet.gwId = this.gwList.get(index).flags;
        // This reads deviceInfo, which must be set before any packet is built.
        packet.sourceId = this.deviceInfo.id;
        packet.licCode = this.deviceInfoList.get(index).deviceCode;
        packet.cp = frameType;
        // level 2 is local, 3 is P2P, anything else goes through the relay
        switch (this.deviceInfoList.get(index).level) {
            case 2:
                FileLogger.logDebug("CommHelper", "Local communication,GwId:" + gwId);
                packet.socketIp = this.deviceInfoList.get(index).limit;
                packet.socketPort = this.deviceInfoList.get(index).minValue;
                packet.targetIp = 0;
                packet.targetPort = 0;
                break;
            case 3:
                FileLogger.logDebug("CommHelper", "P2P communication,GwId:" + gwId);
                packet.socketIp = this.deviceInfoList.get(index).maxValue;
                packet.socketPort = this.deviceInfoList.get(index).step;
                packet.targetIp = 0;
                packet.targetPort = 0;
                break;
            // For the relay path, targetIp and targetPort come from maxValue and step, while
            // socketIp and socketPort come from count and rank. The local and P2P paths set the
            // target to 0.
            case 4:
                FileLogger.logDebug("CommHelper", "Trans communication,GwId:" + gwId);
                packet.targetIp = this.deviceInfoList.get(index).maxValue;
                packet.targetPort = this.deviceInfoList.get(index).step;
                packet.socketIp = this.deviceInfoList.get(index).count;
                packet.socketPort = this.deviceInfoList.get(index).rank;
                break;
            default:
                FileLogger.logDebug("CommHelper", "Unknow, trans communication,GwId:" + gwId);
                packet.targetIp = this.deviceInfoList.get(index).maxValue;
                packet.targetPort = this.deviceInfoList.get(index).step;
                packet.socketIp = this.deviceInfoList.get(index).count;
                packet.socketPort = this.deviceInfoList.get(index).rank;
                break;
        }
        return packet;
    }

    /**
     * This builds the same packet shape as buildGatewayPacket without a gwList lookup. frameType
     * and gwId are both gwId, and the address fields come from deviceParams, which must be set.
     */
    private DeviceStatus buildServerPacket(int gwId, byte frameType) {
        DeviceStatus packet = new DeviceStatus();
        // Callers pass the fixed server value as gwId, except requestFetchMcmd, which passes its
        // own id.
        packet.frameType = gwId;
        packet.targetIp = 0;
        packet.targetPort = 0;
        packet.gwId = gwId;
        packet.sourceId = this.deviceInfo.id;
        packet.licCode = this.deviceParams.offset;
        packet.cp = frameType;
        packet.socketIp = this.deviceParams.count;
        packet.socketPort = this.deviceParams.delay;
        return packet;
    }

    /**
     * Handles a license-code reply that matched the direct probe in lastGwId. On success the route
     * becomes the channel just tried (level 2 local or 3 P2P), group becomes 3, and the retry
     * fields are zeroed so that startNextP2p stops counting. On failure only a log line is
     * written, and the countdown in startNextP2p goes on.
     */
    private void onP2PTryResult(short errCode, int gwId, int index) {
        if (index < 0 || index >= this.deviceInfoList.size()) {
            return;
        }
        if (errCode == 0) {
            if (this.deviceInfoList.get(index).channel == 2) {
                FileLogger.logDebug("CommHelper", "P2P:try local success,GwId:" + gwId + "，index:" + index);
                this.deviceInfoList.get(index).level = (byte) 2;
            } else if (this.deviceInfoList.get(index).channel == 3) {
                FileLogger.logDebug("CommHelper", "P2P:try P2P success,GwId:" + gwId + "，index:" + index);
                this.deviceInfoList.get(index).level = (byte) 3;
            } else {
                return;
            }
            this.deviceInfoList.get(index).group = 3;
            this.deviceInfoList.get(index).bank = (byte) 0;
            this.deviceInfoList.get(index).slot = (byte) 0;
            this.deviceInfoList.get(index).zone = 0;
            return;
        }
        FileLogger.logDebug("CommHelper", "Try P2P failed:" + errCode);
    }

    /**
     * Compares the reply's password id, read as unsigned so -1 becomes 255, with the stored one.
     * Equal ids or a bad index change nothing. A first id (stored 0) is simply saved. A changed id
     * sets the nibble flags and, if no countdown is running, starts lastCmd and sends heartbeats.
     */
    private void onPasswordChanged(int gwId, int index, byte rawPassword) {
        int newPassword;
        if (index < 0 || index >= this.deviceInfoList.size() || (newPassword = rawPassword & 255) == this.deviceInfoList.get(index).extra) {
            return;
        }
        FileLogger.logDebug("CommHelper", "Password Changed, NewPwId:" + newPassword + ",OldPwId:" + ((int) this.deviceInfoList.get(index).extra));
        if (this.deviceInfoList.get(index).extra != 0) {
            // low nibble and high nibble carry separate password ids
            if ((this.deviceInfoList.get(index).extra & 15) != (rawPassword & 15)) {
                this.passwordLowChanged = true;
            }
            if ((this.deviceInfoList.get(index).extra & 240) != (rawPassword & 240)) {
                this.passwordHighChanged = true;
            }
            if (this.lastCmd <= 0) {
                // The countdown length grows with the gateway count. Four gateways give 12/10 +
                // 12%10 + 1 = 1 + 2 + 1 = 4 handler ticks.
                this.lastCmd = (byte) ((this.gwList.size() * 3 / 10) + (this.gwList.size() * 3 % 10) + 1);
                sendHeartbeats();
            }
        }
        // In both the first-time and the changed case, the new id is stored in memory and in the
        // gateway's row.
        this.deviceInfoList.get(index).extra = (short) newPassword;
        this.dataStore.updateGwPwId(gwId, this.deviceInfoList.get(index).extra);
    }

    /**
     * Little-endian: byte 0 holds the lowest 8 bits, so 0x0102 gives 02 and 01 followed by six
     * zeros.
     */
    private byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        byte position = 0;
        while (position < 8) {
            bytes[position] = (byte) (value >> (position * 8));
            byte position2 = (byte) (position + 1);
            position = position2;
        }
        return bytes;
    }

    /**
     * Sets length consecutive bits from startBit. startBit 4 with length 3 gives 0x70, and length
     * 0 gives 0.
     */
    private long bitMask(int startBit, int length) {
        long mask = 0;
        for (int i = startBit; i < startBit + length; i++) {
            mask |= 1L << i;
        }
        return mask;
    }


    /**
     * Timeout path. The transport calls this when a command gets no reply. cmd is signed, so -124
     * logs as 0x84, and details arrive in the Bundle under SubCmd, GwId, Sn or CodeType. Most
     * cases report the failure to the matching listener with result -1 and empty data, so screens
     * treat a timeout like a failed reply. A few cases instead mark gateways offline, start a
     * local scan or ask for a license code again.
     */
    @Override
    public void onExtraBundle(byte cmd, Bundle param) {
        FileLogger.logDebug("CommHelper", "didSendFailed_timeover,Cmd:0x" + Integer.toHexString(cmd & 0xFF));
        switch (cmd) {
            // -124: a lock binding or a gateway-side finger or card addition timed out. The
            // listener gets the sub command itself as its first argument.
            case -124: {
                byte subCmd = param.getByte("SubCmd");
                if (subCmd == -127) {
                    if (interfaceType == INTERFACE_RF_LEARN) {
                        if (gatewayEditListener != null) {
                            gatewayEditListener.HandleLockBindGwResult(subCmd, (short) 0, (byte) -1);
                        }
                    }
                } else if (subCmd == -125) {
                    if (interfaceType == INTERFACE_LOCK) {
                        if (lockCallback != null) {
                            lockCallback.HandleLockAddFingerGwResult(subCmd, (byte) -1, null);
                        }
                    }
                } else if (subCmd == -124) {
                    if (interfaceType == INTERFACE_LOCK) {
                        if (lockCallback != null) {
                            lockCallback.HandleLockAddCardGwResult(subCmd, (byte) -1, null);
                        }
                    }
                }
                break;
            }
            // -95: a license-code request timed out. When its Sn is not the direct probe in
            // lastGwId, the gateway is marked inactive and, unless a countdown is already running,
            // mode starts at 4. onTick then sends license, address, license and address requests
            // as mode falls to 3, 2, 1 and 0, and confirms the gateway offline at 0.
            case -95: {
                int tempGwId = param.getInt("GwId");
                short tempSn = param.getShort("Sn");
                short index = findGwIndex(tempGwId);
                if (index == -1) return;
                if (tempSn != lastGwId) {
                    FileLogger.logDebug("CommHelper", "GetGwLicCodeResult TimeOut, GwId:" + tempGwId);
                    deviceInfoList.get(index).active = false;
                    if (deviceInfoList.get(index).mode <= 0)
                        deviceInfoList.get(index).mode = 4;
                    if (interfaceType == INTERFACE_GATEWAY) {
                        if (gatewayListener != null) {
                            gatewayListener.HandleGetGwLicCode((short) -1, tempGwId, (short) 0);
                        }
                    } else if (interfaceType == INTERFACE_RF_LEARN) {
                        if (gatewayEditListener != null) {
                            gatewayEditListener.HandleGetGwLicCode((short) -1, tempGwId, (short) 0);
                        }
                    }
                } else {
                    // The Sn matches the probe, so the timeout is only logged. startNextP2p
                    // retries or gives up as its countdown runs out.
                    String err;

                    if (deviceInfoList.get(index).channel == 2) {
                        err = "P2P:Try local timeout, GwId:" + tempGwId;
                    } else if (deviceInfoList.get(index).channel == 3) {
                        err = "P2P:Try P2P timeout,GwId:" + tempGwId;
                    } else
                        err = "P2P:Try other timeout, type:" + deviceInfoList.get(index).channel + ",GwId:" + tempGwId;

                    FileLogger.logDebug("CommHelper", err);
                }
                break;
            }
            // -92 reaches no screen and is only logged.
            case -92:
                FileLogger.logDebug("CommHelper", "P2P request timeout");
                break;
            // -89 and the later single-listener cases pass -1 or empty values in every data
            // argument.
            case -89:
                if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleGwWifiState((short) -1, (byte) -1, (byte) -1);
                    }
                }
                break;
            // 68: login timeout, reported as a failed login with no account change.
            case 68:
                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleLoginResult((short) -1, false);
                    }
                }
                break;
            case 70:
                if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    gatewayListener.HandleBindGw((short) -1, subCmd, null);
                }
                break;
            case 73:
                // no timeout handling for this command
                break;
            // 81: GPRS ready timeout, reported only to the gateway screen.
            case 81:
                if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleTmCmdGprsReady((short) -1, (byte) 0, 0);
                    }
                }
                break;
            // 16: a gateway edit timed out. It reaches the lock screen or the gateway edit screen,
            // each with the sub command that was sent.
            case 16:
                if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        byte subCmd = param.getByte("SubCmd");
                        lockCallback.HandleEditGwResult((short) -1, subCmd);
                    }
                } else if (interfaceType == INTERFACE_RF_LEARN && gatewayEditListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    gatewayEditListener.HandleEditGwResult((short) -1, subCmd, null);
                }
                break;
            // 17: reported to gatewayEditListener whatever the mode.
            case 17:
                if (gatewayEditListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    gatewayEditListener.HandleEditNv((short) -1, subCmd, null);
                }
                break;
            // 32 and 33: sub command 4 is a read, so it gets the read callback with no items. Any
            // other sub command is an edit.
            case 32:
                if (appEventListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    if (subCmd == 0x04) {
                        appEventListener.HandleEditAliIdRd((short) -1, subCmd, (byte) 0, null);
                    } else {
                        appEventListener.HandleEditAliId((short) -1, subCmd, (byte) 0);
                    }
                }
                break;
            case 33:
                if (appEventListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    if (subCmd == 0x04) {
                        appEventListener.HandleEditAliNvRd((short) -1, subCmd, (byte) 0, (byte) 0, null);
                    } else {
                        appEventListener.HandleEditAliNv((short) -1, subCmd);
                    }
                }
                break;
            // The localScanStarted guard makes this local scan start at most once. Nothing here resets
            // it, so later timeouts for any gateway skip the scan. Channel 2 is the value the -95
            // branch logs as a local attempt.
            case 64: {
                short index = findGwIndex(param.getInt("GwId"));
                if (index != -1 && !localScanStarted) {
                    if (DEBUG) {
                        FileLogger.logDebug("CommHelper", "GetTmWip timeout, scan Gw local ip");
                    }
                    deviceInfoList.get(index).bank = 2;
                    deviceInfoList.get(index).slot = 1;
                    deviceInfoList.get(index).zone = 1;
                    deviceInfoList.get(index).channel = 2;
                    localScanStarted = true;
                    scanIpRange(1);
                }
                break;
            }
            case 65:
                FileLogger.logDebug("CommHelper", "GetGwWipResult, TimeOut");
                break;
            // Each mode reports to a different listener. INTERFACE_NV goes to deviceOperationListener, and
            // INTERFACE_RF_LEARN reports through HandleSendRfCode rather than HandleChOperate.
            case -64: {
                int bindGwId = param.getInt("GwId");
                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == INTERFACE_NV) {
                    if (deviceOperationListener != null) {
                        deviceOperationListener.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        lockCallback.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == INTERFACE_RF_LEARN) {
                    if (gatewayEditListener != null) {
                        gatewayEditListener.HandleSendRfCode((short) -1, bindGwId);
                    }
                }
                break;
            }
            // -63: learn-ready timeout, reported with the CodeType that was requested.
            case -63:
                if (gatewayEditListener != null) {
                    short codeType = param.getShort("CodeType");
                    gatewayEditListener.HandleChLearnReady((short) -1, codeType);
                }
                break;
            case -62: {
                int chGwId = param.getInt("GwId");
                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleNvDataDn((short) -1, chGwId, null);
                    }
                } else if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        lockCallback.HandleNvDataDn((short) -1, chGwId, null);
                    }
                }
                // After the screen is told about the data-down timeout, a gateway still marked
                // enabled gets a fresh license-code request. That request's reply or timeout then
                // updates the gateway's state.
                short index = findGwIndex(chGwId);
                if (index != -1 && deviceInfoList.get(index).enabled) {
                    getGwLicCode(chGwId, (byte) 0x00);
                }
                break;
            }
            // -61: read timeout. If the P2P stepper is idle, gwIndex is set to 0 so that the next
            // handler tick starts it at the first gateway.
            case -61:
                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleNvDataRd((short) -1, null);
                    }
                } else if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        lockCallback.HandleNvDataRd((short) -1, null);
                    }
                }
                if (gwIndex == -1) {
                    gwIndex = 0;
                }
                break;
            case -60:
                if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        lockCallback.HandleReadWarnRecResult((short) -1, (byte) 0, 0, (short) 0, null);
                    }
                }
                break;
            case -58:
                if (interfaceType == INTERFACE_LOCK) {
                    if (lockCallback != null) {
                        lockCallback.HandleReadSensorStates((short) -1, null, 0L);
                    }
                }
                break;
            case -57:
                if (interfaceType == INTERFACE_RF_LEARN) {
                    if (gatewayEditListener != null) {
                        gatewayEditListener.HandleFirmwareUpdateResult((short) -1);
                    }
                }
                break;
            case -56:
                if (interfaceType == INTERFACE_RF_LEARN && gatewayEditListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    gatewayEditListener.HandleEditCs((short) -1, subCmd, 0, null);
                }
                break;
            // -55: lock command timeout. The sub command picks the callback, and the edit sub
            // commands come in threes: 3/6/9 for fingers, 4/7/10 for cards, 5/8/11 for passwords.
            case -55: {
                byte subCmd = param.getByte("SubCmd");
                FileLogger.logDebug("CommHelper", "Lock SubCmd:" + (int) subCmd);
                switch (subCmd) {
                    case 1:
                    case 2:
                        if (interfaceType == INTERFACE_RF_LEARN) {
                            if (gatewayEditListener != null) {
                                gatewayEditListener.HandleLockBind((short) -1, subCmd);
                            }
                        }
                        break;
                    case 3:
                    case 6:
                    case 9:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockEditFinger((short) -1, subCmd);
                            }
                        }
                        break;
                    case 4:
                    case 7:
                    case 10:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockEditCard((short) -1, subCmd);
                            }
                        }
                        break;
                    case 5:
                    case 8:
                    case 11:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockEditPw((short) -1, subCmd, (short) 0, null);
                            }
                        }
                        break;
                    case 12:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockRdFinger((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 13:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockRdCard((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 14:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockRdPw((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 15:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockRdRec((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    // Sub command 17 depends on the pending operation in cloudParams. With none,
                    // the method returns at once. Operation 23 is reported in user mode, 16 falls
                    // through to the case below, and any other value is just cleared.
                    case 17:
                        if (cloudParams == null) {
                            return;
                        }
                        if (cloudParams.flags != 16) {
                            if (cloudParams.flags == 23 && interfaceType == INTERFACE_USER) {
                                if (lockCallback != null) {
                                    lockCallback.HandleLockOperation((short) -1, (byte) 23);
                                }
                            }
                            cloudParams = null;
                            break;
                        }
                        // a pending operation of type 16 is reported like sub command 16
                    case 16:
                        if (interfaceType == INTERFACE_USER) {
                            if (appEventListener != null) {
                                appEventListener.HandleLockOperation((short) -1, (byte) 16);
                            }
                        } else if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockOperation((short) -1, (byte) 16);
                            }
                        }
                        cloudParams = null;
                        break;
                    case 18:
                    case 20:
                    case 51:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockEditApp((short) -1, subCmd);
                            }
                        }
                        break;
                    case 21:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockRdApp((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 22:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockEditAdmPw((short) -1);
                            }
                        }
                        break;
                    case 23:
                        if (interfaceType == INTERFACE_LOCK) {
                            if (lockCallback != null) {
                                lockCallback.HandleLockOperation((short) -1, (byte) 23);
                            }
                        }
                        cloudParams = null;
                        break;
                    case 64:
                    case 65:
                        if (interfaceType == INTERFACE_RF_LEARN) {
                            if (gatewayEditListener != null) {
                                gatewayEditListener.HandleLockGetCtei((short) -1, subCmd, null, (byte) 0, 0, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // 19 and 20: parameter edit and new-id timeouts go to gatewayEditListener in any mode.
            case 19:
                if (gatewayEditListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    gatewayEditListener.HandleEditNvPara((short) -1, subCmd, null);
                }
                break;
            case 20:
                if (gatewayEditListener != null) {
                    gatewayEditListener.HandleGetNewNvId((short) -1, (short) 0);
                }
                break;
            // The listener gets Offset from the fetcher's transfer type, or 0 when there is no
            // fetcher. Only after that are the gateway list and fetcher cleared. dataVersions ends up
            // null, not empty, so later users must check for null.
            case 21:
            case 22:
            case 23: {
                short Offset = 0;
                if (dataFetcher != null) {
                    Offset = dataFetcher.getTransferType();
                }
                if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleFetchDataComplete((short) -1, Offset, null, 0);
                    }
                } else if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleFetchDataComplete((short) -1, Offset, null, 0);
                    }
                }
                if (dataVersions != null) {
                    dataVersions.clear();
                    dataVersions = null;
                }
                if (dataFetcher != null) {
                    dataFetcher.reset();
                }
                break;
            }
            // 26: data-version timeout, reported with no update list.
            case 26:
                if ((interfaceType == INTERFACE_USER)) {
                    if (appEventListener != null) {
                        appEventListener.HandleDataVersion((short) -1, null);
                    }
                } else if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleDataVersion((short) -1, null);
                    }
                }
                break;
            case 27:
                if (gatewayListener != null) {
                    gatewayListener.HandleShareCode((short) -1, 0);
                }
                break;
            // 28: binding by share code timed out.
            case 28:
                if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleBindGwWithShareCode((short) (-1), (byte) -1, null);
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Returns -1 for null, and 1 when the same first/second pair is already listed, in which case
     * nothing is stored. Returns 0 after appending the pair and inserting its row. No size cap
     * applies.
     */
    public byte addNvAb(Pair pair) {
        if (pair == null) {
            return -1;
        }
        for (int index = 0; index < nvAbList.size(); index++) {
            if (pair.first == nvAbList.get(index).first && pair.second == nvAbList.get(index).second) {
                return 1;
            }
        }
        nvAbList.add(pair);
        dataStore.insertNvAb(pair);
        return 0;
    }

    /**
     * gwList is searched, but the entry returned comes from deviceInfoList at the same index.
     * Both lists must therefore stay index-aligned, or a wrong device is returned.
     */
    public DeviceConfig findDeviceByGwId(int gwId) {
        short index = 0;
        while (index < gwList.size()) {
            if (gwList.get(index).flags == gwId) {
                return deviceInfoList.get(index);
            }
            index++;
        }
        return null;
    }

    public void setPaused(boolean PAUSED) {
        paused = PAUSED;
    }

    /**
     * Generic parameter request sent with the server header rather than over the gateway's own
     * route. gwId travels as payload.
     */
    public void sendGwCommand(int gwId, short cmd, short subCmd, long value, short type) {
        transport.generaParaContent(gwId, cmd, subCmd, value,
                type, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * This gwIndex is a list index and shadows the field of the same name. An index outside nvList
     * leaves both memory and storage unchanged.
     */
    public void updateNvRecord(int gwIndex, DeviceRecord NV) {
        if (gwIndex >= nvList.size() || gwIndex < 0) {
            return;
        }
        nvList.get(gwIndex).copyFrom(NV);
        dataStore.updateNvCp(NV);
    }

    /**
     * Reported only to the gateway screen.
     */
    @Override
    public void onStatusWithCount(short result, byte state, int value) {
        if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
            FileLogger.logDebug("CommHelper", "lxjgprs HOST ");
            gatewayListener.HandleTmCmdGprsReady(result, state, value);
        }
    }

    /**
     * Returns -1 when 1000 devices are listed, and 1 when code and vendor are already present (the
     * stored copy is updated first if the records differ). Returns 0 after appending. The size cap
     * is checked first, so at 1000 entries even a known device returns -1 and is not updated.
     */
    public byte addNvCp(DeviceRecord record) {
        if (nvList.size() >= 1000) {
            return -1;
        }
        for (int index = 0; index < nvList.size(); index++) {
            if (nvList.get(index).code == record.code && nvList.get(index).vendor == record.vendor) {
                if (!nvList.get(index).equals(record)) {
                    updateNvRecord(index, record);
                    FileLogger.logDebug("CommHelper", "AddNvCp,GwId:" + record.code + ",NvId:" + (int) record.vendor + ",Update:" + index);
                }
                return 1;
            }
        }
        // nvList and paramList are appended together so that entry i of each belongs to the same
        // record. Any removal must keep that pairing.
        nvList.add(record);
        // New entries start at kind 0, with the record's timestamp as start and 0 as end.
        // loadNvCpList starts loaded entries at kind 2 instead.
        paramList.add(new ScheduleEntry((byte) 0, record.timestamp, 0L));
        dataStore.insertNvCp(record);
        // Only records without a parent (battery -1) add their room, as loadRoomNames does, and
        // each room enters nameList at most once.
        if (record.battery == -1 && !nameList.contains(bytesToString(record.location))) {
            nameList.add(bytesToString(record.location));
        }
        FileLogger.logDebug("CommHelper", "AddNvCp,GwId:" + record.code + ",NvId:" + (int) record.vendor + ",add");
        return 0;
    }

    // Returns the first slot number (0..31) not yet used by the owner, or -1 if all are taken.
    public byte findFreeSlot(long ownerId) {
        // An empty list returns slot 0 directly. Otherwise each slot is tested against every
        // entry. If the owner already uses 0 and 1, the inner search runs to the end for slot 2,
        // and 2 is returned.
        if (slotList.size() == 0) {
            return 0;
        }
        for (byte slot = 0; slot < 32; slot++) {
            short index;
            for (index = 0; index < slotList.size()
                    && (ownerId != slotList.get(index).userId || slot != slotList.get(index).avId); index++) {
            }
            if (index == slotList.size()) {
                return slot;
            }
        }
        return -1;
    }

    public void setSuspended(boolean value) {
        suspended = value;
    }

    /**
     * Starts an address lookup for all known gateways. pendingGwIds is replaced by an empty list
     * even when no gateway exists, so onGwListReply can record which gateways it then probes.
     */
    public void fetchGwWips() {
        pendingGwIds = new ArrayList<>();
        if (gwList.size() > 0) {
            int size = gwList.size();
            int[] gwIds = new int[size];
            for (int index = 0; index < gwList.size(); index++) {
                gwIds[index] = gwList.get(index).flags;
                FileLogger.logDebug("CommHelper", "FetchGwWip index:" + index + ",GwId:" + gwIds[index]);
            }
            // Ids go out in gwList order, with the count narrowed to a short.
            getGwWip((short) size, gwIds);
        }
    }


    /**
     * Sets the online state (kind) of every device on the gateway. Returns true only if at least
     * one changed, so callers notify screens only on a real change. Callers pass 0 for online and
     * 2 for offline.
     */
    public boolean updateNvOnlineState(byte state, int gwId) {
        FileLogger.logDebug("CommHelper", "UpdateNvOnlineState_1,GwId:" + gwId + ",State:" + ((int) state) + ",Interface:" + ((int) this.interfaceType));
        boolean isEdited = false;
        for (int i = 0; i < this.nvList.size(); i++) {
            if (this.nvList.get(i).code == gwId && this.paramList.get(i).kind != state) {
                this.paramList.get(i).kind = state;
                isEdited = true;
            }
        }
        return isEdited;
    }

    @Override // app.comm.DeviceCommandListener
    public void onNvEdited(short groupVal, byte editType, DeviceRecord pDeviceInfo) {
        if (this.gatewayEditListener != null) {
            this.gatewayEditListener.HandleEditNv(groupVal, editType, pDeviceInfo);
        }
    }

    /**
     * Marks a refresh so the fetch callbacks accept chunks, then asks for data versions.
     * onNodeList answers.
     */
    public void startRefresh() {
        this.operaAction = OperaAction.OPERAACTION_REFRESH;
        requestGwLogin((byte) 0);
    }

    /**
     * The key is gwId, nvId and nvData together. Returns 1 when the entry is already present (it
     * is replaced first if it differs), 0 after appending and storing, and -1 when the gateway
     * count reaches 4000.
     */
    public byte addNvPara(NvPara pUserNvData) {
        if (this.gwList.size() >= 4000) {
            return -1;
        }
        FileLogger.logDebug("CommHelper", "AddNvPara, GwId:" + pUserNvData.gwId + ",NvId:" + ((int) pUserNvData.nvId) + ", NvData:" + pUserNvData.nvData);
        int i = 0;
        while (i < this.nvParaList.size()) {
            if (pUserNvData.gwId != this.nvParaList.get(i).gwId || pUserNvData.nvId != this.nvParaList.get(i).nvId || pUserNvData.nvData != this.nvParaList.get(i).nvData) {
                i++;
            } else {
                if (!this.nvParaList.get(i).equals(pUserNvData)) {
                    replaceNvPara(i, pUserNvData);
                }
                return 1;
            }
        }
        this.nvParaList.add(pUserNvData);
        this.dataStore.insertNvPara(pUserNvData);
        return 0;
    }

    /**
     * Same search as findFreeSlot, but over mcmdList, where a group uses slot mode for owner
     * stamp. Returns 0 for an empty list, otherwise the first free slot, or -1 when all 32 are
     * taken.
     */
    public byte findFreeAvSlot(long gwID) {
        if (this.mcmdList.size() == 0) {
            return 0;
        }
        for (int slot = 0; slot < 32; slot = (byte) (slot + 1)) {
            int fj = 0;
            while (true) {
                if (fj >= this.mcmdList.size()) {
                    break;
                } else if (gwID != this.mcmdList.get(fj).stamp || slot != this.mcmdList.get(fj).mode) {
                    fj = (short) (fj + 1);
                } else {
                    break;
                }
            }
            if (fj == this.mcmdList.size()) {
                return (byte) slot;
            }
        }
        return -1;
    }

    public boolean isDuplicateNv(NvPara pNv) {
        for (int i = 0; i < this.nvParaList.size(); i++) {
            // Entries with the same nvId are skipped, so only other devices on the same gateway
            // can clash, and only for code types below 50. The code bytes are compared over
            // ceil(length/8) bytes, so a length of 12 bits compares 2 bytes.
            if (this.nvParaList.get(i).gwId == pNv.gwId && this.nvParaList.get(i).nvId != pNv.nvId && this.nvParaList.get(i).type == pNv.type && this.nvParaList.get(i).nvData == pNv.nvData && pNv.buffer.toInfo().type < 50 && this.nvParaList.get(i).buffer.toInfo().code == pNv.buffer.toInfo().code && this.nvParaList.get(i).buffer.toInfo().length == pNv.buffer.toInfo().length && bytesEqual(this.nvParaList.get(i).buffer.toInfo().data, 0, pNv.buffer.toInfo().data, 0, (pNv.buffer.toInfo().length / 8) + (pNv.buffer.toInfo().length % 8 > 0 ? 1 : 0))) {
                return true;
            }
        }
        return false;
    }

    public void setScreenLocked(boolean enable) {
        this.screenLocked = enable;
    }

    /**
     * Sends the name as a fixed 30-byte field. Shorter names are zero padded and longer ones cut,
     * so "Hall" gives 4 bytes and 26 zeros. Any exception, including one raised before init when
     * no header can be built, is printed and nothing is sent.
     */
    public void setGwName(byte gwNum, String gwName) {
        try {
            byte[] data = new byte[30];
            byte[] name_data = stringToBytes(gwName);
            for (int i = 0; i < 30; i = (byte) (i + 1)) {
                if (i < name_data.length) {
                    data[i] = name_data[i];
                } else {
                    data[i] = 0;
                }
            }
            this.transport.getCheckCode(gwNum, data, buildServerPacket(1609998348, (byte) 0));
        } catch (Exception pExp) {
            pExp.printStackTrace();
        }
    }

    /**
     * Replaces the entry at index and its row. An index outside the list does nothing.
     */
    public void replaceNvPara(int index, NvPara nvPara) {
        if (index < this.nvParaList.size() && index >= 0) {
            this.nvParaList.set(index, nvPara);
            this.dataStore.updateNvPara(nvPara);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onCodeTriple(byte ack, short gwId, byte lockState) {
        if (this.interfaceType == INTERFACE_RF_LEARN && this.gatewayEditListener != null) {
            this.gatewayEditListener.HandleLockBindGwResult(ack, gwId, lockState);
        }
    }

    /**
     * Keyed by nvType. Returns -1 for null, 1 when present (replaced if different), and 0 after
     * appending and storing.
     */
    public byte addNvType(NvType nvType) {
        if (nvType == null) {
            return -1;
        }
        for (int i = 0; i < this.nvTypeList.size(); i++) {
            if (nvType.nvType == this.nvTypeList.get(i).nvType) {
                if (!this.nvTypeList.get(i).equals(nvType)) {
                    replaceCpPara(i, nvType);
                }
                return 1;
            }
        }
        this.nvTypeList.add(nvType);
        this.dataStore.insertNvType(nvType);
        return 0;
    }

    public void setLockEditListener(LockEditListener listener) {
        this.lockCallback = listener;
    }

    /**
     * Asks the gateway for its license code over its current route, with the user id and this
     * phone's MAC. The reply arrives in onGwLicCodeResult and a timeout in onExtraBundle. The
     * returned id is whatever the transport gives back.
     */
    public short getGwLicCode(int gwId, byte subCmd) {
        FileLogger.logDebug("CommHelper", "TmCmd_GetGwLicCode1:" + gwId);
        return this.transport.getLicCode(this.deviceParams.timestamp, subCmd, NetworkUtils.getMacBytes(this.context), buildGatewayPacket(gwId, (byte) 0));
    }

    /**
     * Replaces a device type entry and its row. Bounds behave as in replaceNvPara.
     */
    public void replaceCpPara(int index, NvType nvType) {
        if (index < this.nvTypeList.size() && index >= 0) {
            this.nvTypeList.set(index, nvType);
            this.dataStore.updateNvType(nvType);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onGwBindRead(short ack, int gwid, short total, Header[] result_list) {
        FileLogger.logDebug("CommHelper", "ReadBindGwResult, result:" + ((int) ack) + "GwId:" + gwid + ",Count:" + ((int) total) + ",Interface:" + ((int) this.interfaceType));
        if (this.interfaceType == INTERFACE_GATEWAY) {
            if (this.gatewayListener != null) {
                this.gatewayListener.HandleReadGwBind(ack, gwid, total, result_list);
            }
        } else if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleReadGwBind(ack, gwid, total, result_list);
        }
    }

    /**
     * Same contract as addNvType, but keyed by subTypeId and stored as a sub-type.
     */
    public byte addSubType(LargeFrame cpFlagNode) {
        if (cpFlagNode == null) {
            return -1;
        }
        for (int i = 0; i < this.subTypeList.size(); i++) {
            if (cpFlagNode.subTypeId == this.subTypeList.get(i).subTypeId) {
                if (!this.subTypeList.get(i).equals(cpFlagNode)) {
                    replaceNvType(i, cpFlagNode);
                }
                return 1;
            }
        }
        this.subTypeList.add(cpFlagNode);
        this.dataStore.insertSubType(cpFlagNode);
        return 0;
    }

    public byte getLoginFlag() {
        return this.loginFlag;
    }

    /**
     * A flag of 255 (-1 as a byte) clears the cooldown. Any other value sets 300 ticks, about 30
     * seconds at the 100 ms task rate.
     */
    public void setLoginFlag(byte recvSeq) {
        this.loginFlag = recvSeq;
        this.loginCooldown = (recvSeq & 0xFF) == 255 ? 0 : 300;
    }

    /**
     * Sends a license-code request straight to the address in addrInfo without looking the gateway
     * up in gwList, so it works for a gateway whose stored route is not yet known. onDeviceScan
     * and startNextP2p store the returned id in lastGwId so that the reply can be matched.
     */
    public short connectLocalGw(int recvSeq, int gwId, byte subCmd, SequenceInfo addrInfo) {
        FileLogger.logDebug("CommHelper", "TmCmd_GetGwLicCode2:" + gwId + "ip:" + NetworkUtils.intToIpString(addrInfo.sequence) + ":" + ((int) addrInfo.retries));
        DeviceStatus workInfo = new DeviceStatus();
        workInfo.frameType = recvSeq;
        workInfo.targetIp = 0;
        workInfo.targetPort = 0;
        workInfo.gwId = gwId;
        workInfo.sourceId = this.deviceInfo.id;
        // licCode -1 and the address taken from addrInfo set this request apart from setGwAv, which
        // carries an AV counter in licCode.
        workInfo.licCode = -1;
        workInfo.cp = 0;
        workInfo.socketIp = addrInfo.sequence;
        workInfo.socketPort = addrInfo.retries;
        return this.transport.getLicCode(this.deviceParams.timestamp, subCmd, NetworkUtils.getMacBytes(this.context), workInfo);
    }

    /**
     * Rebuilds nameList from scratch. It adds the three preset room names, then the location of
     * each top-level device (battery -1) that is not already present.
     */
    public void loadRoomNames() {
        this.nameList.clear();
        this.nameList.add(this.context.getResources().getString(ResourceIds.presetRoomFirst));
        this.nameList.add(this.context.getResources().getString(ResourceIds.presetRoomSecond));
        this.nameList.add(this.context.getResources().getString(ResourceIds.presetRoomThird));
        for (int i = 0; i < this.nvList.size(); i++) {
            String roomName = bytesToString(this.nvList.get(i).location);
            if (this.nvList.get(i).battery == -1 && !this.nameList.contains(roomName)) {
                this.nameList.add(roomName);
            }
        }
        if (this.nameList.size() == 0) {
            this.nameList.add(this.context.getResources().getString(ResourceIds.fallbackRoom));
        }
    }

    /**
     * Logout reply. state 0 marks the account logged out before the user screen is told.
     */
    @Override // app.comm.DeviceCommandListener
    public void onDoneAck(short ack) {
        this.deviceParams.state = 0;
        if (this.interfaceType == INTERFACE_USER && this.appEventListener != null) {
            this.appEventListener.HandleLogoutResult(ack);
        }
    }

    public int getRetryTimeout() {
        return this.loginCooldown;
    }

    public void setHelperListener(AppEventListener listener) {
        this.appEventListener = listener;
    }

    /**
     * Address lookup through the server. The first argument is the id count: single-gateway
     * retries pass 1 with one id, and fetchGwWips passes all ids. onGwListReply handles the
     * answer.
     */
    public void getGwWip(short mode, int[] gwIds) {
        this.transport.getGwWip(mode, gwIds, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Replaces a sub-type entry and its row. Bounds behave as in replaceNvPara.
     */
    public void replaceNvType(int index, LargeFrame cpFlagNode) {
        if (index < this.subTypeList.size() && index >= 0) {
            this.subTypeList.set(index, cpFlagNode);
            this.dataStore.updateSubType(cpFlagNode);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onGwInfo(short ack, byte subCmd, SaveData pHostInfo) {
        FileLogger.logDebug("CommHelper", "EditGwResult:" + ((int) ack) + ",SubCmd:" + ((int) subCmd));
        if (this.interfaceType == INTERFACE_RF_LEARN) {
            if (this.gatewayEditListener != null) {
                this.gatewayEditListener.HandleEditGwResult(ack, subCmd, pHostInfo);
            }
        } else if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleEditGwResult(ack, subCmd);
        }
    }

    // Forces each packed field of the value back into its valid range.
    public long normalizeNvValue(long rf_data) {
        long rf_data2;
        long rf_data3;
        // Field limits, traced by mask: bits 8–11 above 4 become 3, and bits 12–15 above 3 become
        // 3. Bits 16–23 outside 16..30 become 25, bits 24–27 above 1 become 0, and for
        // non-negative values bits 28 and up above 1 are dropped. Example: 0x200500 has 5 in bits
        // 8–11 and 32 in bits 16–23, so it becomes 0x190300.
        long rf_data4 = rf_data;
        if ((3840 & rf_data4) <= 1024) {
            rf_data2 = rf_data4;
        } else {
            rf_data2 = (rf_data4 & -3841) | 768;
        }
        if ((61440 & rf_data2) > 12288) {
            rf_data2 = (rf_data2 & -61441) | 12288;
        }
        if ((16711680 & rf_data2) < 1048576 || (16711680 & rf_data2) > 1966080) {
            rf_data3 = (rf_data2 & -16711681) | 1638400;
        } else {
            rf_data3 = rf_data2;
        }
        if ((251658240 & rf_data3) > 16777216) {
            rf_data3 &= -251658241;
        }
        return (-268435456L & rf_data3) > 268435456L ? rf_data3 & 268435455L : rf_data3;
    }

    /**
     * First group whose stamp and mode match, or null.
     */
    public Record findMcmd(long gwID, byte avID) {
        for (int i = 0; i < this.mcmdList.size(); i++) {
            if (gwID == this.mcmdList.get(i).stamp && avID == this.mcmdList.get(i).mode) {
                return this.mcmdList.get(i);
            }
        }
        return null;
    }

    /**
     * Records a device report at index. For versions 26, 14, 27 and 63, a report with a non-zero
     * low byte whose upper bits differ from the stored end saves those bits through sendNvUpdate
     * and takes the whole value as end. These versions also copy the report into the record's
     * timestamp. Every version then sets kind and start and replaces only the low byte of end.
     * Example: end 0x1200 and state 0x3405 give end 0x3405 and a saved 0x3400, while state 0x3400
     * gives end 0x1200. Returns false only for a bad index.
     */
    public boolean setNvState(int index, byte kind, long state) {
        if (index >= this.paramList.size() || index < 0) {
            return false;
        }
        int gwId = this.nvList.get(index).code;
        short nvId = this.nvList.get(index).vendor;
        int data = (int) state;
        FileLogger.logDebug("CommHelper", "SetNvState,GwId:" + gwId + ",NvId:" + ((int) nvId) + ",State:" + ((int) kind) + ", data:" + data + ", old_data:" + ((int) this.paramList.get(index).start));
        if (this.nvList.get(index).version == 26 || this.nvList.get(index).version == 14 || this.nvList.get(index).version == 27 || this.nvList.get(index).version == 63) {
            if ((255 & state) > 0) {
                long oldHigh = this.paramList.get(index).end & ~0xffL;
                long newHigh = state & ~0xffL;
                if (oldHigh != newHigh) {
                    sendNvUpdate(this.nvList.get(index).code, this.nvList.get(index).vendor, newHigh);
                    this.paramList.get(index).end = state;
                    FileLogger.logDebug("CommHelper", "SetNvState, _2 GwId:" + this.nvList.get(index).code + ",NvId:" + ((int) this.nvList.get(index).vendor) + ",State:" + ((int) kind) + ", data:" + data + ", old_data:" + ((int) this.paramList.get(index).start));
                }
            }
            this.nvList.get(index).timestamp = state;
        }
        this.paramList.get(index).kind = kind;
        this.paramList.get(index).start = state;
        this.paramList.get(index).end &= ~0xffL;
        ScheduleEntry scheduleEntry = this.paramList.get(index);
        scheduleEntry.end |= 255 & state;
        return true;
    }

    /**
     * Server-routed request built with the fixed id. The transport call it makes is getNewNvId.
     */
    public void getGwState(int gwID) {
        this.transport.getNewNvId(gwID, buildServerPacket(1609998348, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onWarnListRead(short a_handle, short recvSeq, short total, Pair[] license_tags) {
    }

    /**
     * Forces the record's sequence to the fixed server value and always returns true.
     */
    public boolean fixGwPara(SaveData pHostInfoA) {
        if (pHostInfoA.sequence != 1609998348) {
            pHostInfoA.sequence = 1609998348;
        }
        return true;
    }

    /**
     * Position in mcmdList of the group with this stamp and mode, or -1.
     */
    public int indexOfAvPara(long gwID, byte avID) {
        for (int i = 0; i < this.mcmdList.size(); i++) {
            if (gwID == this.mcmdList.get(i).stamp && avID == this.mcmdList.get(i).mode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The routed callbacks read this, so a screen must set its own type before sending. A result
     * that arrives after another screen has set its type goes to that screen or is dropped.
     */
    public void setInterfaceType(byte type) {
        this.interfaceType = type;
    }

    /**
     * Reports this phone's local address and port to the server. onItemReply handles the answer
     * and logs in again when the server reports this phone offline.
     */
    public void relogin() {
        this.transport.getTmWip(this.deviceInfo.count, this.deviceInfo.code, buildServerPacket(1609998348, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onAlarmListRead(short flag, short total, short count, ChNvItem[] licenseChips) {
    }

    /**
     * Validates and completes a device before it is added. Its model must be a known device type,
     * whose nvPp becomes version. Its revision must be a sub type reachable from the gateway
     * through findNvInfoList. A device with a parent (battery not -1) whose sub type has flag 512
     * takes the vendor of the gateway's controller device as its parent. Returns false at the
     * first failed check.
     */
    public boolean checkNvCp(DeviceRecord pDeviceInfo) {
        int vendorIndex = -1;
        for (int n = 0; n < this.nvTypeList.size(); n++) {
            if (pDeviceInfo.model == this.nvTypeList.get(n).nvType) {
                pDeviceInfo.version = this.nvTypeList.get(n).nvPp;
                vendorIndex = n;
                break;
            }
        }
        if (vendorIndex == -1) {
            FileLogger.logDebug("CommHelper", "CheckNvCp:NvType error,GwId:" + pDeviceInfo.code + ",NvId:" + ((int) pDeviceInfo.vendor));
            return false;
        }
        ArrayList<LargeFrame> cpTypeList = findNvInfoList(pDeviceInfo.code, pDeviceInfo.model);
        int subIndex = -1;
        int i = 0;
        while (cpTypeList != null && i < cpTypeList.size()) {
            if (cpTypeList.get(i).subTypeId == pDeviceInfo.revision) {
                subIndex = i;
                break;
            }
            i++;
        }
        if (subIndex == -1) {
            FileLogger.logDebug("CommHelper", "CheckNvCp:SubType error,GwId:" + pDeviceInfo.code + ",NvId:" + ((int) pDeviceInfo.vendor));
            return false;
        }
        if (pDeviceInfo.battery != -1 && (cpTypeList.get(subIndex).subCpFlags & 512) != 0) {
            DeviceRecord pCpInfo = findCpByGw(pDeviceInfo.code);
            if (pCpInfo != null) {
                pDeviceInfo.battery = pCpInfo.vendor;
            }
        }
        return true;
    }

    /**
     * Bounds-checked read that returns null for an index outside nvList.
     */
    public DeviceRecord getNvAt(int index) {
        if (index >= this.nvList.size() || index < 0) {
            return null;
        }
        return this.nvList.get(index);
    }

    /**
     * Wi-Fi state request sent to the given address. frameType carries gwId, the packet's gwId
     * field carries subCmd, and licCode carries avCounter.
     */
    public void setGwAv(int gwId, int subCmd, short avCounter, SequenceInfo pTmCmdInfo) {
        DeviceStatus workInfoAv = new DeviceStatus();
        workInfoAv.frameType = gwId;
        workInfoAv.targetIp = 0;
        workInfoAv.targetPort = 0;
        workInfoAv.gwId = subCmd;
        workInfoAv.sourceId = this.deviceInfo.id;
        workInfoAv.licCode = avCounter;
        workInfoAv.cp = 0;
        workInfoAv.socketIp = pTmCmdInfo.sequence;
        workInfoAv.socketPort = pTmCmdInfo.retries;
        this.transport.getGwWifiState(workInfoAv);
    }

    @Override // app.comm.DeviceCommandListener
    public void onCodeAck(short ack) {
        if (this.interfaceType == INTERFACE_RF_LEARN && this.gatewayEditListener != null) {
            this.gatewayEditListener.HandleFirmwareUpdateResult(ack);
        }
    }

    /**
     * First device with this gateway and device id, or null.
     */
    public DeviceRecord findNv(int gwId, short nvId) {
        for (int i = 0; i < this.nvList.size(); i++) {
            if (gwId == this.nvList.get(i).code && nvId == this.nvList.get(i).vendor) {
                return this.nvList.get(i);
            }
        }
        return null;
    }

    /**
     * Sets 30 ticks of the 100 ms task, about 3 seconds, before getRetryCooldown reports 0.
     */
    public void resetRetryTimeout() {
        this.counter = 30;
    }

    /**
     * Gateway-routed send. It builds the header over the gateway's current route and passes it to
     * one transport call; the header is null when the gateway is unknown.
     */
    public void sendGwData(int gwId, short code, byte channel, byte[] buffer) {
        this.transport.editAliIdData(channel, code, buffer, buildGatewayPacket(gwId, (byte) 0));
    }

    /**
     * Any lock operation result ends the pending operation, whatever the mode.
     */
    @Override // app.comm.DeviceCommandListener
    public void onStateAck(short ack, byte channel) {
        if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleLockOperation(ack, channel);
        }
        this.cloudParams = null;
    }

    /**
     * Only devices of version 13 act. The operation (channel), the gateway and device ids and up
     * to three control bytes are stored in cloudParams before the alias request goes out, because
     * onBinaryData reads them when the gateway's reply arrives. Other devices and unknown ids do
     * nothing.
     */
    public void updateNvData(int gwId, short nvId, byte channel, byte[] control_data) {
        int nvIndex = indexOfNv(gwId, nvId);
        if (nvIndex >= 0 && nvIndex < this.nvList.size()) {
            DeviceRecord pCpInfo = this.nvList.get(nvIndex);
            if (pCpInfo != null) {
                if (pCpInfo.version == 13) {
                    if (this.cloudParams == null) {
                        this.cloudParams = new PacketHeader();
                    }
                    this.cloudParams.flags = channel;
                    this.cloudParams.length = gwId;
                    this.cloudParams.checksum = nvId;
                    for (int i = 0; i < 3 && i < control_data.length; i = (byte) (i + 1)) {
                        this.cloudParams.payload[i] = control_data[i];
                    }
                    notifyNvChange(gwId, nvId);
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Position of the device in nvList, which is also its paramList position, or -1.
     */
    public int indexOfNv(int gwId, short nvId) {
        for (int i = 0; i < this.nvList.size(); i++) {
            if (gwId == this.nvList.get(i).code && nvId == this.nvList.get(i).vendor) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No effect before init creates deviceInfo.
     */
    public void setNvFlag(boolean enable) {
        if (this.deviceInfo != null) {
            this.deviceInfo.enabled = enable;
        }
    }

    public void sendNvData(int blockId, short code, byte channel, byte[] buffer) {
        this.transport.editAliIdBytes(code, channel, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onAvEdited(short ack, byte subCmd) {
        FileLogger.logDebug("CommHelper", "av n_2 " + ((int) ack) + ",SubCmd:" + ((int) subCmd));
        // Delete results (subCmd 3) go only to the INTERFACE_AV_DELETE listener and edit results (subCmd 2)
        // only to the INTERFACE_AV_EDIT listener. Any other combination is dropped.
        if (this.interfaceType == INTERFACE_AV_DELETE && this.avDeleteListener != null && subCmd == 3) {
            this.avDeleteListener.HandleDelAvResult(ack, subCmd);
        } else if (this.interfaceType == INTERFACE_AV_EDIT && this.avEditListener != null && subCmd == 2) {
            this.avEditListener.HandleEditAvResult(ack, subCmd);
        }
    }

    /**
     * The returned list holds the same record objects as nvList, so changing them changes the
     * stored entries.
     */
    public ArrayList<DeviceRecord> listNvByGw(int gwID) {
        ArrayList<DeviceRecord> nvNode = new ArrayList<>();
        for (int i = 0; i < this.nvList.size(); i++) {
            if (gwID == this.nvList.get(i).code) {
                nvNode.add(this.nvList.get(i));
            }
        }
        return nvNode;
    }

    public void sendNvPair(int blockId, short code, byte[] buffer1, byte[] buffer2) {
        this.transport.editAliIdPair(code, buffer1, buffer2, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onStartGwCpWrSvrResult(short ack, int subCmd) {
        FileLogger.logDebug("CommHelper", "GetStartGwCpWrSvr:" + ((int) ack) + ",chip_id:" + subCmd);
        if (this.gatewayListener != null) {
            this.gatewayListener.HandleStartGwCpWrSvr(ack, subCmd);
        }
    }

    /**
     * Deletes the row by id before removing the entry. Returns false for a bad index.
     */
    public boolean removeAbType(int index) {
        if (index >= this.abTypeList.size() || index < 0) {
            return false;
        }
        this.dataStore.deleteAbType(this.abTypeList.get(index).id);
        this.abTypeList.remove(index);
        return true;
    }

    /**
     * Matches gateway and device, then accepts any nvData for a parameter of non-zero type but
     * requires nvData to equal param for type 0. Example: a type-0 entry with nvData 3 matches
     * only param 3, while a type-1 entry matches any param.
     */
    public NvPara findNvPara(int gwID, short nvId, long param) {
        for (int i = 0; i < this.nvParaList.size(); i++) {
            if (this.nvParaList.get(i).gwId == gwID && this.nvParaList.get(i).nvId == nvId && (this.nvParaList.get(i).type != 0 || this.nvParaList.get(i).nvData == param)) {
                return this.nvParaList.get(i);
            }
        }
        return null;
    }

    public void sendGwPara(int blockId, short code, byte channel, ActionInfo buffer) {
        this.transport.editLockUserRecord(channel, code, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    /**
     * gwTimer ticks send heartbeats unless a password countdown is running. handler ticks lower
     * errorCount, run the offline countdown of each inactive gateway, step the P2P attempt and
     * count lastCmd down. When lastCmd reaches 0 after a low-nibble password change,
     * HandleUpdatePass is reported.
     */
    @Override // app.util.PeriodicTimer.TimerListener
    public void onTick(PeriodicTimer pTimer) {
        if (pTimer == this.gwTimer) {
            if (this.lastCmd <= 0) {
                sendHeartbeats();
            }
        } else if (pTimer == this.handler) {
            if (this.errorCount > 0) {
                this.errorCount--;
            }
            // Count down the offline checks of each gateway, alternating between the two retry requests.
            for (int i = 0; i < this.deviceInfoList.size(); i = (byte) (i + 1)) {
                if (!this.deviceInfoList.get(i).active && this.deviceInfoList.get(i).mode > 0) {
                    // mode is lowered once per tick. Odd values then ask for the license code and
                    // even values for the address.
                    this.deviceInfoList.get(i).mode--;
                    if (this.deviceInfoList.get(i).mode % 2 == 0) {
                        if (DEBUG) {
                            FileLogger.logDebug("CommHelper", "Gw Offline retry GetWip, GwId:" + this.gwList.get(i).flags + ",CheckCount:" + ((int) this.deviceInfoList.get(i).mode));
                        }
                        getGwWip((short) 1, new int[]{this.gwList.get(i).flags});
                    } else {
                        if (DEBUG) {
                            FileLogger.logDebug("CommHelper", "Gw Offline retry LicCode, GwId:" + this.gwList.get(i).flags + ",CheckCount:" + ((int) this.deviceInfoList.get(i).mode));
                        }
                        getGwLicCode(this.gwList.get(i).flags, (byte) 0);
                    }
                    // The countdown has ended, so the gateway is confirmed offline. Its route
                    // falls back to relay (level 4) and all P2P fields are cleared so it can be
                    // tried again later. The server is told this phone's address again. Screens
                    // hear of it only if some device actually went offline.
                    if (this.deviceInfoList.get(i).mode == 0) {
                        this.deviceInfoList.get(i).active = false;
                        if (DEBUG) {
                            FileLogger.logDebug("CommHelper", "Gw Offline confirm, reset P2P login");
                        }
                        this.runStatus = RunStatus.RUNSTATUS_RELOGIN;
                        this.deviceInfoList.get(i).level = 4;
                        this.deviceInfoList.get(i).channel = 0;
                        this.deviceInfoList.get(i).group = 0;
                        this.deviceInfoList.get(i).bank = 0;
                        DeviceConfig deviceConfig = this.deviceInfoList.get(i);
                        this.deviceInfoList.get(i).slot = 0;
                        deviceConfig.zone = 0;
                        this.deviceInfoList.get(i).locked = false;
                        relogin();
                        if (updateNvOnlineState((byte) 2, this.gwList.get(i).flags)) {
                            if (this.interfaceType == INTERFACE_USER) {
                                if (this.appEventListener != null) {
                                    this.appEventListener.HandleGwStateUpdate(this.gwList.get(i).flags, (byte) 0, false);
                                }
                            } else if (this.interfaceType == INTERFACE_GATEWAY && this.gatewayListener != null) {
                                this.gatewayListener.HandleGwStateUpdate(this.gwList.get(i).flags, (byte) 0, false);
                            }
                        }
                    }
                }
            }
            // Runs on every handler tick, whatever the offline countdown did.
            startNextP2p();
            boolean nvFlag = this.deviceInfo.enabled;
            if (this.lastCmd > 0) {
                this.lastCmd = (byte) (this.lastCmd - 1);
                if (this.lastCmd == 0 && this.passwordLowChanged) {
                    this.passwordLowChanged = false;
                    if (this.interfaceType == INTERFACE_USER && this.appEventListener != null) {
                        this.appEventListener.HandleUpdatePass();
                    }
                }
            }
        }
    }

    /**
     * Deletes the row by userId and avId, then removes the entry. Returns false for a bad index.
     */
    public boolean removeAvCp(int index) {
        if (index >= this.avList.size() || index < 0) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelAvCp, index:" + index);
        AvCp pAvInfo = this.avList.get(index);
        this.dataStore.deleteAvCp(pAvInfo.userId, pAvInfo.avId);
        this.avList.remove(index);
        return true;
    }

    /**
     * Bounds-checked read of the live state entry.
     */
    public ScheduleEntry getNvState(int index) {
        if (index >= this.paramList.size() || index < 0) {
            return null;
        }
        return this.paramList.get(index);
    }

    public void sendGwCmd(int gwId, short code, byte channel, CardGwData buffer) {
        this.transport.editLockCodeRecord(channel, code, buffer, buildGatewayPacket(gwId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onOperateResult(short ack, byte subCmd, int st) {
        if (this.interfaceType == INTERFACE_GATEWAY && this.gatewayListener != null) {
            FileLogger.logDebug("CommHelper", "qmzairkiss HOST ");
            this.gatewayListener.HandleTmCmdAirKissReady(ack, subCmd, st);
        }
    }


    /**
     * Deletes the row by the chType, nvType, subType triple, then removes the entry.
     */
    public boolean removeGroupAt(int index) {
        if (index >= chNvList.size() || index < 0) {
            return false;
        }
        dataStore.deleteChNv(chNvList.get(index).chType, chNvList.get(index).nvType, chNvList.get(index).subType);
        chNvList.remove(index);
        return true;
    }

    /**
     * Returns the timestamp of the last matching subTypeList entry, because no loop stops early.
     * Returns 0 when nothing matches.
     */
    public long findNvValue(int gwId, short vendor) {
        long value = 0;
        for (int i = 0; i < nvList.size(); i++) {
            if (nvList.get(i).code == gwId) {
                if (nvList.get(i).vendor == vendor) {
                    for (int k = 0; k < subTypeList.size(); k++) {
                        if (subTypeList.get(k).subTypeId == nvList.get(i).revision) {
                            // The value taken is the sub type's subCpFlags.
                            value = subTypeList.get(k).subCpFlags;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Unlike syncNvs and syncAvControls, this prunes only when more entries remain locally than
     * arrived, so equal counts prune nothing. Example: local ids 1, 2, 3 and incoming 2, 4 become
     * 1, 2, 3, 4 after adding, then 2, 4 after pruning.
     */
    public void syncAbTypes(ArrayList<AbType> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addOrUpdateAbType(cpList.get(i));
        }
        if (abTypeList.size() > cpList.size()) {
            // Walking backwards keeps the remaining indexes valid while entries are removed.
            for (int i = abTypeList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (abTypeList.get(i).id == cpList.get(j).id) {
                        found = true;
                    }
                }
                if (!found) {
                    removeAbType(i);
                }
            }
        }
        // For each entry, later entries with the same id are removed. The scan runs from the end,
        // so removals shift only positions already checked.
        for (int i = 0; i < abTypeList.size() - 1; i++) {
            for (int j = abTypeList.size() - 1; j > i; j--) {
                if (abTypeList.get(i).id == abTypeList.get(j).id) {
                    removeAbType(j);
                }
            }
        }
    }

    /**
     * Gateway-routed lock key edit. The header is null for an unknown gateway.
     */
    public void sendParamSetting(int bitmap, short selector, byte mode, FramePacket pkt) {
        transport.editLockKeyRecord(mode, selector, pkt, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onPwEdited(short errCode, byte operation, short index, LockPacket pw) {
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditPw(errCode, operation, index, pw);
        }
    }

    /**
     * Removes a gateway and everything tied to it: its command groups (through removeGateway), its
     * parameters, its devices (each removeNv also drops that device's parameters) and its row.
     * Then the entries at index in both gwList and deviceInfoList are removed. Returns whether the
     * database reported a deleted row.
     */
    public boolean removeDevice(int index) {
        if (index >= gwList.size() || index < 0) {
            return false;
        }
        SaveData cp = gwList.get(index);
        // The record was read before any removal, so its id stays usable while the lists shrink.
        removeGateway(cp.flags);
        if (nvParaList != null) {
            for (int i = 0; i < nvParaList.size(); i++) {
                if (cp.flags == nvParaList.get(i).gwId) {
                    removeNvPara(i);
                    // Stepping back after a removal re-examines the entry that moved into this
                    // position.
                    i--;
                }
            }
        }
        if (nvList != null) {
            for (int i = 0; i < nvList.size(); i++) {
                if (cp.flags == nvList.get(i).code) {
                    removeNv(i);
                    i--;
                }
            }
        }
        int affected = dataStore.deleteGwCp(cp.flags);
        gwList.remove(index);
        deviceInfoList.remove(index);
        FileLogger.logDebug("CommHelper", "DelDevice, count:" + gwList.size());
        return affected > 0;
    }

    /**
     * Unknown types get a placeholder that is not stored in nvTypeList, with nvType 0 and the name
     * "type: " followed by the number. The name buffer must hold that text, for example 8 bytes
     * for type 12. getDeviceName tells the placeholder apart by list membership.
     */
    public NvType findNvType(short typeNo) {
        for (int i = 0; i < nvTypeList.size(); i++) {
            if (nvTypeList.get(i).nvType == typeNo) {
                return nvTypeList.get(i);
            }
        }
        // unknown type: return a placeholder entry whose name shows the type number
        NvType stub = new NvType();
        stub.nvType = 0;
        String msg = "type: " + typeNo;
        byte[] bytes = stringToBytes(msg);
        for (int i = 0; i < bytes.length; i++) {
            stub.name[i] = bytes[i];
        }
        return stub;
    }

    /**
     * Only entries whose id equals entityId are pruned, and entries with other ids are kept.
     * Matching uses both userId and avId.
     */
    public void syncAvControls(long entityId, ArrayList<AvCp> cpList) {
        FileLogger.logDebug("CommHelper", "SyncAvCp");
        for (int i = 0; i < cpList.size(); i++) {
            addAvEntry(cpList.get(i));
        }
        // Unlike syncAbTypes there is no size guard here. Every entry of entityId missing from
        // cpList is removed, even when the counts match.
        for (int i = avList.size() - 1; i >= 0; i--) {
            if (avList.get(i).userId == entityId) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (avList.get(i).userId == cpList.get(j).userId
                            && avList.get(i).avId == cpList.get(j).avId) {
                        found = true;
                    }
                }
                if (!found) {
                    removeAvCp(i);
                }
            }
        }
        for (int i = 0; i < avList.size() - 1; i++) {
            for (int j = avList.size() - 1; j > i; j--) {
                if (avList.get(i).userId == avList.get(j).userId
                        && avList.get(i).avId == avList.get(j).avId) {
                    removeAvCp(j);
                }
            }
        }
    }

    /**
     * Gateway-routed lock rule edit, sent over the gateway's current route.
     */
    public void sendLockEdit(int bitmap, short selector, byte mode, LockPacket pkt) {
        transport.editLockRuleRecord(mode, selector, pkt, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onQueryAck(short errCode) {
        if (interfaceType != INTERFACE_USER) {
            return;
        }
        if (appEventListener != null) {
            appEventListener.HandleEditUserInfo(errCode);
        }
    }

    /**
     * Deletes the row by stamp and mode, then removes the entry.
     */
    public boolean removeMcmd(int index) {
        if (index >= mcmdList.size() || index < 0) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelMcmdCp, index:" + index);
        Record entry = mcmdList.get(index);
        dataStore.deleteMcmdCp(entry.stamp, entry.mode);
        mcmdList.remove(index);
        return true;
    }

    /**
     * Collects the nv types linked to the gateway's entries through chNvList, each at most once.
     * With filterPending set, types that have a pending event for gwId are left out.
     */
    public ArrayList<NvType> getRelatedNvData(int gwId, boolean filterPending) {
        // findGwInfo returns null for an unknown gateway, so gwId must be in gwList.
        ApList ap = findGwInfo(gwId);
        ArrayList<NvType> result = new ArrayList<>();
        for (int i = 0; i < chNvList.size(); i++) {
            for (int k = 0; k < ap.count; k++) {
                if (ap.entries[k] == null) {
                    break;
                }
                if (ap.entries[k].first == chNvList.get(i).chType) {
                    for (int j = 0; j < nvTypeList.size(); j++) {
                        if (chNvList.get(i).nvType == nvTypeList.get(j).nvType) {
                            if (!result.contains(nvTypeList.get(j))) {
                                if ((filterPending && !isEventPending(gwId, nvTypeList.get(j).nvType)) || !filterPending) {
                                    result.add(nvTypeList.get(j));
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same add, prune and de-duplicate pattern as syncAbTypes, keyed by the chType, nvType,
     * subType triple.
     */
    public void syncChNvs(ArrayList<ChNvItem> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addChNv(cpList.get(i));
        }
        if (chNvList.size() > cpList.size()) {
            for (int i = chNvList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (chNvList.get(i).chType == cpList.get(j).chType
                            && chNvList.get(i).nvType == cpList.get(j).nvType
                            && chNvList.get(i).subType == cpList.get(j).subType) {
                        found = true;
                    }
                }
                if (!found) {
                    removeGroupAt(i);
                }
            }
        }
        for (int i = 0; i < chNvList.size() - 1; i++) {
            for (int j = chNvList.size() - 1; j > i; j--) {
                if (chNvList.get(i).chType == chNvList.get(j).chType
                        && chNvList.get(i).nvType == chNvList.get(j).nvType
                        && chNvList.get(i).subType == chNvList.get(j).subType) {
                    removeGroupAt(j);
                }
            }
        }
    }

    /**
     * Gateway-routed command carrying the selector and one value byte.
     */
    public void sendEditFinger(int bitmap, short selector, byte value) {
        transport.editAliIdCmd(selector, value, buildGatewayPacket(bitmap, (byte) 0));
    }


    /**
     * Removes the command groups bound to this gateway (height equal to gwId) from memory and
     * storage. Returns false only for -1, and true otherwise even when nothing matched.
     */
    public boolean removeGateway(int gwId) {
        if (gwId == -1) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelMcmdCp, gw_id:" + gwId);
        if (mcmdList != null) {
            for (int i = 0; i < mcmdList.size(); i++) {
                if (mcmdList.get(i).height == gwId) {
                    FileLogger.logDebug("CommHelper", "DelMcmdCp, mcmd_index:" + i);
                    mcmdList.remove(i);
                    i--;
                }
            }
        }
        dataStore.deleteMcmdCpsForGw(gwId);
        return true;
    }

    /**
     * First device on the gateway whose sub type has flag 0x1000 set and 0x200 clear. Flags 0x1040
     * match, and 0x1200 do not.
     */
    public DeviceRecord findCpByGw(int gwId) {
        for (int i = 0; i < nvList.size(); i++) {
            if (gwId == nvList.get(i).code) {
                for (int k = 0; k < subTypeList.size(); k++) {
                    if (subTypeList.get(k).subTypeId == nvList.get(i).revision
                            && (subTypeList.get(k).subCpFlags & 0x1200) == 0x1000) {
                        return nvList.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * vendorList must be index-aligned with cpList, because entry i gives the state of gateway i.
     * Gateways are added or updated, and gateways missing from cpList are pruned when more remain
     * locally than arrived. Devices whose gateway is no longer listed are dropped, and duplicates
     * are removed.
     */
    public void syncDevices(ArrayList<SaveData> cpList, ArrayList<Byte> vendorList) {
        for (int i = 0; i < cpList.size(); i++) {
            addGwCp(cpList.get(i), vendorList.get(i).byteValue());
        }
        if (gwList.size() > cpList.size()) {
            for (int i = gwList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (gwList.get(i).flags == cpList.get(j).flags) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removeDevice(i);
                }
            }
        }
        // Runs whatever the counts, so devices left from gateways removed earlier are dropped too.
        for (int i = nvList.size() - 1; i >= 0; i--) {
            DeviceRecord entry = nvList.get(i);
            boolean found = false;
            for (int j = 0; j < gwList.size(); j++) {
                if (gwList.get(j).flags == entry.code) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removeNv(i);
            }
        }
        for (int i = 0; i < gwList.size() - 1; i++) {
            for (int j = gwList.size() - 1; j > i; j--) {
                if (gwList.get(i).flags == gwList.get(j).flags) {
                    removeDevice(j);
                }
            }
        }
    }

    @Override
    public void onBlockReply(short typeNo, byte slot, short length, byte[] data) {
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditApp(typeNo, slot);
        }
    }

    /**
     * Deletes the row by the first/second pair, then removes the entry.
     */
    public boolean removeApp(int index) {
        if (index >= nvAbList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvAb(nvAbList.get(index).first, nvAbList.get(index).second);
        nvAbList.remove(index);
        return true;
    }

    public int getRetryCooldown() {
        return counter;
    }

    /**
     * The first pass removes local groups that share mode and height with an incoming group of
     * another stamp, unless height is -1. Then the list and every stored group are cleared and
     * rebuilt from cpList, and duplicates by stamp and mode are removed. entityId is not read.
     */
    public void syncMcmds(long entityId, ArrayList<Record> cpList) {
        for (int i = mcmdList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < cpList.size(); j++) {
                if (mcmdList.get(i).stamp != cpList.get(j).stamp
                        && mcmdList.get(i).mode == cpList.get(j).mode
                        && mcmdList.get(i).height == cpList.get(j).height) {
                    if (mcmdList.get(i).height != -1) {
                        removeMcmd(i);
                        break;
                    }
                }
            }
        }
        dataStore.clearMcmdCp();
        mcmdList.clear();
        for (int i = 0; i < cpList.size(); i++) {
            addMcmdGroup(cpList.get(i));
        }
        for (int i = 0; i < mcmdList.size() - 1; i++) {
            for (int j = mcmdList.size() - 1; j > i; j--) {
                if (mcmdList.get(i).stamp == mcmdList.get(j).stamp
                        && mcmdList.get(i).mode == mcmdList.get(j).mode) {
                    removeMcmd(j);
                }
            }
        }
    }

    /**
     * Gateway-routed send of a selector and a short payload. The methods of the same shape below
     * differ only in the transport call.
     */
    public void sendAppSetting(int bitmap, short selector, short payload) {
        transport.editAliIdRange(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * A gateway pushed device data. buildNvDataList updates the stored states first, and the
     * result goes to the screen of the current mode. In every mode the push is then acknowledged
     * with sendNvCommand, which marks the header cp 1 and carries errCode.
     */
    @Override
    public void onNvDataUp(int bitmap, short errCode, byte slot, byte count, FrameBuffer2 data) {
        FileLogger.logDebug("CommHelper", "GetNvDataUpResult,GwId" + bitmap + ",count:" + count + ",Interface:" + interfaceType);
        ArrayList<AlarmRecord> result = buildNvDataList(bitmap, slot, count, data);
        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleNvDataUp(result);
            }
        } else if (interfaceType == INTERFACE_NV) {
            if (deviceOperationListener != null) {
                deviceOperationListener.HandleNvDataUp(result);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataUp(result);
            }
        } else {
            busy = true;
            if (interfaceType == INTERFACE_RF_LEARN) {
                if (gatewayEditListener != null) {
                    gatewayEditListener.HandleRfLearnTest(result);
                }
            }
        }
        sendNvCommand(bitmap, (short) 0, errCode);
    }

    /**
     * Removes the device's parameters and row, then its paramList and nvList entries at the same
     * index so the two lists stay paired.
     */
    public boolean removeNv(int index) {
        if (index >= nvList.size() || index < 0) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelNvCp, index:" + index);
        // The record is held in a local so its ids survive the removals.
        DeviceRecord snapshot = nvList.get(index);
        removeNvEntries(snapshot.code, snapshot.vendor);
        dataStore.deleteNvCp(snapshot.code, snapshot.vendor);
        paramList.remove(index);
        nvList.remove(index);
        return true;
    }

    /**
     * First sub type with this id, or null.
     */
    public LargeFrame findSubType(short headerId) {
        for (int i = 0; i < subTypeList.size(); i++) {
            if (subTypeList.get(i).subTypeId == headerId) {
                return subTypeList.get(i);
            }
        }
        return null;
    }

    /**
     * Same add, prune and de-duplicate pattern as syncAbTypes, keyed by the first/second pair.
     */
    public void syncNvAbs(ArrayList<Pair> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addNvAb(cpList.get(i));
        }
        if (nvAbList.size() > cpList.size()) {
            for (int i = nvAbList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvAbList.get(i).first == cpList.get(j).first
                            && nvAbList.get(i).second == cpList.get(j).second) {
                        found = true;
                    }
                }
                if (!found) {
                    removeApp(i);
                }
            }
        }
        for (int i = 0; i < nvAbList.size() - 1; i++) {
            for (int j = nvAbList.size() - 1; j > i; j--) {
                if (nvAbList.get(i).first == nvAbList.get(j).first
                        && nvAbList.get(i).second == nvAbList.get(j).second) {
                    removeApp(j);
                }
            }
        }
    }

    public void sendNvControl(int bitmap, short selector, short payload) {
        transport.editAliIdSlot(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * User id from the last login, or 0 before init.
     */
    public long getStatusLong() {
        if (deviceParams == null) {
            return 0;
        }
        return deviceParams.timestamp;
    }

    @Override
    public void onCardEdited(byte errCode, short cardId, byte operation, CardGwData data) {
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockAddCardGwResult(errCode, operation, data);
        }
    }

    /**
     * The database row is keyed by gwId, nvId and nvData together.
     */
    public boolean removeNvPara(int index) {
        if (index >= nvParaList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvParaEntry(nvParaList.get(index).gwId,
                nvParaList.get(index).nvId,
                nvParaList.get(index).nvData);
        nvParaList.remove(index);
        return true;
    }

    /**
     * Collects the subTypeList entries whose header equals the slot of a group entry that has this
     * group number and is linked to the gateway. Each entry is added at most once.
     */
    public ArrayList<LargeFrame> findNvInfoList(int gwId, short group) {
        ArrayList<LargeFrame> result = new ArrayList<>();
        ApList ap = findGwInfo(gwId);
        for (int i = 0; i < chNvList.size(); i++) {
            if (chNvList.get(i).nvType == group) {
                for (int k = 0; k < ap.count; k++) {
                    if (ap.entries[k] == null) {
                        break;
                    }
                    if (ap.entries[k].first == chNvList.get(i).chType) {
                        for (int j = 0; j < subTypeList.size(); j++) {
                            if (subTypeList.get(j).subTypeId == chNvList.get(i).subType) {
                                if (!result.contains(subTypeList.get(j))) {
                                    result.add(subTypeList.get(j));
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pruning is limited to devices of gwId and has no size guard. The duplicate pass covers every
     * gateway.
     */
    public void syncNvs(int gwId, ArrayList<DeviceRecord> cpList) {
        FileLogger.logDebug("CommHelper", "SyncNvCp");
        for (int i = 0; i < cpList.size(); i++) {
            addNvCp(cpList.get(i));
        }
        for (int i = nvList.size() - 1; i >= 0; i--) {
            if (nvList.get(i).code == gwId) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvList.get(i).code == cpList.get(j).code
                            && nvList.get(i).vendor == cpList.get(j).vendor) {
                        found = true;
                    }
                }
                if (!found) {
                    removeNv(i);
                }
            }
        }
        for (int i = 0; i < nvList.size() - 1; i++) {
            for (int j = nvList.size() - 1; j > i; j--) {
                if (nvList.get(i).code == nvList.get(j).code
                        && nvList.get(i).vendor == nvList.get(j).vendor) {
                    removeNv(j);
                }
            }
        }
    }

    public void sendNvRead(int bitmap, short selector, short payload) {
        transport.editAliIdCode(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * Account name up to its first zero byte, or empty before init.
     */
    public String getStatusText() {
        if (deviceParams == null) {
            return "";
        }
        return bytesToString(deviceParams.serial);
    }

    @Override
    public void onBufferReply(short typeNo, byte slot, short flags, byte[] buffer, byte channel, int offset, int length) {
        if (interfaceType != INTERFACE_RF_LEARN) {
            return;
        }
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleLockGetCtei(typeNo, slot, buffer, channel, offset, length);
        }
    }

    /**
     * Deletes the device's parameter rows, then drops the matching entries. Always returns true.
     */
    public boolean removeNvEntries(int gwId, short vendor) {
        dataStore.deleteNvPara(gwId, vendor);
        for (int i = 0; i < nvParaList.size(); i++) {
            if (nvParaList.get(i).gwId == gwId && nvParaList.get(i).nvId == vendor) {
                nvParaList.remove(i);
                i--;
            }
        }
        return true;
    }

    /**
     * chType of the first entry with this device type and sub type, or -1.
     */
    public short findGroupId(short group, short slot) {
        for (int i = 0; i < chNvList.size(); i++) {
            ChNvItem candidate = chNvList.get(i);
            if (candidate.nvType == group && candidate.subType == slot) {
                return candidate.chType;
            }
        }
        return -1;
    }

    /**
     * Pruning is limited to this gwId and vendor and matches by nvData alone. The duplicate pass
     * compares gwId, nvId and nvData.
     */
    public void syncNvParas(int gwId, short vendor, ArrayList<NvPara> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addNvPara(cpList.get(i));
        }
        for (int i = nvParaList.size() - 1; i >= 0; i--) {
            if (nvParaList.get(i).gwId == gwId && nvParaList.get(i).nvId == vendor) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvParaList.get(i).nvData == cpList.get(j).nvData) {
                        found = true;
                    }
                }
                if (!found) {
                    removeNvPara(i);
                }
            }
        }
        for (int i = 0; i < nvParaList.size() - 1; i++) {
            for (int j = nvParaList.size() - 1; j > i; j--) {
                if (nvParaList.get(i).gwId == nvParaList.get(j).gwId
                        && nvParaList.get(i).nvId == nvParaList.get(j).nvId
                        && nvParaList.get(i).nvData == nvParaList.get(j).nvData) {
                    removeNvPara(j);
                }
            }
        }
    }

    public void sendGroupSetting(int bitmap, short selector, short payload) {
        transport.editAliIdGroup(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * The live 30-byte array, not a copy, so writes to it change the account name. Null before
     * init.
     */
    public byte[] getStatusBytes() {
        if (deviceParams == null) {
            return null;
        }
        return deviceParams.serial;
    }

    /**
     * Read reply. Items are parsed only for opcode 0, so other opcodes reach the screens with
     * null. Opcode 14 reaches no screen: the account logs in again and the last frame is resent
     * after 1.5 seconds.
     */
    @Override
    public void onNvDataRead(short opcode, int bitmap, byte slot, byte count, FrameBuffer2 data) {
        FileLogger.logDebug("CommHelper", "SetNvDataRdResult:" + opcode + ",GwId:" + bitmap + ",BitMd:" + slot + ",Count:" + count);
        ArrayList<AlarmRecord> result = null;
        if (opcode == 0) {
            result = buildNvDataList(bitmap, slot, count, data);
        }
        // status 14: the user is offline
        if (opcode == 14) {
            FileLogger.logDebug("CommHelper", "NvDataRd, user offline");
            instance.loginWithCredentials(deviceParams.serial, deviceParams.key);
            instance.runDelayed(1500);
        } else if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleNvDataRd(opcode, result);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataRd(opcode, result);
            }
        } else {
            busy = true;
        }
    }

    /**
     * Deletes the row by nvType, then removes the entry.
     */
    public boolean removeNvType(int index) {
        if (index >= nvTypeList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvType(nvTypeList.get(index).nvType);
        nvTypeList.remove(index);
        return true;
    }

    /**
     * Builds a 32-bit id. Bytes 0 and 1 of the Android id fill bits 0–15, and bytes 0 and 1 of the
     * serial fill bits 16–31. Example: an id starting "9a" and a serial starting "un" give
     * 0x6E756139. Each string must have at least two bytes. Bytes are sign-extended before
     * shifting, so a byte of 0x80 or more sets all higher bits.
     */
    public int computeDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String hardwareSerial = Build.SERIAL;
        FileLogger.logDebug("CommHelper", "AndroidId:" + androidId + ",Serial:" + hardwareSerial);
        byte[] idBytes = stringToBytes(androidId);
        byte[] serialBytes = stringToBytes(hardwareSerial);
        // low two bytes from the Android id, high two bytes from the serial
        int value = 0;
        int shift = 0;
        for (byte i = 0; i < 2; i++) {
            value |= (idBytes[i] << shift);
            shift += 8;
        }
        for (byte i = 0; i < 2; i++) {
            value |= (serialBytes[i] << shift);
            shift += 8;
        }
        return value;
    }

    /**
     * Same add, prune and de-duplicate pattern as syncAbTypes, keyed by nvType.
     */
    public void syncNvTypes(ArrayList<NvType> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addNvType(cpList.get(i));
        }
        if (nvTypeList.size() > cpList.size()) {
            for (int i = nvTypeList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvTypeList.get(i).nvType == cpList.get(j).nvType) {
                        found = true;
                    }
                }
                if (!found) {
                    removeNvType(i);
                }
            }
        }
        for (int i = 0; i < nvTypeList.size() - 1; i++) {
            for (int j = nvTypeList.size() - 1; j > i; j--) {
                if (nvTypeList.get(i).nvType == nvTypeList.get(j).nvType) {
                    removeNvType(j);
                }
            }
        }
    }

    public void sendNvSetting(int bitmap, short selector, short payload) {
        transport.editAliIdMask(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }


    /**
     * The live 20-byte key array, not a copy. Null before init.
     */
    public byte[] getCurrentKey() {
        if (deviceParams == null) {
            return null;
        }
        return deviceParams.key;
    }

    public byte getDeviceState() {
        if (deviceParams == null) {
            return 0;
        }
        return deviceParams.state;
    }

    /**
     * Copies only the first stored record. Serial is cut or zero-padded to 30 bytes and key to 20.
     * With no records, deviceParams is left unchanged.
     */
    public boolean loadParamsFromStorage() {
        // Must run after init, which creates deviceParams.
        com.calmelin.communicator.parameters.DeviceRecord[] records = dataStore.loadAccounts();

        if (records.length > 0) {
            deviceParams.timestamp = records[0].timestamp;
            for (byte i = 0; i < 30; i++) {
                if (i < records[0].serial.length) {
                    deviceParams.serial[i] = records[0].serial[i];
                } else {
                    deviceParams.serial[i] = (byte) 0;
                }
            }

            for (byte i = 0; i < 20; i++) {
                if (i < records[0].key.length) {
                    deviceParams.key[i] = records[0].key[i];
                } else {
                    deviceParams.key[i] = (byte) 0;
                }
            }
            deviceParams.mode = records[0].mode;
            return true;
        }
        return false;
    }

    /**
     * Same add, prune and de-duplicate pattern as syncAbTypes, keyed by subTypeId.
     */
    public void syncNvSubtypes(ArrayList<LargeFrame> new_subs) {
        for (int i = 0; i < new_subs.size(); i++) {
            addSubType(new_subs.get(i));
        }

        if (subTypeList.size() > new_subs.size()) {
            for (int i = subTypeList.size() - 1; i >= 0; i--) {
                boolean exists = false;
                for (int j = 0; j < new_subs.size(); j++) {
                    if (subTypeList.get(i).subTypeId == new_subs.get(j).subTypeId) {
                        exists = true;
                    }
                }
                if (!exists) {
                    removeSubtype(i);
                }
            }
        }

        for (int i = 0; i < subTypeList.size() - 1; i++) {
            for (int j = subTypeList.size() - 1; j > i; j--) {
                if (subTypeList.get(i).subTypeId == subTypeList.get(j).subTypeId) {
                    removeSubtype(j);
                }
            }
        }
    }

    /**
     * Keeps the first entry of each userId/avId pair and removes later copies, from storage too.
     */
    public void removeDuplicateAv() {
        for (int i = 0; i < avList.size() - 1; i++) {
            for (int j = avList.size() - 1; j > i; j--) {
                if ((avList.get(i).userId == avList.get(j).userId)
                        && (avList.get(i).avId == avList.get(j).avId)) {
                    removeAvCp(j);
                }
            }
        }
    }

    /**
     * Keeps the first group of each stamp/mode pair and removes later copies, from storage too.
     */
    public void removeDuplicateMcmd() {
        for (int i = 0; i < mcmdList.size() - 1; i++) {
            for (int j = mcmdList.size() - 1; j > i; j--) {
                if ((mcmdList.get(i).stamp == mcmdList.get(j).stamp)
                        && (mcmdList.get(i).mode == mcmdList.get(j).mode)) {
                    removeMcmd(j);
                }
            }
        }
    }

    /**
     * Accepts the union of 201–240 and 251–330. Both 240 and 251 pass, while 245 and 331 do not.
     */
    public boolean isValidNvId(short nv_id) {
        if ((nv_id >= 291) && (nv_id <= 310)) {
            return true;
        } else if ((nv_id >= 311) && (nv_id <= 330)) {
            return true;
        } else if ((nv_id >= 201) && (nv_id <= 220)) {
            return true;
        } else if ((nv_id >= 221) && (nv_id <= 240)) {
            return true;
        } else if ((nv_id >= 251) && (nv_id <= 270)) {
            return true;
        } else if ((nv_id >= 271) && (nv_id <= 290)) {
            return true;
        }

        return false;
    }

    public boolean removeSubtype(int index) {
        if (index < subTypeList.size() && index >= 0) {
            dataStore.deleteSubType(subTypeList.get(index).subTypeId);

            subTypeList.remove(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Learn commands go over the gateway's route. sendChLearnResult marks its header with cp 1,
     * and sendChLearnReady uses 0.
     */
    public void sendChLearnReady(int gw_id, short learnId, short index,
            long cpId, short codeType) {
        DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
        transport.setChLearnReady(learnId, index, cpId, codeType,
                packet);
    }

    public void sendChLearnResult(int gw_id, byte result, short sn) {
        DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 1);
        transport.setChLearnResult((short) result, sn, packet);
    }

    /**
     * Server-routed bind read for the gateway, carrying two ids.
     */
    public void sendGwQuery(int gw_id, long world_id, long network_id) {
        DeviceStatus packet = buildServerPacket(1609998348, (byte) 0);
        transport.readGwBind(gw_id, world_id, network_id, packet);
    }

    /**
     * Sends bytes to a device through its gateway. onBinaryData uses it to finish a lock opening
     * with the encoded bytes.
     */
    public void sendNvEdit(int gw_id, short shared_id, short nv_id, byte node,
            byte[] data) {
        DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);

        transport.editAliIdNum(shared_id, nv_id, node, data, packet);
    }

    public void sendNvDataDn(int gw_id, short revision, long mac, byte errcode) {
        DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
        transport.setNvDataDn(revision, mac, errcode, packet);
    }

    /**
     * Decides whether a device may be operated. Unknown devices are allowed, as are version 38,
     * revision 50 with flag 0x40, and devices without flags 0x80 and 0x100. A device with either
     * of those flags needs at least one stored parameter. Example: flags 0x80 with no parameter
     * gives false.
     */
    public boolean canOperateNv(int gw_id, short nv_id) {
        DeviceRecord ptr = findNv(gw_id, nv_id);
        if (ptr != null) {
            if (ptr.version == 38) {
                return true;
            } else if ((ptr.revision == 50)
                    && ((ptr.mac & 0x40L) != 0)) {
                return true;
            }
            long mac = ptr.mac;
            if (((mac & 0x80L) == 0)
                    && ((mac & 0x100L) == 0)) {
                return true;
            } else {
                boolean can_operate = false;
                for (int i = 0; i < nvParaList.size(); i++) {
                    if ((nvParaList.get(i).gwId == gw_id)
                            && (nvParaList.get(i).nvId == nv_id)) {
                        can_operate = true;
                        break;
                    }
                }
                return can_operate;
            }
        }
        return true;
    }

    /**
     * Sends a click on a device. Returns -1 when the device or its sub type is unknown, 0 when an
     * RF device has no usable parameter, and 1 otherwise. Devices with flag 4 get a data-down
     * command. Devices with flag 0x10 get a stored RF code adjusted for the clicked value. Devices
     * with neither flag are only logged.
     */
    public byte handleNodeClicked(int gw_id, short nv_id, long click_mode) {
        FileLogger.logDebug("CommHelper", "handleNodeClicked, GwId:" + gw_id
                + ", NvId:" + nv_id + ",NvData:0x" + Long.toHexString(click_mode));
        byte result = -1;
        int pos = indexOfNv(gw_id, nv_id);
        if (pos >= 0 && pos < nvList.size()) {
            DeviceRecord temp = nvList.get(pos);
            if (temp == null) {
                FileLogger.logDebug("CommHelper",
                        "handleNodeClicked,nv_cp is NULL");
                return result;
            }
            // A device whose sub type is unknown returns -1 before anything is sent.
            LargeFrame t = findSubType(temp.revision);
            if (t != null) {
                result = 1;
                if ((temp.mac & 4L) != 0) {
                    FileLogger.logDebug("CommHelper",
                            "handleNodeClicked, TmCmd_NvDataDn");
                    // The first data-down goes out 200 ms after a license-code request and is sent
                    // from the pending fields. Once pendingDelay is set, later clicks send at
                    // once.
                    if (pendingDelay == 0) {
                        pendingDelay = 150;
                        pendingGwId = gw_id;
                        pendingNvId = nv_id;
                        pendingNvData = click_mode;
                        getGwLicCode(gw_id, (byte) 0);
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNvDataDn(pendingGwId, pendingNvId,
                                                pendingNvData, (byte) 0);
                                    }
                                }, 200);
                    } else {
                        sendNvDataDn(gw_id, nv_id, click_mode, (byte) 0);
                    }
                } else if ((temp.mac & 0x10L) != 0) {
                    FileLogger.logDebug("CommHelper",
                            "handleNodeClicked, TmCmd_OperateChannel");
                    boolean para_found = false;
                    for (int j = 0; j < nvParaList.size(); j++) {
                        if ((nvParaList.get(j).gwId == gw_id)
                                && (nvParaList.get(j).nvId == nv_id)) {
                            int count = nvParaList.get(j).size;
                            DataBuffer ret_buf = new DataBuffer(count);

                            // Type 1 parameters are used only for sub types with subPp 5. The
                            // clicked mode replaces bits 4–6 (0x70) of byte 9 when the frame has
                            // at least 12 bytes.
                            if (nvParaList.get(j).type == 1) {
                                if (t.subPp != 5) {
                                    break;
                                }
                                ret_buf.length = nvParaList.get(j).buffer.length;
                                System.arraycopy(
                                        nvParaList.get(j).buffer.data, 0,
                                        ret_buf.data, 0,
                                        nvParaList.get(j).size);

                                if (count - 2 >= 10) {
                                    ret_buf.data[9] &= ~(7 << 4);
                                    ret_buf.data[9] |= ProtocolUtil
                                            .toModeBits((byte) click_mode);
                                }
                                para_found = true;
                            } else if (nvParaList.get(j).type == 2) {
                                // Type 2 ends the search without sending, which leaves result 0.
                                break;
                            } else {
                                // Other types must carry the clicked value as nvData, and entries
                                // that do not are skipped.
                                if (nvParaList.get(j).nvData != click_mode) {
                                    continue;
                                }
                                ret_buf.length = nvParaList.get(j).buffer.length;
                                System.arraycopy(
                                        nvParaList.get(j).buffer.data, 0,
                                        ret_buf.data, 0,
                                        nvParaList.get(j).size);
                                // For a 51-byte code and a clicked value of 0xD01 or 0xE01, flag
                                // bits 27–30 are appended when non-zero. If those bits hold 3,
                                // count grows by one and 3 is written just past the old payload,
                                // at position count − 3 of the new count.
                                if (ret_buf.length == 51) {
                                    if ((click_mode == 0xD01)
                                            || (click_mode == 0xE01)) {
                                        byte[] newaddr = longToBytes((temp.mac & 0x78000000L) >>> 27);
                                        if (newaddr[0] > 0) {
                                            // one extra byte is appended to the frame
                                            count = (short) (count + 1);
                                            ret_buf.data[count - 2 - 1] = newaddr[0];
                                        }
                                    }
                                }
                                para_found = true;
                            }

                            // The stored id and value let onChannelOperated build the new state
                            // when the gateway acknowledges.
                            sendRfCode(gw_id, (short) count, ret_buf);
                            channelValue = click_mode;
                            channelId = nv_id;
                            break;
                        }
                    }
                    // Result 0 tells the caller that no usable code was found for this click.
                    if (!para_found) {
                        FileLogger.logDebug("CommHelper",
                                "handleNodeClicked,Send null para");

                        result = 0;
                    }
                } else {
                    FileLogger.logDebug("CommHelper",
                            "handleNodeClicked,other_error");
                }
            } else {
                FileLogger
                        .logDebug("CommHelper",
                                "handleNodeClicked,subtype_info is NULL");
                result = -1;
            }

        } else {
            FileLogger.logDebug("CommHelper", "handleNodeClicked,nv_index = -1");
            result = -1;
        }
        return result;
    }

    @Override
    public void onSuccess(short result) {
        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandlePasswordResetResult(result);
            }
        }
    }

    /**
     * Result logged as P2PRequest. Success sets group 2 for the gateway at gwIndex, after which
     * startNextP2p counts the attempt down instead of requesting again. Failure is only logged.
     */
    @Override
    public void onP2PRequestResult(short result) {
        if (result == 0) {
            // gwIndex -1 means no request is pending. The same index is used in gwList and
            // deviceInfoList, so both must hold it.
            if (gwIndex != -1) {
                FileLogger
                        .logDebug(
                                "CommHelper",
                                "P2PRequest success, GwId:"
                                        + gwList.get(gwIndex).flags);
                deviceInfoList.get(gwIndex).group = 2;

            }
        } else {
            FileLogger.logDebug("CommHelper", "P2PRequest failed, try later:"
                    + result);
        }
    }

    /**
     * Data-version reply. The versions named ch_tp, nv_tp, sub_tp, ab_tp, ch_nv and nv_ab fill
     * slots 5, 6, 10, 7, 8 and 9 of dataVersions. With no stored versions, they are inserted and
     * slots 6 to 10 are all requested. Otherwise a table is requested when its stored version is
     * older or its list is empty. Slot 5 is recorded but not requested.
     */
    @Override
    public void onNodeList(short result, short old_count, ApName[] node_list) {
        FileLogger.logDebug("CommHelper", "GetDataVersionResult:" + result
                + ",Count:" + old_count);
        ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
        if (result == 0) {
            if (dataVersions == null) {
                dataVersions = new ArrayList<Short>();
                // Eleven zeros, so any slot the reply does not name stays 0.
                for (int i = 0; i < 11; i++) {
                    dataVersions.add((short) 0);
                }
            }
            for (int i = 0; i < old_count; i++) {
                String temp = bytesToString(node_list[i].ssid);
                FileLogger.logDebug("CommHelper", "DataVersionResult:" + temp
                        + ",version:" + node_list[i].checksum);
                if (temp.equals("ch_tp")) {
                    dataVersions.set(5, node_list[i].checksum);
                } else if (temp.equals("nv_tp")) {
                    dataVersions.set(6, node_list[i].checksum);
                } else if (temp.equals("sub_tp")) {
                    dataVersions.set(10, node_list[i].checksum);
                } else if (temp.equals("ab_tp")) {
                    dataVersions.set(7, node_list[i].checksum);
                } else if (temp.equals("ch_nv")) {
                    dataVersions.set(8, node_list[i].checksum);
                } else if (temp.equals("nv_ab")) {
                    dataVersions.set(9, node_list[i].checksum);
                }
            }
            // no stored data versions yet
            if (dataStore.getVersionColumn(0) == -1) {
                dataStore.insertVersion(dataVersions);
                items.add(new UpdateItem(6, 6, dataVersions.get(6).shortValue()));
                items.add(new UpdateItem(10, 10, dataVersions.get(10).shortValue()));
                items.add(new UpdateItem(7, 7, dataVersions.get(7).shortValue()));
                items.add(new UpdateItem(8, 8, dataVersions.get(8).shortValue()));
                items.add(new UpdateItem(9, 9, dataVersions.get(9).shortValue()));
            } else {
                // A table is requested when the reported version is newer or the list is empty, so
                // an empty table is fetched again even at the same version.
                int current_version = dataStore.getVersionColumn(6);

                if ((current_version < dataVersions.get(6).shortValue())
                        || nvTypeList.size() == 0) {
                    items.add(new UpdateItem(6, 6, dataVersions.get(6).shortValue()));
                    FileLogger.logDebug("CommHelper", "update nv_type");
                }

                current_version = dataStore.getVersionColumn(10);
                if (current_version < dataVersions.get(10).shortValue()
                        || subTypeList.size() == 0) {
                    items.add(new UpdateItem(10, 10, dataVersions.get(10).shortValue()));
                    FileLogger.logDebug("CommHelper", "update sub_type");
                }

                current_version = dataStore.getVersionColumn(7);
                if (current_version < dataVersions.get(7).shortValue()
                        || abTypeList.size() == 0) {
                    items.add(new UpdateItem(7, 7, dataVersions.get(7).shortValue()));
                    FileLogger.logDebug("CommHelper", "update ab_type");
                }

                current_version = dataStore.getVersionColumn(8);
                if (current_version < dataVersions.get(8).shortValue()
                        || chNvList.size() == 0) {
                    items.add(new UpdateItem(8, 8, dataVersions.get(8).shortValue()));
                    FileLogger.logDebug("CommHelper", "update ch_nv");
                }

                current_version = dataStore.getVersionColumn(9);
                if (current_version < dataVersions.get(9).shortValue()
                        || nvAbList.size() == 0) {
                    items.add(new UpdateItem(9, 9, dataVersions.get(9).shortValue()));
                    FileLogger.logDebug("CommHelper", "update nv_ab");
                }
            }
        }

        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleDataVersion(result, items);
            }
        } else if (interfaceType == INTERFACE_GATEWAY) {
            if (gatewayListener != null) {
                gatewayListener.HandleDataVersion(result, items);
            }
        }
    }

    /**
     * Later chunk of a fetch, dropped unless a refresh or update is running. A stored chunk leads
     * to a request for the first gap, to the completion request, or to a failure report. A failed
     * write or a non-zero code is reported as failure. Only the non-zero path resets the fetcher
     * and drops dataVersions.
     */
    @Override
    public void onBulkPayload(short code, int stamp, int total, int page,
            short length, byte[] data) {
        if (DEBUG) {
        FileLogger.logDebug("CommHelper", "FetchDataResult:" + code + ",total:" + total
                + ",id:" + stamp + ",index:" + page + ",size:" + length);
        }
        if (!((operaAction == OperaAction.OPERAACTION_REFRESH)
                || (operaAction == OperaAction.OPERAACTION_UPDATE))) {
            FileLogger.logDebug("CommHelper",
                    "DataFetchReadyResult___cancel_data");
            return;
        }

        if (code == 0) {
            if (dataFetcher.writeChunk(page, data, length)) {
                
                FileLogger.logDebug("CommHelper",
                        "FetchDataResult, ReceiveSize:"
                                + dataFetcher.getReceivedBytes());

                int next_index = dataFetcher.getFirstGap();
                // A positive value is the offset of the first missing byte, and -2 leads to the
                // completion request. Anything else is reported as a failure with result -1.
                if (next_index > 0) {
                    // Chunks are 1350 bytes except the last. With total 3000, 2700 received and
                    // the gap at 2700, the request asks for 3000 − 2700 = 300 bytes.
                    short size = (short) 1350;
                    if (next_index + size >= total) {
                        size = (short) (total - dataFetcher.getReceivedBytes());
                    }
                    requestNvChunk(stamp, total, next_index, size);

                    return;
                } else if (next_index == -2) {
                    requestNvNext(stamp);
                    return;
                }

                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleFetchDataComplete((short) -1,
                                dataFetcher.getTransferType(), null, 0);
                    }
                }
                else if (interfaceType == INTERFACE_GATEWAY)
                {
                    if (gatewayListener != null) {
                        gatewayListener.HandleFetchDataComplete((short) -1,
                                dataFetcher.getTransferType(), null, 0);
                    }
                }
            } else {
                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleFetchDataComplete((short) -1,
                                dataFetcher.getTransferType(), null, 0);
                    }
                }
                else if (interfaceType == INTERFACE_GATEWAY)
                {
                    if (gatewayListener != null) {
                        gatewayListener.HandleFetchDataComplete((short) -1,
                                dataFetcher.getTransferType(), null, 0);
                    }
                }
            }
        } else {
            if (interfaceType == INTERFACE_USER) {
                if (appEventListener != null) {
                    appEventListener.HandleFetchDataComplete(code,
                            dataFetcher.getTransferType(), null, 0);
                }
            } else if (interfaceType == INTERFACE_GATEWAY) {
                gatewayListener.HandleFetchDataComplete(code,
                        dataFetcher.getTransferType(), null, 0);
            }

            if (dataVersions != null) {
                dataVersions.clear();
                dataVersions = null;
            }
            
            dataFetcher.reset();
        }
    }

    /**
     * Completion reply. A matching transfer id hands the assembled bytes to the screen. For table
     * transfers (types other than 1, 2, 3, 12, 13, 14 and -1), the version in dataVersions at that
     * type's slot is stored, so type 6 saves the nv_tp version. Other types drop dataVersions.
     * Every call that passes the action check resets the fetcher.
     */
    @Override
    public void onIntAck(short result, int stamp) {
        FileLogger.logDebug("CommHelper", "FetchCompleteResult, result:"
                + result + ",DataId:" + stamp);
        if (!((operaAction == OperaAction.OPERAACTION_REFRESH) || (operaAction == OperaAction.OPERAACTION_UPDATE))) {
            FileLogger.logDebug("CommHelper",
                    "DataFetchReadyResult___cancel_complete");
            return;
        }
        if (stamp == dataFetcher.getTransferId()) {
            if (interfaceType == INTERFACE_USER) {
                if (appEventListener != null) {
                    appEventListener.HandleFetchDataComplete(result,
                            dataFetcher.getTransferType(), dataFetcher.getData(),
                            dataFetcher.getReceivedBytes());
                }
            }
            else if (interfaceType == INTERFACE_GATEWAY)
            {
                if (gatewayListener != null) {
                    gatewayListener.HandleFetchDataComplete(result,
                            dataFetcher.getTransferType(), dataFetcher.getData(),
                            dataFetcher.getReceivedBytes());
                }
            }
        }

        if ((dataFetcher.getTransferType() != 1)
                && (dataFetcher.getTransferType() != 2)
                && (dataFetcher.getTransferType() != 3)
                && (dataFetcher.getTransferType() != 12)
                && (dataFetcher.getTransferType() != 14)
                && (dataFetcher.getTransferType() != 13)
                && (dataFetcher.getTransferType() != -1)) {
            if ((dataVersions != null) && (dataVersions.size() > 0)) {
                FileLogger.logDebug("CommHelper", "DataVersion save type_complete:" + dataFetcher.getTransferType());
                dataStore.updateVersion(dataFetcher.getTransferType(),
                        dataVersions.get(dataFetcher.getTransferType()).shortValue());
            }
        } else {
            if (dataVersions != null) {
                dataVersions.clear();
                dataVersions = null;
            }
        }

        dataFetcher.reset();
    }

    @Override
    public void onSceneList(short result, byte total, int page,
            ShortPair[] scenes) {
        if (interfaceType == INTERFACE_RF_LEARN) {
            if (gatewayEditListener != null) {
                gatewayEditListener.HandleEditCs(result, total, page, scenes);
            }
        }
    }

    @Override
    public void onRecordList(short result, byte type_count,
            short correct_count, byte index, short list_count, byte buffer_index,
            Packet[] data_list) {
        if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleLockRdRec(result, index, list_count,
                        buffer_index, data_list);
            }
        }
    }

    @Override
    public void onRawData(short result, byte[] raw_data) {
        FileLogger.logDebug("CommHelper", "GwRpInfoResult,result:" + result);

        if (gatewayEditListener != null) {
            gatewayEditListener.HandleGwRpInfo(result, raw_data);
        }
    }

    @Override
    public void onPairAck(short result, short nv_id) {
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleGetNewNvId(result, nv_id);
        }
    }

    public DeviceRecord getCurrentNvCp() {
        return currentNvCp;
    }

    /**
     * Stores the account name and key, zero padded to 30 and 20 bytes, and sends the account
     * cancellation. onCancellationResult clears local data on success. A changed name or key sets
     * version 1, which makes the next login reply treat the account as new.
     */
    public void setCredentials(byte[] name, byte[] key) {
        // serial always has 30 bytes, so under bytesEqual's rules a name shorter than 30 bytes
        // never compares equal and always sets version 1.
        if (!bytesEqual(deviceParams.serial, 0, name, 0, 30)) {
            // force dirty flag
            deviceParams.version = 1;
        }

        for (byte i = 0; i < 30; i++) {
            if (i < name.length) {
                deviceParams.serial[i] = name[i];
            } else {
                deviceParams.serial[i] = (byte) 0;
            }
        }

        if (!bytesEqual(deviceParams.key, 0, key, 0, 20)) {
            // force dirty flag
            deviceParams.version = 1;
        }

        for (byte i = 0; i < 20; i++) {
            if (i < key.length) {
                deviceParams.key[i] = key[i];
            } else {
                deviceParams.key[i] = (byte) 0;
            }
        }

        DeviceStatus packet = buildServerPacket(1609998348, (byte) 0);
        transport.cancellation(deviceParams.serial,
                deviceParams.key, packet);
    }

    /**
     * Copies name and key as setCredentials does, then sends the login request. onLongAck handles
     * the reply, and a version of 1 there forces the changed-account path.
     */
    public void loginWithCredentials(byte[] nick, byte[] pram) {
        if (!bytesEqual(deviceParams.serial, 0, nick, 0, 30)) {
            // force dirty flag
            deviceParams.version = 1;
        }

        for (byte i = 0; i < 30; i++) {
            if (i < nick.length) {
                deviceParams.serial[i] = nick[i];
            } else {
                deviceParams.serial[i] = (byte) 0;
            }
        }

        if (!bytesEqual(deviceParams.key, 0, pram, 0, 20)) {
            // force dirty flag
            deviceParams.version = 1;
        }

        for (byte i = 0; i < 20; i++) {
            if (i < pram.length) {
                deviceParams.key[i] = pram[i];
            } else {
                deviceParams.key[i] = (byte) 0;
            }
        }

        DeviceStatus packet = buildServerPacket(1609998348, (byte) 0);
        transport.login(deviceParams.serial, deviceParams.key, packet);
    }

    /**
     * The logout is sent before the timer that the login started (handler) stops.
     */
    public void logoutAndStopTimer() {
        DeviceStatus packet = buildServerPacket(1609998348, (byte) 0);

        transport.logout(packet);
        handler.stop();
    }

    /**
     * Binds the gateway through the server with the current user id.
     */
    public void bindCurrentGw(int gw_id) {
        DeviceStatus packet = buildServerPacket(1609998348, (byte) 0);

        transport.bindGwWithShareCode(deviceParams.timestamp, gw_id,
                packet);
    }

    /**
     * Returns the transport's result for the read request.
     */
    public boolean sendNvQuery(int gw_id, byte overwrite,
            short[] revision_list) {
        DeviceStatus packet = buildGatewayPacket(gw_id, (byte) 0);
        return transport.getNvDataRd(overwrite, revision_list, packet);
    }

    /**
     * Builds the header from info rather than from gwList and marks it with cp 1.
     */
    public void applyGwBaseInfo(short kind, short group, GwBaseInfo info) {
        DeviceStatus packet = new DeviceStatus();
        packet.frameType = info.svrId;
        packet.targetIp = 0;
        packet.targetPort = 0;
        packet.gwId = info.gwId;
        // deviceInfo must be set before this call. Its id fills the sourceId field.
        packet.sourceId = deviceInfo.id;
        packet.licCode = info.licCode;
        packet.cp = (byte) 0x01;
        packet.socketIp = info.ip;
        packet.socketPort = info.port;
        transport.setRpWrSvrResult(kind, group, packet);
    }

    /**
     * Reloads the table from storage and always returns true.
     */
    public boolean reloadAbTypes() {
        abTypeList.clear();
        dataStore.loadAbTypes(abTypeList);

        FileLogger.logDebug("CommHelper", "LoadAbTypes,size:" + abTypeList.size());
        return true;
    }

    /**
     * Starting creates a new Timer that runs StatusTimerTask at once and then every 100 ms.
     * Stopping cancels both and clears the references.
     */
    public void setPolling(boolean start) {
        if (start) {
            timer = new Timer();
            timerTask = new StatusTimerTask();
            timer.schedule(timerTask, 0, 100);
        } else {
            if (timer != null) {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            }
        }
    }

    /**
     * True once init has created the account record, the store and the phone record.
     */
    public boolean isDataReady() {
        return (deviceParams != null && dataStore != null && deviceInfo != null);
    }


    // Lifecycle / configuration

    public void init(Context ctx, int onLineState) {
        FileLogger.logDebug("CommHelper", "CommHelper init:" + onLineState);

        context = ctx.getApplicationContext();
        dataStore = new ControlDatabase(ctx);
        // The transport reports back to this object. It is created after the store and before its
        // local port is read below.
        transport = new CommProtocol(this);

        deviceParams = new com.calmelin.communicator.parameters.DeviceRecord();
        // The server address depends on onLineState: 1 picks the first address, and any other
        // value picks the second.
        // Runs and tests point the server at this machine through the remotecontrol.server* settings.
        deviceParams.count = NetworkUtils.ipStringToInt(onLineState == 1 ? System.getProperty("remotecontrol.serverIp", "203.0.113.10") : System.getProperty("remotecontrol.serverIp2", "203.0.113.11"));
        deviceParams.delay = Integer.getInteger("remotecontrol.serverPort", 10293).shortValue();

        deviceInfo = new RawRecord();
        deviceInfo.id = computeDeviceId();

        int networkType = NetworkUtils.getNetworkType(context);
        String localIp = NetworkUtils.getIpAddress2(context, networkType);
        // The local address and port are stored here, then read again on every refreshNetWork. The
        // remotecontrol.localIp setting stands for the phone's address in runs and tests.
        deviceInfo.count = NetworkUtils.ipStringToInt(System.getProperty("remotecontrol.localIp", localIp));
        deviceInfo.code = transport.getLocalPort();
    }

    // DeviceCommandListener callbacks

    @Override
    public void onModeAck(short result, byte defenceModeEnable) {
        // Security-mode result. Like every lock operation result, it clears cloudParams.
        if (interfaceType == INTERFACE_USER && appEventListener != null) {
            appEventListener.HandleLockOperation(result, defenceModeEnable);
        } else if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockOperation(result, defenceModeEnable);
        }
        cloudParams = null;
    }

    @Override
    public void onEnableAck(short result, byte bNvFullControl) {
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleNvFullControlSwitch(result, bNvFullControl);
        }
    }

    /**
     * A gateway answered a LAN scan. During a configuration action the screen lists it. Otherwise,
     * for a known gateway not marked enabled, a license code is requested at the sender's address
     * and the request id is stored in lastGwId, so onGwLicCodeResult treats the reply as a direct
     * probe.
     */
    @Override
    public void onDeviceScan(int svrId, int gwId,
            SequenceInfo gwAddr, SequenceInfo senderAddr) {
        FileLogger.logDebug("CommHelper", "ScanGwIpResult:" + interfaceType + ",GwId:" + gwId + ",ip:" + NetworkUtils.intToIpString(senderAddr.sequence) + ",port:" + (int) senderAddr.retries + ",RunStatus:" + runStatus + ",OperaAction:" + operaAction);
        if (operaAction == OperaAction.OPERAACTION_CONFIG) {
            if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
                gatewayListener.HandleScanLocalDevice(svrId, gwId, gwAddr, senderAddr);
            }
        } else {
            FileLogger.logDebug("CommHelper", "Device offline, try local,LicCode");
            short gwIndex = findGwIndex(gwId);
            if (gwIndex != -1 && !deviceInfoList.get(gwIndex).enabled) {
                lastGwId = connectLocalGw(svrId, gwId, (byte) 0, senderAddr);
            }
        }
    }

    @Override
    public void onGwReply(short result, byte type, SaveData nvListNew) {
        FileLogger.logDebug("CommHelper", "BindGwResult, result:" + result + ",SubCmd:" + type + ",Interface:" + interfaceType);
        if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
            gatewayListener.HandleBindGw(result, type, nvListNew);
        }
    }

    /**
     * On success every gateway, device, parameter, group and AV entry is dropped from memory, and
     * the gateway, device, parameter and group rows from storage. The type tables stay.
     */
    @Override
    public void onCancellationResult(short result) {
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "CancellationResult:" + result);
        }
        if (result == 0) {
            dataStore.clearMcmdCp();
            dataStore.clearGwCp();
            dataStore.clearNvCp();
            dataStore.clearNvPara();
            gwList.clear();
            deviceInfoList.clear();
            nvList.clear();
            paramList.clear();
            nvParaList.clear();
            mcmdList.clear();
            avList.clear();
            runStatus = RunStatus.RUNSTATUS_UNDEF;
            FileLogger.logDebug("CommHelper", "del account");
        }
        if (interfaceType == INTERFACE_USER && appEventListener != null) {
            appEventListener.HandleCancellationResult(result);
        }
    }

    @Override
    public void onGwEdited(short result, byte subCmd, SaveData nvListNew) {
        if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
            gatewayListener.HandleBindGwWithShareCode(result, subCmd, nvListNew);
        }
    }

    /**
     * Data-down reply. Like a license reply it sets errorCount to 120, and items are parsed only
     * for result 0. Unlike onNvDataUp, no acknowledgement is sent.
     */
    @Override
    public void onNvDataDown(short result, int gwId, byte type, byte count, FrameBuffer2 data) {
        errorCount = 120;

        ArrayList<AlarmRecord> alarms = null;
        if (result == 0) {
            alarms = buildNvDataList(gwId, type, count, data);
        }

        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleNvDataDn(result, gwId, alarms);
            }
        } else if (interfaceType == INTERFACE_NV) {
            if (deviceOperationListener != null) {
                deviceOperationListener.HandleNvDataDn(result, gwId, alarms);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataDn(result, gwId, alarms);
            }
        } else if (interfaceType == INTERFACE_RF_LEARN) {
            if (gatewayEditListener != null) {
                gatewayEditListener.HandleRfLearnTest(alarms);
            }
        } else {
            busy = true;
        }
    }

    @Override
    public void onFingerList(short result, byte sort, short amount, byte index, short number, byte total, FramePacket[] fingers) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockRdFinger(result, index, number, total, fingers);
        }
    }

    @Override
    public void onParamContent(byte result, short groupNumber, NvPara param) {
        FileLogger.logDebug("CommHelper", "ChLearnResult,result:" + result);
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleChLearnResult(result, groupNumber, param);
        }
    }

    @Override
    public void onPwList(short result, byte type, short beginIndex, byte begin, short packetNumber, byte totalPacketNumber, LockPacket[] lockPacket) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockRdPw(result, begin, packetNumber, totalPacketNumber, lockPacket);
        }
    }

    // ChunkDataCallback
    @Override
    public void onChunkData(short result, short dataType, int nvtHeader, int beginIndex, int packetNum, short dataLen, byte[] data) {
        // First reply of a fetch. Result 0 starts the transfer with nvtHeader as id, dataType as
        // type and beginIndex as total size. If the reply carries data, it is stored and handled
        // as in onBulkPayload. If not, the first chunk is requested: 1350 bytes, or the whole
        // total when smaller, while a total of 0 completes at once. Example: a total of 2000 asks
        // for offset 0, size 1350.
        FileLogger.logDebug("CommHelper", "DataFetchReadyResult:" + result + ",DataType:" + dataType + ",DataId:" + nvtHeader + ",Total:" + beginIndex);

        // Chunks arrive only while a refresh or update is running; in any other action they are
        // dropped and dataFetcher is left untouched.
        if (!(operaAction == OperaAction.OPERAACTION_REFRESH
                || operaAction == OperaAction.OPERAACTION_UPDATE)) {
            FileLogger.logDebug("CommHelper", "DataFetchReadyResult___cancel_ready");
            return;
        }

        if (result == 0) {
            if (dataFetcher == null) {
                dataFetcher = new TransferBuffer();
            }
            // A refused start reports failure and returns before the reset at the end.
            if (!dataFetcher.start(nvtHeader, dataType, beginIndex)) {
                if (interfaceType == INTERFACE_USER && appEventListener != null) {
                    appEventListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                } else if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
                    gatewayListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                }
                return;
            }
            // Data carried in the ready reply is written as chunk packetNum.
            if (packetNum >= 0 && dataLen > 0 && data != null) {
                boolean writeResult = dataFetcher.writeChunk(packetNum, data, dataLen);
                if (!writeResult) {
                    if (interfaceType == INTERFACE_USER && appEventListener != null) {
                        appEventListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    } else if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
                        gatewayListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                    return;
                }

                FileLogger.logDebug("CommHelper", "DataFetchReadyResult, ReceiveSize:" + dataFetcher.getReceivedBytes());

                int index = dataFetcher.getFirstGap();
                if (index > 0) {
                    if (index + 1350 >= beginIndex) {
                        requestNvChunk(nvtHeader, beginIndex, index, (short) (beginIndex - dataFetcher.getReceivedBytes()));
                    } else {
                        requestNvChunk(nvtHeader, beginIndex, index, (short) 1350);
                    }
                    // Returning before the reset at the end keeps the partial transfer in
                    // dataFetcher, so the next chunk continues it.
                    return;
                }
                if (index == -2) {
                    requestNvNext(nvtHeader);
                    return;
                }

                if (interfaceType == INTERFACE_USER) {
                    if (appEventListener != null) {
                        appEventListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                } else if (interfaceType == INTERFACE_GATEWAY) {
                    if (gatewayListener != null) {
                        gatewayListener.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                }
                return;
            }

            // No data yet, so the first chunk is requested.
            if (beginIndex > 1350) {
                requestNvChunk(nvtHeader, beginIndex, 0, (short) 1350);
                return;
            }
            if (beginIndex > 0) {
                requestNvChunk(nvtHeader, beginIndex, 0, (short) beginIndex);
                return;
            }

            if (interfaceType == INTERFACE_USER) {
                if (appEventListener != null) {
                    appEventListener.HandleFetchDataComplete(result, dataFetcher.getTransferType(), null, 0);
                }
            } else if (interfaceType == INTERFACE_GATEWAY) {
                gatewayListener.HandleFetchDataComplete(result, dataFetcher.getTransferType(), null, 0);
            }

            // For these transfer types, and for -1, no data version is saved and dataVersions is
            // dropped. Any other type stores the dataVersions entry at the position equal to the
            // transfer type.
            if (dataFetcher.getTransferType() == 1
                    || dataFetcher.getTransferType() == 2
                    || dataFetcher.getTransferType() == 3
                    || dataFetcher.getTransferType() == 12
                    || dataFetcher.getTransferType() == 14
                    || dataFetcher.getTransferType() == 13
                    || dataFetcher.getTransferType() == -1) {
                if (dataVersions != null) {
                    dataVersions.clear();
                    dataVersions = null;
                }
            } else if (dataVersions != null && dataVersions.size() > 0) {
                FileLogger.logDebug("CommHelper", "DataVersion save type_ready:" + dataFetcher.getTransferType());
                dataStore.updateVersion(dataFetcher.getTransferType(), dataVersions.get(dataFetcher.getTransferType()).shortValue());
            }

        } else {
            // No fetcher exists before the first accepted ready reply: report no transfer (-1), as a reset one does.
            short failedType = dataFetcher != null ? dataFetcher.getTransferType() : -1;
            if (interfaceType == INTERFACE_USER) {
                if (appEventListener != null) {
                    appEventListener.HandleFetchDataComplete(result, failedType, null, 0);
                }
            } else if (interfaceType == INTERFACE_GATEWAY) {
                gatewayListener.HandleFetchDataComplete(result, failedType, null, 0);
            }

            if (dataVersions != null) {
                dataVersions.clear();
                dataVersions = null;
            }
        }
        if (dataFetcher != null) {
            dataFetcher.reset();
        }
    }

    /** Returns true if a gateway with the given id is in the gateway list. */
    public boolean hasGateway(int gwId) {
        for (short i = 0; i < gwList.size(); i++) {
            if (gwList.get(i).flags == gwId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Server-routed request. Like the similar senders below, it builds the header with the fixed
     * id and makes one transport call.
     */
    public void requestDeviceList() {
        transport.editAliIdBasic(buildServerPacket(1609998348, (byte) 0));
    }

    public void setInterfaceParam(byte interfaceType, int interfaceIndex, short packNum) {
        transport.rdDelNv(interfaceType, interfaceIndex, packNum, buildServerPacket(1609998348, (byte) 0));
    }

    public void setLockParams(byte interfaceIndex, byte lockState, int lockNum, short time) {
        transport.editAliIdMisc(interfaceIndex, lockState, lockNum, time, buildServerPacket(1609998348, (byte) 0));
    }

    public void setLockTimer(byte page, int bank, short add, long data) {
        transport.rdDelNvPara(page, bank, add, data, buildServerPacket(1609998348, (byte) 0));
    }

    public void setSecurityMode(byte defenceModeEnable) {
        transport.editAliIdFlag(defenceModeEnable, buildServerPacket(1609998348, (byte) 0));
    }

    public void editAv(byte subCmd, long userId, byte avId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditAv,SubCmd:" + subCmd + "UserId:" + userId + ",AvId:" + avId);
        transport.editAv(subCmd, userId, avId, buildServerPacket(1609998348, (byte) 0));
    }

    public void editMcmd(byte subCmd, long userId, byte mcmdId, int oldGwId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditMcmd,SubCmd:" + subCmd + "UserId:" + userId + ",McmdId:" + mcmdId + ",OldGwId:" + oldGwId);
        transport.editMcmd(subCmd, userId, mcmdId, oldGwId, buildServerPacket(1609998348, (byte) 0));
    }

    // ====================== GW OPERATIONS ======================

    public void sendNvCommand(int gatewayIndex, short commandType, short packNum) {
        // Acknowledges a data-up push. The header is marked cp 1, and packNum carries the push's
        // error code.
        transport.getNvDataUp(commandType, packNum, buildGatewayPacket(gatewayIndex, (byte) 1));
    }

    /**
     * The debug dump prints the first length − 2 bytes of the code, the payload size
     * handleNodeClicked works with.
     */
    public void sendRfCode(int gatewayIndex, short length, DataBuffer rfCode) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer("0x" + Integer.toHexString(rfCode.data[0] & 0xff));
            for (int i = 1; i < length - 2; i++) {
                buffer.append(", 0x" + Integer.toHexString(rfCode.data[i] & 0xff));
            }
            FileLogger.logDebug("CommHelper", "Send rf, CodeType:" + (int) rfCode.length + ", Code:" + buffer.toString());
        }
        transport.chOperateChannel(length, rfCode, buildGatewayPacket(gatewayIndex, (byte) 0));
    }

    /**
     * Gateway-routed query for one device.
     */
    public void queryGwNv(int gatewayIndex, short nvId) {
        transport.editAliIdWindow(nvId, buildGatewayPacket(gatewayIndex, (byte) 0));
    }

    // ====================== NV DATA ======================

    public void requestGwLogin(byte interfaceType) {
        // Sends the data-version request, answered in onNodeList. startRefresh passes 0 as the
        // type.
        transport.getDataVersion(interfaceType, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Builds a relay header for the gateway at position gatewayIndex (a position, not an id) and
     * sends the P2P link request. startNextP2p passes this phone's local address and port and the
     * address and port the server reported for it.
     */
    public void sendGwSettings(int gatewayIndex, int reserved, short destCp, int reserved2, final short time) {
        if (gatewayIndex < 0 || gatewayIndex >= gwList.size()) {
            return;
        }
        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.sourceId = deviceInfo.id;
        deviceStatus.cp = 0;
        deviceStatus.frameType = gwList.get(gatewayIndex).code;
        deviceStatus.gwId = gwList.get(gatewayIndex).flags;
        deviceStatus.licCode = deviceInfoList.get(gatewayIndex).deviceCode;
        deviceStatus.targetIp = deviceInfoList.get(gatewayIndex).maxValue;
        deviceStatus.targetPort = deviceInfoList.get(gatewayIndex).step;
        deviceStatus.socketIp = deviceInfoList.get(gatewayIndex).count;
        deviceStatus.socketPort = deviceInfoList.get(gatewayIndex).rank;
        transport.editAliIdLink(reserved, destCp, reserved2, time, deviceStatus);
    }

    /** Requests NV data of the gateway's points that carry both flag bits 0x08 and 0x40, up to 90 ids per request. */
    public void fetchNvDataForGw(int geyWayIndex) {
        // Nothing is sent for a bad index, with no screen type set, or for a gateway not marked
        // enabled.
        if (geyWayIndex < 0 || geyWayIndex >= deviceInfoList.size()) {
            return;
        }
        if (interfaceType == INTERFACE_UNDEF) {
            FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_2");
            return;
        }
        FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_4");

        final int FETCH_LIMIT = 90;
        short[] cpIds = new short[FETCH_LIMIT];

        if (deviceInfoList.get(geyWayIndex).enabled) {
            short cycle = 0;
            for (int j = 0; j < nvList.size(); j++) {
                if (gwList.get(geyWayIndex).flags == nvList.get(j).code) {
                    if ((nvList.get(j).mac & 8L) != 0L
                            && (nvList.get(j).mac & 0x40L) != 0L) {

                        cpIds[cycle] = nvList.get(j).vendor;
                        cycle++;
                    }

                    // Full batches go out as they fill, so 200 matching devices give batches of
                    // 90, 90 and 20. The count tells the transport how many ids are valid; entries
                    // past it are left over from the previous batch.
                    if (cycle >= FETCH_LIMIT) {
                        if (DEBUG) {
                            StringBuffer sb = new StringBuffer();
                            for (int k = 0; k < cycle; k++) {
                                sb.append(cpIds[k] + "/");
                            }
                            FileLogger.logDebug("CommHelper", "FetchNvDataWithGw over128, gw_id:" + gwList.get(geyWayIndex).flags + ",count:" + cycle + ",Tab:" + sb.toString());
                        }
                        sendNvQuery(gwList.get(geyWayIndex).flags, (byte) cycle, cpIds);
                        cycle = 0;
                    }
                }
            }
            if (cycle > 0) {
                sendNvQuery(gwList.get(geyWayIndex).flags, (byte) cycle, cpIds);
            }
        } else {
            FileLogger.logDebug("CommHelper", "FetchOnLineGwNvData:offline");
        }
    }

    /** Builds an NV control point from its base info, choosing its main and extra AB types. */
    public DeviceRecord generateNvCp(NvCpBaseInfo info, byte status, ArrayList<AbType> abTypes) {
        DeviceRecord record = new DeviceRecord();
        record.code = info.deviceId;
        record.vendor = info.type;
        record.model = info.subType;
        record.version = info.group;
        record.revision = info.index;
        // name, alias and location each take exactly 20 bytes from the base info.
        System.arraycopy(info.hash, 0, record.name, 0, 20);
        // findNvType must return an entry for this type, because its nvData is read directly.
        record.timestamp = findNvType(info.subType).nvData;
        long flags = info.timestamp;
        record.mac = flags;
        short nvPp = info.group;
        // nvPp 3 with mode 1 adds flag 0x10000, and nvPp 5 adds 0x1000000.
        if (nvPp == 3 && info.mode == 1) {
            record.mac = flags | 0x10000L;
        } else if (nvPp == 5) {
            record.mac = 0x1000000L | flags;
        }
        DeviceRecord gwRecord;
        // Flag 0x200 makes the gateway's controller device (from findCpByGw) the parent. Otherwise
        // battery -1 marks a top-level device.
        if ((flags & 0x200L) != 0L && (gwRecord = findCpByGw(record.code)) != null) {
            record.battery = gwRecord.vendor;
        } else {
            record.battery = -1;
        }
        System.arraycopy(info.salt, 0, record.alias, 0, 20);
        // A status of -1 is stored as 0.
        record.zone = status == -1 ? (byte) 0 : status;
        System.arraycopy(info.nonce, 0, record.location, 0, 20);

        // Main types: the preferred ids that are present, else up to 3 types without flag 0x10000
        ArrayList<Short> preferredIds = MainIdTable.getMainIds();
        byte mainCount = 0;
        // Preferred ids are taken in table order, each at most once.
        for (int i = 0; i < preferredIds.size(); i++) {
            for (int j = 0; j < abTypes.size(); j++) {
                if (preferredIds.get(i).shortValue() == abTypes.get(j).id) {
                    record.thresholds[mainCount] = abTypes.get(j).id;
                    mainCount++;
                    break;
                }
            }
        }
        // Fallback when no preferred id is present: the first three types without the text flag
        // 0x10000.
        if (mainCount == 0) {
            for (int i = 0; i < abTypes.size(); i++) {
                if ((abTypes.get(i).flags & 0x10000L) == 0L) {
                    record.thresholds[mainCount] = abTypes.get(i).id;
                    mainCount++;
                    if (mainCount >= 3) {
                        break;
                    }
                }
            }
        }
        record.mode = 1;
        record.level = mainCount;

        // Extra types: every type that is not a main one
        byte extCount = 0;
        for (int i = 0; i < abTypes.size(); i++) {
            int j;
            for (j = 0; j < record.level && record.thresholds[j] != abTypes.get(i).id; j++) {
            }
            if (j >= record.level) {
                record.readings[extCount] = abTypes.get(i).id;
                extCount++;
            }
        }
        // state holds the extra count, just as level holds the main count.
        record.state = extCount;
        record.priority = 1;
        FileLogger.logDebug("CommHelper",
                "GeneraNvCp, GwId:" + record.code + ",NvId:" + (int) record.vendor + ",NvType:" + (int) record.model + ",SubType:" + (int) record.revision
                + ",NvPp:" + (int) record.version + ",MainCount:" + (int) record.level + ",ExtCount:" + (int) record.state + ",NvData:" + record.timestamp);
        return record;
    }

    /**
     * First ability type with this id, or null.
     */
    public AbType getAbType(short id) {
        for (int i = 0; i < abTypeList.size(); i++) {
            if (abTypeList.get(i).id == id) {
                return abTypeList.get(i);
            }
        }
        return null;
    }

    /** Collects, without duplicates, the AB types paired with the given key. */
    public ArrayList<AbType> listAbTypesByKey(short key) {
        ArrayList<AbType> list = new ArrayList<>();
        for (int i = 0; i < nvAbList.size(); i++) {
            if (key == nvAbList.get(i).first) {
                for (int j = 0; j < abTypeList.size(); j++) {
                    if (abTypeList.get(j).id == nvAbList.get(i).second) {
                        int n;
                        for (n = 0; n < list.size() && list.get(n).id != abTypeList.get(j).id; n++) {
                        }
                        if (n == list.size()) {
                            list.add(abTypeList.get(j));
                        }
                        break;
                    }
                }
            }
        }
        return list;
    }

    // ====================== DATA INTERFACE ======================

    public boolean loadAvCpList(long userId) {
        // Replaces avList with the user's stored AV entries and zeroes their states. Always
        // returns true.
        avList.clear();
        dataStore.loadAvCps(avList, userId);
        for (int i = 0; i < avList.size(); i++) {
            avStates[i] = 0;
        }
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoadAvCpList, AvSize:" + avList.size());
        }
        return true;
    }

    public boolean loadGroupList() {
        chNvList.clear();
        dataStore.loadChNvs(chNvList);
        return true;
    }

    /**
     * Rebuilds both gateway lists from storage in step. Each gateway gets a fresh DeviceConfig
     * holding its stored address, the default port, its local flag and its stored password id,
     * with every route and P2P field at its default.
     */
    public boolean loadGwCpList() {
        gwList.clear();
        deviceInfoList.clear();
        ArrayList<Byte> localFlags = new ArrayList<>();
        ArrayList<Short> versions = new ArrayList<>();
        dataStore.loadGwCps(gwList, localFlags, versions);
        for (int i = 0; i < gwList.size(); i++) {
            DeviceConfig config = new DeviceConfig();
            deviceInfoList.add(i, config);
            deviceInfoList.get(i).count = gwList.get(i).ip;
            deviceInfoList.get(i).rank = Integer.getInteger("remotecontrol.serverPort", 10293).shortValue();
            deviceInfoList.get(i).type = localFlags.get(i).byteValue();
            deviceInfoList.get(i).extra = versions.get(i).shortValue();
        }
        FileLogger.logDebug("CommHelper", "LoadGwCpList:" + gwList.size());
        return true;
    }

    /**
     * Loads the user's groups, then appends the groups of each gateway whose type flag is 1.
     * Overlaps are not removed here; removeDuplicateMcmd does that.
     */
    public boolean loadMcmdCpList(long userId) {
        mcmdList.clear();
        FileLogger.logDebug("CommHelper", "pm0 :");
        dataStore.loadMcmdCpsForUser(mcmdList, userId);
        if (gwList.size() > 0) {
            for (int i = 0; i < gwList.size(); i++) {
                if (deviceInfoList.get(i).type == 1) {
                    FileLogger.logDebug("CommHelper", "pm1 :" + gwList.get(i).flags);
                    dataStore.loadMcmdCpsForGw(mcmdList, gwList.get(i).flags);
                }
            }
        }
        for (int i = 0; i < mcmdList.size(); i++) {
            mcmdStates[i] = 0;
        }
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoadMcmdCpList, McmdSize:" + mcmdList.size());
        }
        return true;
    }

    public boolean loadAppList() {
        nvAbList.clear();
        dataStore.loadNvAbs(nvAbList);
        return true;
    }

    /**
     * Rebuilds devices and parameters from storage. Each device's state entry starts offline (kind
     * 2), with start and end both set to its stored data version, or to its timestamp when no
     * version is stored.
     */
    public boolean loadNvCpList() {
        nvList.clear();
        paramList.clear();
        nvParaList.clear();
        nameList.clear();

        dataStore.loadNvCps(nvList);
        dataStore.loadNvParas(nvParaList);
        for (int i = 0; i < nvList.size(); i++) {
            long data_ver = getNvVersion(nvList.get(i).code, nvList.get(i).vendor);
            if (data_ver == -1) {
                data_ver = nvList.get(i).timestamp;
            }
            paramList.add(new ScheduleEntry((byte) 2, data_ver, data_ver));
        }
        loadRoomNames();
        if (nameList.size() == 0) {
            nameList.add(context.getResources().getString(ResourceIds.DEFAULT_ROOM_NAME));
        }
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoadNvCpList, NvSize:" + nvList.size() + ",ParaSize:" + nvParaList.size() + ",RoomSize:" + nameList.size());
        }
        return true;
    }

    /** Restarts the links and resets every gateway's connection state for the current network. */
    public void refreshNetWork() {
        transport.closeLocal();
        transport.closeRemote();
        int networkType = NetworkUtils.getNetworkType(context);
        // Runs and tests set the phone's address through remotecontrol.localIp, so that the LAN scan
        // (scanIpRange) sweeps that address's /24 and no other.
        deviceInfo.count = NetworkUtils.ipStringToInt(System.getProperty("remotecontrol.localIp", NetworkUtils.getIpAddress2(context, networkType)));
        deviceInfo.code = transport.getLocalPort();
        FileLogger.logDebug("CommHelper", "refreshNetWork, network type:" + networkType);
        // Every gateway falls back to relay. Only network types 2 and 3 leave channel 0 so that
        // P2P can be chosen again. Any other type sets channel 1, which setP2PParameter and
        // startNextP2p skip.
        for (short i = 0; i < deviceInfoList.size(); i++) {
            deviceInfoList.get(i).level = 4;
            if (networkType != 2 && networkType != 3) {
                deviceInfoList.get(i).channel = 1;
            } else {
                deviceInfoList.get(i).channel = 0;
            }
            deviceInfoList.get(i).group = 0;
            deviceInfoList.get(i).bank = 0;
            DeviceConfig config = deviceInfoList.get(i);
            deviceInfoList.get(i).slot = 0;
            config.zone = 0;
            deviceInfoList.get(i).locked = false;
        }
    }


    @Override
    public void onLearnReady(short result, short code) {
        GatewayEditListener gatewayEditListener = this.gatewayEditListener;
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleChLearnReady(result, code);
        }
    }

    public ArrayList<AbType> findAbTypes(DeviceRecord deviceRecord) {
        ArrayList<AbType> arrayList = new ArrayList<>();
        if (deviceRecord == null) {
            return arrayList;
        }
        // At most 5 main ids and 30 extended ids are read, in record order. Every abTypeList entry
        // with a matching id is added, so an id present in both arrays appears twice.
        for (int i = 0; i < 5 && i < deviceRecord.level; i++) {
            for (int i2 = 0; i2 < this.abTypeList.size(); i2++) {
                if (deviceRecord.thresholds[i] == this.abTypeList.get(i2).id) {
                    arrayList.add(this.abTypeList.get(i2));
                }
            }
        }
        for (int i3 = 0; i3 < 30 && i3 < deviceRecord.state; i3++) {
            for (int i4 = 0; i4 < this.abTypeList.size(); i4++) {
                if (deviceRecord.readings[i3] == this.abTypeList.get(i4).id) {
                    arrayList.add(this.abTypeList.get(i4));
                }
            }
        }
        return arrayList;
    }

    public boolean loadNvTypes() {
        this.nvTypeList.clear();
        this.dataStore.loadNvTypes(this.nvTypeList);
        FileLogger.logDebug("CommHelper", "LoadNvTypes,size:" + this.nvTypeList.size());
        return true;
    }

    /**
     * Server-routed AV edit carrying the full entry.
     */
    public void sendEditAv(byte subCmd, AvCp avCp) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditAv,SubCmd:" + ((int) subCmd) + "UserId:" + avCp.userId + ",AvId:" + ((int) avCp.avId));
        this.transport.editAv(subCmd, avCp, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Server-routed request carrying id. The transport call is editGwCode.
     */
    public void sendGwCommand(int id) {
        this.transport.editGwCode(id, buildServerPacket(1609998348, (byte) 0));
    }

    @Override
    public void onAliasList(short result, byte start, byte count, ConfigFrame[] items) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.appEventListener;
            if (appEventListener != null) {
                appEventListener.HandleEditAliIdRd(result, start, count, items);
            }
        }
    }

    @Override
    public void onAliasAck(short result, byte subCmd, byte aliasId) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.appEventListener;
            if (appEventListener != null) {
                appEventListener.HandleEditAliId(result, subCmd, aliasId);
            }
        }
    }

    /**
     * Posts one delayed check per gateway on the main looper, so three gateways run at 0, 1 and 2
     * seconds. Active gateways get a license-code request and inactive ones an address lookup. The
     * position is checked again when the task runs, because the list may have shrunk by then.
     */
    public void sendHeartbeats() {
        byte i = 0;
        while (i < this.gwList.size()) {
            final byte index = i;
            // Requests are spread out, one gateway per second
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (index < 0 || index >= CommHelper.this.gwList.size()) {
                        return;
                    }
                    if (CommHelper.this.deviceInfoList.get(index).active) {
                        FileLogger.logDebug("CommHelper", "lxjv167 Heartbeat GetLicCode, GwId:" + ((int) CommHelper.this.gwList.get(index).flags));
                        CommHelper.this.getGwLicCode(CommHelper.this.gwList.get(index).flags, (byte) 0);
                        return;
                    }
                    FileLogger.logDebug("CommHelper", "Heartbeat GetWip, GwId:" + ((int) CommHelper.this.gwList.get(index).flags));
                    CommHelper commHelper = CommHelper.this;
                    commHelper.getGwWip((short) 1, new int[]{commHelper.gwList.get(index).flags});
                }
            }, i * 1000);
            i = (byte) (i + 1);
        }
    }

    public boolean loadSubTypes() {
        this.subTypeList.clear();
        this.dataStore.loadSubTypes(this.subTypeList);
        FileLogger.logDebug("CommHelper", "LoadSubTypes,size:" + this.subTypeList.size());
        return true;
    }

    /**
     * Server-routed user binding edit for a gateway. sendEditUserNv adds a device id.
     */
    public void sendEditUserCmd(byte subCmd, long userId, int gwId) {
        this.transport.bindGw(subCmd, userId, gwId, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Server-routed request carrying id. The transport call is readGwBindState.
     */
    public void sendRemoveUser(int id) {
        this.transport.readGwBindState(id, buildServerPacket(1609998348, (byte) 0));
    }

    @Override
    public void onResetAck(short result) {
    }

    @Override
    public void onSwitchAck(short result, byte value) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.appEventListener;
            if (appEventListener != null) {
                appEventListener.HandleEditAliNv(result, value);
            }
        }
    }

    public AvCp findAv(long userId, byte avId) {
        for (int i = 0; i < this.avList.size(); i++) {
            if (userId == this.avList.get(i).userId && avId == this.avList.get(i).avId) {
                return this.avList.get(i);
            }
        }
        return null;
    }

    public void sendEditUserNv(byte subCmd, long userId, int gwId, short nvId) {
        this.transport.bindGwExt(subCmd, userId, gwId, nvId, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Gateway-routed sensor state read, answered in onSensorStates.
     */
    public void sendChannelCmd(int gwId, short value) {
        this.transport.readSensorStates(value, buildGatewayPacket(gwId, (byte) 0));
    }

    @Override
    public void onSetAck(short result, int shareCode) {
        GatewayListener gatewayListener = this.gatewayListener;
        if (gatewayListener != null) {
            gatewayListener.HandleShareCode(result, shareCode);
        }
    }

    @Override
    public void onLevelAck(short result, byte value) {
        if (this.interfaceType == INTERFACE_LOCK) {
            LockEditListener lockEditListener = this.lockCallback;
            if (lockEditListener != null) {
                lockEditListener.HandleLockEditAdmPw(result);
            }
        }
    }

    public int indexOfAv(long userId, byte avId) {
        for (int i = 0; i < this.avList.size(); i++) {
            if (userId == this.avList.get(i).userId && avId == this.avList.get(i).avId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the progress item for one command group step. The device's state is set with kind 0,
     * and the message is prefixed with location and name, such as Hall.Lamp followed by a line
     * break. active 1 highlights it. An unknown device gives an empty list.
     */
    public ArrayList<com.calmelin.communicator.parameters.AlarmRecord> parseMcmdUpdate(byte mcmdId, int active, int gwId, short nvId, long data) {
        ArrayList<com.calmelin.communicator.parameters.AlarmRecord> arrayList = new ArrayList<>();
        int indexOfNv = indexOfNv(gwId, nvId);
        if (indexOfNv != -1) {
            DeviceRecord nvAt = getNvAt(indexOfNv);
            if (setNvState(indexOfNv, (byte) 0, data)) {
                com.calmelin.communicator.parameters.StateInfo buildNvMessage = buildNvMessage(this.context, nvAt, (byte) 0, data);
                buildNvMessage.text = String.format("%s.%s\n%s", bytesToString(nvAt.location), bytesToString(nvAt.name), buildNvMessage.text);
                buildNvMessage.state = active == 1 ? NvStateEnum.NVSTATE_HIGHLIGHT : NvStateEnum.NVSTATE_NORMAL;
                FileLogger.logDebug("CommHelper", "ParseMcmdDataUpdateInfo,Message:" + buildNvMessage.text + ",NvState:" + buildNvMessage.state);
                arrayList.add(new com.calmelin.communicator.parameters.AlarmRecord(0, (short) mcmdId, active, buildNvMessage));
            }
        }
        return arrayList;
    }

    public void sendEditNvCmd(int gwId, byte subCmd, ShortPair shortPair) {
        this.transport.editAliIdKey(subCmd, shortPair, buildGatewayPacket(gwId, (byte) 0));
    }

    public void sendRemoveNv(int gwId, short value) {
        this.transport.readWarnRec(value, buildGatewayPacket(gwId, (byte) 0));
    }

    @Override
    public void onGwAdminChanged(short result) {
        GatewayListener gatewayListener = this.gatewayListener;
        if (gatewayListener != null) {
            gatewayListener.HandleChangeGwAdmin(result);
        }
    }

    @Override
    public void onWarnRecords(short result, byte finish, int index, short count, ExtendedHeader[] records) {
        FileLogger.logDebug("CommHelper", "ReadWarnRecResult, result:" + ((int) result) + ",Finish:" + ((int) finish) + ",Index:" + index + ",Count:" + ((int) count));
        if (this.interfaceType == INTERFACE_LOCK) {
            LockEditListener lockEditListener = this.lockCallback;
            if (lockEditListener != null) {
                lockEditListener.HandleReadWarnRecResult(result, finish, index, count, records);
            }
        }
    }

    public AvCp getAvAt(int index) {
        if (index >= this.avList.size() || index < 0) {
            return null;
        }
        return this.avList.get(index);
    }

    /**
     * Turns a device report into text and a display state. Status 1 is invalid and 2 offline, and
     * other non-zero values give an empty StateInfo. For status 0, ability types with the text
     * flag (0x10000) are tried first. Only when they leave no text does the range pass below
     * decide.
     */
    public com.calmelin.communicator.parameters.StateInfo buildNvMessage(Context context, DeviceRecord deviceRecord, byte status, long data) {
        NvStateEnum nvStateEnum;
        if (deviceRecord == null) {
            return null;
        }
        com.calmelin.communicator.parameters.StateInfo stateInfo = new com.calmelin.communicator.parameters.StateInfo();
        if (status == 1) {
            stateInfo.text = context.getResources().getString(ResourceIds.stateInvalid);
            nvStateEnum = NvStateEnum.NVSTATE_INVALID;
        } else if (status == 2) {
            stateInfo.text = context.getResources().getString(ResourceIds.stateOffline);
            nvStateEnum = NvStateEnum.NVSTATE_OFFLINE;
        } else {
            if (status != 0) {
                return stateInfo;
            }
            ArrayList<AbType> abTypes = findAbTypes(deviceRecord);
            // Definitions with a text expression build the message from the data
            for (int i = 0; i < abTypes.size(); i++) {
                AbType abType = abTypes.get(i);
                if ((abType.flags & 65536) != 0) {
                    // Model 5 names a second device: bits 16–31 of data hold its device id on the
                    // same gateway.
                    DeviceRecord namedRecord = deviceRecord.model == 5 ? findNv(deviceRecord.code, (short) ((data >> 16) & 65535)) : deviceRecord;
                    if (namedRecord == null) {
                        FileLogger.logDebug("CommHelper", "Update Nv messHandleLockEditPwage is NULL,GwId:" + deviceRecord.code + ",NvId:" + ((int) deviceRecord.vendor));
                        break;
                    }
                    String hint = bytesToString(abType.hint);
                    short subType = deviceRecord.revision;
                    // Expression mode is 1 for sub type 6, 0 for sub type 4 and 2 for any other.
                    String expressionText = ExpressionParser.parseExpression(hint, data, " ", subType == 6 ? (byte) 1 : subType == 4 ? (byte) 0 : (byte) 2);
                    stateInfo.text = expressionText;
                    if (expressionText == null || expressionText.equals("")) {
                        stateInfo.text = "";
                        stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                    } else {
                        FileLogger.logDebug("CommHelper", "UpdateNvData msg: " + stateInfo.text);
                        short nvType = deviceRecord.model;
                        if (nvType == 5) {
                            stateInfo.text = bytesToString(namedRecord.name) + ":" + stateInfo.text;
                            // Model 5 is an alarm when any two-bit field at bits 2–3, 4–5, 8–9 or
                            // 10–11 reads 01. Data 0x4 alarms, and data 3 with no such field is
                            // normal.
                            if ((data & 12) == 4 || (data & 48) == 16 || (data & 768) == 256 || (data & 3072) == 1024) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if ((data & 3) == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (nvType == 38) {
                            // Model 38: low byte 1 highlights and prefixes a tag below 1000,
                            // padded to three digits, so tag 7 gives "#007 ". Low byte 2 alarms, 3
                            // is the fourth state, and anything else is normal.
                            int lowByte = (int) (data & 255);
                            int tag = (int) ((data >> 16) & 65535);
                            FileLogger.logDebug("CommHelper", "UpdateNvData b0: " + lowByte + "  b1:" + ((int) ((data >> 8) & 255)) + "  b23:" + tag);
                            if (lowByte == 1) {
                                stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                                if (tag < 1000) {
                                    String str = "" + tag;
                                    while (str.length() < 3) {
                                        str = "0" + str;
                                    }
                                    stateInfo.text = "#" + str + " " + stateInfo.text;
                                }
                            } else if (lowByte == 2) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if (lowByte == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_4TH;
                            } else {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (nvType == 13) {
                            // Model 13: low byte 3 alarms. Otherwise a byte 1 below 5 warns.
                            if ((data & 255) == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if (((data >> 8) & 255) < 5) {
                                stateInfo.state = NvStateEnum.NVSTATE_WARN;
                            } else {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (abType.id == 506 || abType.id == 510) {
                            // Types 506 and 510: non-zero data highlights and removes " 0℃". Zero
                            // data keeps only the text before the first space.
                            if (data != 0) {
                                stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                                if (stateInfo.text.contains(" 0\u2103")) {
                                    stateInfo.text = removeSubstring(stateInfo.text, " 0\u2103");
                                }
                            } else {
                                stateInfo.text = splitString(stateInfo.text, " ").get(0);
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if ((data & 255) != 0) {
                            stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                        } else {
                            stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                        }
                    }
                }
            }
            if (stateInfo.text != null && !stateInfo.text.equals("")) {
                return stateInfo;
            }
            // Otherwise the first range definition that matches the data decides the state
            for (int i = 0; i < abTypes.size(); i++) {
                AbType abType = abTypes.get(i);
                // Range pass. The first type without the text flag whose field starts at bit 0,
                // spans at most 8 bits and lies within minValue..maxValue decides. Example:
                // bitLength 2 with data 0x0102 gives field 2, which is a warning for most models.
                long fieldValue = bitMask(abType.bitOffset, abType.bitLength) & data;
                if ((abType.flags & 65536) == 0 && (abType.bitLength <= 8 && abType.bitOffset == 0)) {
                    FileLogger.logDebug("ResConsts", "Update Nv state,data:" + fieldValue + ",abMin:" + ((int) abType.minValue) + ",abMax:" + ((int) abType.maxValue));
                    if (fieldValue >= abType.minValue && fieldValue <= abType.maxValue) {
                        LargeFrame subTypeEntry = findSubType(deviceRecord.revision);
                        // The type's name becomes the text only when the sub type has both flags
                        // 64 and 8.
                        if (subTypeEntry != null && (subTypeEntry.subCpFlags & 64) != 0) {
                            if ((subTypeEntry.subCpFlags & 8) != 0) {
                                stateInfo.text = bytesToString(abType.name);
                            }
                        }
                        // Model 5 is normal for field 3 and highlighted otherwise. Models 12 and
                        // 15 to 19 stay normal whatever the field.
                        short nvType = deviceRecord.model;
                        if (nvType == 5) {
                            stateInfo.state = fieldValue == 3 ? NvStateEnum.NVSTATE_NORMAL : NvStateEnum.NVSTATE_HIGHLIGHT;
                        } else if (nvType != 15 && nvType != 16 && nvType != 17 && nvType != 18 && nvType != 19 && nvType != 12) {
                            if (fieldValue == 0) {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            } else if (fieldValue == 2) {
                                stateInfo.state = NvStateEnum.NVSTATE_WARN;
                            } else {
                                stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                            }
                        } else {
                            stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                        }
                        break;
                    }
                }
            }
            // Text is never left null. A state still unset after both passes becomes normal.
            if (stateInfo.text == null) {
                stateInfo.text = "";
            }
            if (stateInfo.state != null) {
                return stateInfo;
            }
            nvStateEnum = NvStateEnum.NVSTATE_NORMAL;
        }
        stateInfo.state = nvStateEnum;
        return stateInfo;
    }

    public void sendEditGw(byte subCmd, SaveData saveData) {
        this.transport.editGw(subCmd, saveData, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * Server-routed request with the user id and the given id. The transport call is
     * requestShareCode.
     */
    public void sendChangeAdmin(int id) {
        this.transport.requestShareCode(this.deviceParams.timestamp, id, buildServerPacket(1609998348, (byte) 0));
    }

    /**
     * The test packet's address and port replace the pair being tried: the WAN pair for channel 3,
     * the LAN pair for channel 2. locked keeps onGwListReply from overwriting them.
     */
    @Override
    public void onGwP2PTest(int gwId, int ip, short port) {
        FileLogger.logDebug("CommHelper", "ReceiveGwP2PTest, GwId:" + gwId + ",IP:" + NetworkUtils.intToIpString(ip) + ",Port:" + ((int) port));
        short findGwIndex = findGwIndex(gwId);
        if (findGwIndex != -1) {
            this.deviceInfoList.get(findGwIndex).locked = true;
            if (this.deviceInfoList.get(findGwIndex).channel == 3) {
                FileLogger.logDebug("CommHelper", "Set P2P wip");
                this.deviceInfoList.get(findGwIndex).maxValue = ip;
                this.deviceInfoList.get(findGwIndex).step = port;
            } else if (this.deviceInfoList.get(findGwIndex).channel == 2) {
                FileLogger.logDebug("CommHelper", "Set P2P lip");
                this.deviceInfoList.get(findGwIndex).limit = ip;
                this.deviceInfoList.get(findGwIndex).minValue = port;
            }
        }
    }

    @Override
    public void onSensorStates(short result, int[] sensors, long states) {
        FileLogger.logDebug("CommHelper", "ReadSensorStates, result:" + ((int) result) + ",states:" + states);
        if (this.interfaceType == INTERFACE_LOCK) {
            LockEditListener lockEditListener = this.lockCallback;
            if (lockEditListener != null) {
                lockEditListener.HandleReadSensorStates(result, sensors, states);
            }
        }
    }

    /**
     * Linked-type list of the last gateway with this id, or null when none matches.
     */
    public ApList findGwInfo(int gwId) {
        ApList gatewayMeta = null;
        for (int i2 = 0; i2 < this.gwList.size(); i2++) {
            if (gwId == this.gwList.get(i2).flags) {
                gatewayMeta = this.gwList.get(i2).meta;
            }
        }
        return gatewayMeta;
    }

    public ArrayList<com.calmelin.communicator.parameters.AlarmRecord> buildNvDataList(int gwId, byte type, byte count, FrameBuffer2 frameBuffer2) {
        FileLogger.logDebug("CommHelper", "ParseNvDataUpdateInfo_0");
        for (int i = 0; i < this.gwList.size(); i++) {
            if (this.gwList.get(i).flags == gwId) {
                this.deviceInfoList.get(i).active = true;
            }
        }
        MessageHeader[] records = frameBuffer2.parseRecords(count, type);
        if (records == null) {
            return null;
        }
        ArrayList<com.calmelin.communicator.parameters.AlarmRecord> arrayList = new ArrayList<>();
        short recordCount = (short) (count & 255);
        for (int i = 0; i < recordCount; i++) {
            int nvIndex = indexOfNv(gwId, records[i].nvId);
            if (nvIndex != -1) {
                DeviceRecord record = getNvAt(nvIndex);
                if (setNvState(nvIndex, records[i].state, records[i].data)) {
                    com.calmelin.communicator.parameters.StateInfo stateInfo = buildNvMessage(this.context, record, records[i].state, records[i].data);
                    FileLogger.logDebug("CommHelper", "ParseNvDataUpdateInfo,Message:" + stateInfo.text + ",NvState:" + stateInfo.state);
                    arrayList.add(new com.calmelin.communicator.parameters.AlarmRecord(gwId, record.vendor, records[i].data, stateInfo));
                    short nvType = record.model;
                    if (nvType == 5 || nvType == 13 || nvType == 38) {
                        // 1: alarm, 2: type 13 reporting 3 in its low byte, 0: none
                        int alarmKind = 0;
                        if (nvType == 5) {
                            if (stateInfo.state == NvStateEnum.NVSTATE_ALARM) {
                                alarmKind = 1;
                            }
                        } else if (nvType == 13) {
                            if ((records[i].data & 255) == 3) {
                                alarmKind = 2;
                            }
                            if (stateInfo.state == NvStateEnum.NVSTATE_ALARM) {
                                alarmKind = 1;
                            }
                        } else if (stateInfo.state == NvStateEnum.NVSTATE_ALARM) {
                            alarmKind = 1;
                        }
                        if (stateInfo.state == NvStateEnum.NVSTATE_ALARM) {
                            this.alarmNv = record;
                        }
                        AppEventListener appEventListener = this.appEventListener;
                        if (appEventListener != null) {
                            appEventListener.HandleAlarmSound(record.code, record.vendor, (byte) alarmKind, stateInfo.text);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    public void sendEditMcmd(byte subCmd, Record record, int oldGwId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditMcmd,SubCmd:" + ((int) subCmd) + "UserId:" + record.stamp + ",McmdId:" + ((int) record.mode) + ",OldGwId:" + oldGwId);
        this.transport.editMcmd(subCmd, record, oldGwId, buildServerPacket(1609998348, (byte) 0));
    }

    public void sendSetDeviceCredentials(String name, String password, String number) {
        try {
            // Fixed-width fields, zero padded
            byte[] nameField = new byte[30];
            byte[] passwordField = new byte[20];
            byte[] nameBytes = stringToBytes(name);
            for (byte i = 0; i < nameField.length; i = (byte) (i + 1)) {
                if (i < nameBytes.length) {
                    nameField[i] = nameBytes[i];
                } else {
                    nameField[i] = 0;
                }
            }
            byte[] passwordBytes = stringToBytes(password);
            for (byte i = 0; i < passwordField.length; i = (byte) (i + 1)) {
                if (i < passwordBytes.length) {
                    passwordField[i] = passwordBytes[i];
                } else {
                    passwordField[i] = 0;
                }
            }
            this.transport.passwordReset(nameField, passwordField, Integer.valueOf(number).intValue(), buildServerPacket(1609998348, (byte) 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelOperated(short result, int gwId) {
        FileLogger.logDebug("CommHelper", "ChOperateChannelResult:" + ((int) result) + ",GwId:" + gwId);
        if (this.interfaceType == INTERFACE_USER || this.interfaceType == INTERFACE_LOCK) {
            ArrayList<com.calmelin.communicator.parameters.AlarmRecord> buildNvDataList = null;
            if (result == 0) {
                int indexOfNv = indexOfNv(gwId, this.channelId);
                RequestFrame requestFrame = new RequestFrame();
                requestFrame.nvId = this.channelId;
                requestFrame.kind = indexOfNv != -1 ? this.paramList.get(indexOfNv).kind : 0;
                requestFrame.payload.value = (int) this.channelValue;
                buildNvDataList = buildNvDataList(gwId, (byte) 4, (byte) 1, new FrameBuffer2(requestFrame));
            }
            if (this.interfaceType == INTERFACE_USER) {
                AppEventListener appEventListener = this.appEventListener;
                if (appEventListener != null) {
                    appEventListener.HandleChOperate(result, gwId, buildNvDataList);
                }
            } else if (this.interfaceType == INTERFACE_LOCK) {
                LockEditListener lockEditListener = this.lockCallback;
                if (lockEditListener != null) {
                    lockEditListener.HandleChOperate(result, gwId, buildNvDataList);
                }
            }
        } else if (this.interfaceType == INTERFACE_RF_LEARN) {
            GatewayEditListener gatewayEditListener = this.gatewayEditListener;
            if (gatewayEditListener != null) {
                gatewayEditListener.HandleSendRfCode(result, gwId);
            }
        }
        short findGwIndex = findGwIndex(gwId);
        if (findGwIndex != -1 && !this.deviceInfoList.get(findGwIndex).active) {
            getGwWip((short) 1, new int[]{gwId});
        }
    }

    @Override
    public void onAliasNvList(short result, byte aliasId, byte start, byte count, AliasNvInfo[] items) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.appEventListener;
            if (appEventListener != null) {
                appEventListener.HandleEditAliNvRd(result, aliasId, start, count, items);
            }
        }
    }

    public long getNvVersion(int gwId, short nvId) {
        long[] jArr = {-1};
        this.dataStore.findNvData(gwId, nvId, jArr);
        return jArr[0];
    }

    public void sendEditNv(byte subCmd, short nvIndex, DeviceRecord deviceRecord) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditNv,SubCmd:" + ((int) subCmd) + "GwId:" + deviceRecord.code + ",Nv:" + (deviceRecord.vendor & 65535));
        this.transport.editNv(subCmd, nvIndex, deviceRecord, buildServerPacket(1609998348, (byte) 0));
    }

    public void sendAddGw(String ip) {
        com.calmelin.communicator.parameters.DeviceStatus deviceStatus = new com.calmelin.communicator.parameters.DeviceStatus();
        deviceStatus.frameType = 1609998339;
        deviceStatus.targetIp = 0;
        deviceStatus.targetPort = 0;
        deviceStatus.gwId = 1609998339;
        deviceStatus.sourceId = this.deviceInfo.id;
        deviceStatus.licCode = -1;
        deviceStatus.cp = 0;
        deviceStatus.socketIp = NetworkUtils.ipStringToInt(ip);
        deviceStatus.socketPort = 10291;
        this.transport.scanDasIp(deviceStatus);
    }


    @Override
    public void onActionList(short deviceId, byte total, short pageSize, byte page, short offset, byte count, ActionInfo[] actions) {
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
     * Returns the icon name of a device in a state: its type's icon with the index suffix
     * (e.g. "dev1_switch_1"), the drawable the device lists and pages show.
     * Otherwise returns "dev33_netbox_" followed by the index.
     */
    public String getDeviceName(short deviceId, byte index) {
        NvType matched = findNvType(deviceId);
        if (matched != null && nvTypeList.contains(matched)) {
            String gwName = bytesToString(matched.icon);
            return gwName + "_" + index;
        }
        return "dev33_netbox_" + index;
    }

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
        FileLogger.logDebug("CommHelper", "TmCmd_EditNvPara,SubCmd:" + subCmd + ",GwId:" + nvPara.gwId + ",Nv:" + (nvPara.nvId & 0xFFFF));
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.editNvPara(subCmd, nvPara, gwPacket);
    }

    public void scanIpRange(final int delayMs) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceStatus payload = new DeviceStatus();
                String subnet = NetworkUtils.intToIpString(CommHelper.this.deviceInfo.count);
                subnet = subnet.substring(0, subnet.lastIndexOf(".")) + ".";
                for (int i = 1; i < 255; i++) {
                    // One payload object is reused. Every field is rewritten on each pass, and
                    // only socketIp changes.
                    payload.frameType = 1609998339;
                    payload.targetIp = 0;
                    payload.targetPort = 0;
                    payload.gwId = 1609998339;
                    payload.sourceId = CommHelper.this.deviceInfo.id;
                    payload.licCode = -1;
                    payload.cp = 0;
                    payload.socketIp = NetworkUtils.ipStringToInt(subnet + i);
                    payload.socketPort = 10291;
                    CommHelper.this.transport.scanDasIp(payload);
                    try {
                        Thread.sleep(delayMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CommHelper.this.localScanStarted = false;
            }
        });
        thread.start();
    }

    @Override
    public void onMcmdEdited(short response, byte parm) {
        if (interfaceType == INTERFACE_MCMD) {
            if (mcmdDeleteListener != null && parm == 9) {
                mcmdDeleteListener.HandleDelMcmdResult(response, parm);
            }
        } else if (interfaceType == INTERFACE_DEVICE && mcmdEditListener != null && parm == 8) {
            mcmdEditListener.HandleEditMcmdResult(response, parm);
        }
    }

    @Override
    public void onCountResult(short response, byte parm, int count) {
        if (interfaceType == INTERFACE_USER && appEventListener != null) {
            appEventListener.HandleGetCheckCodeResult(response, parm, count);
        }
    }

    /**
     * Two-step lookup. The nvAbList entry whose first equals gwId gives key second. The abTypeList
     * entry with that id and bit 16 (65536) set in flags supplies the name (hint). The method
     * returns null when no such pair exists.
     */
    public String findGwName(short gwId) {
        int i = 0;
        while (i < nvAbList.size()) {
            if (gwId == nvAbList.get(i).first) {
                int j = 0;
                while (j < abTypeList.size()) {
                    if (abTypeList.get(j).id != nvAbList.get(i).second) {
                        j++;
                    } else if ((abTypeList.get(j).flags & 65536) != 0) {
                        return bytesToString(abTypeList.get(j).hint);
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
        dataStore.clearAccounts();
        dataStore.insertAccount(0, userId, userName, password, level);
        if (DEBUG) {
            com.calmelin.communicator.parameters.DeviceRecord[] accounts = dataStore.loadAccounts();
            for (int i = 0; i < accounts.length; i++) {
                FileLogger.logDebug("CommHelper", "SaveUserInfo:" + accounts[i].timestamp + "," + bytesToString(accounts[i].serial) + "," + accounts[i].state);
            }
        }
    }

    public void lockUserOp(byte[] userName, byte[] password) {
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.changeUserPass(deviceParams.timestamp, deviceParams.serial, userName, password, gwPacket);
    }

    public void addDeviceToGw(byte carrierId, int nodeId, long licenseCode, int ackId, short operateNow, GwBaseInfo gwInfo) {
        // The packet is built from gwInfo fields rather than through buildServerPacket.
        DeviceStatus gwPacket = new DeviceStatus();
        gwPacket.frameType = gwInfo.svrId;
        gwPacket.targetIp = 0;
        gwPacket.targetPort = 0;
        gwPacket.gwId = gwInfo.gwId;
        gwPacket.sourceId = deviceInfo.id;
        gwPacket.licCode = gwInfo.licCode;
        gwPacket.cp = 0;
        gwPacket.socketIp = gwInfo.ip;
        gwPacket.socketPort = gwInfo.port;
        transport.startGwCpWrSvr(carrierId, nodeId, licenseCode, ackId, operateNow, gwPacket);
    }

    @Override
    public void onReadAck(short status, byte attrId) {
        if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockEditCard(status, attrId);
        }
    }

    @Override
    public void onItemReply(short deviceId, int portA, short portB, byte offset) {
        FileLogger.logDebug("CommHelper",
                "GetTmWipResult:" + deviceId + ", ip:" + NetworkUtils.intToIpString(portA)
                        + ",port:" + portB + ",state:" + offset);
        if (deviceId == 0) {
            deviceInfo.value = portA;
            deviceInfo.number = portB;
            deviceInfo.flag = offset;
            if (offset == 1) {
                return;
            }
            FileLogger.logDebug("CommHelper", "GetTmWipResult, user offline, relogin");
            runStatus = RunStatus.RUNSTATUS_RELOGIN;
            loginWithCredentials(deviceParams.serial, deviceParams.key);
        }
    }

    public boolean isWorking() {
        return connected;
    }

    public void resetGwList() {
        dataStore.clearNvCp();
        for (int i = 0; i < nvList.size(); i++) {
            dataStore.insertNvCp(nvList.get(i));
        }
    }

    public void requestNvNext(int deviceId) {
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.fetchComplete(deviceId, gwPacket);
    }

    public void sendRpWrSvrCmd(byte mode, AirkissConfig airKissData) {
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.sendAirkiss(mode, airKissData, gwPacket);
    }

    @Override
    public void onContentReply(short deviceId, byte status, NvPara params) {
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleGeneraParaContent(deviceId, status, params);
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
        long[] dummy = new long[1];
        if (dataStore.findNvData(deviceId, slot, dummy)) {
            dataStore.updateNvData(deviceId, slot, value);
        } else {
            dataStore.insertNvData(deviceId, slot, value);
        }
    }

    public void requestNvChunk(int deviceId, int seq, int flags, short userId) {
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.fetchData(deviceId, seq, flags, userId, gwPacket);
    }

    public void sendRegister(String userName, String password, String encryptInfo) {
        if (DEBUG) {
            FileLogger.logDebug("CommHelper",
                    "Send register, Name:" + userName + ",Pw:***" + ",ck:" + encryptInfo);
        }
        try {
            byte i = 0;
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
            // deviceParams.state is set before the check code is parsed, so it stays changed even if
            // parsing fails.
            deviceParams.state = (byte) 0;
            int checkCode = Integer.valueOf(encryptInfo);
            DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
            transport.userRegister(password1, password2, checkCode, gwPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGwLicCodeResult(short result, int deviceId, short licCodePart, byte pwId, byte status, short sessionId) {
        errorCount = 120;
        FileLogger.logDebug("CommHelper",
                "GetGwLicCodeResult, res:" + result + ",GwId:" + deviceId
                        + ",LicCode:" + (licCodePart & 65535) + ",PwId:" + pwId
                        + ",GwState:" + status + ",Sn:" + sessionId);
        short index = findGwIndex(deviceId);
        if (index == -1) {
            return;
        }
        if (result == 0) {
            deviceInfoList.get(index).deviceCode = licCodePart;
            deviceInfoList.get(index).enabled = true;
            deviceInfoList.get(index).category = status;
            deviceInfoList.get(index).active = true;
            deviceInfoList.get(index).mode = (byte) 0;
            // appEventListener is told only when updateNvOnlineState returns true.
            if (updateNvOnlineState((byte) 0, deviceId) && interfaceType == INTERFACE_USER && appEventListener != null) {
                appEventListener.HandleGwStateUpdate(deviceId, status, true);
            }
            if (runStatus == RunStatus.RUNSTATUS_GETWIP || runStatus == RunStatus.RUNSTATUS_RELOGIN || runStatus == RunStatus.RUNSTATUS_FETCH_STATUS) {
                FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_0  gw_index:" + index + "   status:" + runStatus);
                fetchNvDataForGw(index);
                if (pendingGwIds != null) {
                    pendingGwIds.remove(new Integer(deviceId));
                    if (pendingGwIds.size() == 0) {
                        runStatus = RunStatus.RUNSTATUS_CONTROL;
                        pendingGwIds = null;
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
            onPasswordChanged(deviceId, index, pwId);
        }
        if (sessionId == lastGwId) {
            lastGwId = (short) -1;
            onP2PTryResult(result, deviceId, index);
            return;
        }
        if (interfaceType == INTERFACE_GATEWAY) {
            if (gatewayListener != null) {
                gatewayListener.HandleGetGwLicCode(result, deviceId, licCodePart);
            }
        } else if (interfaceType == INTERFACE_RF_LEARN && gatewayEditListener != null) {
            gatewayEditListener.HandleGetGwLicCode(result, deviceId, licCodePart);
        }
    }

    @Override
    public void onBinaryData(short status, byte subCmd, byte[] payload) {
        FileLogger.logDebug("CommHelper", "LockRandNumResult:" + status + ",SubCmd:" + subCmd);
        if (cloudParams != null) {
            byte[] zeros = new byte[9];
            CommEncrypt.LockPwEncode(zeros, cloudParams.payload, (byte) (payload[5] - 41));
            // Only operations 16 and 23 are handled. Any other value of cloudParams.flags does nothing
            // beyond the encode.
            switch (cloudParams.flags) {
                case 16:
                    if (status == 0) {
                        short sessionId = CommEncrypt.CRC16A001(longToBytes(deviceParams.timestamp), 8);
                        FileLogger.logDebug("CommHelper", "LockOpen, UserId:" + sessionId);
                        sendNvEdit(cloudParams.length, cloudParams.checksum, sessionId, payload[7], zeros);
                        break;
                    } else if (interfaceType == INTERFACE_USER && appEventListener != null) {
                        appEventListener.HandleLockOperation(status, (byte) 16);
                        break;
                    } else if (interfaceType == INTERFACE_NV && deviceOperationListener != null) {
                        deviceOperationListener.HandleLockOperation(status, (byte) 16);
                        break;
                    } else if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
                        lockCallback.HandleLockOperation(status, (byte) 16);
                        break;
                    }
                    break;
                case 23:
                    if (status == 0) {
                        sendNvData(cloudParams.length, cloudParams.checksum, payload[7], zeros);
                        break;
                    } else if (interfaceType == INTERFACE_USER && lockCallback != null) {
                        lockCallback.HandleLockOperation(status, (byte) 23);
                        break;
                    }
                    break;
            }
        } else {
            FileLogger.logDebug("CommHelper", "LockRandNumResult,mLockParam is null");
        }
    }

    public boolean isLocked() {
        return screenLocked;
    }

    public void setTaskListener(AvEditListener listener) {
        avEditListener = listener;
    }

    public void requestRefresh() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.fetchReadyAvCp(deviceParams.timestamp, gwPacket);
    }

    public void sendGwCmd(int gwId, short nvId, byte level) {
        DeviceStatus gwPacket = buildGatewayPacket(gwId, (byte) 0);
        transport.editAliIdLevel(nvId, level, gwPacket);
    }

    @Override
    public void onGwWifiState(short deviceId, byte serial, byte state) {
        if (interfaceType == INTERFACE_GATEWAY && gatewayListener != null) {
            gatewayListener.HandleGwWifiState(deviceId, serial, state);
        }
    }

    @Override
    public void onRangeAck(short result, short value, int gwId, int chipId, short remain) {
        FileLogger.logDebug("CommHelper",
                "GetRpWrSvrResult:" + result + ",gw_id:" + gwId + ",chip_id:" + chipId
                        + ",remian:" + remain);
        if (gatewayListener != null) {
            gatewayListener.HandleRpWrSvrResult(result, value, gwId, chipId, remain);
        }
    }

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
        avDeleteListener = listener;
    }

    public void requestRefreshAll() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        DeviceStatus gwPacket = buildServerPacket(1609998348, (byte) 0);
        transport.fetchReadyGwCp(deviceParams.timestamp, gwPacket);
    }

    // Steps the P2P connection of the gateway at gwIndex: schedules the next usable
    // gateway, or counts down the current attempt and retries or gives up.
    public void startNextP2p() {
        if (gwIndex < 0 || gwIndex >= gwList.size()) {
            gwIndex = (byte) -1;
            return;
        }
        DeviceConfig config = deviceInfoList.get(gwIndex);
        // When no attempt is in progress (group != 2), skip gateways that are not enabled, whose
        // level is not 4, or whose channel is 1. If none is left, gwIndex becomes -1.
        if (config.group != (byte) 2) {
            while (!config.enabled || config.level != (byte) 4 || config.channel == (byte) 1) {
                gwIndex = (byte) (gwIndex + 1);
                if (gwIndex < 0 || gwIndex >= gwList.size()) {
                    gwIndex = (byte) -1;
                    return;
                }
                config = deviceInfoList.get(gwIndex);
            }
            // group is set to 1 now, but the send happens only after 5000 ms on the main looper.
            config.group = (byte) 1;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gwIndex < 0 || gwIndex >= gwList.size()) {
                        return;
                    }
                    FileLogger.logDebug("CommHelper",
                            "start next P2P,index:" + gwIndex + ",GwId:" + gwList.get(gwIndex).flags);
                    sendGwSettings(gwIndex, deviceInfo.count, deviceInfo.code, deviceInfo.value, deviceInfo.number);
                }
            }, 5000L);
            return;
        }
        FileLogger.logDebug("CommHelper",
                "try P2P connect, TimeOut:" + config.slot + ",Retry:" + config.bank);
        // The countdown below runs only for channels 2 and 3.
        if (config.channel != (byte) 2 && config.channel != (byte) 3) return;
        if (config.slot <= 0) return;
        // Each call decrements slot, and only the call that takes it to 0 acts. With slot 3, the third
        // call retries or gives up.
        config.slot = (byte) (config.slot - 1);
        if (config.slot != 0) return;
        // With no retries left, the gateway is marked group 4, channel 1, and a license-code request is
        // made instead.
        if (config.bank <= 0) {
            FileLogger.logDebug("CommHelper",
                    "Try P2P fail, LicCode, GwId:" + gwList.get(gwIndex).flags);
            config.group = (byte) 4;
            config.channel = (byte) 1;
            getGwLicCode(gwList.get(gwIndex).flags, (byte) 0);
            return;
        }
        config.bank = (byte) (config.bank - 1);
        // Each retry reloads the timeout from zone.
        config.slot = config.zone;
        FileLogger.logDebug("CommHelper",
                "Try P2P LicCode, GwId:" + gwList.get(gwIndex).flags + ",Type:" + config.channel);
        SequenceInfo deviceMac;
        // channel picks which stored pair seeds the SequenceInfo: limit/minValue (LAN) for 2,
        // maxValue/step (WAN) for 3.
        if (config.channel == 2) {
            deviceMac = new SequenceInfo(deviceInfoList.get(gwIndex).limit, deviceInfoList.get(gwIndex).minValue);
        } else if (config.channel == 3) {
            deviceMac = new SequenceInfo(deviceInfoList.get(gwIndex).maxValue, deviceInfoList.get(gwIndex).step);
        } else {
            return;
        }
        // The returned id is kept in lastGwId so onGwLicCodeResult can recognise the reply by its
        // sessionId.
        lastGwId = connectLocalGw(gwList.get(gwIndex).sequence, gwList.get(gwIndex).flags, (byte) 0, deviceMac);
    }

    @Override
    public void onParamReply(short deviceId, byte status, NvPara params) {
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleEditNvPara(deviceId, status, params);
        }
    }

    /**
     * Returns -1 for null. Returns 1 when an entry with the same id exists, replacing it only if it
     * differs. Returns 0 when the device is appended and stored.
     */
    public byte addOrUpdateAbType(AbType device) {
        if (device == null) return (byte) -1;
        for (int i = 0; i < abTypeList.size(); i++) {
            if (device.id == abTypeList.get(i).id) {
                if (!abTypeList.get(i).equals(device)) {
                    replaceSlotEntry(i, device);
                }
                return (byte) 1;
            }
        }
        abTypeList.add(device);
        dataStore.insertAbType(device);
        return (byte) 0;
    }


    public SaveData findGwById(int id) {
        for (int i=0; i<gwList.size(); i++) {
            if (gwList.get(i).flags == id) {
                return gwList.get(i);
            }
        }
        return null;
    }

    public void setSecondaryListener(DeviceOperationListener hand) {
        deviceOperationListener = hand;
    }

    public void requestRefresh2() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyMcmdCp(deviceParams.timestamp, buildServerPacket(1609998348, (byte)0));
    }

    public void replaceSlotEntry(int index, AbType type) {
        if (index >= abTypeList.size() || index < 0) {
            return;
        }
        abTypeList.set(index, type);
        dataStore.updateAbType(type);
    }

    @Override
    public void onLongAck(short code, long userId, short lic, int ip, short port) {

        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoginResult:" + code + ",UserId:" + userId +
                    ",LicCode:" + (lic & 0xFF) + ",Wip:" + NetworkUtils.intToIpString(ip)
                    + ",Wport:" + port);
            FileLogger.logDebug("CommHelper", "mRunStatus:" + runStatus);
        }
        boolean changed = false;
        if (code == 0) {
            connectAttempts = 0;
            boolean userChanged;
            if (deviceParams.timestamp == userId && deviceParams.version != 1) {
                userChanged = false;
            }
            else {
                deviceParams.version = 1;
                userChanged = true;
            }
            deviceParams.timestamp = userId;
            deviceParams.state = 1;
            deviceParams.offset = lic;

            deviceInfo.value = ip;
            deviceInfo.number = port;
            if (deviceParams.version == 1) {
                saveUserInfo(userId,
                        deviceParams.serial,
                        deviceParams.key, deviceParams.mode);
                deviceParams.version = 0;
            }
            if (userChanged) {
                dataStore.clearGwCp();
                dataStore.clearMcmdCp();
                dataStore.clearNvCp();
                dataStore.clearNvPara();

                gwList.clear();
                deviceInfoList.clear();
                nvList.clear();
                paramList.clear();
                nvParaList.clear();
                mcmdList.clear();
                avList.clear();

                runStatus = RunStatus.RUNSTATUS_FETCH;
                startRefresh();
                changed = true;
                FileLogger.logDebug("CommHelper", "change account");
            }
            else {
                FileLogger.logDebug("CommHelper", "same account, RunStatus:" + runStatus);
                runStatus = RunStatus.RUNSTATUS_GETWIP;
                fetchGwWips();
            }
        }
        else if (code != 0x06 &&
                runStatus != RunStatus.RUNSTATUS_LOGIN) {
            final Handler hd = new Handler(Looper.getMainLooper());
            hd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogger.logDebug("CommHelper", "Background login failure, relogin:" + runStatus);
                    loginWithCredentials(deviceParams.serial, deviceParams.key);
                }
            }, 30000L);
        }
        handler.start(200, 10000);
        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleLoginResult(code, changed);
            }
        }
        else if (interfaceType == INTERFACE_GATEWAY) {
            if (gatewayListener != null) {
                gatewayListener.HandleLoginResult(code, changed);
            }
        }
    }

    public byte addAvEntry(AvCp item) {
        if (avList.size() >= 32) {
            return -1;
        }
        for (int i=0; i<avList.size(); i++) {
            if (avList.get(i).userId == item.userId &&
                    avList.get(i).avId == item.avId) {
                if (!avList.get(i).equals(item)) {
                    updateAvEntry(i, item);
                    FileLogger.logDebug("CommHelper", "AddAvCp,UserId:" + item.userId
                            + ",AvId:" + item.avId + ",Update:" + i);
                }
                return 1;
            }
        }
        avList.add(item);
        dataStore.insertAvCp(item);
        FileLogger.logDebug("CommHelper", "AddAvCp,UserId:" + item.userId
                + ",AvId:" + item.avId + ",add");
        return 0;
    }

    public int findMagicOffset(byte[] data, int beginIndex) {
        for (; beginIndex < data.length - 4; beginIndex++) {
            // little-endian 4-byte value at beginIndex
            int num = 0;
            for (int i=0; i<4; i++) {
                num |= (data[beginIndex + i] & 0xff) << (i*8);
            }
            if (num == 1609998348) {
                return beginIndex;
            }
        }
        return -1;
    }

    public void setLockBindListener(GatewayEditListener cb) {
        gatewayEditListener = cb;
    }

    public void requestRefreshById(int id) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyNvCp(id, buildServerPacket(1609998348, (byte) 0));
    }

    public void updateAvEntry(int index, AvCp item) {
        if (index >= avList.size() || index < 0) {
            return;
        }
        avList.get(index).copyFrom(item);
        dataStore.updateAvCp(item);
    }

    @Override
    public void onGwListReply(short code, short num, AddressInfo[] wpList) {

        FileLogger.logDebug("CommHelper", "GetGwWipResult, result:" + code
                + ",count:" + num + ",WorkState:" + interfaceType);
        if (code != 0) {
            return;
        }
        for (int i=0; i<gwList.size(); i++) {
            for (int j=0; j<num; j++) {
                if (wpList[j].gwId != gwList.get(i).flags) {
                    continue;
                }
                deviceInfoList.get(i).enabled = (wpList[j].state != (byte) 0x02);
                deviceInfoList.get(i).active = deviceInfoList.get(i).enabled;
                if (!deviceInfoList.get(i).locked) {
                    deviceInfoList.get(i).maxValue = wpList[j].wanIp;
                    deviceInfoList.get(i).step = wpList[j].wanPort;
                    deviceInfoList.get(i).limit = wpList[j].lanIp;
                    deviceInfoList.get(i).minValue = wpList[j].lanPort;
                    if (DEBUG) {
                        FileLogger.logDebug("CommHelper", "GetGwWipResult GwInfoUnLock,GwId:" + wpList[j].gwId
                                + ",GwWip:" + NetworkUtils.intToIpString(deviceInfoList.get(i).maxValue)
                                + ",GwWport:" + deviceInfoList.get(i).step
                                + ",GwLip:" + NetworkUtils.intToIpString(deviceInfoList.get(i).limit)
                                + ",GwLport:" + deviceInfoList.get(i).minValue
                                + ",State:" + deviceInfoList.get(i).enabled);
                    }
                }
                else if (DEBUG) {
                    FileLogger.logDebug("CommHelper", "GetGwWipResult GwInfoLock,GwId:" + wpList[j].gwId
                            + ",State:" + deviceInfoList.get(i).enabled);
                }
                if (wpList[j].lanIp == 0 ||
                        wpList[j].lanPort == 0 ||
                        wpList[j].wanIp == 0 ||
                        wpList[j].wanPort == 0) {
                    break;
                }

                FileLogger.logDebug("CommHelper", "GetGwWipResult, mRunStatus:" + runStatus);
                if (runStatus == RunStatus.RUNSTATUS_GETWIP
                        || runStatus == RunStatus.RUNSTATUS_RELOGIN) {
                    setP2PParameter(i);
                    getGwLicCode(gwList.get(i).flags, (byte) 0);
                    if (pendingGwIds == null) {
                        break;
                    }
                    pendingGwIds.add(gwList.get(i).flags);
                }
                else if (runStatus == RunStatus.RUNSTATUS_FETCH_STATUS) {
                    getGwLicCode(gwList.get(i).flags, (byte) 0);
                    if (pendingGwIds == null) {
                        break;
                    }
                    pendingGwIds.add(gwList.get(i).flags);
                }
                break;
            }
        }
        gwTimer.start(700, 25000);
        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleGetGwWip(num, wpList);
            }
        }
        else if (interfaceType == INTERFACE_GATEWAY) {
            if (gatewayListener != null) {
                gatewayListener.HandleGetGwWip(num, wpList);
            }
        }
    }

    public byte addChNv(ChNvItem info) {
        if (info == null) {
            return -1;
        }
        for (int i=0; i<chNvList.size(); i++) {
            if (info.subType == chNvList.get(i).subType &&
                    info.nvType == chNvList.get(i).nvType &&
                    info.chType == chNvList.get(i).chType) {
                return 1;
            }
        }
        chNvList.add(info);
        dataStore.insertChNv(info);
        return 0;
    }

    public short findGwIndex(int id) {
        for (short i=0; i<gwList.size(); i++) {
            if (gwList.get(i).flags == id) {
                return i;
            }
        }
        return -1;
    }

    public void setTertiaryListener(GatewayListener cb) {
        gatewayListener = cb;
    }

    public void requestRefreshWithState(int id, short state) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyNvPara(id, state, buildServerPacket(1609998348, (byte) 0));
    }

    public void setGwLinkState(int index, byte state) {
        if (index >= gwList.size() || index < 0) {
            return;
        }
        deviceInfoList.get(index).category = state;
        SaveData cp = getGwCpAt((short) index);
        dataStore.updateGwCp(cp.flags, cp.toBytes(), state);
    }

    @Override
    public void onEmptyAck(short code) {
        if (interfaceType == INTERFACE_USER) {
            if (appEventListener != null) {
                appEventListener.HandleUserRegisterResult(code);
            }
        }
    }

    public byte addGwCp(SaveData item, byte state) {
        if (item != null && gwList.size() >= 50) {
            return -1;
        }

        int size = gwList.size();
        for (int i=0; i<size; i++) {
            if (gwList.get(i).flags == item.flags) {
                if (!gwList.get(i).equals(item) || state != deviceInfoList.get(i).category) {
                    updateGwCp(i, item, state);
                    deviceInfoList.get(i).category = state;
                }
                return 1;
            }
        }
        dataStore.insertGwCp(item.flags, state, (short) 0, item.toBytes());
        gwList.add(gwList.size(), item);
        com.calmelin.communicator.parameters.DeviceConfig config = new com.calmelin.communicator.parameters.DeviceConfig();
        config.count  = item.ip;
        // The same rank is set here and in updateGwCp; runs and tests point it at the server stand-in.
        config.rank = Integer.getInteger("remotecontrol.serverPort", 0x2835).shortValue();
        config.category = state;
        deviceInfoList.add(deviceInfoList.size(), config);
        return 0;
    }

    public SaveData getGwCpAt(short index) {

        if (index >= gwList.size() || index < 0) {
            return null;
        }
        return gwList.get(index);
    }

    public void setFifthListener(McmdDeleteListener listener) {
        mcmdDeleteListener = listener;
    }

    public void requestRefreshShort(short delay) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyXxType(delay, buildServerPacket(1609998348, (byte) 0));
    }

    public void updateGwCp(int index, SaveData saveData, byte category) {

        FileLogger.logDebug("CommHelper", "UpdateGwCp, index" + index);
        if (index >= gwList.size() || index < 0) {
            return;
        }

        FileLogger.logDebug("CommHelper", "UpdateGwCp, soft_version: " + saveData.level);
        deviceInfoList.get(index).count = saveData.ip;
        deviceInfoList.get(index).rank = Integer.getInteger("remotecontrol.serverPort", 0x2835).shortValue();
        gwList.get(index).copyFrom(saveData);
        dataStore.updateGwCp(saveData.flags, saveData.toBytes(), category);
    }

    @Override
    public void onRecordAck(short result, byte subCmd) {
        FileLogger.logDebug("CommHelper", "LockBindResult:" + result + ",SubCmd:" + subCmd  + ",Interface:" + interfaceType);
        if (interfaceType == INTERFACE_RF_LEARN) {
            if (gatewayEditListener != null) {
                gatewayEditListener.HandleLockBind(result, subCmd);
            }
        }
    }

    @Override
    public void onFlagChanged(short result, byte subCmd) {
        // Finger edits go to the lock listener while the lock interface is active.
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditFinger(result, subCmd);
        }
    }

    public byte addMcmdGroup(Record item) {
        if (mcmdList.size() >= 32) {
            return -1;
        }
        for (int i=0; i<mcmdList.size(); i++) {
            if (mcmdList.get(i).stamp == item.stamp &&
                    mcmdList.get(i).mode == item.mode) {
                if (!mcmdList.get(i).equals(item)) {
                    updateMcmdGroup(i, item);
                    FileLogger.logDebug("CommHelper", "AddMcmdCp,UserId:" + item.stamp
                            + ",McmdId:" + item.mode + ",Update:" + i);
                }
                return 1;
            }
        }
        mcmdList.add(item);
        dataStore.insertMcmdCp(item);
        FileLogger.logDebug("CommHelper", "AddMcmdCp,UserId:" + item.stamp
                + ",McmdId:" + item.mode + ",add");
        return 0;
    }

    public com.calmelin.communicator.parameters.DeviceConfig getGwDetailAt(short index) {
        if (index >= deviceInfoList.size()) {
            return null;
        }
        return deviceInfoList.get(index);
    }

    public void setFourthListener(McmdEditListener cb) {
        mcmdEditListener = cb;
    }

    public void requestFetchMcmd(int id) {
        transport.firmwareUpdate(buildServerPacket(id, (byte) 0));
    }

    public void updateMcmdGroup(int index, Record item) {
        if (index >= mcmdList.size() || index < 0) {
            return;
        }
        mcmdList.get(index).copyFrom(item);
        dataStore.updateMcmdCp(item);
    }

    class StatusTimerTask extends TimerTask {

        private int tickCount;

        @Override
        public void run() {
            if (loginCooldown > 0) {
                loginCooldown--;
            }
            if (counter > 0) {
                counter--;
            }
            tickCount++;
            if (tickCount > 10) {
                tickCount = 0;
                byte currentType = interfaceType;
                byte userType = INTERFACE_USER;
            }
            //Mcmd handle
            if (mcmdStepCountdown > 0) {
                if (mcmdStepCountdown == 1) {
                    if (mcmdStepIndex < mcmdGroup.count) {
                        DeviceRecord item = findNv(mcmdGroup.entries[mcmdStepIndex].key,
                                mcmdGroup.entries[mcmdStepIndex].rank);
                        int index = indexOfNv(mcmdGroup.entries[mcmdStepIndex].key,
                                mcmdGroup.entries[mcmdStepIndex].rank);
                        if (!hasGateway(mcmdGroup.entries[mcmdStepIndex].key) || index == -1) {
                            if (mcmdGroup.entries[mcmdStepIndex].rank != -1) {
                                if (interfaceType == INTERFACE_USER) {
                                    if (appEventListener != null) {
                                        ArrayList<AlarmRecord> list = new ArrayList<>();
                                        StateInfo info = new StateInfo();
                                        info.text = "invalid_operation";
                                        info.level = mcmdStepIndex;
                                        info.state = NvStateEnum.NVSTATE_NORMAL;
                                        list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                        appEventListener.HandleMcmdState(mcmdSeq,
                                                mcmdGroup.stamp, list);
                                    }
                                }
                                else if (interfaceType == INTERFACE_NV) {
                                    if (deviceOperationListener != null) {
                                        ArrayList<AlarmRecord> list = new ArrayList<>();
                                        StateInfo info = new StateInfo();
                                        info.text = "invalid_operation";
                                        info.level = mcmdStepIndex;
                                        info.state = NvStateEnum.NVSTATE_NORMAL;
                                        list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                        deviceOperationListener.HandleMcmdState(mcmdSeq,
                                                mcmdGroup.stamp, list);
                                    }
                                }
                            }
                        }
                        else {
                            int nNone = mcmdGroup.entries[mcmdStepIndex].score & 0xFF;
                            int nNtwk = mcmdGroup.entries[mcmdStepIndex].score & 0xFFFFFF00;
                            long value;
                            if (item.version == 14 ||
                                    item.version == 26 ||
                                    item.version == 63) {
                                paramList.get(index).end &= ~0xFF00FFL;
                                paramList.get(index).end |= nNone;
                                paramList.get(index).end |= (nNtwk << 8) & 0x00FF0000;
                                nNone = mcmdGroup.entries[mcmdStepIndex].score & 0x0000FFFF;
                                value = nNone;
                            }
                            else if (item.version == 35 ||
                                    item.version == 36 ||
                                    (item.mac & 1 << 20) > 0) {
                                paramList.get(index).end = mcmdGroup.entries[mcmdStepIndex].score;
                                value = mcmdGroup.entries[mcmdStepIndex].score;
                            }
                            else {
                                paramList.get(index).end &= ~0xFFL;
                                paramList.get(index).end |= nNone;
                                value = paramList.get(index).end;
                            }
                            sendNvDataDn(mcmdGroup.entries[mcmdStepIndex].key,
                                    mcmdGroup.entries[mcmdStepIndex].rank, value, (byte) 1);
                            if (interfaceType == INTERFACE_USER) {
                                if (appEventListener != null) {
                                    ArrayList<AlarmRecord> list = parseMcmdUpdate(mcmdGroup.mode,
                                            1, mcmdGroup.entries[mcmdStepIndex].key,
                                            mcmdGroup.entries[mcmdStepIndex].rank, paramList.get(index).end);
                                    appEventListener.HandleMcmdState(mcmdSeq,
                                            mcmdGroup.stamp, list);
                                }
                            }
                        }
                        // The index advances before the delay check, so entries[mcmdStepIndex-1] is the
                        // step just handled.
                        mcmdStepIndex++;
                        // gwId -2 with nvId -1 marks a delay step
                        if (mcmdGroup.entries[mcmdStepIndex-1].key == -2
                                && mcmdGroup.entries[mcmdStepIndex-1].rank == -1) {
                            mcmdStepCountdown = mcmdGroup.entries[mcmdStepIndex-1].score * 12;
                        }
                        else {
                            mcmdStepCountdown = 14;
                        }
                    }
                    else if (mcmdStepIndex == mcmdGroup.count) {
                        if (interfaceType == INTERFACE_USER) {
                            if (appEventListener != null) {
                                ArrayList<AlarmRecord> list = new ArrayList<>();
                                StateInfo info = new StateInfo();
                                info.text = "";
                                info.state = NvStateEnum.NVSTATE_NORMAL;
                                list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                appEventListener.HandleMcmdState(mcmdSeq,
                                        mcmdGroup.stamp, list);
                            }
                        }
                        else if (interfaceType == INTERFACE_NV) {
                            if (deviceOperationListener != null) {
                                ArrayList<AlarmRecord> list = new ArrayList<>();
                                StateInfo info = new StateInfo();
                                info.text = "";
                                info.state = NvStateEnum.NVSTATE_NORMAL;
                                list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                deviceOperationListener.HandleMcmdState(mcmdSeq,
                                        mcmdGroup.stamp, list);
                            }
                        }
                        // The state of the group's own height/width entry is reset only if that
                        // device is still known.
                        if (indexOfNv(mcmdGroup.height, mcmdGroup.width) != -1) {
                            sendNvDataDn(mcmdGroup.height, mcmdGroup.width, 0L, (byte) 0);
                        }
                        mcmdSeq = -1;
                        mcmdStepIndex = -1;
                    }
                }
                mcmdStepCountdown--;
            }
        }
    }

    // ---- names the screens call for members above ----

    public void login(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void sendLogin(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void relogin(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void reLogin(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void reportOffline(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void notifyUserOffline(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public byte[] getAccount() {
        return getStatusBytes();
    }

    public byte[] getLoginUser() {
        return getStatusBytes();
    }

    public byte[] getUserName() {
        return getStatusBytes();
    }

    public byte[] getPassword() {
        return getCurrentKey();
    }

    public byte[] getPasswordBytes() {
        return getCurrentKey();
    }

    public byte[] getLoginPassword() {
        return getCurrentKey();
    }

    public byte[] getLoginKey() {
        return getCurrentKey();
    }

    public byte[] getLoginToken() {
        return getCurrentKey();
    }

    public byte[] getLoginData() {
        return getCurrentKey();
    }

    public byte[] getStatusFlags() {
        return getCurrentKey();
    }

    public byte[] getUserOfflineInfo() {
        return getCurrentKey();
    }

    public long getUserId() {
        return getStatusLong();
    }

    public byte getStatusCode() {
        return getDeviceState();
    }

    public void startLoginCheck(int delayMs) {
        runDelayed(delayMs);
    }

    public void waitMillis(int delayMs) {
        runDelayed(delayMs);
    }

    public void fetchGwList() {
        requestRefreshAll();
    }

    public void fetchMcmdList() {
        requestRefresh2();
    }

    public void fetchNvList(int gwId) {
        requestRefreshById(gwId);
    }

    public void fetchNvPara(int gwId, short nvId) {
        requestRefreshWithState(gwId, nvId);
    }

    public void fetchTypeData(short type) {
        requestRefreshShort(type);
    }

    public void fetchGwWip(short mode, int[] gwIds) {
        getGwWip(mode, gwIds);
    }

    public void setGwList(ArrayList<SaveData> cpList, ArrayList<Byte> vendorList) {
        syncDevices(cpList, vendorList);
    }

    public void setNvList(int gwId, ArrayList<DeviceRecord> cpList) {
        syncNvs(gwId, cpList);
    }

    public void setNvParaList(int gwId, short vendor, ArrayList<NvPara> cpList) {
        syncNvParas(gwId, vendor, cpList);
    }

    public void setNvTypeList(ArrayList<NvType> cpList) {
        syncNvTypes(cpList);
    }

    public void setAbTypeList(ArrayList<AbType> cpList) {
        syncAbTypes(cpList);
    }

    public void setChNvList(ArrayList<ChNvItem> cpList) {
        syncChNvs(cpList);
    }

    public void setNvAbList(ArrayList<Pair> cpList) {
        syncNvAbs(cpList);
    }

    public void setSubTypeList(ArrayList<LargeFrame> cpList) {
        syncNvSubtypes(cpList);
    }

    public void setAvList(long userId, ArrayList<AvCp> cpList) {
        syncAvControls(userId, cpList);
    }

    public void setMcmdList(long userId, ArrayList<Record> cpList) {
        syncMcmds(userId, cpList);
    }

    public byte addGw(SaveData item, byte state) {
        return addGwCp(item, state);
    }

    public void updateGw(int index, SaveData saveData, byte category) {
        updateGwCp(index, saveData, category);
    }

    public short getGwIndex(int gwId) {
        return findGwIndex(gwId);
    }

    public SaveData getGw(int gwId) {
        return findGwById(gwId);
    }

    public SaveData getGwById(int gwId) {
        return findGwById(gwId);
    }

    public boolean delGw(int index) {
        return removeDevice(index);
    }

    public boolean delNv(int index) {
        return removeNv(index);
    }

    public void getGwWifiState(int gwId, int subCmd, short avCounter, SequenceInfo info) {
        setGwAv(gwId, subCmd, avCounter, info);
    }

    public short getGwLicCode(int recvSeq, int gwId, byte subCmd, SequenceInfo addrInfo) {
        return connectLocalGw(recvSeq, gwId, subCmd, addrInfo);
    }

    public void startGwCpWrSvr(byte carrierId, int nodeId, long licenseCode, int ackId, short operateNow, GwBaseInfo gwInfo) {
        addDeviceToGw(carrierId, nodeId, licenseCode, ackId, operateNow, gwInfo);
    }

    public void editBindGw(byte subCmd, long userId, int gwId) {
        sendEditUserCmd(subCmd, userId, gwId);
    }

    public void editBindGwHx(byte subCmd, long userId, int gwId, short nvId) {
        sendEditUserNv(subCmd, userId, gwId, nvId);
    }

    public void saveGwBaseInfo(short kind, short group, GwBaseInfo info) {
        applyGwBaseInfo(kind, group, info);
    }

    /** A gateway record starts 8 bytes before the server's id it carries (SaveData.sequence). */
    public int getGwCpOffset(byte[] data, int beginIndex) {
        int tag = findMagicOffset(data, beginIndex + 8);
        return tag < 0 ? -1 : tag - 8;
    }

    public void bindByQrCode(int gwId) {
        bindCurrentGw(gwId);
    }

    public void scanLocalGw(int delayMs) {
        scanIpRange(delayMs);
    }

    public void setGatewayListener(GatewayListener listener) {
        setTertiaryListener(listener);
    }

    public void setListener(LockEditListener listener) {
        setLockEditListener(listener);
    }

    public AbType findCpById(short id) {
        return getAbType(id);
    }

    public ArrayList<AbType> findCpsByNv(short key) {
        return listAbTypesByKey(key);
    }

    public byte addNvRecord(DeviceRecord record) {
        return addNvCp(record);
    }

    public DeviceRecord getNvRecord(int gwId, short nvId) {
        return findNv(gwId, nvId);
    }

    public NvType getDeviceTypeInfo(short typeNo) {
        return findNvType(typeNo);
    }

    public String getTypeName(short deviceId, byte index) {
        return getDeviceName(deviceId, index);
    }

    public com.calmelin.communicator.parameters.StateInfo getNvState(Context context, DeviceRecord deviceRecord, byte status, long data) {
        return buildNvMessage(context, deviceRecord, status, data);
    }

    public void sendRf(int gatewayIndex, short length, DataBuffer rfCode) {
        sendRfCode(gatewayIndex, length, rfCode);
    }

    public void sendLearnCode(int gwId, short nodeId, short revision, long mac, short reportFreq) {
        sendChLearnReady(gwId, nodeId, revision, mac, reportFreq);
    }

    public void setLearnMode(int gwId, byte od, short licChnToday) {
        sendChLearnResult(gwId, od, licChnToday);
    }

    public void readLockFingers(int gwId, short nvId, short offset) {
        sendNvRead(gwId, nvId, offset);
    }

    public void readLockCards(int gwId, short nvId, short offset) {
        sendNvControl(gwId, nvId, offset);
    }

    public void readLockPasswords(int gwId, short nvId, short offset) {
        sendGroupSetting(gwId, nvId, offset);
    }

    public void readLockAppUsers(int gwId, short nvId, short offset) {
        sendAppSetting(gwId, nvId, offset);
    }

    public void requestGeneraPara(int gwId, short cmd, short subCmd, long value, short type) {
        sendGwCommand(gwId, cmd, subCmd, value, type);
    }

    public byte[] getCurrentUser() {
        return getStatusBytes();
    }

    public byte[] getCurrentGateway() {
        return getCurrentKey();
    }

    public byte[] getStatusExtra() {
        return getCurrentKey();
    }

    public void requestAvList(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void queryMcmdList(byte[] account, byte[] password) {
        loginWithCredentials(account, password);
    }

    public void finishFetch() {
        fetchGwWips();
    }

    public void changeGwAdmin(int gwId, long refId, long opId) {
        sendGwQuery(gwId, refId, opId);
    }

    public void setGwAdmin(int index, byte state) {
        setGwLinkState(index, state);
    }

    public void updateGwStatus(int gwId) {
        fetchNvDataForGw(findGwIndex(gwId));
    }

    /**
     * Asks, with the Wi-Fi config command (type 1), whether the gateway with this id has joined;
     * the answer reaches GatewayListener.HandleTmCmdAirKissReady.
     */
    public void checkAirKissReady(String deviceId) {
        AirkissConfig config = new AirkissConfig();
        config.setMode((byte) 1);
        config.setSsid(stringToBytes(deviceId));
        sendRpWrSvrCmd((byte) 1, config);
    }

    public void queryAppUsers(int gwId) {
        sendRemoveUser(gwId);
    }

    public void sendGwParaUser(int gwId, short nvId, byte subCmd, ActionInfo user) {
        sendGwPara(gwId, nvId, subCmd, user);
    }

    public void requestGwVersion(int gwId) {
        sendGwCommand(gwId);
    }

    public void sendControl(int gwId, short cmd, short subCmd, long value, short type) {
        sendGwCommand(gwId, cmd, subCmd, value, type);
    }

    public void sendLearnCommand(int gwId, short nvId, short index, long value, short codeType) {
        sendChLearnReady(gwId, nvId, index, value, codeType);
    }

    public void setNvBySubtype(int gwId, short nvId) {
        queryGwNv(gwId, nvId);
    }

    public byte updateLicense(int gwId, short nvId, long value) {
        return handleNodeClicked(gwId, nvId, value);
    }

    public byte writeNvValue(int gwId, short nvId, long value) {
        return handleNodeClicked(gwId, nvId, value);
    }

    public byte controlNv(int gwId, short nvId, long value) {
        return handleNodeClicked(gwId, nvId, value);
    }

    public byte sendNvValue(int gwId, short nvId, long value) {
        return handleNodeClicked(gwId, nvId, value);
    }

    public byte sendParamValue(int gwId, short nvId, long value) {
        return handleNodeClicked(gwId, nvId, value);
    }

    public boolean isCodeValid(int gwId, short nvId) {
        return canOperateNv(gwId, nvId);
    }

    public boolean hasValidCode(int gwId, short nvId) {
        return canOperateNv(gwId, nvId);
    }

    /**
     * True when nvParaList holds a parameter (e.g. a learnt code) of this device.
     */
    public boolean hasNvPara(int gwId, short nvId) {
        for (int i = 0; i < nvParaList.size(); i++) {
            if (nvParaList.get(i).gwId == gwId && nvParaList.get(i).nvId == nvId) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDeviceParams(int gwId, short nvId) {
        return hasNvPara(gwId, nvId);
    }

    /**
     * The device of the last alarm, which the notification opens.
     */
    public DeviceRecord getNotifiedRecord() {
        return alarmNv;
    }

    /**
     * No flag of the ability types marks the ones a held key repeats, so every known type does.
     */
    public boolean supportsLongPress(short abId) {
        return getAbType(abId) != null;
    }

    public boolean hasLearnedCode(int gwId, short nvId) {
        return canOperateNv(gwId, nvId);
    }

    public void requestCteiInfo(int gwId, short nvId, byte subCmd) {
        sendEditFinger(gwId, nvId, subCmd);
    }

    public void sendAddModeCmd(int gwId, short cmd, short subCmd, long value, short type) {
        sendGwCommand(gwId, cmd, subCmd, value, type);
    }

    public void setNvCodeMode(int gwId, short cmd, short subCmd, long value, short type) {
        sendGwCommand(gwId, cmd, subCmd, value, type);
    }

    public boolean setGwOnline(byte state, int gwId) {
        return updateNvOnlineState(state, gwId);
    }
}
