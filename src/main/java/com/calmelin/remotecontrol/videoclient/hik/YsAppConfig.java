package com.calmelin.remotecontrol.videoclient.hik;

/**
 * The camera cloud's app credentials and the defaults of a new camera entry. The real values are
 * not in the source tree: these are placeholders, to be replaced by the ones the cloud issued.
 */
public class YsAppConfig {
    public static String appKey = "placeholder-app-key";
    public static String appSecret = "placeholder-app-secret";

    /** At most 20 bytes each. */
    public static final String DEFAULT_ACCOUNT = "00000000000";
    public static final String DEFAULT_VERIFY_CODE = "PLACEHOLDER";
    /** At most 50 bytes each. */
    public static final String DEFAULT_PASSWORD = "placeholder-password";
    public static final String DEFAULT_SERIAL = "placeholder-serial";
}
