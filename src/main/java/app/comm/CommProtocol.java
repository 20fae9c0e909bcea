/*
 * Speaks a binary request and reply protocol with gateways over one UDP socket. Each public
 * builder fills the shared txBuf and builds a frame of a 26-byte header plus payload. It wraps the
 * frame in a Packet that carries a resend countdown and a resend count from getTimeout and
 * getChannelType, and pushes it onto txQueue. RetryTask, run by a Timer every 2 ms, counts those
 * frames down, resends them through onSendTimeout and calls reportFrameStatus when one runs out.
 * Incoming datagrams reach onReceive, which drops repeats, matches replies to queued requests and
 * removes them, copies the bytes into rxQueue and posts the slot index to RxHandler on its own
 * HandlerThread, where the frame is parsed and handed to the DeviceCommandListener method for its
 * command. The constructor starts the socket, worker thread and timer, and shutdown, restart,
 * closeLocal and closeRemote change the socket and queues later.
 */
package app.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.expression.DebugFlags;
import app.iot.comm.frame.AirkissConfig;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.DataBuffer;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.LockPacket;
import app.iot.core.model.ActionInfo;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.Record;
import app.evvidex.frame.ResultFrame;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;
import app.net.packet.AsyncUdpSocket;
import app.net.packet.NetworkUtils;
import app.net.packet.Packet;
import app.net.packet.PacketData;
import app.net.packet.PacketPool;
import app.net.packet.PacketRingBuffer;
import app.net.packet.SequenceInfo;
import app.net.packet.UdpReceiveListener;
import app.util.FileLogger;

import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.DeviceStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with AsyncUdpSocket as its UdpReceiveListener, so datagrams arrive in onReceive.
 * Builders run on their callers' threads, resends on the Timer thread, and parsing and result
 * callbacks on the worker thread.
 */
public class CommProtocol implements UdpReceiveListener {

    /**
     * Copy of the shared debug flag. When false, the per-frame log lines in onReceive,
     * onSendTimeout and RxHandler are skipped, while the other log calls still run.
     */
    private static final boolean DEBUG = DebugFlags.DEBUG;
    /**
     * Receives every result, failure and unsolicited report. Each call site checks it for null, so
     * with no listener frames are still sent, matched and parsed, but nothing is reported.
     */
    private DeviceCommandListener listener = null;

    /**
     * Both sizes are 20. The loops over txQueue in onReceive and RetryTask use byte counters,
     * which stay well below 128 at this size.
     */
    private final byte rxCapacity = 20, txCapacity = 20;
    /**
     * Null after shutdown until restart or closeLocal makes a new one. getLocalPort and
     * onSendTimeout need it to be set.
     */
    private AsyncUdpSocket transport = null;
    /**
     * Sequence number source. It starts at a random value from 0 to 999, moves by 3 for each new
     * request and wraps as a short, e.g. 998, then 1001, then 1004. It ends up in header bytes
     * 19–20, where reportFrameStatus reads it back low byte first.
     */
    private short snCounter;

    /**
     * Requests waiting for a reply. The builders and resendTmpFrame fill it, RetryTask counts its
     * entries down, and onReceive removes an entry when a reply matches it.
     */
    private PacketPool txQueue;
    /**
     * Created and dropped together with retryTask by setHeartbeat. Both are null while the
     * heartbeat is off.
     */
    private Timer timer;
    private RetryTask retryTask;

    /**
     * Scratch frame that every builder writes field by field and then builds, so one build must
     * finish before the next begins. The Packet is created from the built byte array.
     */
    private ResultFrame txBuf;
    /**
     * Ring of received frames. onReceive pushes copies and posts the slot index, RxHandler pops by
     * that index, and the repeat filter in onReceive scans its slots.
     */
    private PacketRingBuffer rxQueue;
    /**
     * Parse target used only inside RxHandler.handleMessage, on the worker thread. It is cleared
     * before each parse so that fields from the previous frame do not carry over.
     */
    private ResultFrame rxBuf;
    private RxHandler rxHandler;

    /**
     * Worker thread that owns rxHandler's looper. onReceive replaces both if the thread is found
     * dead, so later messages go to a live looper.
     */
    private HandlerThread workerThread;
    /**
     * Frame kept by handleAckFrame when its reply carried one of the listed result codes.
     * resendTmpFrame pushes it again, and only handleAckFrame changes it.
     */
    private Packet pendingFrame;

    /**
     * txQueue is built before setHeartbeat starts the Timer with zero delay, because RetryTask
     * reads txQueue on its very first run.
     */
    public CommProtocol(DeviceCommandListener clientListener) {
        this.listener = clientListener;
        transport = new AsyncUdpSocket(this);
        transport.start();
        txBuf = new ResultFrame();
        rxBuf = new ResultFrame();
        // Math.random() * 1000 lies in [0, 1000), so the cast gives a value from 0 to 999.
        snCounter = (short) (Math.random() * 1000);

        rxQueue = new PacketRingBuffer(rxCapacity);
        txQueue = new PacketPool((byte) txCapacity);

        // Frames are parsed on this thread rather than inside onReceive. onReceive recreates it
        // under the same name if it dies.
        workerThread = new HandlerThread("UdpRxHandleThread");
        workerThread.start();
        rxHandler = new RxHandler(workerThread.getLooper());
        setHeartbeat(true);

    }

    /**
     * Reuses the current socket if one exists and starts it again, then starts a new heartbeat.
     * The queues are left as they are.
     */
    public void restart() {
        if (transport == null) {
            transport = new AsyncUdpSocket(this);
        }
        transport.start();
        setHeartbeat(true);
    }

    /**
     * Stops and drops the socket, stops the heartbeat and empties both queues, so nothing queued
     * before the call is resent after a later restart.
     */
    public void shutdown() {
        if (transport != null) {
            transport.stop();
            transport = null;
        }

        setHeartbeat(false);
        clearRxTxBuf();
    }

    // Closes the local UDP socket and opens a new one (new port), e.g. after the network changed
    public void closeLocal() {
        // Only the socket changes. The heartbeat and both queues stay, so frames still queued are
        // resent through the new socket on later ticks.
        if (transport != null) {
            transport.stop();
        }
        transport = new AsyncUdpSocket(this);
        transport.start();
    }

    // Drops the frames still waiting for a reply from the old addresses
    public void closeRemote() {
        // Empties both queues but leaves the socket and the heartbeat running.
        clearRxTxBuf();
    }

    /**
     * true always creates a new Timer and RetryTask. false cancels and clears the current pair,
     * and does nothing if none exists.
     */
    public void setHeartbeat(boolean enable) {
        if (enable) {
            timer = new Timer();
            retryTask = new RetryTask();
            // Zero delay and a 2 ms period. The values from getTimeout count these ticks, so 750
            // ticks are about 1.5 s when the timer keeps pace.
            timer.schedule(retryTask, 0L, 2L);
        } else if (timer != null) {
            // Cancelling the Timer stops future runs. The task is cancelled as well, and both
            // references are dropped so a later enable starts from new objects.
            timer.cancel();
            retryTask.cancel();
            timer = null;
            retryTask = null;
        }
    }

    /**
     * The null checks let this run whatever state the queues are in. pendingFrame is not cleared,
     * so resendTmpFrame can still queue it afterwards.
     */
    public void clearRxTxBuf() {
        FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ClearRxTxBuf");
        if (txQueue != null) {
            txQueue.clear();
        }
        if (rxQueue != null) {
            rxQueue.clear();
        }
    }

    /**
     * Reads the port of the current socket. transport must be set, which is not the case between
     * shutdown and restart.
     */
    public short getLocalPort() {
        return transport.localPort;
    }


