/*
 * Declares the callbacks an app-wide listener implements, grouped into account and alias replies,
 * gateway state, and device data and alarm replies. Most methods take the seq of the request they
 * answer first. HandleUpdatePass, HandleGwStateUpdate, HandleNvDataUp, HandleMcmdState and
 * HandleAlarmSound do not take a seq, so they cannot be matched to a request that way. Several
 * methods have the same names and parameter types as methods in DeviceOperationListener,
 * GatewayListener and LockEditListener, so one class implementing several of these interfaces
 * satisfies them with a single method.
 */
package app.comm;

import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.AliasNvInfo;
import app.evvidex.frame.ConfigFrame;

import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.UpdateItem;

import java.util.ArrayList;

public interface AppEventListener {
    // auth
    void HandleLoginResult(short seq, boolean result);

    void HandleLogoutResult(short seq);

    void HandleUserRegisterResult(short seq);

    void HandleUpdatePass();

    void HandleCancellationResult(short seq);

    void HandleGetCheckCodeResult(short seq, byte result, int nettime);

    void HandlePasswordResetResult(short seq);

    void HandleEditUserInfo(short seq);

    void HandleEditAliId(short seq, byte result, byte id);

    void HandleEditAliNv(short seq, byte result);

    void HandleEditAliIdRd(short seq, byte result, byte id, ConfigFrame[] idValues);

    void HandleEditAliNvRd(short seq, byte result, byte id, byte maxCount, AliasNvInfo[] nvValues);

    // gateway
    void HandleGwStateUpdate(int gwId, byte channelNo, boolean state);

    void HandleGetGwWip(short seq, AddressInfo[] wifiInfos);

    // nv
    void HandleNvDataDn(short seq, int devId, ArrayList<AlarmRecord> values);

    void HandleChOperate(short seq, int code, ArrayList<AlarmRecord> values);

    void HandleNvDataUp(ArrayList<AlarmRecord> values);

    void HandleNvDataRd(short seq, ArrayList<AlarmRecord> values);

    void HandleLockOperation(short seq, byte result);

    void HandleMcmdState(byte moduleId, long devAb, ArrayList<AlarmRecord> values);

    void HandleAlarmSound(int type, short spkTime, byte checkAvNum, String key);

    void HandleFetchDataComplete(short seq, short index, byte[] pairs, int type);

    void HandleDataVersion(short seq, ArrayList<UpdateItem> pairs);
}
