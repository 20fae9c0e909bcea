package app.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AliasNvInfo;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.ConfigFrame;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.GatewayMeta;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.MessageHeader;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.RequestFrame;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;
import app.expression.DebugFlags;
import app.expression.ExpressionParser;
import app.expression.ResourceIds;
import app.net.packet.NetworkUtils;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.RunStatus;

import java.util.ArrayList;

/**
 * Routes device command replies to the listener that matches the current interfaceType and keeps
 * the gateway, entry and definition lists they are resolved against.
 */
public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {

    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte MODE_SCENE = 8;
    public static byte INTERFACE_NV = 9;

    private final String cloudAddress;
    private final short deviceCode;

    private ControlDatabase dataStore;
    private CommProtocol transport;
    private PeriodicTimer handler;
    private StatusTimerTask timerTask;
    private int counter;

    public RunStatus runStatus;
    private Context context;
    private com.calmelin.communicator.parameters.DeviceRecord deviceParams;
    private com.calmelin.communicator.parameters.RawRecord deviceInfo;
    
    private LockEditListener lockCallback;
    private AppEventListener checkCodeCallback;
    private GatewayListener bindHandler;
    private GatewayEditListener learnHandler;

    private byte interfaceType;
    public short channelId;
    public long channelValue;
    
    private static CommHelper instance;
    private static final boolean DEBUG = DebugFlags.DEBUG;

    private DeviceRecord alarmNv;

    public ArrayList<String> nameList2;
    public int cfgCount;
    public int maxMask;
    public ArrayList<String> gwNameList;
    public int scanIndex;
    public ArrayList<com.calmelin.communicator.parameters.ScheduleEntry> paramList;
    public ArrayList<SaveData> gwList;
    public ArrayList<com.calmelin.communicator.parameters.DeviceConfig> deviceInfoList;
    public ArrayList<AvCp> avList;
    public ArrayList<NvType> nvDataList;
    public ArrayList<LargeFrame> cpFlagList;
    public ArrayList<AbType> ackList;
    public ArrayList<ChNvItem> groupList;
    public ArrayList<Pair> appList;

    @Override
    public void onPairResult(short result, short code) {
        GatewayEditListener gatewayEditListener = this.learnHandler;
        if (gatewayEditListener != null) {
            gatewayEditListener.HandleChLearnReady(result, code);
        }
    }

    public ArrayList<AbType> findNvDefs(DeviceRecord deviceRecord) {
        ArrayList<AbType> arrayList = new ArrayList<>();
        if (deviceRecord == null) {
            return arrayList;
        }
        // At most 5 main ids and 30 extended ids are read, in record order. Every ackList entry
        // with a matching id is added, so an id present in both arrays appears twice.
        for (int i = 0; i < 5 && i < deviceRecord.mainAbCount; i++) {
            for (int i2 = 0; i2 < this.ackList.size(); i2++) {
                if (deviceRecord.mainAbIds[i] == this.ackList.get(i2).id) {
                    arrayList.add(this.ackList.get(i2));
                }
            }
        }
        for (int i3 = 0; i3 < 30 && i3 < deviceRecord.extAbCount; i3++) {
            for (int i4 = 0; i4 < this.ackList.size(); i4++) {
                if (deviceRecord.extAbIds[i3] == this.ackList.get(i4).id) {
                    arrayList.add(this.ackList.get(i4));
                }
            }
        }
        return arrayList;
    }

    public boolean loadNvTypes() {
        this.nvDataList.clear();
        this.dataStore.loadNvTypes(this.nvDataList);
        FileLogger.logDebug("CommHelper", "LoadNvTypes,size:" + this.nvDataList.size());
        return true;
    }

    public void sendEditAv(byte subCmd, AvCp avCp) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditAv,SubCmd:" + ((int) subCmd) + "UserId:" + avCp.userId + ",AvId:" + ((int) avCp.avId));
        this.transport.editAv(subCmd, avCp, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendGwCommand(int id) {
        this.transport.editGwCode(id, buildGwArgsAlt(1609998348, (byte) 0));
    }

    @Override
    public void onAliasList(short result, byte start, byte count, ConfigFrame[] items) {
        // Alias replies are passed on only while the user interface type is active; otherwise they
        // are dropped.
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.checkCodeCallback;
            if (appEventListener != null) {
                appEventListener.HandleEditAliIdRd(result, start, count, items);
            }
        }
    }

    @Override
    public void onAliasAck(short result, byte subCmd, byte aliasId) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.checkCodeCallback;
            if (appEventListener != null) {
                appEventListener.HandleEditAliId(result, subCmd, aliasId);
            }
        }
    }

    public void sendHeartbeats() {
        byte i = 0;
        while (i < this.gwList.size()) {
            // Each gateway's request runs on the main looper i seconds after the call, so the
            // fourth gateway is queried after 3 s. The index is checked again when the task runs
            // because the list may have shrunk in the meantime.
            final byte index = i;
            // Requests are spread out, one gateway per second
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (index < 0 || index >= CommHelper.this.gwList.size()) {
                        return;
                    }
                    // deviceInfoList is indexed in step with gwList; the entry at the same index
                    // describes that gateway. Online gateways are asked for the lic code, offline
                    // ones for their wip.
                    if (CommHelper.this.deviceInfoList.get(index).online) {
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
        this.cpFlagList.clear();
        this.dataStore.loadSubTypes(this.cpFlagList);
        FileLogger.logDebug("CommHelper", "LoadSubTypes,size:" + this.cpFlagList.size());
        return true;
    }

    public void sendEditUserCmd(byte subCmd, long userId, int gwId) {
        this.transport.bindGw(subCmd, userId, gwId, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendRemoveUser(int id) {
        this.transport.readGwBindCode(id, buildGwArgsAlt(1609998348, (byte) 0));
    }

    @Override
    public void onResetAck(short result) {
    }

    @Override
    public void onSwitchAck(short result, byte value) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.checkCodeCallback;
            if (appEventListener != null) {
                appEventListener.HandleEditAliNv(result, value);
            }
        }
    }

    public AvCp findUser(long userId, byte avId) {
        for (int i = 0; i < this.avList.size(); i++) {
            if (userId == this.avList.get(i).userId && avId == this.avList.get(i).avId) {
                return this.avList.get(i);
            }
        }
        return null;
    }

    public void sendEditUserNv(byte subCmd, long userId, int gwId, short nvId) {
        this.transport.bindGwExt(subCmd, userId, gwId, nvId, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendChannelCmd(int gwId, short value) {
        this.transport.readSensorStates(value, buildGatewayPacket(gwId, (byte) 0));
    }

    @Override
    public void onSetAck(short result, int shareCode) {
        GatewayListener gatewayListener = this.bindHandler;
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

    /**
     * Matches on both userId and avId; -1 when absent.
     */
    public int indexOfUser(long userId, byte avId) {
        for (int i = 0; i < this.avList.size(); i++) {
            if (userId == this.avList.get(i).userId && avId == this.avList.get(i).avId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Produces at most one record, with status 0 and gateway id 0. The computed state is replaced
     * by highlight when active is 1 and by normal otherwise, and the message is prefixed with
     * location and name on their own line.
     */
    public ArrayList<com.calmelin.communicator.parameters.AlarmRecord> parseMcmdUpdate(byte mcmdId, int active, int gwId, short nvId, long data) {
        ArrayList<com.calmelin.communicator.parameters.AlarmRecord> arrayList = new ArrayList<>();
        int indexOfNv = indexOfNv(gwId, nvId);
        if (indexOfNv != -1) {
            DeviceRecord nvAt = getNvAt(indexOfNv);
            if (setNvState(indexOfNv, (byte) 0, data)) {
                com.calmelin.communicator.parameters.StateInfo buildNvMessage = buildNvMessage(this.context, nvAt, (byte) 0, data);
                buildNvMessage.message = String.format("%s.%s\n%s", bytesToString(nvAt.locationName), bytesToString(nvAt.name), buildNvMessage.message);
                buildNvMessage.state = active == 1 ? NvStateEnum.NVSTATE_HIGHLIGHT : NvStateEnum.NVSTATE_NORMAL;
                FileLogger.logDebug("CommHelper", "ParseMcmdDataUpdateInfo,Message:" + buildNvMessage.message + ",NvState:" + buildNvMessage.state);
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
    public void onDeleteAck(short result) {
        GatewayListener gatewayListener = this.bindHandler;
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

    public AvCp getUser(int index) {
        // Returns null for any index outside the list instead of throwing.
        if (index >= this.avList.size() || index < 0) {
            return null;
        }
        return this.avList.get(index);
    }

    /**
     * Status 1 and 2 map to fixed invalid and offline texts, and status 0 derives message and
     * state from the definitions. Any other status returns an empty StateInfo with message and
     * state unset. Returns null for a null record.
     */
    public com.calmelin.communicator.parameters.StateInfo buildNvMessage(Context context, DeviceRecord deviceRecord, byte status, long data) {
        NvStateEnum nvStateEnum;
        if (deviceRecord == null) {
            return null;
        }
        com.calmelin.communicator.parameters.StateInfo stateInfo = new com.calmelin.communicator.parameters.StateInfo();
        if (status == 1) {
            stateInfo.message = context.getResources().getString(ResourceIds.stateInvalid);
            nvStateEnum = NvStateEnum.NVSTATE_INVALID;
        } else if (status == 2) {
            stateInfo.message = context.getResources().getString(ResourceIds.stateOffline);
            nvStateEnum = NvStateEnum.NVSTATE_OFFLINE;
        } else {
            if (status != 0) {
                return stateInfo;
            }
            ArrayList<AbType> findNvDefs = findNvDefs(deviceRecord);
            // Definitions with a text expression build the message from the data
            for (int i = 0; i < findNvDefs.size(); i++) {
                AbType abType = findNvDefs.get(i);
                if ((abType.flags & 65536) != 0) {
                    // For type 5 records the entry to name is not this record but the one whose id
                    // sits in bits 16..31 of the data; for example, data 0x00070003 looks up id 7
                    // on the same gateway.
                    DeviceRecord findNv = deviceRecord.nvType == 5 ? findNv(deviceRecord.gwId, (short) ((data >> 16) & 65535)) : deviceRecord;
                    if (findNv == null) {
                        FileLogger.logDebug("CommHelper", "Update Nv messHandleLockEditPwage is NULL,GwId:" + deviceRecord.gwId + ",NvId:" + ((int) deviceRecord.nvId));
                        // Stops the text pass at the first missing referenced entry, leaving the
                        // message unset so the range pass below decides instead.
                        break;
                    }
                    String bytesToString = bytesToString(abType.format);
                    short s = deviceRecord.subType;
                    // The last argument depends only on subType: 6 gives 1, 4 gives 0, anything
                    // else gives 2.
                    String parseExpression = ExpressionParser.parseExpression(bytesToString, data, " ", s == 6 ? (byte) 1 : s == 4 ? (byte) 0 : (byte) 2);
                    stateInfo.message = parseExpression;
                    if (parseExpression == null || parseExpression.equals("")) {
                        stateInfo.message = "";
                        stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                    } else {
                        FileLogger.logDebug("CommHelper", "UpdateNvData msg: " + stateInfo.message);
                        short s2 = deviceRecord.nvType;
                        if (s2 == 5) {
                            stateInfo.message = bytesToString(findNv.name) + ":" + stateInfo.message;
                            // Alarm when any of the bit pairs 2-3, 4-5, 8-9 or 10-11 reads exactly
                            // 01; for example, 0x04 sets bits 2-3 to 01 and alarms. Otherwise both
                            // low bits set gives normal, and any other value leaves the state as
                            // it was.
                            if ((data & 12) == 4 || (data & 48) == 16 || (data & 768) == 256 || (data & 3072) == 1024) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if ((data & 3) == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (s2 == 38) {
                            int i2 = (int) (data & 255);
                            // Bits 16..31 are shown as a three-digit tag when below 1000, so 7
                            // becomes "#007 "; 1000 and above add no tag.
                            int i3 = (int) ((data >> 16) & 65535);
                            FileLogger.logDebug("CommHelper", "UpdateNvData b0: " + i2 + "  b1:" + ((int) ((data >> 8) & 255)) + "  b23:" + i3);
                            if (i2 == 1) {
                                stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                                if (i3 < 1000) {
                                    String str = "" + i3;
                                    while (str.length() < 3) {
                                        str = "0" + str;
                                    }
                                    stateInfo.message = "#" + str + " " + stateInfo.message;
                                }
                            } else if (i2 == 2) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if (i2 == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_4TH;
                            } else {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (s2 == 13) {
                            if ((data & 255) == 3) {
                                stateInfo.state = NvStateEnum.NVSTATE_ALARM;
                            } else if (((data >> 8) & 255) < 5) {
                                stateInfo.state = NvStateEnum.NVSTATE_WARN;
                            } else {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            }
                        } else if (abType.id == 506 || abType.id == 510) {
                            if (data != 0) {
                                stateInfo.state = NvStateEnum.NVSTATE_HIGHLIGHT;
                                // Non-zero data drops a " 0℃" fragment from the text. Zero data
                                // keeps only the text before the first space.
                                if (stateInfo.message.contains(" 0\u2103")) {
                                    stateInfo.message = removeSubstring(stateInfo.message, " 0\u2103");
                                }
                            } else {
                                stateInfo.message = splitString(stateInfo.message, " ").get(0);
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
            // A non-empty text result ends here and the range definitions are not consulted.
            String str2 = stateInfo.message;
            if (str2 != null && !str2.equals("")) {
                return stateInfo;
            }
            // Otherwise the first range definition that matches the data decides the state
            for (int i4 = 0; i4 < findNvDefs.size(); i4++) {
                AbType abType2 = findNvDefs.get(i4);
                long j3 = bitMask(abType2.bitStart, abType2.bitLen) & data;
                // Only definitions without the text flag, starting at bit 0 and at most 8 bits
                // wide, take part. The first whose min..max holds the masked value decides, and
                // the loop then stops.
                if ((abType2.flags & 65536) == 0 && (abType2.bitLen <= 8 && abType2.bitStart == 0)) {
                    FileLogger.logDebug("ResConsts", "Update Nv state,data:" + j3 + ",abMin:" + ((int) abType2.min) + ",abMax:" + ((int) abType2.max));
                    if (j3 >= abType2.min && j3 <= abType2.max) {
                        LargeFrame findNvInfo = findNvInfo(deviceRecord.subType);
                        // The definition's label replaces the message only when the sub type entry
                        // has both bit 64 and bit 8 set in timestamp.
                        if (findNvInfo != null && (findNvInfo.timestamp & 64) != 0) {
                            if ((findNvInfo.timestamp & 8) != 0) {
                                stateInfo.message = bytesToString(abType2.label);
                            }
                        }
                        short s3 = deviceRecord.nvType;
                        // Type 5 treats 3 as normal and anything else as highlight. Types 12 and
                        // 15 to 19 are always normal. Every other type maps 0 to normal, 2 to warn
                        // and the rest to highlight.
                        if (s3 == 5) {
                            stateInfo.state = j3 == 3 ? NvStateEnum.NVSTATE_NORMAL : NvStateEnum.NVSTATE_HIGHLIGHT;
                        } else if (s3 != 15 && s3 != 16 && s3 != 17 && s3 != 18 && s3 != 19 && s3 != 12) {
                            if (j3 == 0) {
                                stateInfo.state = NvStateEnum.NVSTATE_NORMAL;
                            } else if (j3 == 2) {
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
            // From here the message is never null, and a state left unset by both passes becomes
            // normal.
            if (stateInfo.message == null) {
                stateInfo.message = "";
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
        this.transport.editGw(subCmd, saveData, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendChangeAdmin(int id) {
        this.transport.requestShareCode(this.deviceParams.timestamp, id, buildGwArgsAlt(1609998348, (byte) 0));
    }

    @Override
    public void onTripleAck(int gwId, int ip, short port) {
        FileLogger.logDebug("CommHelper", "ReceiveGwP2PTest, GwId:" + gwId + ",IP:" + NetworkUtils.intToIpString(ip) + ",Port:" + ((int) port));
        short findGwIndex = findGwIndex(gwId);
        if (findGwIndex != -1) {
            this.deviceInfoList.get(findGwIndex).p2pTested = true;
            // The tested address is stored as WAN for connMode 3 and as LAN for connMode 2; other
            // modes only mark the gateway as tested.
            if (this.deviceInfoList.get(findGwIndex).connMode == 3) {
                FileLogger.logDebug("CommHelper", "Set P2P wip");
                this.deviceInfoList.get(findGwIndex).wanIp = ip;
                this.deviceInfoList.get(findGwIndex).wanPort = port;
            } else if (this.deviceInfoList.get(findGwIndex).connMode == 2) {
                FileLogger.logDebug("CommHelper", "Set P2P lip");
                this.deviceInfoList.get(findGwIndex).lanIp = ip;
                this.deviceInfoList.get(findGwIndex).lanPort = port;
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

    public GatewayMeta findGwInfo(int gwId) {
        GatewayMeta gatewayMeta = null;
        // When several gateways share the id, the last one's meta is returned; null when none
        // matches.
        for (int i2 = 0; i2 < this.gwList.size(); i2++) {
            if (gwId == this.gwList.get(i2).flags) {
                gatewayMeta = this.gwList.get(i2).meta;
            }
        }
        return gatewayMeta;
    }

    public ArrayList<com.calmelin.communicator.parameters.AlarmRecord> buildNvDataList(int gwId, byte type, byte count, FrameBuffer2 frameBuffer2) {
        FileLogger.logDebug("CommHelper", "ParseNvDataUpdateInfo_0");
        // The gateway is marked online before the frame is parsed, so it stays online even when
        // parsing fails and null is returned.
        for (int i = 0; i < this.gwList.size(); i++) {
            if (this.gwList.get(i).flags == gwId) {
                this.deviceInfoList.get(i).online = true;
            }
        }
        MessageHeader[] parseRecords = frameBuffer2.parseRecords(count, type);
        if (parseRecords == null) {
            return null;
        }
        ArrayList<com.calmelin.communicator.parameters.AlarmRecord> arrayList = new ArrayList<>();
        // count is read as unsigned, so (byte) 0xC8 means 200 records.
        short recordCount = (short) (count & 255);
        for (int i4 = 0; i4 < recordCount; i4++) {
            int indexOfNv = indexOfNv(gwId, parseRecords[i4].nvId);
            if (indexOfNv != -1) {
                DeviceRecord nvAt = getNvAt(indexOfNv);
                if (setNvState(indexOfNv, parseRecords[i4].state, parseRecords[i4].data)) {
                    com.calmelin.communicator.parameters.StateInfo buildNvMessage = buildNvMessage(this.context, nvAt, parseRecords[i4].state, parseRecords[i4].data);
                    FileLogger.logDebug("CommHelper", "ParseNvDataUpdateInfo,Message:" + buildNvMessage.message + ",NvState:" + buildNvMessage.state);
                    arrayList.add(new com.calmelin.communicator.parameters.AlarmRecord(gwId, nvAt.nvId, parseRecords[i4].data, buildNvMessage));
                    short nvType2 = nvAt.nvType;
                    if (nvType2 == 5 || nvType2 == 13 || nvType2 == 38) {
                        // 1: alarm, 2: type 13 reporting 3 in its low byte, 0: none
                        int i5 = 0;
                        if (nvType2 == 5) {
                            if (buildNvMessage.state == NvStateEnum.NVSTATE_ALARM) {
                                i5 = 1;
                            }
                        } else if (nvType2 == 13) {
                            if ((parseRecords[i4].data & 255) == 3) {
                                i5 = 2;
                            }
                            if (buildNvMessage.state == NvStateEnum.NVSTATE_ALARM) {
                                i5 = 1;
                            }
                        } else if (buildNvMessage.state == NvStateEnum.NVSTATE_ALARM) {
                            i5 = 1;
                        }
                        if (buildNvMessage.state == NvStateEnum.NVSTATE_ALARM) {
                            // Keeps the most recent record that reported an alarm; a later
                            // non-alarm update does not clear it.
                            this.alarmNv = nvAt;
                        }
                        AppEventListener appEventListener = this.checkCodeCallback;
                        if (appEventListener != null) {
                            appEventListener.HandleAlarmSound(nvAt.gwId, nvAt.nvId, (byte) i5, buildNvMessage.message);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    public void sendEditMcmd(byte subCmd, Record record, int oldGwId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditMcmd,SubCmd:" + ((int) subCmd) + "UserId:" + record.userId + ",McmdId:" + ((int) record.mcmdId) + ",OldGwId:" + oldGwId);
        this.transport.editMcmd(subCmd, record, oldGwId, buildGwArgsAlt(1609998348, (byte) 0));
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
            // A number that does not parse as an int throws and is caught below, so nothing is
            // sent.
            this.transport.passwordReset(nameField, passwordField, Integer.valueOf(number).intValue(), buildGwArgsAlt(1609998348, (byte) 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAck(short result, int gwId) {
        FileLogger.logDebug("CommHelper", "ChOperateChannelResult:" + ((int) result) + ",GwId:" + gwId);
        if (this.interfaceType == INTERFACE_USER || this.interfaceType == INTERFACE_LOCK) {
            ArrayList<com.calmelin.communicator.parameters.AlarmRecord> buildNvDataList = null;
            if (result == 0) {
                int indexOfNv = indexOfNv(gwId, this.channelId);
                // A successful operation is replayed as a one-record update built from channelId
                // and channelValue. These must be set before the command is sent, since the reply
                // carries only the gateway id.
                RequestFrame requestFrame = new RequestFrame();
                requestFrame.nvId = this.channelId;
                requestFrame.kind = this.paramList.get(indexOfNv).kind;
                requestFrame.payload.value = (int) this.channelValue;
                buildNvDataList = buildNvDataList(gwId, (byte) 4, (byte) 1, new FrameBuffer2(requestFrame));
            }
            if (this.interfaceType == INTERFACE_USER) {
                AppEventListener appEventListener = this.checkCodeCallback;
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
            GatewayEditListener gatewayEditListener = this.learnHandler;
            if (gatewayEditListener != null) {
                gatewayEditListener.HandleSendRfCode(result, gwId);
            }
        }
        // Whatever the interface type, a gateway not yet marked online is asked for its wip after
        // every operation reply.
        short findGwIndex = findGwIndex(gwId);
        if (!this.deviceInfoList.get(findGwIndex).online) {
            getGwWip((short) 1, new int[]{gwId});
        }
    }

    @Override
    public void onAliasNvList(short result, byte aliasId, byte start, byte count, AliasNvInfo[] items) {
        if (this.interfaceType == INTERFACE_USER) {
            AppEventListener appEventListener = this.checkCodeCallback;
            if (appEventListener != null) {
                appEventListener.HandleEditAliNvRd(result, aliasId, start, count, items);
            }
        }
    }

    public long getNvVersion(int gwId, short nvId) {
        // Stays -1 unless findNvData writes into the array.
        long[] jArr = {-1};
        this.dataStore.findNvData(gwId, nvId, jArr);
        return jArr[0];
    }

    public void sendEditNv(byte subCmd, short nvIndex, DeviceRecord deviceRecord) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditNv,SubCmd:" + ((int) subCmd) + "GwId:" + deviceRecord.gwId + ",Nv:" + (deviceRecord.nvId & 65535));
        this.transport.editNv(subCmd, nvIndex, deviceRecord, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendAddGw(String ip) {
        com.calmelin.communicator.parameters.DeviceStatus deviceStatus = new com.calmelin.communicator.parameters.DeviceStatus();
        // The DAS scan goes to a fixed server and port, with gatewayId -1 and the ip string
        // converted by NetworkUtils.
        deviceStatus.targetId = 1609998339;
        deviceStatus.targetType = 0;
        deviceStatus.route = 0;
        deviceStatus.serverId = 1609998339;
        deviceStatus.accountId = this.deviceInfo.id;
        deviceStatus.gatewayId = -1;
        deviceStatus.option = 0;
        deviceStatus.ip = NetworkUtils.ipStringToInt(ip);
        deviceStatus.port = 10291;
        this.transport.scanDasIp(deviceStatus);
    }

}
