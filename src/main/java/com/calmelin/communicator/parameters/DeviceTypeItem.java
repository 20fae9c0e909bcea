package com.calmelin.communicator.parameters;

/**
 * A row of the device type list: the type, the drawable name of its icon, its name, a line of
 * description and the colour of that line.
 */
public class DeviceTypeItem {
	public short type;
	public String imageName;
	public String title;
	public String subtitle;
	public int textColor;

	public DeviceTypeItem(short type, String imageName, String title, String subtitle, int textColor) {
		this.type = type;
		this.imageName = imageName;
		this.title = title;
		this.subtitle = subtitle;
		this.textColor = textColor;
	}
}
