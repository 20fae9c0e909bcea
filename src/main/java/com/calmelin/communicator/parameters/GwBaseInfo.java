package com.calmelin.communicator.parameters;

/**
 * A gateway found by a LAN scan: the server it answers for (svrId), its id, its licence code
 * (-1 until it is read) and its address. The fields follow the first five of DeviceStatus:
 * frameType, gwId, licCode, socketIp, socketPort.
 */
public class GwBaseInfo {
	public int svrId;
	public int gwId;
	public short licCode;
	public int ip;
	public short port;

	public GwBaseInfo(int svrId, int gwId, short licCode, int ip, short port) {
		this.svrId = svrId;
		this.gwId = gwId;
		this.licCode = licCode;
		this.ip = ip;
		this.port = port;
	}
}
