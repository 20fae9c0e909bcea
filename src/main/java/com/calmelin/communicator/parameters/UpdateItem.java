package com.calmelin.communicator.parameters;

/**
 * A data set that has to be fetched again: its type, its column in DATA_VERSION and the version
 * the gateway reports.
 */
public class UpdateItem {
	public int type;
	public int column;
	public short version;

	public UpdateItem(int type, int column, short version) {
		this.type = type;
		this.column = column;
		this.version = version;
	}
}
