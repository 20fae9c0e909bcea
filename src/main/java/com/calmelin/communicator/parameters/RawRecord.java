/*
 * Plain holder of seven public fields, each starting at its Java default.
 */
package com.calmelin.communicator.parameters;

public class RawRecord {
	public int id;
	public byte flag;
	public boolean enabled;
	public short number;
	public short code;
	public int value;
	public int count;
}
