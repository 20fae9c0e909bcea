/*
 * Mutable record with public fields; each instance gets its own 30-byte serial and 20-byte key,
 * and offset starts at -1.
 */
package com.calmelin.communicator.parameters;

public class DeviceRecord {

	public byte version = 0;
	public long timestamp = 0;
	public byte[] serial = new byte[30];
	public byte[] key = new byte[20];
	public byte mode = 0;
	public byte state = 0;
	public byte flagsByte = 0;
	public int count = 0;
	public short delay = 0;
	public short offset = -1;

}