    /**
     * Called by RetryTask once a frame has used its last resend. It turns the raw frame into a
     * command byte plus a Bundle of the fields the listener needs to tell which request failed.
     */
    private void reportFrameStatus(byte[] frameBuffer) {
        if (listener != null) {
            // Frames that begin with the two bytes 0x31 0x61 carry their command at index 6
            // instead of 18, and they are reported with no bundle.
            if (frameBuffer[0] == (byte) 0x31 && frameBuffer[1] == (byte) 0x61) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjv163 didSendFailed,cmd:0x" + Integer.toHexString(frameBuffer[6] & 0xFF));
                listener.onExtraBundle(frameBuffer[6], null);
            } else if (frameBuffer[23] != 0x02 && frameBuffer[23] != 0x03) {
                Bundle bundle = null;
                int intData;

                // Commands not listed below leave bundle null, but they are still reported at the
                // end.
                byte cmd = frameBuffer[18];
                switch (cmd) {
                    // 0x84 reports the byte at index 28, which is payload offset 2 because the
                    // payload starts at index 26.
                    case (byte) 0x84:
                        bundle = new Bundle();
                        bundle.putByte("SubCmd", frameBuffer[28]);
                        break;
                    case (byte) 0xA1:
                        intData = 0x00;

                        // Little-endian gateway id from bytes 10–13, e.g. 0x78 0x56 0x34 0x12
                        // gives 0x12345678. These are the bytes that onReceive compares with a
                        // reply's bytes 14–17.
                        for (int i = 0; i < 4; ++i) {
                            intData |= ((frameBuffer[10 + i] & 0xFF) << (8 * i));
                        }
                        bundle = new Bundle();
                        bundle.putInt("GwId", intData);
                        short shortData = 0x00;

                        // Sequence number from bytes 19–20, low byte first, e.g. 0x34 0x12 gives
                        // 0x1234. RetryTask never raises this number for 0xA1, so it is still the
                        // value getLicCode returned.
                        for (int i = 0; i < 2; ++i) {
                            shortData |= ((frameBuffer[19 + i] & 0xFF) << (8 * i));
                        }
                        bundle.putShort("Sn", shortData);
                        break;
                    // These commands report the byte at index 26, the first payload byte, as
                    // SubCmd.
                    case (byte) 0x13:
                    case (byte) 0x46:
                    case (byte) 0x10:
                    case (byte) 0x11:
                    case (byte) 0x20:
                    case (byte) 0x21:
                    case (byte) 0xC8:
                    case (byte) 0xC9:
                    case (byte) 0xCA:
                        bundle = new Bundle();
                        bundle.putByte("SubCmd", frameBuffer[26]);
                        break;
                    // These commands report only the gateway id, decoded in the same way as for
                    // 0xA1.
                    case (byte) 0x40:
                    case (byte) 0xC0:
                    case (byte) 0xC2:
                    case (byte) 0xC3:
                        intData = 0x00;

                        for (int i = 0; i < 4; ++i) {
                            intData |= ((frameBuffer[10 + i] & 0xFF) << (8 * i));
                        }
                        bundle = new Bundle();
                        bundle.putInt("GwId", intData);
                        break;
                    // Code type from bytes 38–39. These are payload offsets 12–13, the last two
                    // bytes of the 14-byte payload that setChLearnReady sends.
                    case (byte) 0xC1:
                        short codeType = 0x00;

                        for (int i = 0; i < 2; ++i) {
                            codeType |= ((frameBuffer[38 + i] & 0xFF) << (8 * i));
                        }
                        bundle = new Bundle();
                        bundle.putShort("CodeType", codeType);
                        break;
                }
                // Reports byte 18 even when the bundle is null.
                listener.onExtraBundle(frameBuffer[18], bundle);
            }
        }
    }

    /**
     * Every builder below follows this shape. It runs only when cpStatus is non-null with a
     * nonzero socketIp and socketPort, the address the datagram goes to; targetIp, targetPort and
     * the gateway id go into the header. Otherwise it logs and, for some commands, reports -1 to
     * the listener. This one sends command 0x40 with a 6-byte payload, 32 bytes in all, resent
     * after 1000 ticks with count 2.
     */
    public void getTmWip(int gwId, short missedSnSum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            // Compound assignment on a short wraps without error, e.g. 32766 + 3 gives -32767.
            // txBuf.sn receives the same value as snCounter.
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x40;
            txBuf.payloadLen = 6;
            txBuf.payload.setTmWipGwId(gwId);
            txBuf.payload.setTmWipSnSum(missedSnSum);

            byte[] _data = txBuf.build();

            // The frame length is payloadLen + 26 for the 26-byte header. Timeout and resend count
            // come from the command tables, and push gets 0 as its second argument, as it does in
            // most builders.
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetTmWip, BaseParam is null, dst ip  is null");
        }
    }

    /**
     * Command 0xA3 with a 19-byte payload, 45 bytes in all. 0xA3 is in neither table, so it waits
     * the default 750 ticks with count 1. Its reply reaches onStartGwCpWrSvrResult.
     */
    public void startGwCpWrSvr(byte LicCode, int GwId, long CpId, int k_wrAckKey, short AckKey, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xA3;
            txBuf.payloadLen = 19;
            txBuf.payload.setWrSvrLicCode(LicCode);
            txBuf.payload.setWrSvrGwId(GwId);
            txBuf.payload.setWrSvrCpId(CpId);
            txBuf.payload.setWrSvrWrAckKey(k_wrAckKey);
            txBuf.payload.setWrSvrAckKey(AckKey);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "StartGwCpWrSvr, BaseParam is null,, dst ip is null");
        }
    }

    /**
     * Uses a caller-given sequence number instead of drawing one, so snCounter is left untouched.
     * Command 0x82 is the one the non-reply branch reports through onRangeAck, together with the
     * incoming rxBuf.sn. Two payload bytes, 28 in all, 750 ticks and count 1.
     */
    public void setRpWrSvrResult(short snResult, short sn, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = sn;
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x82;
            txBuf.payloadLen = 2;
            txBuf.payload.setRpWrSvrResult(snResult);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "SetRpWrSvrResult, BaseParam is null,dst ip is null");
        }
    }


    /**
     * Command 0x46 with 13 payload bytes, 39 in all. 0x46 gets 1500 ticks and count 3, and its
     * reply goes to onGwReply unless the bind type is 0x04.
     */
    public void bindGw(byte LicCode, long CpId, int GwMac, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x46;
            txBuf.payloadLen = 13;
            txBuf.payload.setBindLicCode(LicCode);
            txBuf.payload.setBindCpId(CpId);
            txBuf.payload.setBindGwMac(GwMac);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "BindGw, BaseParam is null, dst ip is null");
        }
    }


    /**
     * Same command and first three setters as bindGw, plus a count that lengthens the payload from
     * 13 to 15 bytes, 41 in all.
     */
    public void bindGwExt(byte uid, long sid, int bindid, short snsum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x46;
            txBuf.payloadLen = 15;
            txBuf.payload.setBindLicCode(uid);
            txBuf.payload.setBindCpId(sid);
            txBuf.payload.setBindGwMac(bindid);
            txBuf.payload.setBindSnSum(snsum);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "BindGw, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x1F with a 20-byte payload, 46 in all, 1500 ticks and count 3. The reply is
     * reported through onGwAdminChanged with only its result.
     */
    public void readGwBind(int type, long CpId, long BindInfo, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1F;
            txBuf.payloadLen = 20;
            txBuf.payload.setBindReadType(type);
            txBuf.payload.setBindReadCpId(CpId);
            txBuf.payload.setBindReadInfo(BindInfo);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ReadGwBind, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Also command 0x46, here with bind type 0x04 and a 5-byte payload, 31 in all. The reply
     * handler sends bind type 0x04 answers to onGwBindRead instead of onGwReply.
     */
    public void readGwBindState(int bindId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x46;
            txBuf.payloadLen = 5;
            txBuf.payload.setBindStateType((byte) 0x04);
            txBuf.payload.setBindStateId(bindId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ReadGwBind, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x45 with no payload, so the frame is the bare 26-byte header. 1500 ticks and count
     * 3, and the reply goes to onDoneAck.
     */
    public void logout(DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x45;
            txBuf.payloadLen = 0;

            byte[] _data = txBuf.build();

            // The length is written as the literal header size, which equals payloadLen + 26
            // because the payload is empty.
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, 0 + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Logout, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x1B with 12 payload bytes, 38 in all, 1500 ticks and count 3. The reply goes to
     * onSetAck with the code it carries.
     */
    public void requestShareCode(long CpId, int gwMAc, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1B;
            txBuf.payloadLen = 12;
            txBuf.payload.setShareReqGwMac(gwMAc);
            txBuf.payload.setShareReqCpId(CpId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "RequestShareCode, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x1C with 12 payload bytes, 38 in all. 0x1C gets the longest wait, 2500 ticks, with
     * count 3, and the reply goes to onGwEdited.
     */
    public void bindGwWithShareCode(long shareCode, int gwMac, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1C;
            txBuf.payloadLen = 12;
            txBuf.payload.setShareCode(shareCode);
            txBuf.payload.setShareGwMac(gwMac);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "BindGwWithShareCode, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x42 with a 59-byte payload, 85 bytes in all. Its tail is encoded with a one-byte
     * key drawn on each call. 1500 ticks and count 3, and the reply goes to onEmptyAck.
     */
    public void userRegister(byte[] SId, byte[] PhoneNum, int UserCp, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            // Math.random() * 255 truncates to a value from 0 to 254. Values above 127 become
            // negative bytes with the same bit pattern.
            byte encryptKey = (byte) (Math.random() * 255);
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0x42;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0x3B;
            txBuf.payload.setRegisterKey(encryptKey);
            txBuf.payload.setRegisterSourceId(cpStatus.sourceId);
            txBuf.payload.setRegisterSid(SId);
            txBuf.payload.setRegisterPhone(PhoneNum);
            txBuf.payload.setRegisterUserCp(UserCp);
            byte[] _data = txBuf.build();
            // Encode everything after the first payload byte with the frame key
            byte[] encodedPart = new byte[0x3A];
            for (int i = 0; i < 0x3A; ++i) {
                encodedPart[i] = _data[i + 26 + 1];
            }
            // Encodes 0x3A = 58 bytes, frame indices 27 to 84, which is the whole rest of the
            // 85-byte frame. The loop above copies them out, and the loop below writes the encoded
            // bytes back in place.
            CommEncrypt.EncodeBuf(encodedPart, (short) 0x3A, encryptKey);
            for (int i = 0; i < 0x3A; ++i) {
                _data[i + 26 + 1] = encodedPart[i];
            }

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "UserRegister, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same layout and encoding range as userRegister, with command 0x48. The reply goes to
     * onSuccess.
     */
    public void passwordReset(byte[] SId, byte[] PhoneNum, int UserCp, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            byte encryptKey = (byte) (Math.random() * 255);
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0x48;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0x3B;
            txBuf.payload.setResetKey(encryptKey);
            txBuf.payload.setResetSourceId(cpStatus.sourceId);
            txBuf.payload.setResetSid(SId);
            txBuf.payload.setResetPhone(PhoneNum);
            txBuf.payload.setResetUserCp(UserCp);
            byte[] _data = txBuf.build();
            // 58 bytes from index 27, the same range userRegister encodes.
            byte[] encodedPart = new byte[0x3A];
            for (int i = 0; i < 0x3A; ++i) {
                encodedPart[i] = _data[i + 26 + 1];
            }
            CommEncrypt.EncodeBuf(encodedPart, (short) 0x3A, encryptKey);
            for (int i = 0; i < 0x3A; ++i) {
                _data[i + 26 + 1] = encodedPart[i];
            }

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "PasswordReset, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x44 with a 51-byte payload, 77 bytes in all. The 50 bytes from index 27 to 76 are
     * encoded with the per-call key. 1500 ticks and count 3, and the reply goes to onLongAck.
     */
    public void login(byte[] SId, byte[] PhoneNum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            byte encryptKey = (byte) (Math.random() * 255);
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0x44;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0x33;
            txBuf.payload.setLoginKey(encryptKey);
            txBuf.payload.setLoginSid(SId);
            txBuf.payload.setLoginPhone(PhoneNum);
            byte[] _data = txBuf.build();
            byte[] encodedPart = new byte[0x32];
            for (int i = 0; i < 0x32; ++i) {
                encodedPart[i] = _data[i + 26 + 1];
            }
            CommEncrypt.EncodeBuf(encodedPart, (short) 0x32, encryptKey);
            for (int i = 0; i < 0x32; ++i) {
                _data[i + 26 + 1] = encodedPart[i];
            }

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            // Pushed with 1 as the second argument, as cancellation and scanDasIp are; every other
            // builder passes 0.
            txQueue.push(packet, (byte) 1);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Login, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same layout and encoding range as login, with command 0x50. 0x50 is in neither table, so it
     * waits 750 ticks with count 1. The reply goes to onCancellationResult.
     */
    public void cancellation(byte[] SId, byte[] PhoneNum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            byte encryptKey = (byte) (Math.random() * 255);
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0x50;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0x33;
            txBuf.payload.setCancelKey(encryptKey);
            txBuf.payload.setCancelSid(SId);
            txBuf.payload.setCancelPhone(PhoneNum);
            byte[] _data = txBuf.build();
            byte[] encodedPart = new byte[0x32];
            for (int i = 0; i < 0x32; ++i) {
                encodedPart[i] = _data[i + 26 + 1];
            }
            // 50 bytes from index 27, the same range login encodes.
            CommEncrypt.EncodeBuf(encodedPart, (short) 0x32, encryptKey);
            for (int i = 0; i < 0x32; ++i) {
                _data[i + 26 + 1] = encodedPart[i];
            }

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 1);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Cancellation, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x1E with 78 payload bytes, 104 in all. Nothing is encoded here; encryptData goes to
     * the payload as given. 750 ticks and count 1, and the reply goes to onQueryAck.
     */
    public void changeUserPass(long CpId, byte[] oldPass, byte[] newPass, byte[] encryptData, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1E;
            txBuf.payloadLen = 78;
            txBuf.payload.setPassCpId(CpId);
            txBuf.payload.setOldPass(oldPass);
            txBuf.payload.setNewPass(newPass);
            txBuf.payload.setPassEncryptData(encryptData);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ChangeUserPass, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0x47 with a 36-byte payload, 62 bytes in all. Like userRegister, it puts sourceId
     * into the payload and encodes the bytes after index 26. 1500 ticks and count 3, and the reply
     * goes to onCountResult.
     */
    public void getCheckCode(byte dst, byte[] SId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            byte encryptKey = (byte) (Math.random() * 255);
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0x47;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0x24;
            txBuf.payload.setCheckCodeKey(encryptKey);
            txBuf.payload.setCheckCodeDst(dst);
            txBuf.payload.setCheckCodeSourceId(cpStatus.sourceId);
            txBuf.payload.setCheckCodeSid(SId);
            byte[] _data = txBuf.build();
            byte[] encodedPart = new byte[0x23];
            for (int i = 0; i < 0x23; ++i) {
                encodedPart[i] = _data[i + 26 + 1];
            }
            // 0x23 = 35 bytes, indices 27 to 61, the rest of the frame.
            CommEncrypt.EncodeBuf(encodedPart, (short) 0x23, encryptKey);
            for (int i = 0; i < 0x23; ++i) {
                _data[i + 26 + 1] = encodedPart[i];
            }

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetCheckCode, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x11 with 7 payload bytes, 33 in all, 2000 ticks and count 3. With no usable status
     * it reports onNvEdited(-1, type, null), so the caller learns of the failure at once.
     */
    public void rdDelNv(byte type, int nvId0, short nvId1, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x11;
            txBuf.payloadLen = 7;
            txBuf.payload.setRdNvType(type);
            txBuf.payload.setRdNvId0(nvId0);
            txBuf.payload.setRdNvId1(nvId1);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "RdDelNv, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onNvEdited((short) -1, type, null);
            }
        }
    }

    /**
     * Command 0x13 with 2000 ticks and count 3. A failed status check reports onParamReply(-1,
     * type, null).
     */
    public void rdDelNvPara(byte type, int nvId0, short nvId1, long cpId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x13;

            // Type 0x03 sends no cpId: 7 payload bytes, 33 in all. Any other type adds cpId, 8
            // more bytes, for 15 bytes and a 41-byte frame.
            txBuf.payloadLen = (short) ((type == 0x03) ? 7 : 15);
            txBuf.payload.setRdNvParaType(type);
            txBuf.payload.setRdNvParaId0(nvId0);
            txBuf.payload.setRdNvParaId1(nvId1);
            if (type != 0x03) {
                txBuf.payload.setRdNvParaCpId(cpId);
            }

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "RdDelNvPara, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onParamReply((short) -1, type, null);
            }
        }
    }

    /**
     * Command 0x13 with type 0x06 and a 19-byte payload, 45 bytes in all. The reply handler routes
     * 0x13 answers with sub command 0x06 to onContentReply instead of onParamReply.
     */
    public void generaParaContent(int paraId, short index, short count, long cpId, short value, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x13;
            txBuf.payloadLen = 19;
            txBuf.payload.setGeneraParaType((byte) 0x06);
            txBuf.payload.setGeneraParaId(paraId);
            txBuf.payload.setGeneraParaIndex(index);
            txBuf.payload.setGeneraParaCount(count);
            txBuf.payload.setGeneraParaCpId(cpId);
            txBuf.payload.setGeneraParaValue(value);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GeneraParaContent, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x81 with a caller-given sequence number and a 2-byte payload, 28 bytes in all, 750
     * ticks and count 1. The non-reply branch hands incoming 0x81 frames to onNvDataUp together
     * with their rxBuf.sn.
     */
    public void getNvDataUp(short nvId, short sn, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = sn;
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x81;
            txBuf.payloadLen = 2;
            txBuf.payload.setNvUpId(nvId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetNvDataUp, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x20 with type 0x04 and a single payload byte, 27 bytes in all, 750 ticks and count
     * 1. Replies with basic type 0x04 go to onAliasList.
     */
    public void editAliIdBasic(DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x20;
            txBuf.payloadLen = 1;
            txBuf.payload.setBasicType((byte) 0x04);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0x21 with an 8-byte payload, 34 bytes in all, 750 ticks and count 1. Replies whose
     * misc type is not 0x04 go to onSwitchAck.
     */
    public void editAliIdMisc(byte opcode, byte type, int nvId, short port, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x21;
            txBuf.payloadLen = 8;
            txBuf.payload.setMiscOpcode(opcode);
            txBuf.payload.setMiscType(type);
            txBuf.payload.setMiscNvId(nvId);
            txBuf.payload.setMiscPort(port);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0x21 with type 0x04 and a flag, 2 payload bytes and 28 in all. Replies with misc
     * type 0x04 go to onAliasNvList.
     */
    public void editAliIdFlag(byte flag, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x21;
            txBuf.payloadLen = 2;
            txBuf.payload.setFlagType((byte) 0x04);
            txBuf.payload.setFlag(flag);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0xCA with 5 payload bytes, 31 in all. The reply goes to onEnableAck.
     */
    public void editAliIdLevel(short nvId, byte level, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xCA;
            txBuf.payloadLen = 5;
            txBuf.payload.setAliLevel(level);
            txBuf.payload.setAliLevelNvId(nvId);
            txBuf.payload.setAliLevelReserved((short) 0x00);


            byte[] _data = txBuf.build();

            // The 0x0D passed here has no effect, because getTimeout always gives 0xCA 2000 ticks.
            // Its count is 3.
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0xA4 with 12 payload bytes, 38 in all, 1500 ticks and count 3. The reply goes to
     * onP2PRequestResult.
     */
    public void editAliIdLink(int firstId, short firstNum, int secondId, short secondNum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xA4;
            txBuf.payloadLen = 12;
            txBuf.payload.setLinkFirstId(firstId);
            txBuf.payload.setLinkFirstNum(firstNum);
            txBuf.payload.setLinkSecondId(secondId);
            txBuf.payload.setLinkSecondNum(secondNum);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0x23 with 10 payload bytes, 36 in all, 750 ticks and count 1. Both a failure and the
     * reply end in onAvEdited, the failure with a -1 result.
     */
    public void editAv(byte av_id, long key, byte action, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x23;
            txBuf.payloadLen = 10;
            txBuf.payload.setAvId(av_id);
            txBuf.payload.setAvKey(key);
            txBuf.payload.setAvAction(action);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAv, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onAvEdited((short) -1, av_id);
            }
        }

    }

    /**
     * Overload of editAv that sends a whole AvCp. Same command and timing, with 355 payload bytes
     * and 381 in all.
     */
    public void editAv(byte av_id, AvCp cp, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "avstep  m_1 ");
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x23;
            txBuf.payloadLen = 355;
            txBuf.payload.setAvCpId(av_id);
            txBuf.payload.setAvCp(cp);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAv, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onAvEdited((short) -1, av_id);
            }
        }

    }

    /**
     * Command 0x1D with 14 payload bytes, 40 in all, 2000 ticks and count 3. Both a failure and
     * the reply end in onMcmdEdited.
     */
    public void editMcmd(byte mcmd_id, long key, byte action, int AvId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1D;
            txBuf.payloadLen = 14;
            txBuf.payload.setMcmdId(mcmd_id);
            txBuf.payload.setMcmdKey(key);
            txBuf.payload.setMcmdAction(action);
            txBuf.payload.setMcmdAvId(AvId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditMcmd, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onMcmdEdited((short) -1, mcmd_id);
            }
        }

    }

    /**
     * Overload of editMcmd that sends a whole Record. Same command and timing, with 365 payload
     * bytes and 391 in all.
     */
    public void editMcmd(byte mcmd_id, Record rec, int AvId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "mcmdstep  m_1 ");
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1D;
            txBuf.payloadLen = 365;
            txBuf.payload.setMcmdRecId(mcmd_id);
            txBuf.payload.setMcmdRecord(rec);
            txBuf.payload.setMcmdRecAvId(AvId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditMcmd, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onMcmdEdited((short) -1, mcmd_id);
            }
        }

    }

    /**
     * Command 0xC6 with 2 payload bytes, 28 in all, 2000 ticks and count 3. The reply goes to
     * onSensorStates.
     */
    public void readSensorStates(short index, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC6;
            txBuf.payloadLen = 2;
            txBuf.payload.setSensorIndex(index);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ReadSensorStates, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0x10 with 317 payload bytes, 343 in all, 2000 ticks and count 3. A failure reports
     * onGwInfo(-1, grow_id, null), and the reply also ends in onGwInfo.
     */
    public void editGw(byte grow_id, SaveData gw, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x10;
            txBuf.payloadLen = 317;
            txBuf.payload.setGwTableFlag(grow_id);
            txBuf.payload.setGwData(gw);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditGw, BaseParam is null,dst ip is null");

            if ( listener != null ) {
                listener.onGwInfo((short) -1, grow_id, null);
            }
        }

    }

    /**
     * Command 0x11 with 168 payload bytes, 194 in all. It is the same command as rdDelNv, so
     * replies to both end in onNvEdited.
     */
    public void editNv(byte index, short rec_num, DeviceRecord rec, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x11;
            txBuf.payloadLen =168;
            txBuf.payload.setNvIndex(index);
            txBuf.payload.setNvRecord(rec);
            txBuf.payload.setNvRecNum(rec_num);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditNv, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onNvEdited((short) -1, index, null);
            }
        }
    }


    /**
     * Command 0x13 with 2000 ticks and count 3. The payload is 19 fixed bytes plus npr.size, e.g.
     * a size of 10 gives 29 bytes and a 55-byte frame.
     */
    public void editNvPara(byte index, NvPara npr, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            // A null npr returns without logging or calling the listener, unlike the bad-status
            // branch below.
            if (npr == null) {
                return;
            }

            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x13;
            txBuf.payloadLen = (short) (19 + npr.size);
            txBuf.payload.setNvParaIndex(index);
            txBuf.payload.setNvPara(npr);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditNvPara, BaseParam is null, dst ip is null");

            if ( listener != null ) {
                listener.onParamReply((short) -1, index, null);
            }
        }

    }

    /**
     * Command 0xC9 with sub command 0x11, 3 payload bytes and 29 in all. Replies with sub command
     * 0x11 go to onBinaryData.
     */
    public void editAliIdAlias(short dasNum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 3;
            txBuf.payload.setAliAliasSubCmd((byte) 0x11);
            txBuf.payload.setAliAliasNum(dasNum);

            byte[] _data = txBuf.build();

            // For 0xC9, getTimeout with 0x0D gives 1500 ticks, and 0xC9 always has count 3.
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0xC8 with type 0x04 and a time, 3 payload bytes. 0xC8 is in neither table, so it
     * gets 750 ticks and count 1. Replies with key type 0x04 are reported as a list through
     * onSceneList.
     */
    public void editAliIdWindow(short maxTime, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC8;
            txBuf.payloadLen = 3;
            txBuf.payload.setWindow((byte) 0x04, maxTime);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with sub command 0x0C, 5 payload bytes and 31 in all. 0x0C is not among the long-wait
     * sub commands, so it gets 1500 ticks. The reply goes to onFingerList.
     */
    public void editAliIdCode(short codeID, short code, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 5;
            txBuf.payload.setAliCodeSubCmd((byte) 0x0C);
            txBuf.payload.setAliCodeId(codeID);
            txBuf.payload.setAliCode(code);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0C), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }

    /**
     * 0xC9 with sub command 0x0E and 5 payload bytes, timed with 0x0D for 1500 ticks. The reply
     * goes to onPwList.
     */
    public void editAliIdGroup(short group, short gid, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 5;
            txBuf.payload.setAliGroupSubCmd((byte) 0x0E);
            txBuf.payload.setAliGroup(group);
            txBuf.payload.setAliGroupId(gid);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }
    /**
     * 0xC9 with sub command 0x0D, 5 payload bytes and 1500 ticks. The reply goes to onCardList.
     */
    public void editAliIdSlot(short slot, short sid, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 5;
            txBuf.payload.setAliSlotSubCmd((byte) 0x0D);
            txBuf.payload.setAliSlot(slot);
            txBuf.payload.setAliSlotId(sid);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }

    /**
     * 0xC9 with sub command 0x0F, 5 payload bytes and 1500 ticks. The reply goes to onRecordList.
     */
    public void editAliIdMask(short status, short mask, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 5;
            txBuf.payload.setMaskSubCmd((byte) 0x0F);
            txBuf.payload.setMaskStatus(status);
            txBuf.payload.setMask(mask);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }

    /**
     * 0xC9 with 3 payload bytes set from info and cmd, without a separate sub command setter. 1500
     * ticks and count 3.
     */
    public void editAliIdCmd(short cmd, byte info, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 3;
            txBuf.payload.setAliCmdInfo(info);
            txBuf.payload.setAliCmd(cmd);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }

    /**
     * 0xC9 with sub command 0x10, 15 payload bytes and 41 in all. 0x10 is one of the long-wait sub
     * commands, so it gets 2500 ticks. The reply goes to onModeAck.
     */
    public void editAliIdNum(short first, short second, byte flag, byte[] data, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 15;
            txBuf.payload.setAliNumSubCmd((byte) 0x10);
            txBuf.payload.setAliNumFirst(first);
            txBuf.payload.setAliNumSecond(second);
            txBuf.payload.setAliNumFlag(flag);
            txBuf.payload.setAliNumData(data);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x10), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with sub command 0x15, 5 payload bytes and 1500 ticks. The reply goes to onActionList.
     */
    public void editAliIdRange(short start, short end, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 5;
            txBuf.payload.setAliRangeSubCmd((byte) 0x15);
            txBuf.payload.setAliRangeStart(start);
            txBuf.payload.setAliRangeEnd(end);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with the caller's sub command. Both handled values time out after 1500 ticks and are
     * answered through onRecordAck.
     */
    public void editAliIdData(byte subCmd, short id, byte[] data, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            // Sub command 0x01 sends id and data in 6 bytes, and 0x02 sends only the id in 3.
            if (subCmd == 0x01) {
                txBuf.payloadLen = 6;
                txBuf.payload.setAliDataSubCmd(subCmd);
                txBuf.payload.setAliDataId(id);
                txBuf.payload.setAliData(data);
            } else if (subCmd == 0x02) {
                txBuf.payloadLen = 3;
                txBuf.payload.setAliDataSubCmd(subCmd);
                txBuf.payload.setAliDataId(id);
            }

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, subCmd), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with sub command 0x17, 13 payload bytes, 39 in all and 1500 ticks. The reply goes to
     * onStateAck.
     */
    public void editAliIdBytes(short id, byte flag, byte[] data, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 13;
            txBuf.payload.setAliBytesSubCmd((byte) 0x17);
            txBuf.payload.setAliBytesId(id);
            txBuf.payload.setAliBytesFlag(flag);
            txBuf.payload.setAliBytes(data);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with sub command 0x16, 21 payload bytes, 47 in all and 1500 ticks. The reply goes to
     * onLevelAck.
     */
    public void editAliIdPair(short id, byte[] first, byte[] second, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 21;
            txBuf.payload.setAliPairSubCmd((byte) 0x16);
            txBuf.payload.setAliPairId(id);
            txBuf.payload.setAliPairFirst(first);
            txBuf.payload.setAliPairSecond(second);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0x0D), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * 0xC9 with the caller's sub command and a 40-byte payload, 66 bytes in all. The wait follows
     * the sub command, e.g. 0x05 gives 2500 ticks and 0x03 gives 1500.
     */
    public void editLockUserRecord(byte subCmd, short id, ActionInfo record, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 40;
            txBuf.payload.setUserRecordSubCmd(subCmd);
            txBuf.payload.setUserRecordId(id);
            txBuf.payload.setUserRecord(record);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, subCmd), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Same scheme with a FramePacket record: 27 payload bytes, 53 in all, and a wait chosen by
     * subCmd.
     */
    public void editLockKeyRecord(byte subCmd, short id, FramePacket record, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 27;
            txBuf.payload.setKeyRecordSubCmd(subCmd);
            txBuf.payload.setKeyRecordId(id);
            txBuf.payload.setKeyRecord(record);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, subCmd), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Same scheme with a CardGwData record: 27 payload bytes and 53 in all.
     */
    public void editLockCodeRecord(byte subCmd, short id, CardGwData record, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 27;
            txBuf.payload.setCodeRecordSubCmd(subCmd);
            txBuf.payload.setCodeRecordId(id);
            txBuf.payload.setCodeRecord(record);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, subCmd), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Same scheme with a LockPacket record: 49 payload bytes and 75 in all.
     */
    public void editLockRuleRecord(byte subCmd, short id, LockPacket record, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC9;
            txBuf.payloadLen = 49;
            txBuf.payload.setRuleRecordSubCmd(subCmd);
            txBuf.payload.setRuleRecordId(id);
            txBuf.payload.setRuleRecord(record);

            byte[] _data = txBuf.build();
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, subCmd), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }
    }

    /**
     * Command 0xC8 with a type and a ShortPair, 5 payload bytes, 31 in all, 750 ticks and count 1.
     * Replies whose type is not 0x04 come back through onSceneList as a one-element list.
     */
    public void editAliIdKey(byte type, ShortPair key, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC8;
            txBuf.payloadLen = 5;
            txBuf.payload.setKeyType(type);
            txBuf.payload.setKey(key);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditAliId, BaseParam is null,or dst ip is null");
        }

    }

    /**
     * Command 0xA0 with no payload, so the frame is the 26-byte header alone.
     */
    public void scanDasIp(DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.cmd = (byte) 0xA0;
            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.payloadLen = 0;
            byte[] _data = txBuf.build();

            // Bypasses the tables: a timeout of 0 and a count of 0 go into the Packet, and the
            // push passes 1. Incoming 0xA0 frames are dispatched only in the non-reply branch,
            // which reports both the address in the payload and the sender's address through
            // onDeviceScan.
            Packet packet = Packet.create((short) 0, (byte) 0, cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 1);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ScanDasIP, BaseParam is null, dst ip is null");
        }
    }


    /**
     * Command 0xC7 with no payload, 26 bytes, 750 ticks and count 1. The reply goes to onCodeAck.
     */
    public void firmwareUpdate(DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC7;
            txBuf.payloadLen = 0;
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FirmwareUpdate, BaseParam is null,, dst ip is null");
        }
    }


    /**
     * Command 0xC4 with 2 payload bytes, 2000 ticks and count 3. The reply goes to onWarnRecords.
     */
    public void readWarnRec(short nvId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC4;
            txBuf.payloadLen = 2;
            txBuf.payload.setWarnNvId(nvId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ReadWarnRec, BaseParam is null,or dst ip is null");
        }
    }


    /**
     * Command 0x10 with type 0x04, 5 payload bytes, 31 in all, 2000 ticks and count 3. A failure
     * reports onGwInfo with -1 and flag 0x04, and the reply also ends in onGwInfo.
     */
    public void editGwCode(int code, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x10;
            txBuf.payloadLen = 5;
            txBuf.payload.setGwCodeType((byte) 0x04);
            txBuf.payload.setGwCode(code);


            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "EditGw, BaseParam is null,dst ip is null");

            if ( listener != null ) {
                listener.onGwInfo((short) -1, (byte)0x04, null);
            }
        }

    }

    /**
     * Command 0xC0 with 1000 ticks and count 2. The payload is count plus 2 bytes, e.g. a count of
     * 4 gives 6 bytes and a 32-byte frame.
     */
    public void chOperateChannel(short count, DataBuffer data, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketPort != 0 && cpStatus.socketIp != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC0;
            txBuf.payloadLen = (short) (count + 2);
            txBuf.payload.setChannelCount(count);
            txBuf.payload.setChannelData(data, count);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "ChOperateChannel, BaseParam is null, dst ip is null");

            // A failure is reported only when cpStatus is non-null, because the callback takes its
            // gateway id.
            if ( listener != null && cpStatus != null ) {
                listener.onChannelOperated((short) -1, cpStatus.gwId);
            }
        }
    }

    /**
     * Command 0xC1 with 14 payload bytes, 40 in all, 2000 ticks and count 3. The reply goes to
     * onLearnReady; after the last resend, reportFrameStatus returns the code type from the end of
     * this payload.
     */
    public void setChLearnReady(short learnId, short index, long cpId, short codeType, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC1;
            txBuf.payloadLen = 14;
            txBuf.payload.setLearnId(learnId);
            txBuf.payload.setLearnIndex(index);
            txBuf.payload.setLearnCpId(cpId);
            txBuf.payload.setLearnCodeType(codeType);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "SetChLearnReady, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x80 with a caller-given sequence number, 2 payload bytes, 2000 ticks and count 3.
     * Incoming 0x80 frames outside a reply go to onParamContent with their rxBuf.sn.
     */
    public void setChLearnResult(short result, short sn, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = sn;
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x80;
            txBuf.payloadLen = 2;
            txBuf.payload.setLearnResult(result);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "SetChLearnResult, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x49 with 104 payload bytes, 130 in all, 750 ticks and count 1. 0x49 frames reach
     * onOperateResult both as replies and as unsolicited frames.
     */
    public void sendAirkiss(byte type, AirkissConfig config, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x49;
            txBuf.payloadLen = 104;
            txBuf.payload.setAirkissType(type);
            txBuf.payload.setAirkissConfig(config);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjairkiss, BaseParam is null, dst ip is null");
        }
    }


    /**
     * Queues the frame handleAckFrame kept, with a fresh timeout and count taken from its command
     * byte. pendingFrame stays set, so each call pushes the same Packet again.
     */
    public void resendTmpFrame() {
        if (null != pendingFrame) {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "resendTmpFrame");
            // If handleAckFrame has since set this byte to 0xFF, both lookups fall to their
            // defaults, 750 ticks and count 1.
            byte cmd = pendingFrame.data[18];

            pendingFrame.setTimeout(getTimeout(cmd, (byte) 0));
            pendingFrame.repeat = getChannelType(cmd);

            txQueue.push(pendingFrame, (byte) 0);
        }
    }

    /**
     * Called by RetryTask each time a frame's countdown has just been loaded. It sends the frame
     * as it now stands, including any sequence byte RetryTask just raised.
     */
    public void onSendTimeout(Packet Frame) {
        if (DEBUG) {
            int GwId = 0;
            // Debug only: the little-endian gateway id from bytes 10–13, decoded as
            // reportFrameStatus does.
            for (int i = 0; i < 4; ++i) {
                GwId |= ((Frame.data[10 + i] & 0xFF) << (8 * i));
            }
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjv163  didSendTimeOut, retry cmd:0x" + Integer.toHexString(Frame.data[18] & 0xFF) + ",GwId:" + GwId);
        }
        transport.send(Frame);
    }


    /**
     * Command 0x15 with fetch type 1 and a cpId, 10 payload bytes and 36 in all. 0x15 gets 2500
     * ticks and count 3. Replies with a 12-byte payload are reported without id, index or data.
     */
    public void fetchReadyGwCp(long cpId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 10;
            txBuf.payload.setGwCpFetchType((short) 1);
            txBuf.payload.setGwCpFetchCpId(cpId);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyGwCp, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same command with fetch type 14 and a cpId, 10 payload bytes and 36 in all.
     */
    public void fetchReadyMcmdCp(long cpId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 10;
            txBuf.payload.setMcmdFetchType((short) 14);
            txBuf.payload.setMcmdFetchCpId(cpId);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyMcmdCp, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same command with fetch type 2 and an id, 6 payload bytes and 32 in all.
     */
    public void fetchReadyNvCp(int nvId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 6;
            txBuf.payload.setNvCpFetchType((short) 2);
            txBuf.payload.setNvCpFetchId(nvId);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyNvCp, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same command with fetch type 3, an id and an index, 8 payload bytes and 34 in all.
     */
    public void fetchReadyNvPara(int nvId, short index, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 8;
            txBuf.payload.setNvParaFetchType((short) 3);
            txBuf.payload.setNvParaFetchId(nvId);
            txBuf.payload.setNvParaFetchIndex(index);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyNvPara, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same command with only the caller's type, 2 payload bytes and 28 in all.
     */
    public void fetchReadyXxType(short type, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 2;
            txBuf.payload.setXxFetchType(type);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyXxType, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Same command with fetch type 13 and a cpId, 10 payload bytes and 36 in all.
     */
    public void fetchReadyAvCp(long cpId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x15;
            txBuf.payloadLen = 10;
            txBuf.payload.setAvCpFetchType((short) 13);
            txBuf.payload.setAvCpFetchCpId(cpId);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchReadyAvCp, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x17 with 4 payload bytes, 30 in all, 1000 ticks and count 3. The reply goes to
     * onIntAck.
     */
    public void fetchComplete(int l_gwreach, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x17;
            txBuf.payloadLen = 4;
            txBuf.payload.setFetchReach(l_gwreach);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchComplete, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x14 with 4 payload bytes, 30 in all, 2000 ticks and count 3. The reply goes to
     * onPairAck.
     */
    public void getNewNvId(int tableFlag, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x14;
            txBuf.payloadLen = 4;
            txBuf.payload.setNewNvIdTable(tableFlag);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetNewNvId, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0xC2 with 11 payload bytes, 37 in all, 1000 ticks and count 2. The reply goes to
     * onNvDataDown.
     */
    public void setNvDataDn(short nvId, long nvData, byte status, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC2;
            txBuf.payloadLen = 11;
            txBuf.payload.setNvDnId(nvId);
            txBuf.payload.setNvDnData(nvData);
            txBuf.payload.setNvDnStatus(status);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            // The index returned by push is only logged here.
            int push_i = txQueue.push(packet, (byte) 0);
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "SetNvDataDn, push_i:" + push_i);

        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "SetNvDataDn, BaseParam is null, dst ip is null");
            // A failure is reported only when cpStatus is non-null, because the callback takes its
            // gateway id.
            if ( listener != null && cpStatus != null ) {
                listener.onNvDataDown((short) -1, cpStatus.gwId, (byte) 0, (byte) 0, null);
            }
        }

    }

    /**
     * Command 0xC3 with 1000 ticks and count 2. Returns true once the frame is queued, and false
     * when the status check fails, with no listener call in that case.
     */
    public boolean getNvDataRd(byte sum, short[] nvIdptr, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xC3;
            // One count byte plus two bytes per id, e.g. a sum of 3 gives 7 bytes and a 33-byte
            // frame.
            txBuf.payloadLen = (short) (1 + sum * 2);
            txBuf.payload.setNvRdSum(sum);
            txBuf.payload.setNvRdIds(nvIdptr);

            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetNvDataRd, GwId:" + cpStatus.gwId + ",LicCode:" + cpStatus.licCode + ",Sn:" + txBuf.sn);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
            return true;
        }
        FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetNvDataRd, BaseParam is null, dst ip is null");
        return false;
    }

    /**
     * Command 0xA1 with 15 payload bytes, 41 in all. 0xA1 gets 1500 ticks but is missing from the
     * count table, so its count is 1.
     */
    public short getLicCode(long cpId, byte fromCp, byte[] key, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xA1;
            txBuf.payloadLen = 15;
            txBuf.payload.setLicCpId(cpId);
            txBuf.payload.setLicFromCp(fromCp);
            txBuf.payload.setLicKey(key);
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            int push_i = txQueue.push(packet, (byte) 0);

            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetLicCode,GwId:" + cpStatus.gwId + ",t_ip:" + NetworkUtils.intToIpString(cpStatus.targetIp) + ",t_port:" + cpStatus.targetPort + ",Socket_ip:" + NetworkUtils.intToIpString(cpStatus.socketIp) + ",Socket_port:" + cpStatus.socketPort + ",push_i:" + push_i);
            // Returns the sequence number just assigned. RetryTask never raises it for 0xA1, so it
            // stays the number on the wire and the Sn that reportFrameStatus reports.
            return txBuf.sn;
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetLicCode, BaseParam is null, dst ip is null");
            if ( listener != null && cpStatus != null ) {
                listener.onGwLicCodeResult((short) -1, cpStatus.gwId, (short) 0, (byte) 0, (byte) 0, (short) 0);
            }
            // -1 marks a request that was not queued. The listener also gets a -1 result when
            // cpStatus is non-null.
            return -1;
        }
    }

    /**
     * Command 0x41 with 1000 ticks and count 2.
     */
    public void getGwWip(short count, int[] missedGwId, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x41;
            // Two count bytes plus four per gateway id, e.g. a count of 5 gives 22 bytes and a
            // 48-byte frame.
            txBuf.payloadLen = (short) ((count * 4) + 2);
            txBuf.payload.setGwWipCount(count);
            txBuf.payload.setGwWipIds(missedGwId);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetGwWip, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x16 with 14 payload bytes, 40 in all, 1000 ticks and count 3. The reply goes to
     * onBulkPayload.
     */
    public void fetchData(int gwId, int orderType, int start, short missedSnSum, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x16;
            txBuf.payloadLen = 14;
            txBuf.payload.setFetchGwId(gwId);
            txBuf.payload.setFetchOrderType(orderType);
            txBuf.payload.setFetchStart(start);
            txBuf.payload.setFetchSnSum(missedSnSum);

            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "FetchData, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0x1A with one flag byte, 27 bytes in all, and 1500 ticks. The reply goes to
     * onNodeList.
     */
    public void getDataVersion(byte flag, DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0x1A;
            txBuf.payloadLen = 1;
            txBuf.payload.setDataVersionFlag(flag);

            byte[] _data = txBuf.build();
            // The count is written as 1 directly, the same value the table gives for 0x1A.
            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), (byte) 1, cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetDataVersion, BaseParam is null, dst ip is null");
        }
    }

    /**
     * Command 0xA7 with no payload, 1500 ticks and count 3. The reply goes to onGwWifiState.
     */
    public void getGwWifiState(DeviceStatus cpStatus) {
        if (cpStatus != null && cpStatus.socketIp != 0 && cpStatus.socketPort != 0) {
            txBuf.frameType = cpStatus.frameType;
            txBuf.targetIp = cpStatus.targetIp;
            txBuf.targetPort = cpStatus.targetPort;
            txBuf.targetId = cpStatus.gwId;
            txBuf.sourceId = cpStatus.sourceId;

            txBuf.sn = (snCounter += 3);
            txBuf.licCode = cpStatus.licCode;
            txBuf.cp = cpStatus.cp;
            txBuf.cmd = (byte) 0xA7;
            txBuf.payloadLen = 0;
            byte[] _data = txBuf.build();

            Packet packet = Packet.create(this.getTimeout(txBuf.cmd, (byte) 0), this.getChannelType(txBuf.cmd), cpStatus.socketIp, cpStatus.socketPort, txBuf.payloadLen + 26, _data);

            txQueue.push(packet, (byte) 0);
        } else {
            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "GetGwWifiState, BaseParam is null,, dst ip is null");
        }
    }

    // Resend timeout of a command in timer ticks; for 0xC9 it also depends on the sub command
    private short getTimeout(byte Cmd, byte picNum) {
        // Each value is a multiple of 50 ticks: 2000, 1500, 1000, 2500 or the default 750. For
        // example, 0xC9 with sub command 0x05 takes 2500 and with 0x0D takes 1500, and a command
        // absent from every case, such as 0xA3, takes 750.
        short timeout;
        switch (Cmd) {
            case (byte) 0x80:
            case (byte) 0xC6:
            case (byte) 0xCA:
            case (byte) 0xC1:
            case (byte) 0xC4:
            case (byte) 0x10:
            case (byte) 0x11:
            case (byte) 0x12:
            case (byte) 0x13:
            case (byte) 0x14:
            case (byte) 0x1D:
                timeout = 40 * 50;
                break;
            case (byte) 0xA4:
            case (byte) 0xA7:
            case (byte) 0x1F:
            case (byte) 0xA1:
            case (byte) 0x1A:
            case (byte) 0x1B:
            case (byte) 0x42:
            case (byte) 0x43:
            case (byte) 0x44:
            case (byte) 0x45:
            case (byte) 0x46:
            case (byte) 0x47:
            case (byte) 0x48:
                timeout = 30 * 50;
                break;
            case (byte) 0x70:
            case (byte) 0xC0:
            case (byte) 0xC2:
            case (byte) 0xC3:
            case (byte) 0x16:
            case (byte) 0x17:
            case (byte) 0x40:
            case (byte) 0x41:
                timeout = 20 * 50;
                break;
            case (byte) 0x15:
            case (byte) 0x1C:
                timeout = 50 * 50;
                break;
            case (byte) 0xC9:
                // Only these six sub commands get the long wait. The lock record builders pass the
                // caller's sub command here, so their wait depends on it.
                if (picNum == 0x05 || picNum == 0x06 || picNum == 0x07 || picNum == 0x08 || picNum == 0x0B || picNum == 0x10)
                    timeout = 50 * 50;
                else
                    timeout = 30 * 50;
                break;
            default:
                timeout = 15 * 50;
                break;
        }
        return timeout;
    }

    // Number of resends allowed for a command
    private byte getChannelType(byte Cmd) {
        // Three groups: 3 for the commands in the first list, 2 for 0x70, 0xC0, 0xC2, 0xC3, 0x40
        // and 0x41, and 1 for everything else, such as 0xA3, 0x23 and 0xA1.
        int channel;
        switch (Cmd) {
            case (byte) 0x80:
            case (byte) 0xA4:
            case (byte) 0xA7:
            case (byte) 0xC6:
            case (byte) 0x1F:
            case (byte) 0xC9:
            case (byte) 0xCA:
            case (byte) 0xC1:
            case (byte) 0xC4:
            case (byte) 0x10:
            case (byte) 0x11:
            case (byte) 0x12:
            case (byte) 0x13:
            case (byte) 0x14:
            case (byte) 0x15:
            case (byte) 0x16:
            case (byte) 0x17:
            case (byte) 0x1B:
            case (byte) 0x1C:
            case (byte) 0x1D:
            case (byte) 0x42:
            case (byte) 0x43:
            case (byte) 0x44:
            case (byte) 0x45:
            case (byte) 0x46:
            case (byte) 0x47:
            case (byte) 0x48:
                channel = 0x03;
                break;
            case (byte) 0x70:
            case (byte) 0xC0:
            case (byte) 0xC2:
            case (byte) 0xC3:
            case (byte) 0x40:
            case (byte) 0x41:
                channel = 0x02;
                break;
            default:
                channel = 0x01;
                break;
        }
        return (byte)channel;
    }

    /**
     * Runs for each datagram the socket delivers. A copy of the bytes is taken before the message
     * is posted, so the worker thread never reads the socket's buffer.
     */
    @Override
    public void onReceive(byte[] data, int len, String remote_IP, int remote_Port) {
        String msg;
        // Zero or negative lengths skip all processing and are only logged. Frames of 20 bytes or
        // fewer still go through the checks below.
        if (len > 0) {
            if (len > 20) {
                if (DEBUG)
                    FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjv163 didReceive frame, cmd:0x" + Integer.toHexString(data[18] & 0xFF) + "  sn:" + data[19]);
            } else {
                if (DEBUG)
                    FileLogger.logDebug(CommProtocol.class.getSimpleName(), "didReceive error_frame:" + (System.currentTimeMillis() & 1000) + "ms");
            }

            if (DEBUG && data[18] == (byte) 0x81) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "didReceive nvdata  cp:" + data[23] + " sid" + (data[14] + data[15] * 256 + data[16] * 256 * 256 + data[17] * 256 * 256 * 256) + " cmd:" + data[18] + " sn:" + (data[19] + data[20] * 256) + " nv:" + data[28]);
            }

            // Drop frames already held in the receive buffer
            byte i = 0;
            // Repeat filter. A frame that matches any slot still held in the ring on bytes 14–20
            // is dropped before reply matching; those bytes hold the source id, the command and
            // the sequence number. While the first copy is in the ring, a repeated frame is
            // neither matched nor reported again.
            while (i < rxQueue.capacity) {
                PacketData slot = rxQueue.slots[i];
                if (slot != null && slot.data != null && slot.data.length > 20) {
                    if (slot.data[14] == data[14]
                            && slot.data[15] == data[15]
                            && slot.data[16] == data[16]
                            && slot.data[17] == data[17]
                            && slot.data[18] == data[18]
                            && slot.data[19] == data[19]
                            && slot.data[20] == data[20]) {
                        break;
                    }
                }
                i++;
            }
            // An index below capacity means the scan stopped at a match.
            if (i < rxQueue.capacity) {
                msg = "didReceive repeat frame,cmd:0x" + Integer.toHexString(data[0] & 0xFF);
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), msg);
                return;
            }

            boolean isResponse = false;
            // A queued request and the frame must agree on command and sequence number, bytes
            // 18–20, and the frame must have 0x01 in byte 23. The request's bytes 10–13 must also
            // equal the frame's bytes 14–17, so the answer must come with the id the request was
            // sent to.
            for (byte j = 0; j < txQueue.size(); j++) {
                Packet[] items = txQueue.items();
                if (items[j] != null && items[j].length > 0 && items[j].data != null
                        && items[j].data[18] == data[18] && items[j].data[19] == data[19]
                        && items[j].data[20] == data[20]) {
                    if (data[23] == 0x01 && items[j].data[10] == data[14] && items[j].data[11] == data[15]
                            && items[j].data[12] == data[16] && items[j].data[13] == data[17]) {
                        // handleAckFrame sees the request before it leaves the queue, so it can
                        // keep that Packet as pendingFrame. The loop stops at the first match, so
                        // at most one request is removed per frame.
                        handleAckFrame(items[j], data);
                        txQueue.remove(j);
                        FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjv163 didReceive response frame, cmd:0x" + Integer.toHexString(items[j].data[18] & 0xFF) + "  sn:" + items[j].data[19] + "  rpt:" + items[j].repeat + "  overtime:" + items[j].overtime);
                        isResponse = true;
                        break;
                    }
                }
            }

            // Copies at most len bytes and never past data.length, so the ring holds a frame-sized
            // copy of its own.
            PacketData frame = new PacketData(len);
            for (int i2 = 0; i2 < len && i2 < data.length; i2++) {
                frame.data[i2] = data[i2];
            }

            // The slot index travels in the message, and RxHandler pops by it.
            int index = rxQueue.push(frame);
            // If the parser thread has died, the old thread is interrupted if present and
            // replaced, with a new RxHandler on the new looper, before the message is built.
            if (workerThread == null || !workerThread.isAlive()) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Cmd parser is die");
                if (null != workerThread) {
                    workerThread.interrupt();
                }
                workerThread = new HandlerThread("UdpRxHandleThread");
                workerThread.start();
                rxHandler = new RxHandler(workerThread.getLooper());
            }
            // what carries the slot index, arg1 whether a queued request matched, and obj the
            // sender's address as a SequenceInfo of its integer IP and a port cast to short. A
            // port above 32767 becomes negative in the short.
            Message message = rxHandler.obtainMessage(index);
            message.arg1 = isResponse ? 1 : 0;
            message.arg2 = 0;
            message.obj = new SequenceInfo(NetworkUtils.ipStringToInt(remote_IP), Integer.valueOf(remote_Port).shortValue());
            rxHandler.sendMessage(message);
            msg = "ReceiveData, Push buf index:" + index;
        } else {
            msg = "didReceive error";
        }
        FileLogger.logDebug(CommProtocol.class.getSimpleName(), msg);
    }

    // Keeps the acknowledged frame for a later resend when the reply carries code 0x0E or 0x35-0x37
    private boolean handleAckFrame(Packet items, byte[] buffer) {
        // Returns whether the acknowledged frame was kept as pendingFrame.
        boolean handle = false;

        // Frames starting with 0x31 0x61 are never kept.
        if (items != null && (items.data[0] != 0x31 || items.data[1] != 0x61)) {
            // A new acknowledgement for the same command as the kept frame sets the kept frame's
            // command byte to 0xFF and returns without reading the result code.
            if (pendingFrame != null) {
                if (pendingFrame.data[18] == items.data[18]) {
                    pendingFrame.data[18] = (byte) 0xFF;
                    return handle;
                }
            }

            // Result code from the reply's first two payload bytes, low byte first. For example,
            // 0x35 0x00 gives 0x35 and keeps the frame, while 0x00 0x00 gives 0 and leaves
            // pendingFrame as it is.
            int udpcode = ((buffer[26] & 0xFF) | ((buffer[27] & 0xFF) << 8));
            if (udpcode == 0x0E || udpcode == 0x35 || udpcode == 0x36 || udpcode == 0x37) {
                handle = true;
                pendingFrame = items;
            }
        }
        return handle;
    }

    // Counts down the pending frames, resends them and reports those out of retries
    class RetryTask extends TimerTask {
        /**
         * Scratch reference to the frame being examined in the current run.
         */
        private Packet frame;

        /**
         * Each run walks the queue in order and makes at most one send. A frame goes out on the
         * tick that takes its countdown from timeout to timeout - 1, right after the countdown was
         * loaded. The run ends there, so frames further back are not counted down on that tick.
         */
        @Override
        public void run() {
            if (txQueue.size() > 0) {
                for (byte i = 0; i < txQueue.size(); i++) {
                    frame = txQueue.get(i);
                    if (null == frame) {
                        continue;
                    }
                    if (frame.length > 0) {
                        // A frame with a countdown left ticks down by one. A frame at zero either
                        // reloads for another round or, with no rounds left, stays idle.
                        if (frame.overtime > 0) {
                            frame.overtime--;
                            if (frame.overtime == (frame.timeout - 1)) {
                                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "judge i:" + i + "  cmd:" + Integer.toHexString(frame.data[18] & 0xFF) + "  sn:" + frame.data[19]);
                                // On a resend of a frame with 0 in byte 23, count 2 or less and a
                                // command other than 0xA1, the low sequence byte rises by one
                                // without carry: 0x0203 becomes 0x0204, and 0x02FF becomes 0x0200.
                                // onReceive matches on both bytes, so the answer must carry the
                                // new number.
                                if (frame.data[23] == 0 && frame.repeat <= 2 && frame.data[18] != (byte) 0xA1 ) {
                                    frame.data[19]++;
                                }
                                onSendTimeout(frame);
                                return;
                            } else if ((frame.overtime == 0) && (frame.repeat == 0)) {
                                if (frame.length > 0) {
                                    reportFrameStatus(frame.data);
                                }
                                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Udp time out,send failed");
                            }
                        } else if (frame.repeat > 0) {
                            frame.repeat--;
                            frame.overtime = frame.timeout;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the worker thread's looper, so parsing and all listener callbacks for received
     * frames happen there.
     */
    class RxHandler extends Handler {

        public RxHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Pops the slot named in what. A null result means the slot holds nothing, and the
            // message is dropped.
            byte[] data = rxQueue.pop(msg.what);
            byte subCmd;
            if (null == data) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "PopRx null: buf_index:" + msg.what);
                return;
            }

            // Cleared first because rxBuf is reused for every frame.
            rxBuf.clear();
            rxBuf.parse(data, 0x00);
            if (DEBUG) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjv163 ParseData, buf index:" + msg.what
                        + ",isResponse:" + msg.arg1 + ",cmd:0x"
                        + Integer.toHexString(rxBuf.cmd & 0xFF) + ",Cp:" + rxBuf.cp);
            }

            // The reply branch is taken only when the frame has cp 0x01 and onReceive matched it
            // to a queued request. A cp 0x01 frame that matched nothing falls to the other branch,
            // where only the commands listed there are reported.
            if (rxBuf.cp == 0x01 && msg.arg1 == 0x01) {
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "response frame,cmd:0x" + Integer.toHexString(rxBuf.cmd & 0xFF));
                switch (rxBuf.cmd) {
                    // License reply: sourceId and sn come from the header and the rest from the
                    // payload, so the caller can pair it with the number getLicCode returned.
                    case (byte) 0xA1:
                        if (listener != null) {
                            listener.onGwLicCodeResult(rxBuf.payload.getLicResult(), rxBuf.sourceId, rxBuf.payload.getLicCode(), rxBuf.payload.getLicFromCp(), rxBuf.payload.getLicStatus(), rxBuf.sn);
                        }
                        break;
                    case (byte) 0xA7:
                        if (listener != null) {
                            listener.onGwWifiState(rxBuf.payload.getWifiResult(), rxBuf.payload.getWifiStatus(), rxBuf.payload.getWifiLevel());
                        }
                        break;
                    // Answers to both editAv forms end here, with the result and the id from the
                    // payload.
                    case (byte) 0x23:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "av res  n_1 ");
                            listener.onAvEdited(rxBuf.payload.getAvResult(), rxBuf.payload.getAvResultId());
                        }
                        break;
                    case (byte) 0x73:
                        if (listener != null) {
                            listener.onResetAck(rxBuf.payload.getCommand73Data());
                        }
                        break;
                    case (byte) 0xA3:
                        if (listener != null) {
                            listener.onStartGwCpWrSvrResult(rxBuf.payload.getWrSvrResult(), rxBuf.payload.getWrSvrGwId());
                        }
                        break;
                    case (byte) 0xA4:
                        if (listener != null) {
                            listener.onP2PRequestResult(rxBuf.payload.getLinkResult());
                        }
                        break;
                    // Answers to editGw and editGwCode, both sent as command 0x10, end here.
                    case (byte) 0x10:
                        if (listener != null) {
                            listener.onGwInfo(rxBuf.payload.getGwResult(), rxBuf.payload.getGwResultFlag(), rxBuf.payload.getGwResultData());
                        }
                        break;
                    // Answers to rdDelNv and editNv, both sent as command 0x11, end here.
                    case (byte) 0x11:
                        if (listener != null) {
                            listener.onNvEdited(rxBuf.payload.getNvResult(), rxBuf.payload.getNvResultIndex(), rxBuf.payload.getNvResultRecord());
                        }
                        break;
                    case (byte) 0x50:
                        if (listener != null) {
                            listener.onCancellationResult(rxBuf.payload.getCancelResult());
                        }
                        break;
                    case (byte) 0x51:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjairkiss res");
                            listener.onStatusWithCount(rxBuf.payload.getAirkissReportResult(), rxBuf.payload.getAirkissReportType(), rxBuf.payload.getAirkissReportData());
                        }
                        break;
                    case (byte) 0xC0:
                        if (listener != null) {
                            listener.onChannelOperated(rxBuf.payload.getChannelResult(), rxBuf.sourceId);
                        }
                        break;
                    case (byte) 0xC1:
                        if (listener != null) {
                            listener.onLearnReady(rxBuf.payload.getLearnReadyResult(), rxBuf.payload.getLearnReadyCodeType());
                        }
                        break;
                    case (byte) 0xC2:
                        if (listener != null) {
                            listener.onNvDataDown(rxBuf.payload.getNvDnResult(), rxBuf.sourceId, rxBuf.payload.getNvDnFlag(), rxBuf.payload.getNvDnStatus(), rxBuf.payload.getNvDnData());
                        }
                        break;
                    case (byte) 0xC3:
                        if (listener != null) {
                            listener.onNvDataRead(rxBuf.payload.getNvRdResult(), rxBuf.sourceId, rxBuf.payload.getNvRdSum(), rxBuf.payload.getNvRdIds(), rxBuf.payload.getNvRdData());
                        }
                        break;
                    case (byte) 0xC4:
                        if (listener != null) {
                            listener.onWarnRecords(rxBuf.payload.getWarnResult(), rxBuf.payload.getWarnNvId(), rxBuf.payload.getWarnCount(), rxBuf.payload.getWarnIndex(), rxBuf.payload.getWarnRecords());
                        }
                        break;
                    case (byte) 0xC6:
                        if (listener != null) {
                            listener.onSensorStates(rxBuf.payload.getSensorResult(), rxBuf.payload.getSensorIndex(), rxBuf.payload.getSensorStates());
                        }
                        break;
                    case (byte) 0xC7:
                        if (listener != null) {
                            listener.onCodeAck(rxBuf.payload.getFirmwareResult());
                        }
                        break;
                    case (byte) 0xC8:
                        // Key type 0x04 marks a list reply. Any other type is wrapped as a
                        // one-element ShortPair array, so onSceneList always receives an array.
                        if (listener != null) {
                            if (rxBuf.payload.getKeyType() == 0x04) {
                                listener.onSceneList(rxBuf.payload.getKeyListResult(), rxBuf.payload.getKeyListType(), rxBuf.payload.getKeyListCount(), rxBuf.payload.getKeyList());
                            } else {
                                listener.onSceneList(rxBuf.payload.getKeyResult(), rxBuf.payload.getKeyType(), 1, new ShortPair[]{rxBuf.payload.getKey()});
                            }
                        }
                        break;
                    // Lock replies are split by sub command, and sub commands not listed below are
                    // not reported.
                    case (byte) 0xC9:
                        if (listener != null) {
                            subCmd = rxBuf.payload.getLockSubCmd();
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Lock subcmd:0x" + Integer.toHexString(subCmd & 0xFF));
                            switch (subCmd) {
                                case 0x40:
                                case 0x41:
                                    listener.onBufferReply(rxBuf.payload.getEventResult(), rxBuf.payload.getEventSubCmd(), rxBuf.payload.getEventId(),
                                            rxBuf.payload.getEventType(), rxBuf.payload.getEventTime(), rxBuf.payload.getEventValue(),
                                            rxBuf.payload.getEventData());
                                    break;
                                // 0x01 and 0x02 are the two sub commands editAliIdData sends.
                                case 0x01:
                                case 0x02:
                                    listener.onRecordAck(rxBuf.payload.getAliDataResult(), rxBuf.payload.getAliDataSubCmd());
                                    break;
                                case 0x03:
                                case 0x06:
                                case 0x09:
                                    listener.onFlagChanged(rxBuf.payload.getLockResult(), rxBuf.payload.getLockSubCmd());
                                    break;
                                case 0x04:
                                case 0x07:
                                case 0x0A:
                                    listener.onReadAck(rxBuf.payload.getLockStatusResult(), rxBuf.payload.getLockStatus());
                                    break;
                                case 0x05:
                                case 0x08:
                                case 0x0B:
                                    listener.onPwEdited(rxBuf.payload.getLockRecordResult(), rxBuf.payload.getLockRecordSubCmd(),
                                            rxBuf.payload.getLockRecordCount(), rxBuf.payload.getLockRecords());
                                    break;
                                // Sub commands 0x0C, 0x0D, 0x0E, 0x0F and 0x15 match what
                                // editAliIdCode, editAliIdSlot, editAliIdGroup, editAliIdMask and
                                // editAliIdRange send. Each is reported with seven values.
                                case 0x0C:
                                    listener.onFingerList(
                                            rxBuf.payload.getAliCodeResult(), rxBuf.payload.getAliCodeSubCmd(), rxBuf.payload.getAliCodeListId(),
                                            rxBuf.payload.getAliCodeStart(), rxBuf.payload.getAliCodeCount(), rxBuf.payload.getAliCodeTotal(),
                                            rxBuf.payload.getAliCodeList()
                                    );
                                    break;
                                case 0x0D:
                                    listener.onCardList(
                                            rxBuf.payload.getAliSlotResult(), rxBuf.payload.getAliSlotSubCmd(), rxBuf.payload.getAliSlotListId(),
                                            rxBuf.payload.getAliSlotStart(), rxBuf.payload.getAliSlotCount(), rxBuf.payload.getAliSlotTotal(),
                                            rxBuf.payload.getAliSlotList()
                                    );
                                    break;
                                case 0x0E:
                                    listener.onPwList(
                                            rxBuf.payload.getAliGroupResult(), rxBuf.payload.getAliGroupSubCmd(), rxBuf.payload.getAliGroupListId(),
                                            rxBuf.payload.getAliGroupStart(), rxBuf.payload.getAliGroupCount(), rxBuf.payload.getAliGroupTotal(),
                                            rxBuf.payload.getAliGroupList()
                                    );
                                    break;
                                case 0x0F:
                                    listener.onRecordList(
                                            rxBuf.payload.getAliMaskResult(), rxBuf.payload.getAliMaskSubCmd(), rxBuf.payload.getAliMaskListId(),
                                            rxBuf.payload.getAliMaskStart(), rxBuf.payload.getAliMaskCount(), rxBuf.payload.getAliMaskTotal(),
                                            rxBuf.payload.getAliMaskList()
                                    );
                                    break;
                                // 0x10 is the sub command editAliIdNum sends.
                                case 0x10:
                                    listener.onModeAck(rxBuf.payload.getAliNumResult(), rxBuf.payload.getAliNumSubCmd());
                                    break;
                                // 0x11 is the sub command editAliIdAlias sends.
                                case 0x11:
                                    listener.onBinaryData(rxBuf.payload.getAliAliasResult(), rxBuf.payload.getAliAliasSubCmd(), rxBuf.payload.getAliAliasNum());
                                    break;
                                case 0x15:
                                    listener.onActionList(
                                            rxBuf.payload.getAliRangeResult(), rxBuf.payload.getAliRangeSubCmd(), rxBuf.payload.getAliRangeListId(),
                                            rxBuf.payload.getAliRangeStart(), rxBuf.payload.getAliRangeCount(), rxBuf.payload.getAliRangeTotal(),
                                            rxBuf.payload.getAliRangeList()
                                    );
                                    break;
                                // 0x16 and 0x17 are the sub commands editAliIdPair and
                                // editAliIdBytes send.
                                case 0x16:
                                    listener.onLevelAck(rxBuf.payload.getAliPairResult(), rxBuf.payload.getAliPairSubCmd());
                                    break;
                                case 0x17:
                                    listener.onStateAck(rxBuf.payload.getAliBytesResult(), rxBuf.payload.getAliBytesSubCmd());
                                    break;
                                case 0x33:
                                case 0x12:
                                case 0x14:
                                    listener.onBlockReply(rxBuf.payload.getLockNoticeResult(), rxBuf.payload.getLockNoticeSubCmd(),
                                            rxBuf.payload.getLockNoticeId(), rxBuf.payload.getLockNoticeData());
                                    break;
                            }
                        }
                        break;
                    case (byte) 0xCA:
                        if (listener != null) {
                            listener.onEnableAck(rxBuf.payload.getAliLevelResult(), rxBuf.payload.getAliLevelValue());
                        }
                        break;
                    // Sub command 0x06, the type generaParaContent sends, goes to onContentReply.
                    // Every other 0x13 reply, such as those to rdDelNvPara and editNvPara, goes to
                    // onParamReply.
                    case (byte) 0x13:
                        if (listener != null) {
                            if (rxBuf.payload.getNvParaSubCmd() == 0x06)
                                listener.onContentReply(rxBuf.payload.getGeneraResult(), rxBuf.payload.getGeneraId(), rxBuf.payload.getGeneraContent());
                            else
                                listener.onParamReply(rxBuf.payload.getNvParaResult(), rxBuf.payload.getNvParaSubCmd(), rxBuf.payload.getNvParaData());
                        }
                        break;
                    case (byte) 0x14:
                        if (listener != null) {
                            listener.onPairAck(rxBuf.payload.getNewNvIdResult(), rxBuf.payload.getNewNvId());
                        }
                        break;
                    case (byte) 0x15:
                        if (listener != null) {
                            // A payload of exactly 12 bytes is reported with id 0, index 0 and
                            // null data. Longer payloads also pass id, index and data.
                            if (rxBuf.payloadLen == 12) {
                                listener.onChunkData(rxBuf.payload.getFetchReadyResult(), rxBuf.payload.getFetchReadyType(), rxBuf.payload.getFetchReadyCpId(),
                                        rxBuf.payload.getFetchReadyCount(), 0, (short) 0, null);
                            } else {
                                listener.onChunkData(rxBuf.payload.getFetchReadyResult(), rxBuf.payload.getFetchReadyType(), rxBuf.payload.getFetchReadyCpId(),
                                        rxBuf.payload.getFetchReadyCount(), rxBuf.payload.getFetchReadyId(), rxBuf.payload.getFetchReadyIndex(),
                                        rxBuf.payload.getFetchReadyData());
                            }
                        }
                        break;
                    case (byte) 0x16:
                        if (listener != null) {
                            listener.onBulkPayload(rxBuf.payload.getFetchDataResult(), rxBuf.payload.getFetchDataGwId(), rxBuf.payload.getFetchDataOrder(),
                                    rxBuf.payload.getFetchDataStart(), rxBuf.payload.getFetchDataCount(), rxBuf.payload.getFetchDataList());
                        }
                        break;
                    case (byte) 0x17:
                        if (listener != null) {
                            listener.onIntAck(rxBuf.payload.getFetchCompleteResult(), rxBuf.payload.getFetchCompleteReach());
                        }
                        break;
                    case (byte) 0x18:
                        if (listener != null) {
                            listener.onWarnListRead(rxBuf.payload.getCommand18Result(), rxBuf.payload.getCommand18Id(), rxBuf.payload.getCommand18Count(), rxBuf.payload.getCommand18Data());
                        }
                        break;
                    case (byte) 0x19:
                        if (listener != null) {
                            listener.onAlarmListRead(rxBuf.payload.getCommand19Result(), rxBuf.payload.getCommand19Id(), rxBuf.payload.getCommand19Count(), rxBuf.payload.getCommand19Data());
                        }
                        break;
                    case (byte) 0x1A:
                        if (listener != null) {
                            listener.onNodeList(rxBuf.payload.getDataVersionResult(), rxBuf.payload.getDataVersionFlag(), rxBuf.payload.getDataVersion());
                        }
                        break;
                    case (byte) 0x1B:
                        if (listener != null) {
                            listener.onSetAck(rxBuf.payload.getShareReqResult(), rxBuf.payload.getShareReqCode());
                        }
                        break;
                    case (byte) 0x1C:
                        if (listener != null) {
                            listener.onGwEdited(rxBuf.payload.getShareBindResult(), rxBuf.payload.getShareBindGwId(), rxBuf.payload.getShareBindInfo());
                        }
                        break;
                    // Answers to both editMcmd forms end here.
                    case (byte) 0x1D:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "mcmdstep  n_1 ");
                            listener.onMcmdEdited(rxBuf.payload.getMcmdResult(), rxBuf.payload.getMcmdResultId());
                        }
                        break;
                    case (byte) 0x1E:
                        if (listener != null) {
                            listener.onQueryAck(rxBuf.payload.getChangePassResult());
                        }
                        break;
                    case (byte) 0x1F:
                        if (listener != null) {
                            listener.onGwAdminChanged(rxBuf.payload.getBindReadResult());
                        }
                        break;
                    case (byte) 0x20:
                        if (listener != null) {
                            // Basic type 0x04, the type editAliIdBasic sends, goes to onAliasList,
                            // and other types go to onAliasAck.
                            if (rxBuf.payload.getBasicType() == 0x04)
                                listener.onAliasList(rxBuf.payload.getBasicResult(), rxBuf.payload.getBasicSubCmd(), rxBuf.payload.getBasicId(), rxBuf.payload.getBasicData());
                            else
                                listener.onAliasAck(rxBuf.payload.getBasicListResult(), rxBuf.payload.getBasicType(), rxBuf.payload.getBasicList());
                        }
                        break;
                    case (byte) 0x21:
                        if (listener != null) {
                            // Misc type 0x04, the type editAliIdFlag sends, goes to onAliasNvList.
                            // Other types, such as from editAliIdMisc, go to onSwitchAck.
                            if (rxBuf.payload.getMiscType() == 0x04)
                                listener.onAliasNvList(rxBuf.payload.getFlagResult(), rxBuf.payload.getFlagSubCmd(), rxBuf.payload.getFlagValue(), rxBuf.payload.getFlagId(), rxBuf.payload.getFlagData());
                            else
                                listener.onSwitchAck(rxBuf.payload.getMiscResult(), rxBuf.payload.getMiscType());
                        }
                        break;
                    case (byte) 0x40:
                        if (listener != null) {
                            listener.onItemReply(rxBuf.payload.getTmWipResult(), rxBuf.payload.getTmWipGwId(), rxBuf.payload.getTmWipSnSum(), rxBuf.payload.getTmWipData());
                        }
                        break;
                    case (byte) 0x41:
                        if (listener != null) {
                            listener.onGwListReply(rxBuf.payload.getGwWipResult(), rxBuf.payload.getGwWipCount(), rxBuf.payload.getGwWipData());
                        }
                        break;
                    case (byte) 0x42:
                        if (listener != null) {
                            listener.onEmptyAck(rxBuf.payload.getRegisterResult());
                        }
                        break;
                    case (byte) 0x44:
                        if (listener != null) {
                            listener.onLongAck(rxBuf.payload.getLoginResult(), rxBuf.payload.getLoginCpId(), rxBuf.payload.getLoginCp(), rxBuf.payload.getLoginSid(), rxBuf.payload.getLoginData());
                        }
                        break;
                    case (byte) 0x45:
                        if (listener != null) {
                            listener.onDoneAck(rxBuf.payload.getLogoutResult());
                        }
                        break;
                    case (byte) 0x46:
                        if (listener != null) {
                            // Bind type 0x04, the type readGwBindState sends, goes to
                            // onGwBindRead. Other bind replies, such as those to bindGw and
                            // bindGwExt, go to onGwReply.
                            if (rxBuf.payload.getBindType() == 0x04)
                                listener.onGwBindRead(rxBuf.payload.getBindStateResult(), rxBuf.payload.getBindStateId(), rxBuf.payload.getBindStateCount(), rxBuf.payload.getBindStateData());
                            else {
                                listener.onGwReply(rxBuf.payload.getBindResult(), rxBuf.payload.getBindType(), rxBuf.payload.getBindData());
                            }
                        }
                        break;
                    case (byte) 0x47:
                        if (listener != null) {
                            listener.onCountResult(rxBuf.payload.getCheckCodeResult(), rxBuf.payload.getCheckCodeDst(), rxBuf.payload.getCheckCode());
                        }
                        break;
                    case (byte) 0x48:
                        if (listener != null) {
                            listener.onSuccess(rxBuf.payload.getResetResult());
                        }
                        break;
                    case (byte) 0x49:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjairkiss res");
                            listener.onOperateResult(rxBuf.payload.getAirkissResult(), rxBuf.payload.getAirkissType(), rxBuf.payload.getAirkissData());
                        }
                        break;
                }
            } else {
                // Everything that is not a matched reply lands here: unsolicited reports, and
                // answers whose request is no longer queued. Commands not listed below are
                // ignored.
                FileLogger.logDebug(CommProtocol.class.getSimpleName(), "broadcast frame,Cmd:0x" + Integer.toHexString(rxBuf.cmd & 0xFF));
                switch (rxBuf.cmd) {
                    // Lock reports split by sub command 0x81, 0x83 or 0x84, and other sub commands
                    // are ignored.
                    case (byte) 0x84:
                        if (listener != null) {
                            subCmd = rxBuf.payload.getLockReportSubCmd();
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "Lock subcmd:0x" + Integer.toHexString(subCmd & 0xFF));
                            switch (subCmd) {
                                case (byte) 0x81:
                                    listener.onCodeTriple(rxBuf.payload.getLockReportSubCmd(), rxBuf.payload.getLockReportId(),
                                            rxBuf.payload.getLockReportData());
                                    break;
                                case (byte) 0x83:
                                    listener.onFingerReply(rxBuf.payload.getRecordReportId(), rxBuf.payload.getRecordReportType(),
                                            rxBuf.payload.getRecordReportTime(), rxBuf.payload.getRecordReportData());
                                    break;
                                case (byte) 0x84:
                                    listener.onCardEdited(rxBuf.payload.getStatusReportId(), rxBuf.payload.getStatusReportType(),
                                            rxBuf.payload.getStatusReportTime(), rxBuf.payload.getStatusReportData());
                                    break;
                            }
                        }
                        break;
                    case (byte) 0x85:
                        if (listener != null) {
                            listener.onRawData(rxBuf.payload.getDeviceReportId(), rxBuf.payload.getDeviceReportData());
                        }
                        break;
                    // Scan answer: the address in the payload and the address the datagram came
                    // from, stored by onReceive in msg.obj, are both passed on.
                    case (byte) 0xA0:
                        if (listener != null) {
                            listener.onDeviceScan(rxBuf.payload.getScanGwId(), rxBuf.payload.getScanMac(),
                                    new SequenceInfo(rxBuf.payload.getScanIp(), rxBuf.payload.getScanPort()),
                                    (SequenceInfo) msg.obj);
                        }
                        break;
                    // 0xC0 is handled here too, so a channel result is reported even when it
                    // matched no queued request.
                    case (byte) 0xC0:
                        if (listener != null) {
                            listener.onChannelOperated(rxBuf.payload.getChannelResult(), rxBuf.sourceId);
                        }
                        break;
                    // 0x49 and 0x51 reach the same callbacks here as in the reply branch.
                    case (byte) 0x49:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjairkiss broadcast ");
                            listener.onOperateResult(rxBuf.payload.getAirkissResult(), rxBuf.payload.getAirkissType(), rxBuf.payload.getAirkissData());
                        }
                        break;
                    case (byte) 0x51:
                        if (listener != null) {
                            FileLogger.logDebug(CommProtocol.class.getSimpleName(), "lxjairkiss broadcast ");
                            listener.onStatusWithCount(rxBuf.payload.getAirkissReportResult(), rxBuf.payload.getAirkissReportType(), rxBuf.payload.getAirkissReportData());
                        }
                        break;
                    // Passes on the two values of the SequenceInfo that onReceive built from the
                    // sender's address.
                    case (byte) 0x75:
                        if (null != listener) {
                            SequenceInfo info = (SequenceInfo) msg.obj;
                            listener.onGwP2PTest(rxBuf.sourceId, info.sequence, info.retries);
                        }
                        break;
                    // The frame's own sequence number goes to the listener. setChLearnResult can
                    // send command 0x80 back with such a number as its sn.
                    case (byte) 0x80:
                        if (listener != null) {
                            listener.onParamContent(rxBuf.payload.getChLearnResult(), rxBuf.sn, rxBuf.payload.getChLearnData());
                        }
                        break;
                    // rxBuf.sn is passed on, which getNvDataUp can send back in its own 0x81
                    // frame.
                    case (byte) 0x81:
                        if (listener != null) {
                            listener.onNvDataUp(rxBuf.sourceId, rxBuf.sn, rxBuf.payload.getNvUpId(), rxBuf.payload.getNvUpStatus(), rxBuf.payload.getNvUpData());
                        }
                        break;
                    // rxBuf.sn is passed on, which setRpWrSvrResult can send back in its own 0x82
                    // frame.
                    case (byte) 0x82:
                        if (null != listener) {
                            listener.onRangeAck(rxBuf.payload.getRpWrSvrCpId(), rxBuf.sn, rxBuf.payload.getRpWrSvrGwId(), rxBuf.payload.getRpWrSvrResult(), rxBuf.payload.getRpWrSvrData());
                        }
                        break;
                }
            }
        }
    }
}
