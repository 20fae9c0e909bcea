package app.comm;

import android.os.Bundle;

import app.iot.core.model.ActionInfo;
import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.AliasNvInfo;
import app.evvidex.frame.ApName;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.ConfigFrame;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.Header;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.Packet;
import app.evvidex.frame.Pair;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;

import app.net.packet.SequenceInfo;

/**
 * There is one callback per reply shape, and most take sequenceId first. Byte and short counts are
 * signed, so values above 127 or 32767 arrive negative and need & 0xFF or & 0xFFFF before being
 * used as sizes.
 */
public interface DeviceCommandListener {

    void onSuccess(short sequenceId);
    void onGwBindRead(short sequenceId, int count, short offset, Header[] binds);
    void onGwInfo(short sequenceId, byte count, SaveData para);
    void onNvEdited(short sequenceId, byte result, DeviceRecord para);
    /**
     * The five list callbacks from here through onActionList share one parameter layout: ln, seq,
     * ver, index, count, then the typed array.
     */
    void onCardList(short sequenceId, byte ln, short seq, byte ver, short index, byte count, CardGwData[] lockCardGws);
    void onFingerList(short sequenceId, byte ln, short seq, byte ver, short index, byte count, FramePacket[] lockFingerGws);
    void onPwList(short sequenceId, byte ln, short seq, byte ver, short index, byte count, LockPacket[] lockPws);
    void onRecordList(short sequenceId, byte ln, short seq, byte ver, short index, byte count, Packet[] packets);
    void onActionList(short sequenceId, byte ln, short seq, byte ver, short index, byte count, ActionInfo[] infos);
    void onGwReply(short sequenceId, byte count, SaveData para);
    void onCancelAck(short sequenceId);
    void onResetAck(short sequenceId);
    void onSwitchAck(short sequenceId, byte ch);
    void onGwEdited(short sequenceId, byte result, SaveData para);
    void onQueryAck(short sequenceId);
    void onPairAck(short sequenceId, short count);
    void onEmptyAck(short sequenceId);
    void onGwListReply(short sequenceId, short offset, AddressInfo[] bytes);
    /**
     * Takes no sequenceId, like onFingerReply, onParamContent, onTripleAck, onCardEdited,
     * onTimedCommand, onExtraBundle and onCodeTriple, so none of these can be matched to a request
     * by argument.
     */
    void onDeviceScan(int svrId, int gwId, SequenceInfo gwAddr, SequenceInfo senderAddr);
    void onRawData(short sequenceId, byte[] bytes);
    void onPairResult(short sequenceId, short count);
    void onWarnRecords(short sequenceId, byte ln, int code, short count, ExtendedHeader[] bytes);
    void onUserAck(short sequenceId, int count);
    void onIntAck(short sequenceId, int code);
    void onQueryResult(short sequenceId, byte ln);
    void onAliasNvList(short sequenceId, byte userId, byte amount, byte offset, AliasNvInfo[] nvValues);
    void onAliasList(short sequenceId, byte total, byte aliasId, ConfigFrame[] aliasList);
    void onSensorStates(short sequenceId, int[] sensors, long power);
    void onAliasAck(short sequenceId, byte userId, byte offset);
    void onWarnListRead(short sequenceId, short total, short offset, Pair[] pairs);
    void onPairState(short sequenceId, byte channelNo, byte devTypeId);
    void onNodeList(short sequenceId, short jobId, ApName[] apNames);
    void onEnableAck(short sequenceId, byte ln);
    /**
     * Has the same parameter list as onTimedResult, so only the method name tells the two apart.
     */
    void onTimedReply(short sequenceId, int serialId, byte count, byte ln, FrameBuffer2 packet);
    void onTimedResult(short sequenceId, int serialId, byte count, byte ln, FrameBuffer2 packet);
    void onChunkData(short sequenceId, short serialId, int serialId2, int index, int offset, short count, byte[] valList);
    void onRecordAck(short sequenceId, byte result);
    /**
     * The order of the serial ids is positional, and the three int ones can be swapped without a
     * compile error.
     */
    void onBulkPayload(short sequenceId, int serialId5, int serialId4, int serialId3, short serialId2, byte[] valList1);
    void onModeAck(short sequenceId, byte ln);
    void onFingerReply(byte packetId, short seq, byte result, FramePacket packet);
    void onParamReply(short sequenceId, byte seq, NvPara packet);
    void onParamContent(byte ln, short maxCount, NvPara packet);
    void onContentReply(short sequenceId, byte moduleId, NvPara packet);
    void onReadAck(short sequenceId, byte ln);
    void onCountResult(short sequenceId, byte ln, int code);
    void onSetAck(short sequenceId, int code);
    void onFlagChanged(short sequenceId, byte channelNo);
    void onAlarmListRead(short sequenceId, short seq, short index, ChNvItem[] bytes);
    void onTripleAck(int serialId, int serialId2, short count);
    void onDeleteAck(short sequenceId);
    void onPwEdited(short sequenceId, byte result, short index, LockPacket para);
    void onCardEdited(byte count, short index, byte seq, CardGwData para);
    void onCodeAck(short sequenceId);
    void onShareCodeAck(short sequenceId, int code);
    void onLongAck(short sequenceId, long count, short offset, int amount, short maxCount);
    void onTimedCommand(int amount, short interval, byte xType, byte action, FrameBuffer2 packet);
    void onStatusWithCount(short sequenceId, byte ln, int code);
    void onLockStateAck(short sequenceId, byte ch);
    /**
     * This is the only callback that takes an Android Bundle, so implementations depend on
     * android.os.
     */
    void onExtraBundle(byte packetId, Bundle extra);
    void onStateChanged(short sequenceId, int value, short amount, byte id, byte channelNo, short time);
    void onRangeAck(short sequenceId, short seq, int minVal, int maxVal, short v);
    void onStateAck(short sequenceId, byte ln);
    void onLevelAck(short sequenceId, byte ln);
    void onCodeTriple(byte count, short index, byte v);
    void onBufferReply(short sequenceId, byte v, short index, byte[] val1, byte val2, int min, int max);
    void onOperateResult(short sequenceId, byte ln, int code);
    void onSceneList(short sequenceId, byte status, int count, ShortPair[] sites);
    void onBinaryData(short sequenceId, byte count, byte[] val1);
    void onBlockReply(short sequenceId, byte result, short index, byte[] data);
    void onItemReply(short sequenceId, int serialId, short index, byte count);
    /**
     * Like the other acks that take only a sequenceId, onDoneAck and onFinishAck differ only by
     * name.
     */
    void onDoneAck(short sequenceId);
    void onFinishAck(short sequenceId);
}
