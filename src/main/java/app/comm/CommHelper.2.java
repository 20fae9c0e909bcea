package app.comm;

import android.content.Context;
import android.os.Bundle;
import app.expression.DebugFlags;
import app.db.ControlDatabase;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Pair;
import app.evvidex.frame.SaveData;
import app.iot.client.model.SlotRecord;
import app.util.FileLogger;
import app.util.TimerListener;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * This class receives device command callbacks and timer events and forwards each result to the
 * one listener selected by interfaceType. It also keeps the in-memory device lists, and the add
 * paths write new entries to ControlDatabase.
 */
public class CommHelper implements DeviceCommandListener, TimerListener {
    /**
     * These values are compared against interfaceType to choose which listener gets a result.
     */
    public static byte TYPE_CHANNEL = 1;
    public static byte TYPE_LOCK = 2;
    public static byte TYPE_FETCH = 3;
    public static byte TYPE_EDIT = 4;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte INTERFACE_NV = 9;
    private static CommHelper instance;
    private static final boolean DEBUG = DebugFlags.DEBUG;
    private Context context;
    private AppEventListener channelListener;
    private DeviceOperationListener channelHandler;
    private LockEditListener lockListener;
    private GatewayEditListener nvListener;
    private GatewayListener fetchListener;
    private boolean paused;
    private boolean suspended;
    private TransferBuffer dataFetcher;
    private PacketHeader cloudParams;
    public ArrayList<Short> gwIdList;
    private StatusTimerTask timerTask;
    private byte interfaceType;
    private CommProtocol protocolSender;
    private ControlDatabase storage;
    private List<Integer> pendingGwIds;
    private final String cloudAddress;
    private boolean scanStarted;
    private byte gwIndex;
    private short lastGwId;
    private boolean connected;
    private boolean encrypted;
    private int counter;
    public ArrayList<DeviceRecord> nvCps;
    public ArrayList<ScheduleEntry> nvTypes;
    public ArrayList<String> nameList;
    public ArrayList<SaveData> p2pGateways;
    public ArrayList<DeviceConfig> deviceInfoList;
    public ArrayList<SlotRecord> slotList;
    public ArrayList<Pair> appList;

