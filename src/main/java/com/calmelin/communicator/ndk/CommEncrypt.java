package com.calmelin.communicator.ndk;

public class CommEncrypt {
	static {
		// A missing library is only printed; each native method then throws UnsatisfiedLinkError
		// when called.
		try {
			System.loadLibrary("CommEncryptLib");
		} catch (UnsatisfiedLinkError ule) {
			System.out
					.println("CommEncrypt:" + ule.getMessage());
		}

	}

	/**
	 * 加密函数
	 * 
	 * @param buf
	 * @param len
	 * @param pwd
	 */
	public static native void EncodeBuf(byte[] buf, int len,
			byte pwd);

	/**
	 * 
	 * @param buf
	 * @param pwd
	 * @param pos
	 */
	public static native void LockPwEncode(byte[] buf, byte[] pwd,
			byte pos);

	/**
	 * CRC16 校验
	 * 
	 * @param buf
	 * @param len
	 */
	public static native short CRC16A001(byte[] buf, int len);

	/**
	 * 
	 * @param pkt
	 * @param pwd
	 */
	public static native byte LockPwDecode(byte[] pkt, byte[] pwd);
}
