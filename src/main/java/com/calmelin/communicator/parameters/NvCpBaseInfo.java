/*
 * Parcelable record of device identity fields and three 20-byte arrays, so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. The short fields are written as ints and narrowed back when read.
 */
package com.calmelin.communicator.parameters;

import android.os.Parcel;
import android.os.Parcelable;

public class NvCpBaseInfo implements Parcelable {

	public int deviceId;
	public short type;
	public short subType;
	public short group;
	public short index;
	public long timestamp;
	public short flags;
	public byte[] hash = new byte[20];
	public byte[] salt = new byte[20];
	public byte[] nonce = new byte[20];
	public byte status;
	public byte version = 0;
	/**
	 * Set by the device screen before CommHelper.generateNvCp reads it; it does not travel in the
	 * parcel.
	 */
	public byte mode;

	/**
	 * Reads fields in the same order writeToParcel writes them. The field initializers run first,
	 * so each readByteArray fills an existing 20-byte array.
	 */
	public NvCpBaseInfo(Parcel in) {
		deviceId = in.readInt();
		type = (short) in.readInt();
		subType = (short) in.readInt();
		group = (short) in.readInt();
		index = (short) in.readInt();
		timestamp = in.readLong();
		flags = (short) in.readInt();
		// readByteArray copies into the array it is given and throws when the written length
		// differs, so hash, salt and nonce must be 20 bytes on both sides.
		in.readByteArray(this.hash);
		in.readByteArray(this.salt);
		in.readByteArray(this.nonce);
		status = in.readByte();
		version = in.readByte();
	}

	public NvCpBaseInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes deviceId through index and flags as ints, so each short takes four bytes here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt((int) deviceId);
		dest.writeInt((int) type);
		dest.writeInt((int) subType);
		dest.writeInt((int) group);
		dest.writeInt((int) index);
		dest.writeLong(timestamp);
		dest.writeInt((int) this.flags);
		dest.writeByteArray(hash);
		dest.writeByteArray(this.salt);
		dest.writeByteArray(this.nonce);
		dest.writeByte(status);
		dest.writeByte(version);
	}

	public static final Parcelable.Creator<NvCpBaseInfo> CREATOR = new Parcelable.Creator<NvCpBaseInfo>() {
		public NvCpBaseInfo createFromParcel(Parcel in) {
			return new NvCpBaseInfo(in);
		}

		public NvCpBaseInfo[] newArray(int size) {
			return new NvCpBaseInfo[size];
		}
	};
}
