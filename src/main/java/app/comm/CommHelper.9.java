package app.comm;

import android.os.Handler;
import android.os.Looper;

import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.Record;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.SaveData;
import app.expression.DebugFlags;
import app.net.packet.NetworkUtils;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import app.db.ControlDatabase;

import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.StateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 通信辅助类，与通信底层进行交互，并进行数据库的存取工作
 */
public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {

    private static CommHelper instance;

    private ControlDatabase dataStore;

    private static final boolean DEBUG = DebugFlags.DEBUG;

    public static byte INTERFACE_USER       = 1;
    public static byte INTERFACE_LOCK       = 2;
    public static byte MODE_GATEWAY      = 3;
    public static byte INTERFACE_RF_LEARN      = 4;
    public static byte INTERFACE_MCMD   = 5;
    public static byte INTERFACE_DEVICE     = 6;
    public static byte MODE_SIXTH = 7;
    public static byte MODE_SCENE = 8;
    public static byte INTERFACE_NV       = 9;

    /*
     * callbacks
     */
    private AppEventListener checkCodeCallback;
    private GatewayEditListener learnHandler;
    private DeviceOperationListener channelHandler;

    private GatewayListener bindHandler;

    private McmdEditListener fourthListener;
    private McmdDeleteListener fifthListener;

    private AvDeleteListener clientListener;

    private byte interfaceType;

    private List<Integer> pendingGwIds;

    /**
     * 运行状态
     */
    public RunStatus runStatus;

    /**
     * Mcmd步骤倒计时，由定时器递减
     */
    public int lastError;

    /**
     * 操作类型
     */
    public OperaAction operaAction;

    public com.calmelin.communicator.parameters.DeviceRecord deviceParams;

    public com.calmelin.communicator.parameters.RawRecord deviceInfo;

    public int connectAttempts;

    private byte gwIndex;

    private short lastGwId;

    private byte lastCmd;

    /**
     * 发送通道，通过调用transport中的方法发送消息
     */
    private CommProtocol transport;

    private final String cloudAddress;

    private final String backupIp;

    /**
     * 列表缓存
     */
    public ArrayList<String> nameList2;

    public ArrayList<DeviceRecord> nvList;

    public ArrayList<com.calmelin.communicator.parameters.ScheduleEntry> paramList;

    public ArrayList<NvPara> nvParaList;

    public ArrayList<SaveData> gwList;

    public ArrayList<com.calmelin.communicator.parameters.DeviceConfig> deviceInfoList;

    public ArrayList<Record> mcmdList;

    public ArrayList<AvCp> avList;

    public ArrayList<AbType> ackList;

    public ArrayList<ChNvItem> groupList;

    private PeriodicTimer gwTimer;
    private PeriodicTimer handler;

    private int loginCooldown;

    private int counter;

    /**
     * Mcmd发送序列
     */
    public byte mcmdSeq;

    /**
     * Mcmd发送顺序
     */
    public byte ipMode;

    /**
     * 当前发送的Mcmd
     */
    public Record mcmdGroup;

    /**
     * Gateways are identified by their flags value. Returns null if none matches.
     */
    public SaveData findGwById(int id) {
        for (int i=0; i<gwList.size(); i++) {
            if (gwList.get(i).flags == id) {
                return gwList.get(i);
            }
        }
        return null;
    }

    public void setSecondaryListener(DeviceOperationListener hand) {
        channelHandler = hand;
    }

    /**
     * operaAction is set before sending so the reply is handled as a refresh.
     */
    public void requestRefresh2() {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyMcmdCp(deviceParams.timestamp, buildGwArgsAlt(1609998348, (byte)0));
    }

    /**
     * Out-of-range indexes are ignored, and nothing is written to the database.
     */
    public void replaceSlotEntry(int index, AbType type) {
        if (index >= ackList.size() || index < 0) {
            return;
        }
        ackList.set(index, type);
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
            // version 1 means the credentials still have to be saved. The account counts as
            // unchanged only when the user id matches and no save is pending.
            if (deviceParams.timestamp == userId && deviceParams.version != 1) {
                userChanged = false;
            }
            else {
                deviceParams.version = 1;
                userChanged = true;
            }
            deviceParams.timestamp = userId;
            deviceParams.state = 1;
            deviceParams.flagsByte = lic;

            deviceInfo.value = ip;
            deviceInfo.number = port;
            if (deviceParams.version == 1) {
                saveUserInfo(userId,
                        deviceParams.serial,
                        deviceParams.key, deviceParams.mode);
                // The pending-save mark is cleared only after the credentials are stored.
                deviceParams.version = 0;
            }
            // On an account change, stored and cached gateway, Mcmd, device and parameter data are
            // dropped before the refresh. Otherwise the previous user's entries would mix with the
            // new list.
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
                requestRefresh();
                changed = true;
                FileLogger.logDebug("CommHelper", "change account");
            }
            else {
                FileLogger.logDebug("CommHelper", "same account, RunStatus:" + runStatus);
                // For the same account the lists are kept, and only the gateway address info is
                // fetched again.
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
                    reLogin(deviceParams.serial, deviceParams.key);
                }
            }, 30000L);
        }
        // This timer is started whatever the login result.
        handler.start(200, 10000);
        // Results are delivered only to the listener of the current interface, and are dropped for
        // other interfaces.
        if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleLoginResult(code, changed);
            }
        }
        else if (interfaceType == MODE_GATEWAY) {
            if (bindHandler != null) {
                bindHandler.HandleLoginResult(code, changed);
            }
        }
    }

    /**
     * Returns -1 when 32 entries are already held. Returns 1 when an entry with the same userId
     * and avId exists; that entry is rewritten only if it differs. Returns 0 when the item is
     * added to both the list and the database.
     */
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

    /**
     * Returns the first offset where the 4 bytes read little-endian equal the marker value used in
     * the fetch requests, or -1 if there is none.
     */
    public int findMagicOffset(byte[] data, int beginIndex) {
        for (; beginIndex < data.length - 4; beginIndex++) {
            // little-endian 4-byte value at beginIndex
            int num = 0;
            for (int i=0; i<4; i++) {
                // Byte i is shifted into bits 8*i. For example, bytes 01 02 03 04 give 0x04030201.
                num |= (data[beginIndex + i] & 0xff) << (i*8);
            }
            if (num == 1609998348) {
                return beginIndex;
            }
        }
        return -1;
    }

    public void setLockBindListener(GatewayEditListener cb) {
        learnHandler = cb;
    }

    public void requestRefreshById(int id) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyNvCp(id, buildGwArgsAlt(1609998348, (byte) 0));
    }

    /**
     * Changes the cached entry in place, then persists the given item.
     */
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
        // On a failed reply, nothing is updated and the timer is not started.
        if (code != 0) {
            return;
        }
        // gwList and deviceInfoList are parallel lists: index i in one describes the same gateway
        // as index i in the other. addGwCp always appends to both.
        for (int i=0; i<gwList.size(); i++) {
            for (int j=0; j<num; j++) {
                if (wpList[j].gwId != gwList.get(i).flags) {
                    continue;
                }
                deviceInfoList.get(i).enabled = (wpList[j].state != (byte) 0x02);
                deviceInfoList.get(i).active = deviceInfoList.get(i).enabled;
                // Locked gateways keep their stored addresses and only take the online state from
                // the reply.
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
                // If any address field is 0, P2P setup is skipped for this gateway and the next
                // gateway is handled.
                if (wpList[j].wanIp == 0 ||
                        wpList[j].wanPort == 0 ||
                        wpList[j].lanIp == 0 ||
                        wpList[j].lanPort == 0) {
                    break;
                }

                FileLogger.logDebug("CommHelper", "GetGwWipResult, mRunStatus:" + runStatus);
                if (runStatus == RunStatus.RUNSTATUS_GETWIP
                        || runStatus == RunStatus.RUNSTATUS_RELOGIN) {
                    setP2PParameter(i);
                    getGwLicCode(gwList.get(i).flags, (byte) 0);
                    // With no pending id list, the licence request is still sent but its id is not
                    // tracked.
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
                // Only the first reply entry matching a gateway is used.
                break;
            }
        }
        gwTimer.start(700, 25000);
        if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleGetGwWip(num, wpList);
            }
        }
        else if (interfaceType == MODE_GATEWAY) {
            if (bindHandler != null) {
                bindHandler.HandleGetGwWip(num, wpList);
            }
        }
    }

    /**
     * Returns -1 for null and 1 for an existing gwId/nvId/chId triple. Otherwise it returns 0 and
     * stores the item. No size limit applies here.
     */
    public byte addGwCpEntry(ChNvItem info) {
        if (info == null) {
            return -1;
        }
        for (int i=0; i<groupList.size(); i++) {
            if (info.gwId == groupList.get(i).gwId &&
                    info.nvId == groupList.get(i).nvId &&
                    info.chId == groupList.get(i).chId) {
                return 1;
            }
        }
        groupList.add(info);
        dataStore.insertChNv(info);
        return 0;
    }

    /**
     * Returns the list index of the gateway with this flags value, or -1.
     */
    public short findGwIndex(int id) {
        for (short i=0; i<gwList.size(); i++) {
            if (gwList.get(i).flags == id) {
                return i;
            }
        }
        return -1;
    }

    public void setTertiaryListener(GatewayListener cb) {
        bindHandler = cb;
    }

    public void requestRefreshWithState(int id, short state) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyNvPara(id, state, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void setGwLinkState(int index, byte state) {
        if (index >= gwList.size() || index < 0) {
            return;
        }
        // The link state is kept in the detail list and also persisted with the gateway data.
        deviceInfoList.get(index).category = state;
        SaveData cp = getGwCpAt((short) index);
        dataStore.updateGwCp(cp.flags, cp.toBytes(), state);
    }

    @Override
    public void onEmptyAck(short code) {
        // Registration results reach only the user interface listener.
        if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleUserRegisterResult(code);
            }
        }
    }

    /**
     * Up to 50 gateways, keyed on flags. Returns 1 if the gateway is already present; it is
     * updated only when its data or link state changed.
     */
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
        // The database row is written before the caches. The detail entry is appended at the same
        // index as the gateway so the two lists stay aligned.
        dataStore.insertGwCp(item.flags, state, (short) 0, item.toBytes());
        gwList.add(gwList.size(), item);
        com.calmelin.communicator.parameters.DeviceConfig config = new com.calmelin.communicator.parameters.DeviceConfig();
        config.count  = item.count;
        // The same rank is set here and in updateGwCp.
        config.rank = 0x2835;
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
        fifthListener = listener;
    }

    public void requestRefreshShort(short delay) {
        operaAction = OperaAction.OPERAACTION_REFRESH;
        transport.fetchReadyXxType(delay, buildGwArgsAlt(1609998348, (byte) 0));
    }

    /**
     * Out-of-range indexes are ignored. Otherwise the detail entry, the cached gateway and the
     * database row are all updated.
     */
    public void updateGwCp(int index, SaveData saveData, byte category) {

        FileLogger.logDebug("CommHelper", "UpdateGwCp, index" + index);
        if (index >= gwList.size() || index < 0) {
            return;
        }

        FileLogger.logDebug("CommHelper", "UpdateGwCp, soft_version: " + saveData.level);
        deviceInfoList.get(index).count = saveData.count;
        deviceInfoList.get(index).rank = 0x2835;
        gwList.get(index).copyFrom(saveData);
        dataStore.updateGwCp(saveData.flags, saveData.toBytes(), category);
    }

    @Override
    public void onFlagChanged(short result, byte subCmd) {
        FileLogger.logDebug("CommHelper", "LockBindResult:" + result + ",SubCmd:" + subCmd  + ",Interface:" + interfaceType);
        // Lock-bind results are delivered only while the RF learn interface is active.
        if (interfaceType == INTERFACE_RF_LEARN) {
            if (learnHandler != null) {
                learnHandler.HandleLockBind(result, subCmd);
            }
        }
    }

    /**
     * Same rules as addAvEntry, keyed on stamp and mode: -1 when full at 32, 1 when found, 0 when
     * added.
     */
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
        fourthListener = cb;
    }

    public void requestFetchMcmd(int id) {
        transport.firmwareUpdate(buildGwArgs(id, (byte) 0));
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
            // Both cooldowns count down once per run and stop at 0.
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
            if (lastError > 0) {
                // A step runs only when the countdown reaches 1. The decrement at the end of the
                // block then counts toward the next step.
                if (lastError == 1) {
                    if (ipMode < mcmdGroup.tail) {
                        DeviceRecord item = findNv(mcmdGroup.entries[ipMode].gwId,
                                mcmdGroup.entries[ipMode].nvId);
                        int index = indexOfNv(mcmdGroup.entries[ipMode].gwId,
                                mcmdGroup.entries[ipMode].nvId);
                        if (!hasGateway(mcmdGroup.entries[ipMode].gwId) || index == -1) {
                            // Steps with nvId -1, such as delay steps, produce no
                            // "invalid_operation" report when their gateway or device cannot be
                            // found.
                            if (mcmdGroup.entries[ipMode].nvId != -1) {
                                if (interfaceType == INTERFACE_USER) {
                                    if (checkCodeCallback != null) {
                                        ArrayList<AlarmRecord> list = new ArrayList<>();
                                        StateInfo info = new StateInfo();
                                        info.text = "invalid_operation";
                                        info.level = ipMode;
                                        info.state = NvStateEnum.NVSTATE_NORMAL;
                                        list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                        checkCodeCallback.HandleMcmdState(mcmdSeq,
                                                mcmdGroup.stamp, list);
                                    }
                                }
                                else if (interfaceType == INTERFACE_NV) {
                                    if (channelHandler != null) {
                                        ArrayList<AlarmRecord> list = new ArrayList<>();
                                        StateInfo info = new StateInfo();
                                        info.text = "invalid_operation";
                                        info.level = ipMode;
                                        info.state = NvStateEnum.NVSTATE_NORMAL;
                                        list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                        channelHandler.HandleMcmdState(mcmdSeq,
                                                mcmdGroup.stamp, list);
                                    }
                                }
                            }
                        }
                        else {
                            // The step value is split into its low byte and its upper 24 bits.
                            // Which bits of the stored score change depends on the device version.
                            int nNone = mcmdGroup.entries[ipMode].value & 0xFF;
                            int nNtwk = mcmdGroup.entries[ipMode].value & 0xFFFFFF00;
                            long value;
                            if (item.version == 14 ||
                                    item.version == 26 ||
                                    item.version == 63) {
                                // For versions 14, 26 and 63, bits 0-7 and 16-23 of the score are
                                // cleared. The low byte of the value goes to bits 0-7, and value
                                // bits 8-15 move to bits 16-23. For example, value 0x1234 puts
                                // 0x34 in bits 0-7 and 0x12 in bits 16-23, and the reported value
                                // is 0x1234.
                                paramList.get(index).score &= ~0xFF00FFL;
                                paramList.get(index).score |= nNone;
                                paramList.get(index).score |= (nNtwk << 8) & 0x00FF0000;
                                nNone = mcmdGroup.entries[ipMode].value & 0x0000FFFF;
                                value = nNone;
                            }
                            else if (item.version == 35 ||
                                    item.version == 36 ||
                                    (item.mac & 1 << 20) > 0) {
                                paramList.get(index).score = mcmdGroup.entries[ipMode].value;
                                value = mcmdGroup.entries[ipMode].value;
                            }
                            else {
                                // All other devices have only the low byte of the score replaced.
                                // The full resulting score is reported.
                                paramList.get(index).score &= ~0xFFL;
                                paramList.get(index).score |= nNone;
                                value = paramList.get(index).score;
                            }
                            updateAvState(mcmdGroup.entries[ipMode].gwId,
                                    mcmdGroup.entries[ipMode].nvId, value, (byte) 1);
                            if (interfaceType == INTERFACE_USER) {
                                if (checkCodeCallback != null) {
                                    ArrayList<AlarmRecord> list = parseMcmdUpdate(mcmdGroup.mode,
                                            1, mcmdGroup.entries[ipMode].gwId,
                                            mcmdGroup.entries[ipMode].nvId, paramList.get(index).score);
                                    checkCodeCallback.HandleMcmdState(mcmdSeq,
                                            mcmdGroup.stamp, list);
                                }
                            }
                        }
                        // The index advances before the delay check, so entries[ipMode-1] is the
                        // step just handled.
                        ipMode++;
                        // gwId -2 with nvId -1 marks a delay step
                        if (mcmdGroup.entries[ipMode-1].gwId == -2
                                && mcmdGroup.entries[ipMode-1].nvId == -1) {
                            // A delay step waits value*12 timer runs. For example, value 5 sets
                            // 60; after the decrement below, the next step runs 59 runs later.
                            lastError = mcmdGroup.entries[ipMode-1].value * 12;
                        }
                        else {
                            // Normal steps are spaced 14 counts apart, so the next step runs 13
                            // timer runs later.
                            lastError = 14;
                        }
                    }
                    else if (ipMode == mcmdGroup.tail) {
                        if (interfaceType == INTERFACE_USER) {
                            if (checkCodeCallback != null) {
                                ArrayList<AlarmRecord> list = new ArrayList<>();
                                StateInfo info = new StateInfo();
                                info.text = "";
                                info.state = NvStateEnum.NVSTATE_NORMAL;
                                list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                checkCodeCallback.HandleMcmdState(mcmdSeq,
                                        mcmdGroup.stamp, list);
                            }
                        }
                        else if (interfaceType == INTERFACE_NV) {
                            if (channelHandler != null) {
                                ArrayList<AlarmRecord> list = new ArrayList<>();
                                StateInfo info = new StateInfo();
                                info.text = "";
                                info.state = NvStateEnum.NVSTATE_NORMAL;
                                list.add(new AlarmRecord(0, (short) mcmdGroup.mode, 0L, info));
                                channelHandler.HandleMcmdState(mcmdSeq,
                                        mcmdGroup.stamp, list);
                            }
                        }
                        // The state of the group's own width/height entry is reset only if that
                        // device is still known.
                        if (indexOfNv(mcmdGroup.width, mcmdGroup.height) != -1) {
                            updateAvState(mcmdGroup.width, mcmdGroup.height, 0L, (byte) 0);
                        }
                        // -1 in both fields marks that no Mcmd group is running.
                        mcmdSeq = -1;
                        ipMode = -1;
                    }
                }
                lastError--;
            }
        }
    }
}
