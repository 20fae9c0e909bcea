package com.calmelin.widget;

import android.os.Parcel;

/**
 * One icon of a cell or of a device panel: the ids of the node it controls, its drawable, where
 * and how big it is drawn, and the texts shown over and under it. CellInfo writes and reads it in
 * its own parcel, so the two methods below must mirror each other.
 */
public class IconInfo {
    public int gwId;
    public int nvId;
    public int abId;
    /** Drawable name, e.g. "ic0_default_0". */
    public String iconName;
    public int x;
    public int y;
    public int width;
    public int height;
    public int textColor;
    /** The text over the icon. */
    public String state;
    /** The text under the icon. */
    public String name;
    /** 1 when a tap on the icon does something, else 0. */
    public int clickable;
    /** 1 when the icon is shown. */
    public int showMode;
    /** Above 0, a tap flashes the node. */
    public byte clickMode;
    public String tagPrefix;
    public String tagMiddle;
    public String tagSuffix;

    public IconInfo() {
    }

    public IconInfo(Parcel in) {
        gwId = in.readInt();
        nvId = in.readInt();
        abId = in.readInt();
        iconName = in.readString();
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        textColor = in.readInt();
        state = in.readString();
        name = in.readString();
        clickable = in.readInt();
        showMode = in.readInt();
        clickMode = in.readByte();
        tagPrefix = in.readString();
        tagMiddle = in.readString();
        tagSuffix = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(gwId);
        out.writeInt(nvId);
        out.writeInt(abId);
        out.writeString(iconName);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(textColor);
        out.writeString(state);
        out.writeString(name);
        out.writeInt(clickable);
        out.writeInt(showMode);
        out.writeByte(clickMode);
        out.writeString(tagPrefix);
        out.writeString(tagMiddle);
        out.writeString(tagSuffix);
    }
}
