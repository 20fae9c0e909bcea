/*
 * Parcelable description of one cell, so it can be passed between Android components: a name, icon
 * URL, codes, location, remark, flags and a list of IconInfo. The Parcel constructor must read the
 * fields in the same order that writeToParcel writes them. The icon list is written as a count
 * followed by each IconInfo.
 */
package com.calmelin.parameters;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmelin.widget.IconInfo;

import java.util.ArrayList;

public class CellInfo implements Parcelable {
	public String name = null;
	public String iconUrl = null;
	public int typeCode;
	public String location = null;
	public int subCode;
	public String remark = null;
	public boolean enabled;
	public long id;
	public int order;
	public int roomId;
	public ArrayList<IconInfo> icons = new ArrayList<IconInfo>();

	public CellInfo() {
		icons = new ArrayList<IconInfo>();
	}

	public CellInfo(Parcel in) {
		name = in.readString();
		iconUrl = in.readString();
		typeCode = in.readInt();
		location = in.readString();
		subCode = in.readInt();
		remark = in.readString();
		// The boolean is written as one byte, 1 for true and 0 for false; any nonzero byte reads
		// back as true.
		enabled = in.readByte() != 0;
		id = in.readLong();
		order = in.readInt();
		roomId = in.readInt();
		// This count tells how many IconInfo records follow; a count of 0 leaves icons empty.
		int iconCount = in.readInt();
		icons = new ArrayList<IconInfo>();
		for (int i = 0; i < iconCount; i++) {
			// Each IconInfo reads its own fields from the parcel, so IconInfo(Parcel) must consume
			// exactly what IconInfo.writeToParcel produced, or every later record shifts.
			icons.add(new IconInfo(in));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(iconUrl);
		out.writeInt(typeCode);
		out.writeString(location);
		out.writeInt(subCode);
		out.writeString(remark);
		out.writeByte((byte) (enabled ? 1 : 0));
		out.writeLong(id);
		out.writeInt(order);
		out.writeInt(roomId);
		// The count goes first so the reader knows how many IconInfo entries to rebuild; icons
		// must not be null at this point.
		out.writeInt(icons.size());
		for (int i = 0; i < icons.size(); i++) {
			IconInfo icon_info = icons.get(i);
			icon_info.writeToParcel(out, flags);
		}
	}

	public static Parcelable.Creator<CellInfo> CREATOR = new Parcelable.Creator<CellInfo>() {
		@Override
		public CellInfo createFromParcel(Parcel source) {
			return new CellInfo(source);
		}

		@Override
		public CellInfo[] newArray(int size) {
			return new CellInfo[size];
		}
	};
}
