/*
 * Mutable configuration holder with public fields; every default is zero or false except level,
 * which starts at 4, and deviceCode, which starts at -1.
 */
package com.calmelin.communicator.parameters;

public class DeviceConfig {
	public boolean enabled = false;
	public boolean active = false;
	public byte mode = 0;
	public byte level = 4;
	public byte channel = 0;
	public byte group = 0;
	public byte zone = 0;
	public byte slot = 0;
	public byte bank = 0;
	public boolean locked = false;
	public int limit = 0;
	public short minValue = 0;
	public int maxValue = 0;
	public short step = 0;
	public int count = 0;
	public byte category;
	public short rank = 0;
	public short deviceCode = -1;
	public byte type;
	public short extra = 0;

}
