/*
 * Header holder: a flags byte, an int length, a three-byte payload array and a short checksum.
 */
package com.calmelin.communicator.parameters;

public class PacketHeader {

	public byte flags;
	public int length;
	public byte[] payload = new byte[3];
	public short checksum;

}
