package com.calmelin.ndk;

public class UdpSendReceive {
	static {
		// A load failure is only printed; each native method then throws UnsatisfiedLinkError when
		// called.
		try {
			System.loadLibrary("JPLNetwork");
		} catch (UnsatisfiedLinkError ule) {
			System.out.println("loadLibrary(JPLNetwork),"
					+ ule.getMessage());
		}

	}

	/**
	 * 初始化
	 * 
	 * @param port
	 */
	public static native int UdpInit(int port);

	/**
	 * 发送数据
	 * 
	 * @param buf
	 * @param length
	 * @param host
	 * @param port
	 */
	public static native int SendData(byte[] buf, int length,
			String host, int port);

	/**
	 * 接收数据
	 * 
	 * @param buf
	 * @param length
	 * @param host
	 * @param port
	 */
	public static native int ReceiveData(byte[] buf, int[] length,
			byte[] host, int[] port);

	/**
	 * 反初始化
	 */
	public static native void UdpDeInit();
}
