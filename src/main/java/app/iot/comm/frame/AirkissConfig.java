package app.iot.comm.frame;

import java.nio.ByteBuffer;

/**
 * The Wi-Fi network a gateway is told to join: mode, ssid, password and the access point's
 * bssid. 103 bytes: mode 1, ssid 32, password 64, bssid 6.
 */
public class AirkissConfig {
    public byte mode;
    public byte[] ssid = new byte[32];
    public byte[] password = new byte[64];
    public byte[] bssid = new byte[6];

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setSsid(byte[] ssid) {
        this.ssid = new byte[32];
        System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, 32));
    }

    public void setPassword(byte[] password) {
        this.password = new byte[64];
        System.arraycopy(password, 0, this.password, 0, Math.min(password.length, 64));
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(103).put(mode).put(ssid, 0, 32).put(password, 0, 64).put(bssid, 0, 6).array();
    }
}
