/*
 * Declares the full set of device command reply callbacks, covering gateway, node data, lock
 * credential, alias, warning, scene and bulk data replies. Many replies share a parameter list and
 * differ only by method name. An implementation that forwards several of them to one handler must
 * therefore keep the name to tell them apart. Multi-part payloads such as onChunkData,
 * onBulkPayload, onBlockReply and onBinaryData arrive as raw byte arrays, along with their offsets
 * or indexes, for the implementer to place.
 */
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
 * There is one callback per reply shape, and most take result first. Byte and short counts are
 * signed, so values above 127 or 32767 arrive negative and need & 0xFF or & 0xFFFF before being
 * used as sizes.
 */
public interface DeviceCommandListener {

    void onSuccess(short result);
    /**
     * count is an int here while offset is a short, so only offset needs & 0xFFFF to read values
     * past 32767.
     */
    void onGwBindRead(short result, int count, short offset, Header[] binds);
    void onGwInfo(short result, byte count, SaveData para);
    /**
     * The first short is a sequence id and the result comes second as a byte. onGwEdited,
     * onPwEdited, onRecordAck and onBlockReply use the same order, the reverse of the result-first
     * callbacks.
     */
    void onNvEdited(short sequenceId, byte result, DeviceRecord para);
    /**
     * onFingerList, onPwList, onRecordList and onActionList share this leading ln, seq, ver,
     * index, count list and differ only in the array element type. For example, a page count of
     * 200 arrives as -56 and is recovered with count & 0xFF.
     */
    void onCardList(short result, byte ln, short seq, byte ver, short index, byte count, CardGwData[] lockCardGws);
    void onFingerList(short result, byte ln, short seq, byte ver, short index, byte count, FramePacket[] lockFingerGws);
    void onPwList(short result, byte ln, short seq, byte ver, short index, byte count, LockPacket[] lockPws);
    void onRecordList(short result, byte ln, short seq, byte ver, short index, byte count, Packet[] packets);
    void onActionList(short result, byte ln, short seq, byte ver, short index, byte count, ActionInfo[] infos);
    /**
     * Has exactly the parameters of onGwInfo, so only the method name separates these two replies.
     */
    void onGwReply(short result, byte count, SaveData para);
    void onP2PRequestResult(short result);
    void onResetAck(short result);
    void onSwitchAck(short result, byte ch);
    void onGwEdited(short sequenceId, byte result, SaveData para);
    void onQueryAck(short result);
    /**
     * onLearnReady takes the same (short result, short count) parameters.
     */
    void onPairAck(short result, short count);
    void onEmptyAck(short result);
    void onGwListReply(short result, short offset, AddressInfo[] bytes);
    /**
     * Takes no result, like onFingerReply, onParamContent, onGwP2PTest, onCardEdited,
     * onNvDataUp, onExtraBundle and onCodeTriple, so none of these can be matched to a request
     * by argument.
     */
    void onDeviceScan(int svrId, int gwId, SequenceInfo gwAddr, SequenceInfo senderAddr);
    void onRawData(short result, byte[] bytes);
    void onLearnReady(short result, short count);
    void onWarnRecords(short result, byte ln, int code, short count, ExtendedHeader[] bytes);
    void onChannelOperated(short result, int count);
    /**
     * onSetAck and onStartGwCpWrSvrResult share this (short result, int code) list.
     */
    void onIntAck(short result, int code);
    /**
     * onEnableAck, onModeAck, onReadAck, onStateAck, onLevelAck, onSwitchAck, onAvEdited and
     * onFlagChanged share this (short, byte) list, so which method is called is the only thing
     * that tells the second byte's role.
     */
    void onMcmdEdited(short result, byte ln);
    void onAliasNvList(short result, byte userId, byte amount, byte offset, AliasNvInfo[] nvValues);
    void onAliasList(short result, byte total, byte aliasId, ConfigFrame[] aliasList);
    void onSensorStates(short result, int[] sensors, long power);
    void onAliasAck(short result, byte userId, byte offset);
    void onWarnListRead(short result, short total, short offset, Pair[] pairs);
    void onGwWifiState(short result, byte channelNo, byte devTypeId);
    void onNodeList(short result, short jobId, ApName[] apNames);
    void onEnableAck(short result, byte ln);
    /**
     * Has the same parameter list as onNvDataDown, so only the method name tells the two apart.
     */
    void onNvDataRead(short result, int serialId, byte count, byte ln, FrameBuffer2 packet);
    void onNvDataDown(short result, int serialId, byte count, byte ln, FrameBuffer2 packet);
    /**
     * index and offset are ints but count is a short. If a negative count is passed to
     * TransferBuffer.writeChunk without masking, writeChunk returns false.
     */
    void onChunkData(short result, short serialId, int serialId2, int index, int offset, short count, byte[] valList);
    void onRecordAck(short sequenceId, byte result);
    void onBulkPayload(short result, int serialId5, int serialId4, int serialId3, short serialId2, byte[] valList1);
    void onModeAck(short result, byte ln);
    void onFingerReply(byte packetId, short seq, byte result, FramePacket packet);
    /**
     * seq is a byte here, not the short used by the list callbacks.
     */
    void onParamReply(short result, byte seq, NvPara packet);
    void onParamContent(byte ln, short maxCount, NvPara packet);
    void onContentReply(short result, byte moduleId, NvPara packet);
    void onReadAck(short result, byte ln);
    /**
     * onStatusWithCount and onOperateResult share this (short, byte, int) list.
     */
    void onCountResult(short result, byte ln, int code);
    void onSetAck(short result, int code);
    void onFlagChanged(short result, byte channelNo);
    void onAlarmListRead(short result, short seq, short index, ChNvItem[] bytes);
    void onGwP2PTest(int serialId, int serialId2, short count);
    void onGwAdminChanged(short result);
    void onPwEdited(short sequenceId, byte result, short index, LockPacket para);
    void onCardEdited(byte count, short index, byte seq, CardGwData para);
    void onCodeAck(short result);
    void onStartGwCpWrSvrResult(short result, int code);
    void onLongAck(short result, long count, short offset, int amount, short maxCount);
    void onNvDataUp(int amount, short interval, byte xType, byte action, FrameBuffer2 packet);
    void onStatusWithCount(short result, byte ln, int code);
    void onAvEdited(short result, byte ch);
    void onExtraBundle(byte packetId, Bundle extra);
    void onGwLicCodeResult(short result, int value, short amount, byte id, byte channelNo, short time);
    void onRangeAck(short result, short seq, int minVal, int maxVal, short v);
    void onStateAck(short result, byte ln);
    void onLevelAck(short result, byte ln);
    void onCodeTriple(byte count, short index, byte v);
    void onBufferReply(short result, byte v, short index, byte[] val1, byte val2, int min, int max);
    void onOperateResult(short result, byte ln, int code);
    void onSceneList(short result, byte status, int count, ShortPair[] sites);
    void onBinaryData(short result, byte count, byte[] val1);
    void onBlockReply(short sequenceId, byte result, short index, byte[] data);
    void onItemReply(short result, int serialId, short index, byte count);
    /**
     * Like the other acks that take only a result, onDoneAck and onCancellationResult differ only by
     * name.
     */
    void onDoneAck(short result);
    void onCancellationResult(short result);
}
