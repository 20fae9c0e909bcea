/*
 * Declares callbacks for edit and setup replies on gateways, nodes, parameters, locks and RF
 * learning. Most pass the request's seq first. HandleChLearnResult and HandleRfLearnTest take no
 * seq, and HandleLockBindGwResult puts result before seq. HandleGetGwLicCode matches
 * GatewayListener's method exactly. HandleEditGwResult here adds a SaveData that the
 * LockEditListener version lacks, so a class implementing both gets two overloads.
 */
package app.comm;

import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.ShortPair;

import com.calmelin.communicator.parameters.AlarmRecord;

import java.util.ArrayList;

public interface GatewayEditListener {
    void HandleEditGwResult(short seq, byte result, SaveData pair);

    void HandleEditNv(short seq, byte result, DeviceRecord info);

    void HandleEditNvPara(short seq, byte result, NvPara nvpPara);

    void HandleEditCs(short seq, byte result, int code, ShortPair[] sinfos);

    void HandleGeneraParaContent(short seq, byte result, NvPara nvpPara);

    void HandleGetGwLicCode(short seq, int serialId, short licenseCode);

    void HandleChLearnReady(short seq, short nvType);

    void HandleChLearnResult(byte result, short nvType, NvPara nvPara);

    void HandleLockGetCtei(short seq, byte result, byte[] data, byte len, int serialId, int ctei);

    void HandleLockBind(short seq, byte result);

    void HandleLockBindGwResult(byte result, short seq, byte reason);

    void HandleGwRpInfo(short seq, byte[] data);

    void HandleGetNewNvId(short seq, short id);

    void HandleSendRfCode(short seq, int code);

    void HandleNvFullControlSwitch(short seq, byte result);

    void HandleFirmwareUpdateResult(short seq);

    void HandleRfLearnTest(ArrayList<AlarmRecord> values);
}
