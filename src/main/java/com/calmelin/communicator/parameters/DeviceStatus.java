package com.calmelin.communicator.parameters;

/**
 * Plain holder; every field starts at zero until it is filled in.
 * The first seven fields fill the frame header in its order (ResultFrame); socketIp and
 * socketPort are where the frame is sent.
 */
public class DeviceStatus {
	public int frameType;
	public int targetIp;
	public short targetPort;
	public int gwId;
	public int sourceId;
	public short licCode;
	public byte cp;
	public int socketIp;
	public short socketPort;
}
