package com.calmelin.remotecontrol.ExtActivity;

/**
 * One sensor panel of a device's screen, as ExtActivity.LoadExtUiModel lays it out: its place and
 * size on the cell layout in px, the index of its record in CommHelper's device and parameter
 * lists, and the record's value, which the panel turns into the sensor's state text.
 */
public class SensorLayoutItem {
    public int x;
    public int y;
    public int width;
    public int height;
    public int index;
    public long param;
}
