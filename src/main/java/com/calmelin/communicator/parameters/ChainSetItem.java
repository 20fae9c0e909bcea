package com.calmelin.communicator.parameters;

/**
 * A checkable row of a name list: the device (nvId, subId) or list position it stands for, its
 * name and a line of info.
 */
public class ChainSetItem {
	public short nvId;
	public short subId;
	public boolean checked;
	public String name;
	public String info;

	public ChainSetItem(short nvId, short subId, boolean checked, String name, String info) {
		this.nvId = nvId;
		this.subId = subId;
		this.checked = checked;
		this.name = name;
		this.info = info;
	}

	public ChainSetItem(boolean checked, int index, String name, String info) {
		this((short) index, (short) 0, checked, name, info);
	}
}
