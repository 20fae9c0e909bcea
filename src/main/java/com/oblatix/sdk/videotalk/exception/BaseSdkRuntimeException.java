package com.oblatix.sdk.videotalk.exception;

/** A misuse of the SDK, with its code. */
public class BaseSdkRuntimeException extends RuntimeException {
    public final int code;

    private BaseSdkRuntimeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static BaseSdkRuntimeException create(int code, String message) {
        return new BaseSdkRuntimeException(code, message);
    }
}
