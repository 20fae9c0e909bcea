package app.base.comm.frame;

/**
 * The Wi-Fi settings a gateway is sent: the network's name and password, whether the name is
 * hidden (mode) and the router's BSSID. The sizes give the 104-byte payload of the Wi-Fi config
 * frame with its type byte (CommProtocol.sendAirkiss).
 */
public class EspConfig {
    public final byte[] ssid = new byte[32];
    public final byte[] password = new byte[64];
    public byte mode;
    public final byte[] bssid = new byte[6];

    /** Longer values are cut to the field; shorter ones are padded with zeros. */
    public void setSsid(byte[] value) {
        fill(ssid, value);
    }

    public void setPassword(byte[] value) {
        fill(password, value);
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    private static void fill(byte[] field, byte[] value) {
        java.util.Arrays.fill(field, (byte) 0);
        System.arraycopy(value, 0, field, 0, Math.min(value.length, field.length));
    }
}
