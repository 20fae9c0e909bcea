/*
 * Declares lock-related callbacks: credential edits and paged reads of passwords, fingerprints,
 * cards, app actions and records, plus lock operation, sensor and warning reads. The HandleLockRd
 * methods share one layout (seq, result, seq2, packetId, array) and differ only in element type.
 * HandleLockAddFingerGwResult and HandleLockAddCardGwResult take no seq and carry a reason byte
 * beside result. The node data and operation methods repeat DeviceOperationListener's signatures.
 */
package app.comm;

import app.iot.core.model.ActionInfo;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.Header;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.Packet;

import com.calmelin.communicator.parameters.AlarmRecord;

import java.util.ArrayList;

public interface LockEditListener {

    void HandleEditGwResult(short seq, byte result);

    void HandleNvDataDn(short seq, int serialId, ArrayList<AlarmRecord> values);

    void HandleLockOperation(short seq, byte result);

    void HandleChOperate(short seq, int serialId, ArrayList<AlarmRecord> values);

    void HandleNvDataUp(ArrayList<AlarmRecord> values);

    void HandleNvDataRd(short seq, ArrayList<AlarmRecord> values);

    /**
     * pwId is a short, so ids above 32767 arrive negative.
     */
    void HandleLockEditPw(short seq, byte result, short pwId, LockPacket pw);

    void HandleLockRdPw(short seq, byte result, short seq2, byte packetId, LockPacket[] pws);

    void HandleLockRdRec(short seq, byte result, short seq2, byte packetId, Packet[] records);

    void HandleLockEditFinger(short seq, byte result);

    void HandleLockRdFinger(short seq, byte result, short seq2, byte packetId, FramePacket[] pws);

    void HandleLockRdCard(short seq, byte result, short seq2, byte packetId, CardGwData[] pws);

    void HandleLockRdApp(short seq, byte result, short seq2, byte packetId, ActionInfo[] infos);

    void HandleLockEditCard(short seq, byte result);

    void HandleLockEditApp(short seq, byte result);

    void HandleLockAddFingerGwResult(byte result, byte reason, FramePacket finger);

    void HandleLockAddCardGwResult(byte result, byte reason, CardGwData card);

    void HandleLockEditAdmPw(short seq);

    void HandleReadSensorStates(short seq, int[] sensors, long power);

    void HandleReadGwBind(short seq, int gwId, short jobId, Header[] headers);

    void HandleReadWarnRecResult(short seq, byte startId, int packetId, short filter, ExtendedHeader[] headers);
}
