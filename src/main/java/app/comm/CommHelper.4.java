package app.comm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.expression.DebugFlags;
import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.ApList;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.ChNvItem;
import app.core.comm.model.DeviceRecord;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the in-memory lists mirrored in the control database and hands device callbacks to the
 * listener that matches interfaceType. Each sync method adds or updates the incoming entries,
 * prunes local entries missing from the incoming list, then drops duplicates.
 */
public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {
    /* ---------- interface types ---------- */

    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_AUX = 5;
    public static byte INTERFACE_EXTRA = 6;
    public static byte INTERFACE_NV = 9;

    private static final boolean DEBUG = DebugFlags.DEBUG;

    /* ---------- protocol data collections ---------- */

    public ArrayList<DeviceRecord> nvList;
    public ArrayList<ScheduleEntry> paramList;
    public ArrayList<NvPara> nvParaList;
    public ArrayList<String> nameList;
    public ArrayList<SaveData> gwList;
    public ArrayList<DeviceConfig> deviceInfoList;
    public ArrayList<Record> mcmdList;
    public ArrayList<AvCp> avList;
    public int[] avStates;
    public ArrayList<NvType> nvDataList;
    public ArrayList<LargeFrame> cpFlagList;
    public ArrayList<AbType> ackList;
    public ArrayList<ChNvItem> groupList;
    public ArrayList<Pair> appList;

    /* ---------- listeners ---------- */

    private AppEventListener checkCodeCallback;
    private DeviceOperationListener channelHandler;
    private LockEditListener lockCallback;
    private GatewayEditListener learnHandler;

    /* ---------- singleton & state ---------- */

    private static CommHelper instance;
    private Context context;
    private ArrayList<Short> gwIdList;
    private List<Integer> idList;
    private final String identifier;
    private byte gwIndex;
    public int pendingCount;
    public int connectAttempts;
    public int errorCount;
    public long lastTime;
    public short lastSeq;
    private boolean needsSave;
    public boolean busy;
    private short lastGwId;
    private byte lastCmd;
    private int counter;
    private DeviceRecord sampleNv;
    private byte lastSlot;
    private boolean passwordLowChanged;
    private boolean passwordHighChanged;

    /* ---------- protocol objects ---------- */

    private UserInfo deviceParams;
    private PacketHeader cloudParams;
    public RunStatus runStatus;

    /* ---------- communication & storage ---------- */

    private byte interfaceType;
    private CommProtocol transport;
    private ControlDatabase dataStore;

    /* ---------- timer ---------- */

    private PeriodicTimer handler;

    /**
     * The database row is deleted before the list entry, using the same id, group and slot. An
     * out-of-range index returns false and changes nothing.
     */
    public boolean removeGroupAt(int index) {
        if (index >= groupList.size() || index < 0) {
            return false;
        }
        dataStore.deleteChNv(groupList.get(index).id, groupList.get(index).group, groupList.get(index).slot);
        groupList.remove(index);
        return true;
    }

    /**
     * Returns the timestamp of the last matching cpFlagList entry, because no loop stops early.
     * Returns 0 when nothing matches.
     */
    public long findNvValue(int gwId, short vendor) {
        long value = 0;
        for (int i = 0; i < nvList.size(); i++) {
            if (nvList.get(i).code == gwId) {
                if (nvList.get(i).vendor == vendor) {
                    for (int k = 0; k < cpFlagList.size(); k++) {
                        if (cpFlagList.get(k).header == nvList.get(i).revision) {
                            value = cpFlagList.get(k).timestamp;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Locks are matched by id alone, both when pruning and when removing duplicates.
     */
    public void syncLocks(ArrayList<AbType> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addOrUpdateGw(cpList.get(i));
        }
        if (ackList.size() > cpList.size()) {
            for (int i = ackList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (ackList.get(i).id == cpList.get(j).id) {
                        found = true;
                    }
                }
                if (!found) {
                    removeWip(i);
                }
            }
        }
        for (int i = 0; i < ackList.size() - 1; i++) {
            for (int j = ackList.size() - 1; j > i; j--) {
                if (ackList.get(i).id == ackList.get(j).id) {
                    removeWip(j);
                }
            }
        }
    }

    public void sendParamSetting(int bitmap, short selector, byte mode, FramePacket pkt) {
        transport.sendParam(mode, selector, pkt, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onPwEdited(short errCode, byte operation, short index, LockPacket pw) {
        // Lock callbacks reach the lock listener only while the lock interface is active.
        // Otherwise they are ignored.
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditPw(errCode, operation, index, pw);
        }
    }

    public boolean removeDevice(int index) {
        if (index >= gwList.size() || index < 0) {
            return false;
        }
        SaveData cp = gwList.get(index);
        // cp.flags serves as the gateway id for the mcmd, nv-para and nv cleanup that follows.
        removeGateway(cp.flags);
        if (nvParaList != null) {
            for (int i = 0; i < nvParaList.size(); i++) {
                if (cp.flags == nvParaList.get(i).nvId) {
                    removeGwConfig(i);
                }
            }
        }
        if (nvList != null) {
            for (int i = 0; i < nvList.size(); i++) {
                if (cp.flags == nvList.get(i).code) {
                    removeNv(i);
                }
            }
        }
        int affected = dataStore.deleteGwCp(cp.flags);
        // gwList and deviceInfoList are parallel lists, and the same index is removed from both.
        // They must stay the same length and in the same order.
        gwList.remove(index);
        deviceInfoList.remove(index);
        FileLogger.logDebug("CommHelper", "DelDevice, count:" + gwList.size());
        // Reports success only when the database delete affected at least one row. The in-memory
        // entries are removed either way.
        return affected > 0;
    }

    /**
     * Returns the first entry with this type number and never returns null.
     */
    public NvType findNvCp(short typeNo) {
        for (int i = 0; i < nvDataList.size(); i++) {
            if (nvDataList.get(i).typeId == typeNo) {
                return nvDataList.get(i);
            }
        }
        // unknown type: return a placeholder entry whose name shows the type number
        NvType stub = new NvType();
        stub.typeId = 0;
        String msg = "type: " + typeNo;
        byte[] bytes = stringToBytes(msg);
        // The copy assumes stub.data is at least as long as the message bytes. The longest
        // message, "type: -32768", has 12 characters.
        for (int i = 0; i < bytes.length; i++) {
            stub.data[i] = bytes[i];
        }
        return stub;
    }

    /**
     * Only entries whose id equals entityId are pruned, and entries with other ids are kept.
     * Matching uses both id and type.
     */
    public void syncAvControls(long entityId, ArrayList<AvCp> cpList) {
        FileLogger.logDebug("CommHelper", "SyncAvCp");
        for (int i = 0; i < cpList.size(); i++) {
            addAvEntry(cpList.get(i));
        }
        for (int i = avList.size() - 1; i >= 0; i--) {
            if (avList.get(i).id == entityId) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (avList.get(i).id == cpList.get(j).id
                            && avList.get(i).type == cpList.get(j).type) {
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
                if (avList.get(i).id == avList.get(j).id
                        && avList.get(i).type == avList.get(j).type) {
                    removeAvCp(j);
                }
            }
        }
    }

    public void sendLockEdit(int bitmap, short selector, byte mode, LockPacket pkt) {
        transport.sendLockPacket(mode, selector, pkt, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onQueryAck(short errCode) {
        // The acknowledgement goes to the user listener only while the user interface is active.
        if (interfaceType != INTERFACE_USER) {
            return;
        }
        if (checkCodeCallback != null) {
            checkCodeCallback.HandleEditUserInfo(errCode);
        }
    }

    /**
     * The database row keyed by stamp and mode goes first, then the list entry. An out-of-range
     * index returns false.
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
     * Collects the nv types linked to the gateway's entries through groupList, each at most once.
     * With filterPending set, types that have a pending event for gwId are left out.
     */
    public ArrayList<NvType> getRelatedNvData(int gwId, boolean filterPending) {
        ApList ap = findGwInfo(gwId);
        ArrayList<NvType> result = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            for (int k = 0; k < ap.count; k++) {
                // Only the entries before the first null are used, even when count is larger.
                if (ap.entries[k] == null) {
                    break;
                }
                if (ap.entries[k].first == groupList.get(i).id) {
                    for (int j = 0; j < nvDataList.size(); j++) {
                        if (groupList.get(i).group == nvDataList.get(j).typeId) {
                            if (!result.contains(nvDataList.get(j))) {
                                if ((filterPending && !isEventPending(gwId, nvDataList.get(j).typeId)) || !filterPending) {
                                    result.add(nvDataList.get(j));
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
     * Group entries are matched on id, group and slot together.
     */
    public void syncGroups(ArrayList<ChNvItem> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addGwCpEntry(cpList.get(i));
        }
        if (groupList.size() > cpList.size()) {
            for (int i = groupList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (groupList.get(i).id == cpList.get(j).id
                            && groupList.get(i).group == cpList.get(j).group
                            && groupList.get(i).slot == cpList.get(j).slot) {
                        found = true;
                    }
                }
                if (!found) {
                    removeGroupAt(i);
                }
            }
        }
        for (int i = 0; i < groupList.size() - 1; i++) {
            for (int j = groupList.size() - 1; j > i; j--) {
                if (groupList.get(i).id == groupList.get(j).id
                        && groupList.get(i).group == groupList.get(j).group
                        && groupList.get(i).slot == groupList.get(j).slot) {
                    removeGroupAt(j);
                }
            }
        }
    }

    public void sendEditFinger(int bitmap, short selector, byte value) {
        transport.sendFinger(selector, value, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onFlagChanged(short typeNo, byte slot) {
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditFinger(typeNo, slot);
        }
    }

    public boolean removeGateway(int gwId) {
        // -1 means no gateway, and nothing is removed.
        if (gwId == -1) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelMcmdCp, gw_id:" + gwId);
        if (mcmdList != null) {
            for (int i = 0; i < mcmdList.size(); i++) {
                if (mcmdList.get(i).height == gwId) {
                    FileLogger.logDebug("CommHelper", "DelMcmdCp, mcmd_index:" + i);
                    mcmdList.remove(i);
                    // Steps back so the element shifted into slot i is checked as well.
                    i--;
                }
            }
        }
        dataStore.deleteMcmdsByGw(gwId);
        return true;
    }

    /**
     * Returns the first record for this gateway whose revision has a qualifying flag entry, or
     * null.
     */
    public DeviceRecord findCpByGw(int gwId) {
        for (int i = 0; i < nvList.size(); i++) {
            if (gwId == nvList.get(i).code) {
                for (int k = 0; k < cpFlagList.size(); k++) {
                    if (cpFlagList.get(k).header == nvList.get(i).revision
                            && (cpFlagList.get(k).timestamp & 0x1200) == 0x1000) {
                        return nvList.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * vendorList is read at the same index as cpList, so it must have at least as many elements.
     */
    public void syncDevices(ArrayList<SaveData> cpList, ArrayList<Byte> vendorList) {
        for (int i = 0; i < cpList.size(); i++) {
            addGwCp(cpList.get(i), vendorList.get(i).byteValue());
        }
        // Stale devices are pruned only when the local list is longer than the incoming one. The
        // scan runs from the end, so removing index i leaves the lower indexes still to be visited
        // unchanged.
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
        // Once devices are pruned, any nv record whose code no longer matches a remaining device's
        // flags is dropped too.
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
        // Keeps the first entry for each flags value. j walks downward, so a removal only shifts
        // entries that have already been compared.
        for (int i = 0; i < gwList.size() - 1; i++) {
            for (int j = gwList.size() - 1; j > i; j--) {
                if (gwList.get(i).flags == gwList.get(j).flags) {
                    removeDevice(j);
                }
            }
        }
    }

    @Override
    public void onDataBlock(short typeNo, byte slot, short length, byte[] data) {
        if (interfaceType != INTERFACE_LOCK) {
            return;
        }
        if (lockCallback != null) {
            lockCallback.HandleLockEditApp(typeNo, slot);
        }
    }

    /**
     * An out-of-range index returns false. Otherwise the row keyed by first and second is deleted,
     * then the list entry.
     */
    public boolean removeApp(int index) {
        if (index >= appList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvAb(appList.get(index).first, appList.get(index).second);
        appList.remove(index);
        return true;
    }

    public int getNvIndex() {
        return counter;
    }

    /**
     * The first pass drops local records that share mode and height with an incoming record but
     * differ in stamp, except records with height -1. The table and list are then cleared and
     * rebuilt from cpList.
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
        // Keeps the first record for each combination of stamp and mode.
        for (int i = 0; i < mcmdList.size() - 1; i++) {
            for (int j = mcmdList.size() - 1; j > i; j--) {
                if (mcmdList.get(i).stamp == mcmdList.get(j).stamp
                        && mcmdList.get(i).mode == mcmdList.get(j).mode) {
                    removeMcmd(j);
                }
            }
        }
    }

    public void sendAppSetting(int bitmap, short selector, short payload) {
        transport.sendApp(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    @Override
    public void onTimedCommand(int bitmap, short errCode, byte slot, byte count, FrameBuffer2 data) {
        FileLogger.logDebug("CommHelper", "GetNvDataUpResult,GwId" + bitmap + ",count:" + count + ",Interface:" + interfaceType);
        ArrayList<AlarmRecord> result = buildNvDataList(bitmap, slot, count, data);
        if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleNvDataUp(result);
            }
        } else if (interfaceType == INTERFACE_NV) {
            if (channelHandler != null) {
                channelHandler.HandleNvDataUp(result);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataUp(result);
            }
        } else {
            // Interfaces other than user, nv and lock mark the helper busy. Only RF learn also
            // receives the result.
            busy = true;
            if (interfaceType == INTERFACE_RF_LEARN) {
                if (learnHandler != null) {
                    learnHandler.HandleRfLearnTest(result);
                }
            }
        }
        // The reply is sent after dispatch whatever the interface type, and it passes the received
        // errCode back.
        sendNvCommand(bitmap, (short) 0, errCode);
    }

    public boolean removeNv(int index) {
        if (index >= nvList.size() || index < 0) {
            return false;
        }
        FileLogger.logDebug("CommHelper", "DelNvCp, index:" + index);
        DeviceRecord snapshot = nvList.get(index);
        // Dependent parameter entries for this code and vendor go before the record itself.
        removeNvEntries(snapshot.code, snapshot.vendor);
        dataStore.deleteNvCp(snapshot.code, snapshot.vendor);
        // paramList and nvList are kept index-aligned, so both lose the same index.
        paramList.remove(index);
        nvList.remove(index);
        return true;
    }

    /**
     * Returns the first entry with this header, or null when there is none.
     */
    public LargeFrame findNvInfo(short headerId) {
        for (int i = 0; i < cpFlagList.size(); i++) {
            if (cpFlagList.get(i).header == headerId) {
                return cpFlagList.get(i);
            }
        }
        return null;
    }

    /**
     * App entries are matched on first and second together.
     */
    public void syncApps(ArrayList<Pair> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addWip(cpList.get(i));
        }
        if (appList.size() > cpList.size()) {
            for (int i = appList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (appList.get(i).first == cpList.get(j).first
                            && appList.get(i).second == cpList.get(j).second) {
                        found = true;
                    }
                }
                if (!found) {
                    removeApp(i);
                }
            }
        }
        for (int i = 0; i < appList.size() - 1; i++) {
            for (int j = appList.size() - 1; j > i; j--) {
                if (appList.get(i).first == appList.get(j).first
                        && appList.get(i).second == appList.get(j).second) {
                    removeApp(j);
                }
            }
        }
    }

    public void sendNvControl(int bitmap, short selector, short payload) {
        transport.sendNvCtrl(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * Returns 0 when no device parameters are loaded.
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
     * The database row is keyed by nvId, slot and entryId together.
     */
    public boolean removeGwConfig(int index) {
        if (index >= nvParaList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvParaEntry(nvParaList.get(index).nvId,
                nvParaList.get(index).slot,
                nvParaList.get(index).entryId);
        nvParaList.remove(index);
        return true;
    }

    /**
     * Collects the cpFlagList entries whose header equals the slot of a group entry that has this
     * group number and is linked to the gateway. Each entry is added at most once.
     */
    public ArrayList<LargeFrame> findNvInfoList(int gwId, short group) {
        ArrayList<LargeFrame> result = new ArrayList<>();
        ApList ap = findGwInfo(gwId);
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).group == group) {
                for (int k = 0; k < ap.count; k++) {
                    if (ap.entries[k] == null) {
                        break;
                    }
                    if (ap.entries[k].first == groupList.get(i).id) {
                        for (int j = 0; j < cpFlagList.size(); j++) {
                            if (cpFlagList.get(j).header == groupList.get(i).slot) {
                                if (!result.contains(cpFlagList.get(j))) {
                                    result.add(cpFlagList.get(j));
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
     * Only records whose code equals gwId are pruned. Records are matched on code and vendor.
     */
    public void syncNvs(int gwId, ArrayList<DeviceRecord> cpList) {
        FileLogger.logDebug("CommHelper", "SyncNvCp");
        for (int i = 0; i < cpList.size(); i++) {
            addNvRecord(cpList.get(i));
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
        transport.readNv(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * Returns an empty string when no device parameters are loaded.
     */
    public String getStatusText() {
        if (deviceParams == null) {
            return "";
        }
        return bytesToString(deviceParams.serial);
    }

    @Override
    public void onLongPayload(short typeNo, byte slot, short flags, byte[] buffer, byte channel, int offset, int length) {
        // Payload callbacks are forwarded only while the RF learn interface is active.
        if (interfaceType != INTERFACE_RF_LEARN) {
            return;
        }
        if (learnHandler != null) {
            learnHandler.HandleLockGetCtei(typeNo, slot, buffer, channel, offset, length);
        }
    }

    /**
     * The database rows are deleted first, and the method always reports true.
     */
    public boolean removeNvEntries(int gwId, short vendor) {
        dataStore.deleteNvPara(gwId, vendor);
        for (int i = 0; i < nvParaList.size(); i++) {
            if (nvParaList.get(i).nvId == gwId && nvParaList.get(i).slot == vendor) {
                nvParaList.remove(i);
            }
        }
        return true;
    }

    /**
     * Returns -1 when no group entry has this group and slot.
     */
    public short findGroupId(short group, short slot) {
        for (int i = 0; i < groupList.size(); i++) {
            ChNvItem candidate = groupList.get(i);
            if (candidate.group == group && candidate.slot == slot) {
                return candidate.id;
            }
        }
        return -1;
    }

    /**
     * Pruning is limited to this gwId and vendor and matches by entryId alone. The duplicate pass
     * compares nvId, slot and entryId.
     */
    public void syncGwConfigs(int gwId, short vendor, ArrayList<NvPara> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addNvPara(cpList.get(i));
        }
        for (int i = nvParaList.size() - 1; i >= 0; i--) {
            if (nvParaList.get(i).nvId == gwId && nvParaList.get(i).slot == vendor) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvParaList.get(i).entryId == cpList.get(j).entryId) {
                        found = true;
                    }
                }
                if (!found) {
                    removeGwConfig(i);
                }
            }
        }
        for (int i = 0; i < nvParaList.size() - 1; i++) {
            for (int j = nvParaList.size() - 1; j > i; j--) {
                if (nvParaList.get(i).nvId == nvParaList.get(j).nvId
                        && nvParaList.get(i).slot == nvParaList.get(j).slot
                        && nvParaList.get(i).entryId == nvParaList.get(j).entryId) {
                    removeGwConfig(j);
                }
            }
        }
    }

    public void sendGroupSetting(int bitmap, short selector, short payload) {
        transport.sendGroupCmd(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }

    /**
     * Returns the serial array itself rather than a copy, so changes made by the caller reach
     * deviceParams.serial. Returns null when no parameters are loaded.
     */
    public byte[] getStatusBytes() {
        if (deviceParams == null) {
            return null;
        }
        return deviceParams.serial;
    }

    @Override
    public void onTimedReply(short opcode, int bitmap, byte slot, byte count, FrameBuffer2 data) {
        FileLogger.logDebug("CommHelper", "SetNvDataRdResult:" + opcode + ",GwId:" + bitmap + ",BitMd:" + slot + ",Count:" + count);
        ArrayList<AlarmRecord> result = null;
        // Only opcode 0 carries data. For every other opcode the listeners receive a null list.
        if (opcode == 0) {
            result = buildNvDataList(bitmap, slot, count, data);
        }
        // status 14: the user is offline
        if (opcode == 14) {
            FileLogger.logDebug("CommHelper", "NvDataRd, user offline");
            // deviceParams must be set here, because its serial and key are read directly.
            instance.resetOnUserOffline(deviceParams.serial, deviceParams.key);
            instance.runDelayed(1500);
        } else if (interfaceType == INTERFACE_USER) {
            if (checkCodeCallback != null) {
                checkCodeCallback.HandleNvDataRd(opcode, result);
            }
        } else if (interfaceType == INTERFACE_LOCK) {
            if (lockCallback != null) {
                lockCallback.HandleNvDataRd(opcode, result);
            }
        } else {
            // Any other interface only marks the helper busy, and no listener is told.
            busy = true;
        }
    }

    public boolean removeNvData(int index) {
        if (index >= nvDataList.size() || index < 0) {
            return false;
        }
        dataStore.deleteNvType(nvDataList.get(index).typeId);
        nvDataList.remove(index);
        return true;
    }

    /**
     * Packs the first two bytes of the Android id into bits 0-15 and the first two bytes of the
     * hardware serial into bits 16-31. With id bytes 0x31, 0x32 and serial bytes 0x41, 0x42, the
     * result is 0x42413231. Each byte array must hold at least two bytes, or indexing throws
     * ArrayIndexOutOfBoundsException.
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
     * Entries are matched by typeId alone.
     */
    public void syncNvData(ArrayList<NvType> cpList) {
        for (int i = 0; i < cpList.size(); i++) {
            addCpPara(cpList.get(i));
        }
        if (nvDataList.size() > cpList.size()) {
            for (int i = nvDataList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = 0; j < cpList.size(); j++) {
                    if (nvDataList.get(i).typeId == cpList.get(j).typeId) {
                        found = true;
                    }
                }
                if (!found) {
                    removeNvData(i);
                }
            }
        }
        for (int i = 0; i < nvDataList.size() - 1; i++) {
            for (int j = nvDataList.size() - 1; j > i; j--) {
                if (nvDataList.get(i).typeId == nvDataList.get(j).typeId) {
                    removeNvData(j);
                }
            }
        }
    }

    public void sendNvSetting(int bitmap, short selector, short payload) {
        transport.setNv(selector, payload, buildGatewayPacket(bitmap, (byte) 0));
    }
}
