/*
 * Public kind, start and end values, all three set by the only constructor.
 */
package com.calmelin.communicator.parameters;

public class ScheduleEntry {
	public byte kind;
	public long start;
	public long end;

	public ScheduleEntry(byte kind, long start, long end) {
		this.kind = kind;
		this.start = start;
		this.end = end;
	}
}
