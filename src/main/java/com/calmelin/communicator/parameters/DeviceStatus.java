package com.calmelin.communicator.parameters;

/**
 * Plain holder; every field starts at zero until it is filled in.
 */
public class DeviceStatus {
	public byte mode;
	public int size;
	public short code;
	public int total;
	public int length;
	public short port;
	public int offset;
	public int width;
	public short height;
}