    /**
     * This is the timeout path for a sent command. Each case reports failure as result -1 to the
     * listener matching the current interfaceType, and does nothing when that listener is null or
     * the mode differs.
     */
    @Override
    public void onExtraBundle(byte cmd, Bundle param) {
        // cmd is a signed byte, so the mask gives its unsigned value for the log. For example,
        // -124 & 0xFF is 132, logged as 0x84.
        FileLogger.logDebug("CommHelper", "didSendFailed_timeover,Cmd:0x" + Integer.toHexString(cmd & 0xFF));
        // Case labels are signed byte values, so commands of 0x80 and above appear as negatives;
        // -124 is 0x84.
        switch (cmd) {
            case -124: {
                byte subCmd = param.getByte("SubCmd");
                if (subCmd == -127) {
                    if (interfaceType == TYPE_EDIT) {
                        if (nvListener != null) {
                            nvListener.HandleLockBindGwResult(subCmd, (short) 0, (byte) -1);
                        }
                    }
                } else if (subCmd == -125) {
                    if (interfaceType == TYPE_LOCK) {
                        if (lockListener != null) {
                            lockListener.HandleLockAddFingerGwResult(subCmd, (byte) -1, null);
                        }
                    }
                } else if (subCmd == -124) {
                    if (interfaceType == TYPE_LOCK) {
                        if (lockListener != null) {
                            lockListener.HandleLockAddCardGwResult(subCmd, (byte) -1, null);
                        }
                    }
                }
                break;
            }
            case -95: {
                int tempGwId = param.getInt("GwId");
                short tempSn = param.getShort("Sn");
                short index = findGwIndex(tempGwId);
                // A gateway id not in the list ends handling with nothing reported.
                if (index == -1) return;
                // The "Sn" value is compared against lastGwId. Only a mismatch marks the gateway
                // offline and reports the failure. A match only logs which connection channel
                // timed out.
                if (tempSn != lastGwId) {
                    FileLogger.logDebug("CommHelper", "GetGwLicCodeResult TimeOut, GwId:" + tempGwId);
                    deviceInfoList.get(index).online = false;
                    // Only a mode of zero or below is replaced with 4. A positive mode already set
                    // is kept.
                    if (deviceInfoList.get(index).mode <= 0)
                        deviceInfoList.get(index).mode = 4;
                    if (interfaceType == TYPE_FETCH) {
                        if (fetchListener != null) {
                            fetchListener.HandleGetGwLicCode((short) -1, tempGwId, (short) 0);
                        }
                    } else if (interfaceType == TYPE_EDIT) {
                        if (nvListener != null) {
                            nvListener.HandleGetGwLicCode((short) -1, tempGwId, (short) 0);
                        }
                    }
                } else {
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
            case -92:
                FileLogger.logDebug("CommHelper", "P2P request timeout");
                break;
            case -89:
                if (interfaceType == TYPE_FETCH) {
                    if (fetchListener != null) {
                        fetchListener.HandleGwWifiState((short) -1, (byte) -1, (byte) -1);
                    }
                }
                break;
            case 68:
                if (interfaceType == TYPE_CHANNEL) {
                    if (channelListener != null) {
                        channelListener.HandleLoginResult((short) -1, false);
                    }
                }
                break;
            case 70:
                if (interfaceType == TYPE_FETCH && fetchListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    fetchListener.HandleBindGw((short) -1, subCmd, null);
                }
                break;
            case 73:
                // no timeout handling for this command
                break;
            case 81:
                if (interfaceType == TYPE_FETCH) {
                    if (fetchListener != null) {
                        fetchListener.HandleTmCmdGprsReady((short) -1, (byte) 0, 0);
                    }
                }
                break;
            case 16:
                if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        byte subCmd = param.getByte("SubCmd");
                        lockListener.HandleEditGwResult((short) -1, subCmd);
                    }
                } else if (interfaceType == TYPE_EDIT && nvListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    nvListener.HandleEditGwResult((short) -1, subCmd, null);
                }
                break;
            case 17:
                if (nvListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    nvListener.HandleEditNv((short) -1, subCmd, null);
                }
                break;
            // Sub command 0x04 is reported through the read variant; all other sub commands use
            // the edit variant.
            case 32:
                if (channelListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    if (subCmd == 0x04) {
                        channelListener.HandleEditAliIdRd((short) -1, subCmd, (byte) 0, null);
                    } else {
                        channelListener.HandleEditAliId((short) -1, subCmd, (byte) 0);
                    }
                }
                break;
            case 33:
                if (channelListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    if (subCmd == 0x04) {
                        channelListener.HandleEditAliNvRd((short) -1, subCmd, (byte) 0, (byte) 0, null);
                    } else {
                        channelListener.HandleEditAliNv((short) -1, subCmd);
                    }
                }
                break;
            // The scanStarted guard makes this local scan start at most once. Nothing here resets
            // it, so later timeouts for any gateway skip the scan. Channel 2 is the value the -95
            // branch logs as a local attempt.
            case 64: {
                short index = findGwIndex(param.getInt("GwId"));
                if (index != -1 && !scanStarted) {
                    if (DEBUG) {
                        FileLogger.logDebug("CommHelper", "GetTmWip timeout, scan Gw local ip");
                    }
                    deviceInfoList.get(index).bank = 2;
                    deviceInfoList.get(index).slot = 1;
                    deviceInfoList.get(index).zone = 1;
                    deviceInfoList.get(index).channel = 2;
                    scanStarted = true;
                    scanIpRange(1);
                }
                break;
            }
            case 65:
                FileLogger.logDebug("CommHelper", "GetGwWipResult, TimeOut");
                break;
            // Each mode reports to a different listener. INTERFACE_NV goes to channelHandler, and
            // TYPE_EDIT reports through HandleSendRfCode rather than HandleChOperate.
            case -64: {
                int bindGwId = param.getInt("GwId");
                if (interfaceType == TYPE_CHANNEL) {
                    if (channelListener != null) {
                        channelListener.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == INTERFACE_NV) {
                    if (channelHandler != null) {
                        channelHandler.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        lockListener.HandleChOperate((short) -1, bindGwId, null);
                    }
                } else if (interfaceType == TYPE_EDIT) {
                    if (nvListener != null) {
                        nvListener.HandleSendRfCode((short) -1, bindGwId);
                    }
                }
                break;
            }
            case -63:
                if (nvListener != null) {
                    short codeType = param.getShort("CodeType");
                    nvListener.HandleChLearnReady((short) -1, codeType);
                }
                break;
            // After the failure is reported, an enabled gateway is asked again for its code with
            // argument 0x00. A disabled or unknown gateway gets no follow-up.
            case -62: {
                int chGwId = param.getInt("GwId");
                if (interfaceType == TYPE_CHANNEL) {
                    if (channelListener != null) {
                        channelListener.HandleNvDataDn((short) -1, chGwId, null);
                    }
                } else if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        lockListener.HandleNvDataDn((short) -1, chGwId, null);
                    }
                }
                short index = findGwIndex(chGwId);
                if (index != -1 && deviceInfoList.get(index).enabled) {
                    getGwLicCode(chGwId, (byte) 0x00);
                }
                break;
            }
            case -61:
                if (interfaceType == TYPE_CHANNEL) {
                    if (channelListener != null) {
                        channelListener.HandleNvDataRd((short) -1, null);
                    }
                } else if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        lockListener.HandleNvDataRd((short) -1, null);
                    }
                }
                // Only the value -1 is moved to 0; any other gwIndex is left as it was.
                if (gwIndex == -1) {
                    gwIndex = 0;
                }
                break;
            case -60:
                if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        lockListener.HandleReadWarnRecResult((short) -1, (byte) 0, 0, (short) 0, null);
                    }
                }
                break;
            case -58:
                if (interfaceType == TYPE_LOCK) {
                    if (lockListener != null) {
                        lockListener.HandleReadSensorStates((short) -1, null, 0L);
                    }
                }
                break;
            case -57:
                if (interfaceType == TYPE_EDIT) {
                    if (nvListener != null) {
                        nvListener.HandleFirmwareUpdateResult((short) -1);
                    }
                }
                break;
            case -56:
                if (interfaceType == TYPE_EDIT && nvListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    nvListener.HandleEditCs((short) -1, subCmd, 0, null);
                }
                break;
            case -55: {
                byte subCmd = param.getByte("SubCmd");
                FileLogger.logDebug("CommHelper", "Lock SubCmd:" + (int) subCmd);
                switch (subCmd) {
                    case 1:
                    case 2:
                        if (interfaceType == TYPE_EDIT) {
                            if (nvListener != null) {
                                nvListener.HandleLockBind((short) -1, subCmd);
                            }
                        }
                        break;
                    case 3:
                    case 6:
                    case 9:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockEditFinger((short) -1, subCmd);
                            }
                        }
                        break;
                    case 4:
                    case 7:
                    case 10:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockEditCard((short) -1, subCmd);
                            }
                        }
                        break;
                    case 5:
                    case 8:
                    case 11:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockEditPw((short) -1, subCmd, (short) 0, null);
                            }
                        }
                        break;
                    case 12:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockRdFinger((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 13:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockRdCard((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 14:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockRdPw((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 15:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockRdRec((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    // With no pending cloud operation, sub command 17 reports nothing and returns
                    // out of the whole method. When one is pending, any flag other than 16 clears
                    // it here without falling through. A flag of 16 falls into case 16 and is
                    // reported there.
                    case 17:
                        if (cloudParams == null) {
                            return;
                        }
                        if (cloudParams.flags != 16) {
                            if (cloudParams.flags == 23 && interfaceType == TYPE_CHANNEL) {
                                if (lockListener != null) {
                                    lockListener.HandleLockOperation((short) -1, (byte) 23);
                                }
                            }
                            cloudParams = null;
                            break;
                        }
                        // a pending operation of type 16 is reported like sub command 16
                    case 16:
                        if (interfaceType == TYPE_CHANNEL) {
                            if (channelListener != null) {
                                channelListener.HandleLockOperation((short) -1, (byte) 16);
                            }
                        } else if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockOperation((short) -1, (byte) 16);
                            }
                        }
                        cloudParams = null;
                        break;
                    case 18:
                    case 20:
                    case 51:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockEditApp((short) -1, subCmd);
                            }
                        }
                        break;
                    case 21:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockRdApp((short) -1, (byte) 0, (short) 0, (byte) 0, null);
                            }
                        }
                        break;
                    case 22:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockEditAdmPw((short) -1);
                            }
                        }
                        break;
                    case 23:
                        if (interfaceType == TYPE_LOCK) {
                            if (lockListener != null) {
                                lockListener.HandleLockOperation((short) -1, (byte) 23);
                            }
                        }
                        cloudParams = null;
                        break;
                    case 64:
                    case 65:
                        if (interfaceType == TYPE_EDIT) {
                            if (nvListener != null) {
                                nvListener.HandleLockGetCtei((short) -1, subCmd, null, (byte) 0, 0, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 19:
                if (nvListener != null) {
                    byte subCmd = param.getByte("SubCmd");
                    nvListener.HandleEditNvPara((short) -1, subCmd, null);
                }
                break;
            case 20:
                if (nvListener != null) {
                    nvListener.HandleGetNewNvId((short) -1, (short) 0);
                }
                break;
            // The listener gets Offset from the fetcher's transfer type, or 0 when there is no
            // fetcher. Only after that are the gateway list and fetcher cleared. gwIdList ends up
            // null, not empty, so later users must check for null.
            case 21:
            case 22:
            case 23: {
                short Offset = 0;
                if (dataFetcher != null) {
                    Offset = dataFetcher.getTransferType();
                }
                if (interfaceType == TYPE_FETCH) {
                    if (fetchListener != null) {
                        fetchListener.HandleFetchDataComplete((short) -1, Offset, null, 0);
                    }
                } else if (interfaceType == TYPE_CHANNEL) {
                    if (channelListener != null) {
                        channelListener.HandleFetchDataComplete((short) -1, Offset, null, 0);
                    }
                }
                if (gwIdList != null) {
                    gwIdList.clear();
                    gwIdList = null;
                }
                if (dataFetcher != null) {
                    dataFetcher.reset();
                }
                break;
            }
            case 26:
                if ((interfaceType == TYPE_CHANNEL)) {
                    if (channelListener != null) {
                        channelListener.HandleDataVersion((short) -1, null);
                    }
                } else if (interfaceType == TYPE_FETCH) {
                    if (fetchListener != null) {
                        fetchListener.HandleDataVersion((short) -1, null);
                    }
                }
                break;
            case 27:
                if (fetchListener != null) {
                    fetchListener.HandleShareCode((short) -1, 0);
                }
                break;
            case 28:
                if (interfaceType == TYPE_FETCH) {
                    if (fetchListener != null) {
                        fetchListener.HandleBindGwWithShareCode((short) (-1), (byte) -1, null);
                    }
                }
                break;
            // Commands without a case are ignored.
            default:
                return;
        }
    }

    /**
     * A null pair returns -1, and a pair equal to a stored one in both first and second returns 1.
     * Otherwise it is added to the list and then to storage, returning 0.
     */
    public byte addWip(Pair pair) {
        if (pair == null) {
            return -1;
        }
        for (int index = 0; index < appList.size(); index++) {
            if (pair.first == appList.get(index).first && pair.second == appList.get(index).second) {
                return 1;
            }
        }
        appList.add(pair);
        storage.insertNvAb(pair);
        return 0;
    }

    /**
     * p2pGateways is searched, but the entry returned comes from deviceInfoList at the same index.
     * Both lists must therefore stay index-aligned, or a wrong device is returned.
     */
    public DeviceConfig findDeviceByGwId(int gwId) {
        short index = 0;
        while (index < p2pGateways.size()) {
            if (p2pGateways.get(index).gwId == gwId) {
                return deviceInfoList.get(index);
            }
            index++;
        }
        return null;
    }

    public void setPaused(boolean PAUSED) {
        paused = PAUSED;
    }

    public void sendGwCommand(int gwId, short cmd, short subCmd, long DAY, short NTI) {
        protocolSender.generaParaContent(gwId, cmd, subCmd, DAY,
                NTI, buildGwArgsAlt(1609998348, (byte) 0));
    }

    /**
     * This gwIndex is a list index and shadows the field of the same name. An index outside nvCps
     * leaves both memory and storage unchanged.
     */
    public void updateNvRecord(int gwIndex, DeviceRecord NV) {
        if (gwIndex >= nvCps.size() || gwIndex < 0) {
            return;
        }
        // The in-memory entry takes a copy of NV's contents, while storage is updated from NV
        // itself.
        nvCps.get(gwIndex).copyFrom(NV);
        storage.updateNvCp(NV);
    }

    /**
     * GPRS readiness is forwarded only in fetch mode with a fetch listener set; otherwise it is
     * dropped.
     */
    @Override
    public void onGprsReady(short result, byte state, int value) {
        if (interfaceType == TYPE_FETCH && fetchListener != null) {
            FileLogger.logDebug("CommHelper", "lxjgprs HOST ");
            fetchListener.HandleTmCmdGprsReady(result, state, value);
        }
    }

    /**
     * Records are keyed by gwId together with nvId. A known key returns 1 even when its contents
     * were updated, a new record returns 0, and a full table of 1000 returns -1 before any lookup.
     */
    public byte addNvCp(DeviceRecord record) {
        if (nvCps.size() >= 1000) {
            return -1;
        }
        for (int index = 0; index < nvCps.size(); index++) {
            if (nvCps.get(index).gwId == record.gwId && nvCps.get(index).nvId == record.nvId) {
                if (!nvCps.get(index).equals(record)) {
                    updateNvRecord(index, record);
                    FileLogger.logDebug("CommHelper", "AddNvCp,GwId:" + record.gwId + ",NvId:" + (int) record.nvId + ",Update:" + index);
                }
                return 1;
            }
        }
        // nvCps and nvTypes are appended together so that entry i of each belongs to the same
        // record. Any removal must keep that pairing.
        nvCps.add(record);
        nvTypes.add(new ScheduleEntry((byte) 0, record.interval, 0L));
        storage.insertNvCp(record);
        // Only ungrouped records (groupIndex -1) add their name, and each name enters nameList at
        // most once.
        if (record.groupIndex == -1 && !nameList.contains(bytesToString(record.nameBytes))) {
            nameList.add(bytesToString(record.nameBytes));
        }
        FileLogger.logDebug("CommHelper", "AddNvCp,GwId:" + record.gwId + ",NvId:" + (int) record.nvId + ",add");
        return 0;
    }

    // Returns the first slot number (0..31) not yet used by the owner, or -1 if all are taken.
    public byte findFreeSlot(long ownerId) {
        // An empty list makes slot 0 free for every owner.
        if (slotList.size() == 0) {
            return 0;
        }
        // For each candidate slot, the inner loop runs to the end of the list only if no entry has
        // this owner and slot. For example, an owner holding slots 0, 1 and 3 gets 2. Entries of
        // other owners never block a slot.
        for (byte slot = 0; slot < 32; slot++) {
            short index;
            for (index = 0; index < slotList.size()
                    && (ownerId != slotList.get(index).ownerId || slot != slotList.get(index).slot); index++) {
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
     * pendingGwIds is replaced on every call, even with no gateways. In that case no request is
     * sent.
     */
    public void fetchGwWips() {
        pendingGwIds = new ArrayList<>();
        if (p2pGateways.size() > 0) {
            int size = p2pGateways.size();
            int[] gwIds = new int[size];
            for (int index = 0; index < p2pGateways.size(); index++) {
                gwIds[index] = p2pGateways.get(index).gwId;
                FileLogger.logDebug("CommHelper", "FetchGwWip index:" + index + ",GwId:" + gwIds[index]);
            }
            // Ids go out in p2pGateways order, with the count narrowed to a short.
            getGwWip((short) size, gwIds);
        }
    }
}
