/*
 * Declares callbacks for gateway binding, share codes, Wi-Fi and GPRS setup, data sync and local
 * discovery replies. HandleScanLocalDevice and HandleGwStateUpdate carry no seq.
 * HandleLoginResult, HandleDataVersion, HandleFetchDataComplete, HandleGetGwWip and
 * HandleGwStateUpdate repeat AppEventListener's signatures. HandleGetGwLicCode repeats
 * GatewayEditListener's, and HandleReadGwBind has the same parameter types as LockEditListener's.
 */
package app.comm;

import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.Header;
import app.evvidex.frame.SaveData;

import app.net.packet.SequenceInfo;

import com.calmelin.communicator.parameters.UpdateItem;

import java.util.ArrayList;

public interface GatewayListener {
	void HandleBindGw(short seq, byte result, SaveData pair);

	void HandleBindGwWithShareCode(short seq, byte result, SaveData pair);

	void HandleDataVersion(short seq, ArrayList<UpdateItem> pairs);

	void HandleFetchDataComplete(short seq, short index, byte[] pairs, int type);

	void HandleGwWifiState(short seq, byte devWifiMode, byte netStatus);

	void HandleGetGwWip(short seq, AddressInfo[] wifiInfos);

	void HandleShareCode(short seq, int shareCode);

	void HandleLoginResult(short seq, boolean result);

	void HandleScanLocalDevice(int svrId, int gwId, SequenceInfo gwAddr, SequenceInfo senderAddr);

	void HandleGwStateUpdate(int gwId, byte channelNo, boolean state);

	void HandleGetGwLicCode(short seq, int serialId, short licenseCode);

	void HandleTmCmdGprsReady(short seq, byte result, int serialId);

	void HandleTmCmdAirKissReady(short seq, byte result, int serialId);

	/**
	 * result is a short here, while the other result parameters in this interface are a byte or,
	 * for login, a boolean.
	 */
	void HandleRpWrSvrResult(short seq, short result, int serialId, int index, short localCount);

	void HandleReadGwBind(short seq, int amount, short offset, Header[] binds);

	void HandleStartGwCpWrSvr(short seq, int serialId);

	void HandleChangeGwAdmin(short seq);
}
