package app.iot.comm.frame;

import java.nio.ByteBuffer;
import java.util.Arrays;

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
        return ByteBuffer.allocate(103).put(mode).put(Arrays.copyOf(ssid, 32))
                .put(Arrays.copyOf(password, 64)).put(Arrays.copyOf(bssid, 6)).array();
    }
}
