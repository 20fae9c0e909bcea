package app.base.comm.frame;

import app.iot.comm.frame.AirkissConfig;

/**
 * The Wi-Fi settings a gateway is sent, under the name the gateway screen uses: the frame model's
 * AirkissConfig (mode, the network's name and password, the router's BSSID), which
 * CommProtocol.sendAirkiss sends.
 */
public class EspConfig extends AirkissConfig {
}
