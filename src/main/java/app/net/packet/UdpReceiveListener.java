/*
 * Callback receiving each datagram's bytes, valid length, sender host and port.
 */
package app.net.packet;

public interface UdpReceiveListener {
    void onReceive(byte[] data, int nBytes, String host, int port);
}
