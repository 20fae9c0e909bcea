package com.calmelin.communicator.parameters;

/**
 * A row of an indexed list: its index text, name, info, detail, time and state.
 */
public class RecordItem {
	public String index = "";
	public String name = "";
	public String info = "";
	public String detail = "";
	public String time = "";
	public String type = "";
	public String state = "";

	public RecordItem() {
	}

	public RecordItem(String name, String info, String detail) {
		this.name = name;
		this.info = info;
		this.detail = detail;
	}

	public RecordItem(int index, String name, String info, String detail) {
		this(name, info, detail);
		this.index = String.valueOf(index);
	}
}
