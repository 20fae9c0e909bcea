package app.comm;

import android.content.Context;

import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Header;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.ParamData;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.expression.DebugFlags;
import app.expression.ResourceIds;
import app.net.packet.NetworkUtils;
import app.net.packet.SequenceInfo;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.SessionParams;

import java.util.ArrayList;
import java.util.Timer;

public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {
    private static final boolean DEBUG = DebugFlags.DEBUG;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte MODE_GATEWAY = 3;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte MODE_SIXTH = 7;
    public static byte MODE_SCENE = 8;
    public static byte INTERFACE_NV = 9;
    private static CommHelper instance;
    private final int maxPacketSize;
    public ArrayList<AbType> ackList;
    public ArrayList<AvCp> avList;
    public int[] avStates;
    public ArrayList<ScheduleEntry> paramList;
    public ArrayList<ChNvItem> groupList;
    public ArrayList<NvType> nvDataList;
    public ArrayList<LargeFrame> cpFlagList;
    public ArrayList<NvPara> nvParaList;
    public ArrayList<SaveData> gwList;
    public ArrayList<DeviceConfig> deviceInfoList;
    public ArrayList<Record> mcmdList;
    public ArrayList<DeviceRecord> nvList;
    public ArrayList<String> nameList;
    public boolean busy;
    public int errorCount;
    public OperaAction operaAction;
    public RunStatus runStatus;
    public int sessionId;
    public String token;
    public String userName;
    private byte interfaceType;
    private CommProtocol transport;
    private Timer timer;
    private StatusTimerTask timerTask;
    private Context context;
    private boolean encrypted;
    private boolean connected;
    private boolean pendingSend;
    private RawRecord deviceInfo;
    private PacketHeader cloudParams;
    private SessionParams deviceParams;
    private int loginCooldown;
    private byte lastSlot;
    private byte lastCmd;
    private DeviceRecord alarmNv;
    private boolean passwordLowChanged;
    private AppEventListener checkCodeCallback;
    private GatewayListener bindHandler;
    private GatewayEditListener learnHandler;
    private LockEditListener lockCallback;
    private TransferBuffer fetchState;
    private AvEditListener packetBuffer;
    private AvDeleteListener clientListener;
    private DeviceOperationListener channelHandler;
    private McmdEditListener fourthListener;
    private McmdDeleteListener fifthListener;
    private int counter;
    private PeriodicTimer gwTimer;
    private PeriodicTimer handler;
    private ControlDatabase dataStore;

    public boolean updateNvOnlineState(byte state, int gwId) {
        FileLogger.logDebug("CommHelper", "UpdateNvOnlineState_1,GwId:" + gwId + ",State:" + ((int) state) + ",Interface:" + ((int) this.interfaceType));
        boolean isEdited = false;
        for (int i = 0; i < this.nvList.size(); i++) {
            // nvList and paramList are matched by index. The result is true only when at least one
            // entry actually changed, so callers can skip notifying when nothing did.
            if (this.nvList.get(i).code == gwId && this.paramList.get(i).kind != state) {
                this.paramList.get(i).kind = state;
                isEdited = true;
            }
        }
        return isEdited;
    }

    @Override // app.comm.DeviceCommandListener
    public void onNvEdited(short groupVal, byte editType, DeviceRecord pDeviceInfo) {
        if (this.learnHandler != null) {
            this.learnHandler.HandleEditNv(groupVal, editType, pDeviceInfo);
        }
    }

    /**
     * A refresh is a gateway login with slot 0, after marking the pending action as REFRESH.
     */
    public void requestRefresh() {
        this.operaAction = OperaAction.OPERAACTION_REFRESH;
        requestGwLogin((byte) 0);
    }

    /**
     * Returns -1 once gwList holds 4000 entries. Returns 1 when the same gwId, nvId and nvData is
     * already present, replacing the stored entry only if it differs. Returns 0 after appending
     * and persisting.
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

    public byte findFreeAvSlot(long gwID) {
        if (this.mcmdList.size() == 0) {
            return 0;
        }
        // Returns the lowest of the 32 slot numbers that this gateway does not use yet, or -1 when
        // all 32 are taken. An empty mcmdList gives slot 0 at once.
        for (int slot = 0; slot < 32; slot = (byte) (slot + 1)) {
            int fj = 0;
            while (true) {
                if (fj >= this.mcmdList.size()) {
                    break;
                } else if (gwID != this.mcmdList.get(fj).gwId || slot != this.mcmdList.get(fj).avId) {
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
            // can clash, and only for frame types below 50. The bits are compared over
            // ceil(bitCount/8) bytes, so a bitCount of 12 compares 2 bytes.
            if (this.nvParaList.get(i).gwId == pNv.gwId && this.nvParaList.get(i).nvId != pNv.nvId && this.nvParaList.get(i).paraType == pNv.paraType && this.nvParaList.get(i).slot == pNv.slot && pNv.frame.type < 50 && this.nvParaList.get(i).frame.getBody().cmd == pNv.frame.getBody().cmd && this.nvParaList.get(i).frame.getBody().bitCount == pNv.frame.getBody().bitCount && bytesEqual(this.nvParaList.get(i).frame.getBody().bits, 0, pNv.frame.getBody().bits, 0, (pNv.frame.getBody().bitCount / 8) + (pNv.frame.getBody().bitCount % 8 > 0 ? 1 : 0))) {
                return true;
            }
        }
        return false;
    }

    public void setGwFlag(boolean enable) {
        this.pendingSend = enable;
    }

    /**
     * The name is cut or zero-padded to exactly 30 bytes, so anything past 30 bytes is lost. Any
     * exception is only printed.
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
            this.transport.getCheckCode(gwNum, data, buildGwArgsAlt(1609998348, (byte) 0));
        } catch (Exception pExp) {
            pExp.printStackTrace();
        }
    }

    /**
     * An out-of-range index is ignored. Otherwise the list and the database are updated together.
     */
    public void replaceNvPara(int index, NvPara nvPara) {
        if (index < this.nvParaList.size() && index >= 0) {
            this.nvParaList.set(index, nvPara);
            this.dataStore.updateNvPara(nvPara);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onLockBindGwResult(byte ack, short gwId, byte lockState) {
        if (this.interfaceType == INTERFACE_RF_LEARN && this.learnHandler != null) {
            this.learnHandler.HandleLockBindGwResult(ack, gwId, lockState);
        }
    }

    /**
     * Keyed by typeId. Returns -1 on null, 1 when the entry already exists (replaced and persisted
     * if it differs), and 0 after a new insert.
     */
    public byte addCpPara(NvType nvType) {
        if (nvType == null) {
            return -1;
        }
        for (int i = 0; i < this.nvDataList.size(); i++) {
            if (nvType.typeId == this.nvDataList.get(i).typeId) {
                if (!this.nvDataList.get(i).equals(nvType)) {
                    replaceCpPara(i, nvType);
                }
                return 1;
            }
        }
        this.nvDataList.add(nvType);
        this.dataStore.insertNvType(nvType);
        return 0;
    }

    public void setLockEditListener(LockEditListener listener) {
        this.lockCallback = listener;
    }

    public short getGwLicCode(int gwId, byte subCmd) {
        FileLogger.logDebug("CommHelper", "TmCmd_GetGwLicCode1:" + gwId);
        return this.transport.getLicCode(this.deviceParams.timestamp, subCmd, NetworkUtils.getMacBytes(this.context), buildGatewayPacket(gwId, (byte) 0));
    }

    public void replaceCpPara(int index, NvType nvType) {
        if (index < this.nvDataList.size() && index >= 0) {
            this.nvDataList.set(index, nvType);
            this.dataStore.updateNvType(nvType);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onGwBindRead(short ack, int gwid, short total, Header[] result_list) {
        FileLogger.logDebug("CommHelper", "ReadBindGwResult, result:" + ((int) ack) + "GwId:" + gwid + ",Count:" + ((int) total) + ",Interface:" + ((int) this.interfaceType));
        // Results are routed by the current interfaceType, and anything that arrives for an
        // interface with no listener is dropped.
        if (this.interfaceType == MODE_GATEWAY) {
            if (this.bindHandler != null) {
                this.bindHandler.HandleReadGwBind(ack, gwid, total, result_list);
            }
        } else if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleReadGwBind(ack, gwid, total, result_list);
        }
    }

    /**
     * Same contract as addCpPara, but keyed by subTypeId and stored as a sub-type.
     */
    public byte addNvType(LargeFrame cpFlagNode) {
        if (cpFlagNode == null) {
            return -1;
        }
        for (int i = 0; i < this.cpFlagList.size(); i++) {
            if (cpFlagNode.subTypeId == this.cpFlagList.get(i).subTypeId) {
                if (!this.cpFlagList.get(i).equals(cpFlagNode)) {
                    replaceNvType(i, cpFlagNode);
                }
                return 1;
            }
        }
        this.cpFlagList.add(cpFlagNode);
        this.dataStore.insertSubType(cpFlagNode);
        return 0;
    }

    public byte getLoginFlag() {
        return this.lastSlot;
    }

    public void setLoginFlag(byte recvSeq) {
        this.lastSlot = recvSeq;
        // A sequence of 255 (byte -1) clears the cooldown. Any other value starts a 300-tick
        // cooldown.
        this.loginCooldown = (recvSeq & 0xFF) == 255 ? 0 : 300;
    }

    public short connectLocalGw(int recvSeq, int gwId, byte subCmd, SequenceInfo addrInfo) {
        FileLogger.logDebug("CommHelper", "TmCmd_GetGwLicCode2:" + gwId + "ip:" + NetworkUtils.intToIpString(addrInfo.sequence) + ":" + ((int) addrInfo.retries));
        DeviceStatus workInfo = new DeviceStatus();
        workInfo.code = recvSeq;
        workInfo.size = 0;
        workInfo.width = 0;
        workInfo.length = gwId;
        workInfo.offset = this.deviceInfo.id;
        // height -1 and the address taken from addrInfo set this request apart from setGwAv, which
        // carries an AV counter in height.
        workInfo.height = -1;
        workInfo.mode = 0;
        workInfo.total = addrInfo.sequence;
        workInfo.port = addrInfo.retries;
        return this.transport.getLicCode(this.deviceParams.timestamp, subCmd, NetworkUtils.getMacBytes(this.context), workInfo);
    }

    /**
     * The three preset rooms always come first, followed by each distinct location of a record
     * whose battery is -1, in list order.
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

    @Override // app.comm.DeviceCommandListener
    public void onFlagAck(short ack) {
        // The device state is reset to 0 before the listener runs, even when no USER listener is
        // registered.
        this.deviceParams.state = 0;
        if (this.interfaceType == INTERFACE_USER && this.checkCodeCallback != null) {
            this.checkCodeCallback.HandleLogoutResult(ack);
        }
    }

    public int getRetryTimeout() {
        return this.loginCooldown;
    }

    public void setHelperListener(AppEventListener listener) {
        this.checkCodeCallback = listener;
    }

    public void getGwWip(short mode, int[] gwIds) {
        this.transport.getGwWip(mode, gwIds, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void replaceNvType(int index, LargeFrame cpFlagNode) {
        if (index < this.cpFlagList.size() && index >= 0) {
            this.cpFlagList.set(index, cpFlagNode);
            this.dataStore.updateSubType(cpFlagNode);
        }
    }

    @Override // app.comm.DeviceCommandListener
    public void onGwInfo(short ack, byte subCmd, SaveData pHostInfo) {
        FileLogger.logDebug("CommHelper", "EditGwResult:" + ((int) ack) + ",SubCmd:" + ((int) subCmd));
        if (this.interfaceType == INTERFACE_RF_LEARN) {
            if (this.learnHandler != null) {
                this.learnHandler.HandleEditGwResult(ack, subCmd, pHostInfo);
            }
        } else if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleEditGwResult(ack, subCmd);
        }
    }

    // Forces each packed field of the value back into its valid range.
    public long normalizeNvValue(long rf_data) {
        long rf_data2;
        long rf_data3;
        long rf_data4 = rf_data;
        // Bits 8-11: a nibble above 4 becomes 3, so 0x0700 turns into 0x0300 and 0x0400 stays.
        if ((3840 & rf_data4) <= 1024) {
            rf_data2 = rf_data4;
        } else {
            rf_data2 = (rf_data4 & -3841) | 768;
        }
        // Bits 12-15: a nibble above 3 is capped to 3, so 0xA000 turns into 0x3000.
        if ((61440 & rf_data2) > 12288) {
            rf_data2 = (rf_data2 & -61441) | 12288;
        }
        // Bits 16-23: a byte outside 0x10..0x1E is reset to 0x19, so 0x05xxxx and 0x20xxxx both
        // become 0x19xxxx.
        if ((16711680 & rf_data2) < 1048576 || (16711680 & rf_data2) > 1966080) {
            rf_data3 = (rf_data2 & -16711681) | 1638400;
        } else {
            rf_data3 = rf_data2;
        }
        // Bits 24-27: any nibble above 1 is cleared to 0, so 0x03000000 drops to 0.
        if ((251658240 & rf_data3) > 16777216) {
            rf_data3 &= -251658241;
        }
        // Bits 28-63: a value above 1 keeps only its low 28 bits, so 0x30000000 turns into 0. When
        // bit 63 is set the masked value is negative, the test fails and the upper bits are kept.
        return (-268435456L & rf_data3) > 268435456L ? rf_data3 & 268435455L : rf_data3;
    }

    public Record findAvPara(long gwID, byte avID) {
        for (int i = 0; i < this.mcmdList.size(); i++) {
            if (gwID == this.mcmdList.get(i).gwId && avID == this.mcmdList.get(i).avId) {
                return this.mcmdList.get(i);
            }
        }
        return null;
    }

    public boolean setNvState(int index, byte kind, long state) {
        // Bounds are checked against paramList but nvList is read at the same index, so both lists
        // must stay the same length and in the same order.
        if (index >= this.paramList.size() || index < 0) {
            return false;
        }
        int gwId = this.nvList.get(index).code;
        short nvId = this.nvList.get(index).vendor;
        int data = (int) state;
        FileLogger.logDebug("CommHelper", "SetNvState,GwId:" + gwId + ",NvId:" + ((int) nvId) + ",State:" + ((int) kind) + ", data:" + data + ", old_data:" + ((int) this.paramList.get(index).start));
        // Only these four versions mirror the high bits to the device and keep a copy in
        // timestamp. Other versions only get the local bookkeeping below.
        if (this.nvList.get(index).version == 26 || this.nvList.get(index).version == 14 || this.nvList.get(index).version == 27 || this.nvList.get(index).version == 63) {
            // A low byte of 0 never triggers a send. Example: end 0x0500AB and state 0x070012
            // differ above the low byte, so 0x070000 is sent and end becomes 0x070012.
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
        // The low byte of end always takes the low byte of state and the high bits stay. With
        // state 0x070000, end 0x0500AB becomes 0x050000.
        this.paramList.get(index).end &= ~0xffL;
        ScheduleEntry scheduleEntry = this.paramList.get(index);
        scheduleEntry.end |= 255 & state;
        return true;
    }

    public void getGwState(int gwID) {
        this.transport.getNewNvId(gwID, buildGwArgsAlt(1609998348, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onWarnListRead(short a_handle, short recvSeq, short total, Pair[] license_tags) {
    }

    public boolean fixGwPara(SaveData pHostInfoA) {
        // Always returns true. Its only effect is forcing the tag to the fixed value.
        if (pHostInfoA.tag != 1609998348) {
            pHostInfoA.tag = 1609998348;
        }
        return true;
    }

    public int indexOfAvPara(long gwID, byte avID) {
        for (int i = 0; i < this.mcmdList.size(); i++) {
            if (gwID == this.mcmdList.get(i).gwId && avID == this.mcmdList.get(i).avId) {
                return i;
            }
        }
        return -1;
    }

    public void setInterfaceType(byte type) {
        this.interfaceType = type;
    }

    public void relogin() {
        this.transport.getTmWip(this.deviceInfo.count, this.deviceInfo.code, buildGwArgsAlt(1609998348, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onAlarmListRead(short flag, short total, short count, ChNvItem[] licenseChips) {
    }

    /**
     * version is copied from the matching NvType before the sub-type check, so the record is
     * changed even when this later returns false.
     */
    public boolean checkNvCp(DeviceRecord pDeviceInfo) {
        int vendorIndex = -1;
        for (int n = 0; n < this.nvDataList.size(); n++) {
            if (pDeviceInfo.model == this.nvDataList.get(n).typeId) {
                pDeviceInfo.version = this.nvDataList.get(n).version;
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
        // Only a record whose battery is not -1 and whose sub-type has flag 512 set takes its
        // battery value from the vendor of the gateway's CP record.
        if (pDeviceInfo.battery != -1 && (cpTypeList.get(subIndex).flags & 512) != 0) {
            DeviceRecord pCpInfo = findCpByGw(pDeviceInfo.code);
            if (pCpInfo != null) {
                pDeviceInfo.battery = pCpInfo.vendor;
            }
        }
        return true;
    }

    public DeviceRecord getNvAt(int index) {
        if (index >= this.nvList.size() || index < 0) {
            return null;
        }
        return this.nvList.get(index);
    }

    public void setGwAv(int gwId, int subCmd, short avCounter, SequenceInfo pTmCmdInfo) {
        DeviceStatus workInfoAv = new DeviceStatus();
        workInfoAv.code = gwId;
        workInfoAv.size = 0;
        workInfoAv.width = 0;
        workInfoAv.length = subCmd;
        workInfoAv.offset = this.deviceInfo.id;
        workInfoAv.height = avCounter;
        workInfoAv.mode = 0;
        workInfoAv.total = pTmCmdInfo.sequence;
        workInfoAv.port = pTmCmdInfo.retries;
        this.transport.getGwWifiState(workInfoAv);
    }

    @Override // app.comm.DeviceCommandListener
    public void onCodeAck(short ack) {
        if (this.interfaceType == INTERFACE_RF_LEARN && this.learnHandler != null) {
            this.learnHandler.HandleFirmwareUpdateResult(ack);
        }
    }

    public DeviceRecord findNv(int gwId, short nvId) {
        for (int i = 0; i < this.nvList.size(); i++) {
            if (gwId == this.nvList.get(i).code && nvId == this.nvList.get(i).vendor) {
                return this.nvList.get(i);
            }
        }
        return null;
    }

    public void resetRetryTimeout() {
        this.counter = 30;
    }

    public void sendGwData(int blockId, short code, byte channel, byte[] buffer) {
        this.transport.sendGwBlock(channel, code, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onStateAck(short ack, byte channel) {
        if (this.interfaceType == INTERFACE_LOCK && this.lockCallback != null) {
            this.lockCallback.HandleLockOperation(ack, channel);
        }
        // cloudParams is cleared on every lock-operation ack, whatever the interface, so the next
        // updateNvData starts a fresh header.
        this.cloudParams = null;
    }

    public void updateNvData(int gwId, short nvId, byte channel, byte[] control_data) {
        int nvIndex = indexOfNv(gwId, nvId);
        if (nvIndex >= 0 && nvIndex < this.nvList.size()) {
            DeviceRecord pCpInfo = this.nvList.get(nvIndex);
            if (pCpInfo != null) {
                // Only version 13 devices are handled. Their channel, ids and at most the first 3
                // bytes of control_data are kept in cloudParams, which is reused between calls
                // until onStateAck clears it.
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
     * Returns the first match, or -1. findNv and getNvAt return null in the same cases.
     */
    public int indexOfNv(int gwId, short nvId) {
        for (int i = 0; i < this.nvList.size(); i++) {
            if (gwId == this.nvList.get(i).code && nvId == this.nvList.get(i).vendor) {
                return i;
            }
        }
        return -1;
    }

    public void setNvFlag(boolean enable) {
        if (this.deviceInfo != null) {
            this.deviceInfo.enabled = enable;
        }
    }

    public void sendNvData(int blockId, short code, byte channel, byte[] buffer) {
        this.transport.sendNvBlock(code, channel, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onLockStateAck(short ack, byte subCmd) {
        FileLogger.logDebug("CommHelper", "av n_2 " + ((int) ack) + ",SubCmd:" + ((int) subCmd));
        // Delete results (subCmd 3) go only to the MODE_SIXTH listener and edit results (subCmd 2)
        // only to the MODE_SCENE listener. Any other combination is dropped.
        if (this.interfaceType == MODE_SIXTH && this.clientListener != null && subCmd == 3) {
            this.clientListener.HandleDelAvResult(ack, subCmd);
        } else if (this.interfaceType == MODE_SCENE && this.packetBuffer != null && subCmd == 2) {
            this.packetBuffer.HandleEditAvResult(ack, subCmd);
        }
    }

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
        this.transport.sendPairBlock(code, buffer1, buffer2, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onValueAck(short ack, int subCmd) {
        FileLogger.logDebug("CommHelper", "GetStartGwCpWrSvr:" + ((int) ack) + ",chip_id:" + subCmd);
        if (this.bindHandler != null) {
            this.bindHandler.HandleStartGwCpWrSvr(ack, subCmd);
        }
    }

    public boolean removeWip(int index) {
        if (index >= this.ackList.size() || index < 0) {
            return false;
        }
        // The database row is deleted first, using the id from the list entry that is about to be
        // removed.
        this.dataStore.deleteAbType(this.ackList.get(index).id);
        this.ackList.remove(index);
        return true;
    }

    /**
     * An entry whose paraType is not 0 matches any param value. A paraType of 0 matches only when
     * nvData equals param.
     */
    public NvPara findNvPara(int gwID, short nvId, long param) {
        for (int i = 0; i < this.nvParaList.size(); i++) {
            if (this.nvParaList.get(i).gwId == gwID && this.nvParaList.get(i).nvId == nvId && (this.nvParaList.get(i).paraType != 0 || this.nvParaList.get(i).nvData == param)) {
                return this.nvParaList.get(i);
            }
        }
        return null;
    }

    public void sendGwPara(int blockId, short code, byte channel, ParamData buffer) {
        this.transport.sendGwParamBlock(channel, code, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    /**
     * gwTimer only sends heartbeats while no lastCmd countdown is running. The other timer drives
     * the error, offline and password countdowns.
     */
    @Override // app.util.PeriodicTimer.TimerListener
    public void onTick(PeriodicTimer pTimer) {
        if (pTimer == this.gwTimer) {
            if (this.lastCmd <= 0) {
                sendHeartbeats();
            }
        } else if (pTimer == this.handler) {
            // errorCount decays by one per tick and never goes below 0.
            if (this.errorCount > 0) {
                this.errorCount--;
            }
            // Count down the offline checks of each gateway, alternating between the two retry requests.
            for (int i = 0; i < this.deviceInfoList.size(); i = (byte) (i + 1)) {
                // deviceInfoList and gwList are read at the same index, so they must stay
                // parallel. The count in mode is decremented first and then its parity chooses the
                // request.
                if (!this.deviceInfoList.get(i).active && this.deviceInfoList.get(i).mode > 0) {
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
                    // The last step of the countdown is always even, so a WIP request has just
                    // been sent when the gateway is declared offline.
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
                        // Devices on the gateway are marked with state 2. Listeners hear about it
                        // only if some state actually changed, and only the one that matches the
                        // current interface.
                        if (updateNvOnlineState((byte) 2, this.gwList.get(i).flags)) {
                            if (this.interfaceType == INTERFACE_USER) {
                                if (this.checkCodeCallback != null) {
                                    this.checkCodeCallback.HandleGwStateUpdate(this.gwList.get(i).flags, (byte) 0, false);
                                }
                            } else if (this.interfaceType == MODE_GATEWAY && this.bindHandler != null) {
                                this.bindHandler.HandleGwStateUpdate(this.gwList.get(i).flags, (byte) 0, false);
                            }
                        }
                    }
                }
            }
            refreshStatus();
            boolean nvFlag = this.deviceInfo.enabled;
            // HandleUpdatePass fires once, on the tick where lastCmd reaches 0, and only if
            // passwordLowChanged was set. The flag is cleared first so the callback cannot repeat.
            if (this.lastCmd > 0) {
                this.lastCmd = (byte) (this.lastCmd - 1);
                if (this.lastCmd == 0 && this.passwordLowChanged) {
                    this.passwordLowChanged = false;
                    if (this.interfaceType == INTERFACE_USER && this.checkCodeCallback != null) {
                        this.checkCodeCallback.HandleUpdatePass();
                    }
                }
            }
        }
    }

    public boolean removeAvCp(int index) {
        if (index >= this.avList.size() || index < 0) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelAvCp, index:" + index);
        // The database row is keyed by gwId and avId, not by the list index.
        AvCp pAvInfo = this.avList.get(index);
        this.dataStore.deleteAvCp(pAvInfo.gwId, pAvInfo.avId);
        this.avList.remove(index);
        return true;
    }

    public ScheduleEntry getNvState(int index) {
        if (index >= this.paramList.size() || index < 0) {
            return null;
        }
        return this.paramList.get(index);
    }

    public void sendGwCmd(int blockId, short code, byte channel, CardGwData buffer) {
        this.transport.sendCardGwBlock(channel, code, buffer, buildGatewayPacket(blockId, (byte) 0));
    }

    @Override // app.comm.DeviceCommandListener
    public void onOperateResult(short ack, byte subCmd, int st) {
        if (this.interfaceType == MODE_GATEWAY && this.bindHandler != null) {
            FileLogger.logDebug("CommHelper", "qmzairkiss HOST ");
            this.bindHandler.HandleTmCmdAirKissReady(ack, subCmd, st);
        }
    }
}
