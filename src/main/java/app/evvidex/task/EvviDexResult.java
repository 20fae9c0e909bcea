package app.evvidex.task;

import java.net.InetAddress;

/**
 * One gateway's answer to a smart-config session, or the session's failure or cancel.
 */
public class EvviDexResult {
    private final boolean success;
    private final boolean cancelled;
    private final String bssid;
    private final InetAddress inetAddress;

    public EvviDexResult(boolean success, boolean cancelled, String bssid, InetAddress inetAddress) {
        this.success = success;
        this.cancelled = cancelled;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The gateway's BSSID as 12 hex digits, as CommonUtils.hexStringToBytes reads it. */
    public String getBssid() {
        return bssid;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
