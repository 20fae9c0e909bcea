package app.comm;

import android.content.Context;

import app.expression.DebugFlags;
import app.expression.ResourceIds;
import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.iot.core.model.DeviceRecord;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.iot.core.model.RfCode;
import app.evvidex.frame.SaveData;
import app.net.packet.NetworkUtils;
import app.net.packet.SequenceInfo;
import app.util.FileLogger;
import app.util.PeriodicTimer;

import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.ServerAddress;

import java.util.ArrayList;

// ====================== CONSTANTS ======================
public class CommHelper
    implements DeviceCommandListener, PeriodicTimer.TimerListener {

    /**
     * Left at the default value 0. interfaceType also starts at 0, so it counts as undefined until
     * an interface is set.
     */
    public static byte INTERFACE_UNDEF;
    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte MODE_GATEWAY = 3;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte MODE_SIXTH = 7;
    public static byte INTERFACE_NV = 9;

    // ====================== STATE VARIABLES ======================
    private PeriodicTimer handler;
    private StatusTimerTask timerTask;

    // Communication
    private CommProtocol transport;
    private ServerAddress deviceParams;
    private RawRecord deviceInfo;
    private PacketHeader cloudParams;

    // Context & DB
    private Context context;
    private ControlDatabase dataStore;

    // Lists
    public ArrayList<DeviceRecord> nvList;
    public ArrayList<ScheduleEntry> paramList;
    public ArrayList<NvPara> nvParaList;
    public ArrayList<String> nameList;
    public ArrayList<SaveData> gwList;
    public ArrayList<DeviceConfig> deviceInfoList;
    public ArrayList<Record> mcmdList;
    public int[] mcmdStates;
    public ArrayList<AvCp> avList;
    public int[] avStates;
    public ArrayList<NvType> nvDataList;
    public ArrayList<LargeFrame> cpFlagList;
    public ArrayList<AbType> ackList;
    public ArrayList<ChNvItem> groupList;
    public ArrayList<Pair> appList;

    // Enums
    public RunStatus runStatus;
    public OperaAction operaAction;

    // Fetching/refresh state
    private TransferBuffer fetchState;
    private short lastGwId;

    // Interface state
    private byte interfaceType;

    // Device/gw tracking
    private ArrayList<Short> gwIdList;

    // Callbacks
    private AppEventListener checkCodeCallback;
    private DeviceOperationListener channelHandler;
    private GatewayListener bindHandler;
    private GatewayEditListener learnHandler;
    private LockEditListener lockCallback;

    public int errorCount;
    public boolean busy;
    private final String cloudAddress;

    private static final boolean DEBUG = DebugFlags.DEBUG;
    private static CommHelper instance;

    // Lifecycle / configuration

    public void init(Context ctx, int onLineState) {
        FileLogger.logDebug("CommHelper", "CommHelper init:" + onLineState);

        // The application context is kept so the helper does not hold a shorter-lived context.
        context = ctx.getApplicationContext();
        dataStore = new ControlDatabase(ctx);
        // The transport is created with this helper as its listener, before its local port is read
        // below.
        transport = new CommProtocol(this);

        deviceParams = new ServerAddress();
        // The server address depends on onLineState: 1 picks the first address, and any other
        // value picks the second.
        deviceParams.count = NetworkUtils.ipStringToInt(onLineState == 1 ? "203.0.113.10" : "203.0.113.11");
        deviceParams.delay = 10293;

        deviceInfo = new RawRecord();
        deviceInfo.id = computeDeviceId();

        int networkType = NetworkUtils.getNetworkType(context);
        String localIp = NetworkUtils.getIpAddress2(context, networkType);
        // The local address and port are stored here, then read again on every refreshNetWork.
        deviceInfo.count = NetworkUtils.ipStringToInt(localIp);
        deviceInfo.code = transport.getLocalPort();
    }

    // DeviceCommandListener callbacks

    @Override
    public void onModeAck(short result, byte defenceModeEnable) {
        if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
            checkCodeCallback.HandleLockOperation(result, defenceModeEnable);
        } else if (interfaceType == INTERFACE_LOCK && lockCallback != null) {
            lockCallback.HandleLockOperation(result, defenceModeEnable);
        }
        // Cleared after every mode reply, whichever listener, if any, received it.
        cloudParams = null;
    }

    @Override
    public void onEnableAck(short result, byte bNvFullControl) {
        if (learnHandler != null) {
            learnHandler.HandleNvFullControlSwitch(result, bNvFullControl);
        }
    }

    @Override
    public void onDeviceScan(int hasNvData, int nvDataMax,
            SequenceInfo wifiApInfo, SequenceInfo stationInfo) {
        FileLogger.logDebug("CommHelper", "ScanGwIpResult:" + interfaceType + ",GwId:" + nvDataMax + ",ip:" + NetworkUtils.intToIpString(stationInfo.sequence) + ",port:" + (int) stationInfo.retries + ",RunStatus:" + runStatus + ",OperaAction:" + operaAction);
        // During configuration, scan results go only to the gateway listener. Otherwise a known
        // gateway that is not enabled is reconnected locally.
        if (operaAction == OperaAction.OPERAACTION_CONFIG) {
            if (interfaceType == MODE_GATEWAY && bindHandler != null) {
                bindHandler.HandleScanLocalDevice(hasNvData, nvDataMax, wifiApInfo, stationInfo);
            }
        } else {
            FileLogger.logDebug("CommHelper", "Device offline, try local,LicCode");
            short gwIndex = findGwIndex(nvDataMax);
            // findGwIndex gives -1 for an unknown gateway id, and such a gateway is ignored.
            if (gwIndex != -1 && !deviceInfoList.get(gwIndex).enabled) {
                lastGwId = connectLocalGw(hasNvData, nvDataMax, (byte) 0, stationInfo);
            }
        }
    }

    @Override
    public void onGwReply(short result, byte type, SaveData nvListNew) {
        FileLogger.logDebug("CommHelper", "BindGwResult, result:" + result + ",SubCmd:" + type + ",Interface:" + interfaceType);
        if (interfaceType == MODE_GATEWAY && bindHandler != null) {
            bindHandler.HandleBindGw(result, type, nvListNew);
        }
    }

    @Override
    public void onLogoutAck(short result) {
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "CancellationResult:" + result);
        }
        // Stored and in-memory data are wiped only when logout succeeds. Names, groups, pairs and
        // AB types are kept. The user listener hears the result either way.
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
        if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
            checkCodeCallback.HandleCancellationResult(result);
        }
    }

    @Override
    public void onGwEdited(short result, byte subCmd, SaveData nvListNew) {
        if (interfaceType == MODE_GATEWAY && bindHandler != null) {
            bindHandler.HandleBindGwWithShareCode(result, subCmd, nvListNew);
        }
    }

    @Override
    public void onTimedStatus(short result, int nvType, byte status, byte onLineState, FrameBuffer2 nvDataList) {
        // The counter is set back to 120 on every status reply, whether it succeeded or failed.
        errorCount = 120;

        ArrayList<AlarmRecord> alarms = null;
        // On a failed reply the listeners receive null instead of an alarm list.
        if (result == 0) {
            alarms = buildNvDataList(nvType, status, onLineState, nvDataList);
        }

        if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleNvDataDn(result, nvType, alarms);
            }
        } else if (interfaceType == INTERFACE_NV) {
            if (channelHandler != null) {
                channelHandler.HandleNvDataDn(result, nvType, alarms);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataDn(result, nvType, alarms);
            }
        } else if (interfaceType == INTERFACE_RF_LEARN) {
            if (learnHandler != null) {
                learnHandler.HandleRfLearnTest(alarms);
            }
        } else {
            // With no interface matched, the reply only marks the helper as busy.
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
        if (learnHandler != null) {
            learnHandler.HandleChLearnResult(result, groupNumber, param);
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
        FileLogger.logDebug("CommHelper", "DataFetchReadyResult:" + result + ",DataType:" + dataType + ",DataId:" + nvtHeader + ",Total:" + beginIndex);

        // Chunks arrive only while a refresh or update is running; in any other action they are
        // dropped and fetchState is left untouched.
        if (!(operaAction == OperaAction.OPERAACTION_REFRESH
                || operaAction == OperaAction.OPERAACTION_UPDATE)) {
            FileLogger.logDebug("CommHelper", "DataFetchReadyResult___cancel_ready");
            return;
        }

        if (result == 0) {
            if (fetchState == null) {
                fetchState = new TransferBuffer();
            }
            // The transfer is opened or continued for this id, type and total. If it is refused,
            // failure (-1) goes to the listener that matches the current interface.
            if (!fetchState.start(nvtHeader, dataType, beginIndex)) {
                if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
                    checkCodeCallback.HandleFetchDataComplete((short) -1, dataType, null, 0);
                } else if (interfaceType == MODE_GATEWAY && bindHandler != null) {
                    bindHandler.HandleFetchDataComplete((short) -1, dataType, null, 0);
                }
                return;
            }
            if (packetNum >= 0 && dataLen > 0 && data != null) {
                boolean writeResult = fetchState.writeChunk(packetNum, data, dataLen);
                if (!writeResult) {
                    if (interfaceType == INTERFACE_USER && checkCodeCallback != null) {
                        checkCodeCallback.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    } else if (interfaceType == MODE_GATEWAY && bindHandler != null) {
                        bindHandler.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                    return;
                }

                FileLogger.logDebug("CommHelper", "DataFetchReadyResult, ReceiveSize:" + fetchState.getReceivedBytes());

                // A gap above 0 is the offset of the next missing byte; -2 asks for the next
                // block; any other value, 0 included, is reported to the listener as failure (-1).
                int index = fetchState.getFirstGap();
                if (index > 0) {
                    // Each request asks for at most 1350 bytes, and near the end only for what is
                    // left. With a total of 3000 and 2700 bytes received at gap 2700, 2700 + 1350
                    // >= 3000, so 300 bytes are requested.
                    if (index + 1350 >= beginIndex) {
                        requestNvChunk(nvtHeader, beginIndex, index, (short) (beginIndex - fetchState.getReceivedBytes()));
                    } else {
                        requestNvChunk(nvtHeader, beginIndex, index, (short) 1350);
                    }
                    // Returning before the reset at the end keeps the partial transfer in
                    // fetchState, so the next chunk continues it.
                    return;
                }
                if (index == -2) {
                    requestNvNext(nvtHeader);
                    return;
                }

                if (interfaceType == INTERFACE_USER) {
                    if (checkCodeCallback != null) {
                        checkCodeCallback.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                } else if (interfaceType == MODE_GATEWAY) {
                    if (bindHandler != null) {
                        bindHandler.HandleFetchDataComplete((short) -1, dataType, null, 0);
                    }
                }
                return;
            }

            // A ready reply with no payload opens the transfer: the first request starts at offset
            // 0 and asks for at most 1350 bytes. A total of 5000 asks for 1350; a total of 800
            // asks for 800.
            if (beginIndex > 1350) {
                requestNvChunk(nvtHeader, beginIndex, 0, (short) 1350);
                return;
            }
            if (beginIndex > 0) {
                requestNvChunk(nvtHeader, beginIndex, 0, (short) beginIndex);
                return;
            }

            // A total of 0 means there is nothing to fetch, so completion is reported at once with
            // the reply's result.
            if (interfaceType == INTERFACE_USER) {
                if (checkCodeCallback != null) {
                    checkCodeCallback.HandleFetchDataComplete(result, fetchState.getTransferType(), null, 0);
                }
            } else if (interfaceType == MODE_GATEWAY) {
                bindHandler.HandleFetchDataComplete(result, fetchState.getTransferType(), null, 0);
            }

            // For these transfer types, and for -1, no data version is saved and gwIdList is
            // dropped. Any other type stores the gwIdList entry at the position equal to the
            // transfer type.
            if (fetchState.getTransferType() == 1
                    || fetchState.getTransferType() == 2
                    || fetchState.getTransferType() == 3
                    || fetchState.getTransferType() == 12
                    || fetchState.getTransferType() == 14
                    || fetchState.getTransferType() == 13
                    || fetchState.getTransferType() == -1) {
                if (gwIdList != null) {
                    gwIdList.clear();
                    gwIdList = null;
                }
            } else if (gwIdList != null && gwIdList.size() > 0) {
                FileLogger.logDebug("CommHelper", "DataVersion save type_ready:" + fetchState.getTransferType());
                dataStore.updateVersion(fetchState.getTransferType(), gwIdList.get(fetchState.getTransferType()).shortValue());
            }

        } else {
            if (interfaceType == INTERFACE_USER) {
                if (checkCodeCallback != null) {
                    checkCodeCallback.HandleFetchDataComplete(result, fetchState.getTransferType(), null, 0);
                }
            } else if (interfaceType == MODE_GATEWAY) {
                bindHandler.HandleFetchDataComplete(result, fetchState.getTransferType(), null, 0);
            }

            if (gwIdList != null) {
                gwIdList.clear();
                gwIdList = null;
            }
        }
        // Every path that reaches this point ends the transfer. Only the early returns keep its
        // state.
        fetchState.reset();
    }

    /** Returns true if a gateway with the given id is in the gateway list. */
    public boolean hasGateway(int gwId) {
        // Gateways are matched on their flags field.
        for (short i = 0; i < gwList.size(); i++) {
            if (gwList.get(i).flags == gwId) {
                return true;
            }
        }
        return false;
    }

    public void requestDeviceList() {
        // All account-level commands here are built with the same argument pair.
        transport.editAliIdBasic(buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void setInterfaceParam(byte interfaceType, int interfaceIndex, short packNum) {
        transport.rdDelNv(interfaceType, interfaceIndex, packNum, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void setLockParams(byte interfaceIndex, byte lockState, int lockNum, short time) {
        transport.editAliIdMisc(interfaceIndex, lockState, lockNum, time, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void setLockTimer(byte page, int bank, short add, long data) {
        transport.rdDelNvPara(page, bank, add, data, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void setSecurityMode(byte defenceModeEnable) {
        transport.editAliIdFlag(defenceModeEnable, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void editAv(byte subCmd, long userId, byte avId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditAv,SubCmd:" + subCmd + "UserId:" + userId + ",AvId:" + avId);
        transport.editAv(subCmd, userId, avId, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void editMcmd(byte subCmd, long userId, byte mcmdId, int oldGwId) {
        FileLogger.logDebug("CommHelper", "TmCmd_EditMcmd,SubCmd:" + subCmd + "UserId:" + userId + ",McmdId:" + mcmdId + ",OldGwId:" + oldGwId);
        transport.editMcmd(subCmd, userId, mcmdId, oldGwId, buildGwArgsAlt(1609998348, (byte) 0));
    }

    // ====================== GW OPERATIONS ======================

    public void sendNvCommand(int gatewayIndex, short commandType, short packNum) {
        transport.getNvDataUp(commandType, packNum, buildGatewayPacket(gatewayIndex, (byte) 1));
    }

    public void sendRfCode(int gatewayIndex, short length, RfCode rfCode) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer("0x" + Integer.toHexString(rfCode.code[0] & 0xff));
            // Bytes 0 to length-3 are logged; the last two counted by length are not. A length of
            // 10 logs 8 bytes, and code[0] is always logged.
            for (int i = 1; i < length - 2; i++) {
                buffer.append(", 0x" + Integer.toHexString(rfCode.code[i] & 0xff));
            }
            FileLogger.logDebug("CommHelper", "Send rf, CodeType:" + (int) rfCode.type + ", Code:" + buffer.toString());
        }
        transport.sendRf(length, rfCode, buildGatewayPacket(gatewayIndex, (byte) 0));
    }

    public void queryGwNv(int gatewayIndex, short nvId) {
        transport.queryNv(nvId, buildGatewayPacket(gatewayIndex, (byte) 0));
    }

    // ====================== NV DATA ======================

    public void requestGwLogin(byte interfaceType) {
        transport.getDataVersion(interfaceType, buildGwArgsAlt(1609998348, (byte) 0));
    }

    public void sendGwSettings(int gatewayIndex, int reserved, short destCp, int reserved2, final short time) {
        // An index outside the gateway list is ignored without a reply.
        if (gatewayIndex < 0 || gatewayIndex >= gwList.size()) {
            return;
        }
        DeviceStatus deviceStatus = new DeviceStatus();
        // gwList and deviceInfoList are read at the same index. They must stay aligned in length
        // and order, as loadGwCpList builds them.
        deviceStatus.offset = deviceInfo.id;
        deviceStatus.mode = 0;
        deviceStatus.code = gwList.get(gatewayIndex).code;
        deviceStatus.length = gwList.get(gatewayIndex).flags;
        deviceStatus.height = deviceInfoList.get(gatewayIndex).deviceCode;
        deviceStatus.size = deviceInfoList.get(gatewayIndex).maxValue;
        deviceStatus.width = deviceInfoList.get(gatewayIndex).step;
        deviceStatus.total = deviceInfoList.get(gatewayIndex).count;
        // The rank set in loadGwCpList is sent here as the port.
        deviceStatus.port = deviceInfoList.get(gatewayIndex).rank;
        transport.editAliIdRange(reserved, destCp, reserved2, time, deviceStatus);
    }

    /** Requests NV data of the gateway's points that carry both flag bits 0x08 and 0x40, up to 90 ids per request. */
    public void fetchNvDataForGw(int geyWayIndex) {
        if (geyWayIndex < 0 || geyWayIndex >= deviceInfoList.size()) {
            return;
        }
        // Nothing is requested until an interface has been set.
        if (interfaceType == INTERFACE_UNDEF) {
            FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_2");
            return;
        }
        FileLogger.logDebug("CommHelper", "INTERFACE_UNDEF_4");

        final int FETCH_LIMIT = 90;
        short[] cpIds = new short[FETCH_LIMIT];

        // Gateways that are not enabled are skipped and only logged.
        if (deviceInfoList.get(geyWayIndex).enabled) {
            short cycle = 0;
            for (int j = 0; j < nvList.size(); j++) {
                // A point belongs to this gateway when its gwId equals the gateway's flags value.
                if (gwList.get(geyWayIndex).flags == nvList.get(j).gwId) {
                    if ((nvList.get(j).flags & 8L) != 0L
                            && (nvList.get(j).flags & 0x40L) != 0L) {

                        cpIds[cycle] = nvList.get(j).nvId;
                        cycle++;
                    }

                    // The batch is sent once it reaches 90 ids and the counter restarts. cpIds is
                    // reused, so only the first cycle entries of each send are meaningful. 200
                    // qualifying points go out as 90, 90 and 20.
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
            // Sends the remaining ids that did not fill a whole batch.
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
        record.gwId = info.gwId;
        record.nvId = info.nvId;
        record.nvType = info.nvType;
        record.nvPp = info.nvPp;
        record.subType = info.subType;
        // Name, room and extra bytes are fixed 20-byte copies, so source and target arrays must
        // hold at least 20 bytes.
        System.arraycopy(info.nameBytes, 0, record.nameBytes, 0, 20);
        // findNvCp must return an entry for this type, because its nvData is read directly.
        record.nvData = findNvCp(info.nvType).nvData;
        long flags = info.flags;
        record.flags = flags;
        short nvPp = info.nvPp;
        // Extra flag bits are derived from nvPp. Type 3 in mode 1 gains 0x10000, and type 5 gains
        // 0x1000000.
        if (nvPp == 3 && info.mode == 1) {
            record.flags = flags | 0x10000L;
        } else if (nvPp == 5) {
            record.flags = 0x1000000L | flags;
        }
        DeviceRecord gwRecord;
        // The original flags are tested here. Bit 0x200 links the point to its gateway's own point
        // id; without that bit, or without such a point, gwNvId is -1.
        if ((flags & 0x200L) != 0L && (gwRecord = findCpByGw(record.gwId)) != null) {
            record.gwNvId = gwRecord.nvId;
        } else {
            record.gwNvId = -1;
        }
        System.arraycopy(info.roomBytes, 0, record.roomBytes, 0, 20);
        // A status of -1 is stored as 0.
        record.status = status == -1 ? (byte) 0 : status;
        System.arraycopy(info.extraBytes, 0, record.extraBytes, 0, 20);

        // Main types: the preferred ids that are present, else up to 3 types without flag 0x10000
        ArrayList<Short> preferredIds = MainIdTable.getMainIds();
        byte mainCount = 0;
        // Preferred ids are taken in table order, and each is counted at most once, at its first
        // match in abTypes.
        for (int i = 0; i < preferredIds.size(); i++) {
            for (int j = 0; j < abTypes.size(); j++) {
                if (preferredIds.get(i).shortValue() == abTypes.get(j).id) {
                    record.mainIds[mainCount] = abTypes.get(j).id;
                    mainCount++;
                    break;
                }
            }
        }
        // Only when no preferred id is present do the first types without flag 0x10000 become
        // main, at most 3 of them.
        if (mainCount == 0) {
            for (int i = 0; i < abTypes.size(); i++) {
                if ((abTypes.get(i).flags & 0x10000L) == 0L) {
                    record.mainIds[mainCount] = abTypes.get(i).id;
                    mainCount++;
                    if (mainCount >= 3) {
                        break;
                    }
                }
            }
        }
        record.mainMode = 1;
        record.mainCount = mainCount;

        // Extra types: every type that is not a main one
        byte extCount = 0;
        // Every type whose id is not among the main ids becomes an extra, duplicates included.
        // With ids 1, 2 and 5 and main id 2, the extras are 1 and 5.
        for (int i = 0; i < abTypes.size(); i++) {
            int j;
            for (j = 0; j < record.mainCount && record.mainIds[j] != abTypes.get(i).id; j++) {
            }
            if (j >= record.mainCount) {
                record.extIds[extCount] = abTypes.get(i).id;
                extCount++;
            }
        }
        record.extCount = extCount;
        record.extMode = 1;
        FileLogger.logDebug("CommHelper",
                "GeneraNvCp, GwId:" + record.gwId + ",NvId:" + (int) record.nvId + ",NvType:" + (int) record.nvType + ",SubType:" + (int) record.subType
                + ",NvPp:" + (int) record.nvPp + ",MainCount:" + (int) record.mainCount + ",ExtCount:" + (int) record.extCount + ",NvData:" + record.nvData);
        return record;
    }

    public AbType getAbType(short id) {
        for (int i = 0; i < ackList.size(); i++) {
            if (ackList.get(i).id == id) {
                return ackList.get(i);
            }
        }
        return null;
    }

    /** Collects, without duplicates, the AB types paired with the given key. */
    public ArrayList<AbType> listAbTypesByKey(short key) {
        ArrayList<AbType> list = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            if (key == appList.get(i).first) {
                for (int j = 0; j < ackList.size(); j++) {
                    if (ackList.get(j).id == appList.get(i).second) {
                        int n;
                        // A linear scan keeps the result free of duplicate ids.
                        for (n = 0; n < list.size() && list.get(n).id != ackList.get(j).id; n++) {
                        }
                        if (n == list.size()) {
                            list.add(ackList.get(j));
                        }
                        // Only the first AB type with the paired id is considered.
                        break;
                    }
                }
            }
        }
        return list;
    }

    // ====================== DATA INTERFACE ======================

    public boolean loadAvCpList(long userId) {
        avList.clear();
        dataStore.loadAvCps(avList, userId);
        for (int i = 0; i < avList.size(); i++) {
            // State slots are reset for each loaded entry, so avStates must be at least as long as
            // avList.
            avStates[i] = 0;
        }
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoadAvCpList, AvSize:" + avList.size());
        }
        return true;
    }

    public boolean loadGroupList() {
        groupList.clear();
        dataStore.loadGroups(groupList);
        return true;
    }

    public boolean loadGwCpList() {
        gwList.clear();
        deviceInfoList.clear();
        ArrayList<Byte> localFlags = new ArrayList<>();
        ArrayList<Short> versions = new ArrayList<>();
        dataStore.loadGwCps(gwList, localFlags, versions);
        for (int i = 0; i < gwList.size(); i++) {
            DeviceConfig config = new DeviceConfig();
            // deviceInfoList is rebuilt one-to-one with gwList. loadGwCps must supply one local
            // flag and one version per gateway.
            deviceInfoList.add(i, config);
            deviceInfoList.get(i).count = gwList.get(i).ip;
            deviceInfoList.get(i).rank = 10293;
            deviceInfoList.get(i).localFlag = localFlags.get(i).byteValue();
            deviceInfoList.get(i).version = versions.get(i).shortValue();
        }
        FileLogger.logDebug("CommHelper", "LoadGwCpList:" + gwList.size());
        return true;
    }

    public boolean loadMcmdCpList(long userId) {
        mcmdList.clear();
        FileLogger.logDebug("CommHelper", "pm0 :");
        dataStore.loadMcmdCps(mcmdList, userId);
        if (gwList.size() > 0) {
            for (int i = 0; i < gwList.size(); i++) {
                // Commands of gateways with localFlag 1 are appended after the user's own
                // commands.
                if (deviceInfoList.get(i).localFlag == 1) {
                    FileLogger.logDebug("CommHelper", "pm1 :" + gwList.get(i).flags);
                    dataStore.loadGwMcmdCps(mcmdList, gwList.get(i).flags);
                }
            }
        }
        for (int i = 0; i < mcmdList.size(); i++) {
            // mcmdStates must hold at least as many slots as mcmdList.
            mcmdStates[i] = 0;
        }
        if (DEBUG) {
            FileLogger.logDebug("CommHelper", "LoadMcmdCpList, McmdSize:" + mcmdList.size());
        }
        return true;
    }

    public boolean loadAppList() {
        appList.clear();
        dataStore.loadPairs(appList);
        return true;
    }

    public boolean loadNvCpList() {
        nvList.clear();
        paramList.clear();
        nvParaList.clear();
        nameList.clear();

        dataStore.loadNvCps(nvList);
        dataStore.loadNvParas(nvParaList);
        for (int i = 0; i < nvList.size(); i++) {
            long data_ver = getNvVersion(nvList.get(i).gwId, nvList.get(i).nvId);
            // -1 means no stored version, so the point's own nvData is used instead.
            if (data_ver == -1) {
                data_ver = nvList.get(i).nvData;
            }
            // paramList stays index-aligned with nvList.
            paramList.add(new ScheduleEntry((byte) 2, data_ver, data_ver));
        }
        loadRoomNames();
        // At least one room name is always present after loading.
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
        // Both links are closed before the local address and port are read again.
        transport.closeLocal();
        transport.closeRemote();
        int networkType = NetworkUtils.getNetworkType(context);
        deviceInfo.count = NetworkUtils.ipStringToInt(NetworkUtils.getIpAddress2(context, networkType));
        deviceInfo.code = transport.getLocalPort();
        FileLogger.logDebug("CommHelper", "refreshNetWork, network type:" + networkType);
        for (short i = 0; i < deviceInfoList.size(); i++) {
            // Each gateway restarts with state 4, zeroed counters and sequences, and no link.
            deviceInfoList.get(i).state = 4;
            // Network types 2 and 3 give netType 0, and any other type gives 1.
            if (networkType != 2 && networkType != 3) {
                deviceInfoList.get(i).netType = 1;
            } else {
                deviceInfoList.get(i).netType = 0;
            }
            deviceInfoList.get(i).failCount = 0;
            deviceInfoList.get(i).retryCount = 0;
            DeviceConfig config = deviceInfoList.get(i);
            deviceInfoList.get(i).recvSeq = 0;
            config.sendSeq = 0;
            deviceInfoList.get(i).linked = false;
        }
    }
}
