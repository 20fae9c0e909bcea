/*
 * Mutable alarm holder with an id, priority, time and StateInfo; the empty constructor leaves
 * state null.
 */
package com.calmelin.communicator.parameters;

public class AlarmRecord {
	public int id;
	public short priority;
	public long time;
	public StateInfo state;

	public AlarmRecord() {
	}

	public AlarmRecord(int id, short priority, long time, StateInfo state) {
		this.id = id;
		this.priority = priority;
		this.time = time;
		this.state = state;
	}

}
