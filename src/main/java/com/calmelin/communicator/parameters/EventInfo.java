/*
 * Mutable holder pairing a long time and text with a status byte.
 */
package com.calmelin.communicator.parameters;

public class EventInfo {
	public long time;
	public String text;
	public byte status;
}
