/*
 * Static entry points that send native and Java log output to one app-supplied callback and set
 * native log level and print flags.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.jna.VideoTalkLogCallback;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Pointer;

public class EZGlobalSDK {
	private static EZLogCallback mEZLogCallback;
	private static VideoTalkLogCallback mVideoTalkLogCallback;
	/**
	* 设置bav日志输出等级
	*/ 
	public static void setBavLevel(ConstVideoMeeting.BavLogLevel enableLevel) {
		JNAApi.sJNAApi.ez_set_bavLogLevel(enableLevel.getValue());
	}

	/**
	 * 设置日志回调接口；设置了回调，JNA层的日志才会返回到上层
	 * @param logCallback 回调接口,不需要时需要设置成null
	 */
	public static void setLogCallback(final EZLogCallback logCallback) {
		mEZLogCallback = logCallback;

		//设置java层的日志回调
		LogUtil.setLogCallback(new LogUtil.LogCallback() {
			@Override
			public void onRcvLog(String logString) {
				// The static field is read on every log, so a later setLogCallback(null) silences
				// this Java hook even though it stays installed; Java logs report code 0.
				if (mEZLogCallback != null) {
					mEZLogCallback.onRcvLog(0, logString); //java层的日志错误码给成0就行
				}
			}
		});

		if (logCallback == null) {
			JNAApi.sJNAApi.ez_talk_setLogCallback(null);
			// The native side is cleared before the reference is dropped, because a JNA callback
			// must stay strongly reachable while native code may still call it.
			mVideoTalkLogCallback = null; //不需要时设置null
			return;
		}

		mVideoTalkLogCallback = new VideoTalkLogCallback() {
			@Override
			public void onLog(Pointer info) {
				if (mEZLogCallback != null) {
					// getString(0) reads a NUL-terminated string starting at offset 0 of the
					// native pointer.
					String str = info.getString(0); //JNA层的日志是字符串，用基础单位Byte(1个字节)计算
					if (str != null && mEZLogCallback != null) {
						mEZLogCallback.onRcvLog(0, str);
					}
				}
			}
		};
		JNAApi.sJNAApi.ez_talk_setLogCallback(mVideoTalkLogCallback);
	}

	/**
	 * 设置日志打印使能
	 */
	public static void setLogPrintEnable(boolean enable) {
		LogUtil.setLogPrintEnable(enable);
		JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
	}
}
