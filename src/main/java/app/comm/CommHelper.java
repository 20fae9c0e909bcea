package app.comm;

import android.content.Context;

import app.expression.DebugFlags;
import app.db.ControlDatabase;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.core.comm.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.net.packet.NetworkUtils;
import app.util.FileLogger;
import app.util.PeriodicTimer;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceStatus;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.PacketHeader;
import com.calmelin.communicator.parameters.RawRecord;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.ServerRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CommHelper implements DeviceCommandListener, PeriodicTimer.TimerListener {
    public static byte TYPE_UNDEF;
    public static byte INTERFACE_USER = 1;
    public static byte INTERFACE_LOCK = 2;
    public static byte MODE_GATEWAY = 3;
    public static byte INTERFACE_RF_LEARN = 4;
    public static byte INTERFACE_MCMD = 5;
    public static byte INTERFACE_DEVICE = 6;
    public static byte MODE_SIXTH = 7;
    public static byte MODE_SCENE = 8;
    public static byte INTERFACE_NV = 9;

    private static CommHelper instance;

    private static final boolean DEBUG = DebugFlags.DEBUG;

    private Context context;
    private DeviceOperationListener deviceOperationListener;
    private GatewayListener gatewayListener;
    private GatewayEditListener gatewayEditListener;
    private LockEditListener lockEditListener;
    private AvEditListener avEditListener;
    private McmdEditListener mcmdEditListener;
    private boolean busy;
    private McmdDeleteListener mcmdDeleteListener;
    private boolean connected;
    private AvDeleteListener avDeleteListener;
    private boolean pendingSend;
    private NvEditListener nvEditListener;
    private ServerRecord deviceParams;
    private GwInfo deviceData;
    private RawRecord deviceInfo2;
    public boolean encrypted;
    private PacketHeader cloudParams;
    public int pendingCount;
    public short channelId;
    public long channelValue;
    private ArrayList<Short> gwIdList;
    private Timer timer;
    private StatusTimerTask timerTask;
    private byte interfaceType;
    public short pendingNvId;
    public long bitmask;
    private CommProtocol transport;
    private ControlDatabase dataStore;
    private List<Integer> pendingGwIds;
    private final String cloudUrl;
    private final String cloudAddress;
    private final short deviceCode;
    private final String backupIp;
    private final short backupPort;
    public RunStatus runStatus;
    public OperaAction operaAction;
    public int connectAttempts;
    public int errorCount;
    private boolean addOrUpdateGw;
    private byte gwIndex;
    private short lastGwId;
    private byte lastCmd;
    private boolean passwordLowChanged;
    private boolean passwordHighChanged;
    private final int maxPacketSize;
    private PeriodicTimer gwTimer;
    private PeriodicTimer handler;
    public String userName;
    public String token;
    public int sessionId;
    private int loginCooldown;
    private byte lastSlot;
    private int counter;
    public byte mcmdSeq;
    public byte ipMode;
    public Record mcmdGroup;
    public int lastError;
    public ArrayList<String> nameList;
    public int cfgCount;
    public int maxMask;
    public ArrayList<String> nameList2;
    public int scanIndex;
    public ArrayList<DeviceRecord> nvList;
    public ArrayList<ScheduleEntry> paramList;
    public ArrayList<NvPara> nvParaList;
    public ArrayList<String> gwNameList;
    /**
     * gwList and deviceInfoList are read with the same index, so entry i of one belongs to entry i
     * of the other. They must be added to and removed from together.
     */
    public ArrayList<SaveData> gwList;
    public ArrayList<DeviceConfig> deviceInfoList;
    public ArrayList<Record> mcmdList;
    public int[] mcmdStates;
    public ArrayList<AvCp> avList;
    public int[] avStates;
    public ArrayList<Pair> appList;
    public ArrayList<AbType> ackList;
    public ArrayList<NvType> nvDataList;
    public ArrayList<LargeFrame> cpFlagList;
    public ArrayList<ChNvItem> chNvList;
    private DeviceRecord alarmNv;

    public CommHelper() {
        this.cloudUrl = "https://cloud.example";
        this.cloudAddress = "203.0.113.10";
        this.deviceCode = (short) 10293;
        this.backupIp = "203.0.113.11";
        this.backupPort = (short) 10293;
        this.runStatus = RunStatus.RUNSTATUS_UNDEF;
        this.operaAction = OperaAction.OPERAACTION_NONE;
        this.connectAttempts = 0;
        this.errorCount = 0;
        this.addOrUpdateGw = false;
        this.gwIndex = (byte) -1;
        this.lastGwId = (short) -1;
        this.lastCmd = (byte) 0;
        this.passwordLowChanged = false;
        this.passwordHighChanged = false;
        this.maxPacketSize = 1350;
        // Both timers report to this object through TimerListener. The names only label them.
        this.gwTimer = new PeriodicTimer(this);
        this.gwTimer.setName("HeartBeat");
        this.handler = new PeriodicTimer(this);
        this.handler.setName("MiscTimer");
        this.userName = null;
        this.token = null;
        this.sessionId = 0;
        this.loginCooldown = 0;
        this.lastSlot = (byte) -1;
        this.counter = 0;
        this.mcmdSeq = (byte) -1;
        this.ipMode = (byte) -1;
        this.mcmdGroup = new Record();
        this.lastError = 0;
        this.nameList = new ArrayList<>();
        this.cfgCount = 0;
        // 134217727 is 2^27 - 1, which has the low 27 bits set.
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
        this.mcmdStates = new int[32];
        this.avList = new ArrayList<>();
        this.avStates = new int[32];
        this.appList = new ArrayList<>();
        this.ackList = new ArrayList<>();
        this.nvDataList = new ArrayList<>();
        this.cpFlagList = new ArrayList<>();
        this.chNvList = new ArrayList<>();
        this.alarmNv = null;
        // This runs last so the timers and lists above exist before polling starts.
        setPolling(true);
    }

    /**
     * The instance is created on the first call. The lock keeps two threads from each constructing
     * one.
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
     * Decoding stops at the first zero byte, so {65,66,0,67} gives "AB". Bytes are decoded with
     * the platform default charset.
     */
    private String bytesToString(byte[] data) {
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return new String(data, 0, length);
    }

    private void setP2PParameter(int index) {
        FileLogger.logDebug("CommHelper", "start SetP2PParameter");
        if (index < 0 || index >= this.deviceInfoList.size()) {
            return;
        }
        DeviceConfig device = this.deviceInfoList.get(index);
        // Only a device whose channel is still 0 is handled here. Once a channel is chosen, later
        // calls leave the device alone.
        if (device.channel == 0) {
            int networkType = NetworkUtils.getNetworkType(this.context);
            // On network types 0 and 1 the channel is set to 1, so P2P is not tried again for this
            // device.
            if (networkType == 1 || networkType == 0) {
                FileLogger.logDebug("CommHelper", "NetworkType is mobile or none, no try P2P");
                device.channel = 1;
                return;
            }
            boolean sameAddress = true;
            // A maxValue of 0 is treated as an offline gateway. Otherwise it is compared with
            // deviceInfo2.value, which must be set before this runs.
            if (device.maxValue != 0) {
                int currentIpHash = deviceInfo2.value;
                if (device.maxValue != currentIpHash) {
                    sameAddress = false;
                }
                // bank, slot and zone are set to 2, 1 and 1 for both local and P2P attempts.
                // onP2PTryResult clears them to 0 on success.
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
                // The local IP scan is started once. addOrUpdateGw stays true, so later offline
                // gateways do not start another scan.
                if (!this.addOrUpdateGw) {
                    this.addOrUpdateGw = true;
                    scanIpRange(1);
                }
            }
        }
    }

    /**
     * This returns false when exactly one side has fewer than length bytes after its offset. When
     * both are short with equal remainders, they are compared as far as they go, so {1,2} against
     * {1,2} with length 4 gives true.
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
     * Empty pieces are kept, so "a,,b" gives ["a","","b"] and "a," gives ["a",""].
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
     * A null string becomes an empty array. The encoding uses the platform default charset.
     */
    private byte[] stringToBytes(String str) {
        if (str == null) {
            str = "";
        }
        return str.getBytes();
    }

    /**
     * The result of buildGatewayPacket is passed on as it is, and it is null when gwId is not in
     * gwList.
     */
    private void notifyNvChange(int gwId, short nvId) {
        DeviceStatus deviceStatus = buildGatewayPacket(gwId, (byte) 0);
        transport.editAliIdAlias(nvId, deviceStatus);
    }

    /**
     * Every occurrence is removed, including ones formed by an earlier removal. For example,
     * "aabb" without "ab" becomes "ab", then "". A null str returns null.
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

    private boolean isEventPending(int nvId, short groupType) {
        // Only group type 3 can report a pending event. It is pending while nvList holds an entry
        // with the same code and model.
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

    private DeviceStatus buildGatewayPacket(int gwId, byte frameType) {
        byte index = -1;
        for (int i = 0; i < this.gwList.size(); i++) {
            if (gwId == this.gwList.get(i).flags) {
                index = (byte) i;
                break;
            }
        }
        // An unknown gwId returns null.
        if (index == -1) {
            return null;
        }
        DeviceStatus packet = new DeviceStatus();
        packet.code = this.gwList.get(index).sequence;
        packet.length = this.gwList.get(index).flags;
        // This reads deviceInfo2, which must be set before any packet is built.
        packet.offset = this.deviceInfo2.id;
        packet.height = this.deviceInfoList.get(index).deviceCode;
        packet.mode = frameType;
        // level 2 is local, 3 is P2P, anything else goes through the relay
        switch (this.deviceInfoList.get(index).level) {
            case 2:
                FileLogger.logDebug("CommHelper", "Local communication,GwId:" + gwId);
                packet.total = this.deviceInfoList.get(index).limit;
                packet.port = this.deviceInfoList.get(index).minValue;
                packet.size = 0;
                packet.width = 0;
                break;
            case 3:
                FileLogger.logDebug("CommHelper", "P2P communication,GwId:" + gwId);
                packet.total = this.deviceInfoList.get(index).maxValue;
                packet.port = this.deviceInfoList.get(index).step;
                packet.size = 0;
                packet.width = 0;
                break;
            // For the relay path, size and width come from maxValue and step, while total and port
            // come from count and rank. The local and P2P paths set size and width to 0.
            case 4:
                FileLogger.logDebug("CommHelper", "Trans communication,GwId:" + gwId);
                packet.size = this.deviceInfoList.get(index).maxValue;
                packet.width = this.deviceInfoList.get(index).step;
                packet.total = this.deviceInfoList.get(index).count;
                packet.port = this.deviceInfoList.get(index).rank;
                break;
            default:
                FileLogger.logDebug("CommHelper", "Unknow, trans communication,GwId:" + gwId);
                packet.size = this.deviceInfoList.get(index).maxValue;
                packet.width = this.deviceInfoList.get(index).step;
                packet.total = this.deviceInfoList.get(index).count;
                packet.port = this.deviceInfoList.get(index).rank;
                break;
        }
        return packet;
    }

    /**
     * This builds the same packet shape as buildGatewayPacket without a gwList lookup. code and
     * length are both gwId, and the address fields come from deviceParams, which must be set.
     */
    private DeviceStatus buildGwArgsAlt(int gwId, byte frameType) {
        DeviceStatus packet = new DeviceStatus();
        packet.code = gwId;
        packet.size = 0;
        packet.width = 0;
        packet.length = gwId;
        packet.offset = this.deviceInfo2.id;
        packet.height = this.deviceParams.offset;
        packet.mode = frameType;
        packet.total = this.deviceParams.count;
        packet.port = this.deviceParams.delay;
        return packet;
    }

    private void onP2PTryResult(short errCode, int gwId, int index) {
        if (index < 0 || index >= this.deviceInfoList.size()) {
            return;
        }
        // Success sets level from the channel that was tried (2 local, 3 P2P) and resets the retry
        // fields. Any other channel returns with nothing changed, and a nonzero errCode is only
        // logged.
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

    private void onPasswordChanged(int gwId, int index, byte rawPassword) {
        int newPassword;
        // Masking with 255 reads the byte as unsigned, so -16 becomes 240 before it is compared
        // with the stored id. An unchanged id, or an index outside deviceInfoList, returns without
        // touching anything.
        if (index < 0 || index >= this.deviceInfoList.size() || (newPassword = rawPassword & 255) == this.deviceInfoList.get(index).extra) {
            return;
        }
        FileLogger.logDebug("CommHelper", "Password Changed, NewPwId:" + newPassword + ",OldPwId:" + ((int) this.deviceInfoList.get(index).extra));
        // A first password id (old value 0) is only stored. The nibble flags and heartbeats are
        // raised only when a known id changes.
        if (this.deviceInfoList.get(index).extra != 0) {
            // low nibble and high nibble carry separate password ids
            if ((this.deviceInfoList.get(index).extra & 15) != (rawPassword & 15)) {
                this.passwordLowChanged = true;
            }
            if ((this.deviceInfoList.get(index).extra & 240) != (rawPassword & 240)) {
                this.passwordHighChanged = true;
            }
            if (this.lastCmd <= 0) {
                // This only starts a new countdown when none is running. Example: 4 gateways gives
                // 12/10 + 12%10 + 1 = 1 + 2 + 1 = 4, and 0 gateways gives 1. The sum is narrowed
                // to a byte.
                this.lastCmd = (byte) ((this.gwList.size() * 3 / 10) + (this.gwList.size() * 3 % 10) + 1);
                sendHeartbeats();
            }
        }
        this.deviceInfoList.get(index).extra = (short) newPassword;
        this.dataStore.updateGwPwId(gwId, this.deviceInfoList.get(index).extra);
    }

    /**
     * The layout is little-endian: byte 0 holds the lowest 8 bits, so 0x0102 gives {0x02, 0x01, 0,
     * 0, 0, 0, 0, 0}.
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
     * This sets bits startBit through startBit+length-1, so bitMask(2, 3) gives 0b11100 = 28. A
     * length of 0 or less gives 0. Java masks long shift counts to 6 bits, so bit 64 lands on bit
     * 0.
     */
    private long bitMask(int startBit, int length) {
        long mask = 0;
        for (int i = startBit; i < startBit + length; i++) {
            mask |= 1L << i;
        }
        return mask;
    }

}
