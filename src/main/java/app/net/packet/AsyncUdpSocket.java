/*
 * Wraps a native UDP endpoint with one receive thread and one single-thread send executor. start
 * binds a local port through initSocket and then launches the receive loop, which hands each
 * datagram to the listener until stop clears the running flag. send queues packets on the
 * executor, so sends happen in call order off the caller's thread and are skipped once running is
 * false. The executor exists only after a successful start, so send must follow it.
 */
package app.net.packet;

import android.util.Log;

import com.calmelin.ndk.UdpSendReceive;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncUdpSocket {
    private final static boolean debug = app.DebugFlags.ENABLED;
    private UdpReceiveListener listener;
    private Thread receiveThread = null;
    /**
     * Volatile so the receive thread and the send tasks see stop() clearing it.
     */
    private volatile boolean running = false;
    private ExecutorService executor;
    private Packet packet;
    /**
     * Zero means initSocket picks a random port; after a successful init it holds the port that
     * bound.
     */
    public short localPort = 0;

    private Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            if (debug) Log.d("AsyncUdpSocketJni", "mRxRunnable:" + running);
            // These buffers are allocated once and reused for every datagram, so a listener that
            // keeps data must copy it before returning; the array size caps one receive.
            byte[] bRcvData = new byte[1460];
            int[] nLoadDataLen = new int[1];
            byte[] bRemoteAddr = new byte[4];
            int[] nRemotePort = new int[1];
            while (running) {
                try {
                    // The returned count, not nLoadDataLen, is what the listener gets as the
                    // length.
                    int nBytes = UdpSendReceive.ReceiveData(bRcvData, nLoadDataLen, bRemoteAddr, nRemotePort);
                    String remoteIP = AsyncUdpSocket.bytesToIp(bRemoteAddr);
                    if (debug)
                        Log.d("AsyncUdpSocketJni", "Receive from:" + remoteIP + ",port:" + nRemotePort[0] + ",size:" + nBytes);
                    if (null != listener) {
                        listener.onReceive(bRcvData, nBytes, remoteIP, nRemotePort[0]);
                    }
                } catch (Exception e) {
                    // Errors are logged and the loop goes on, so only clearing running ends it.
                    if (debug) Log.d("AsyncUdpSocketJni", "socket error");
                    e.printStackTrace();
                }
            }
        }
    };

    public static String bytesToIp(byte[] bytes) {
        if (bytes.length == 4 || bytes.length == 6) {
            StringBuffer ip = new StringBuffer();   // 字符串拼接
            ip.append(bytes[0] & 0xff);  // 将第一个元素先赋值给字符串
            for (int i = 1; i < bytes.length; ++i) {
                ip.append(".");
                ip.append(bytes[i] & 0xff);
            }
            return ip.toString();
        } else {
            return "127.0.0.0";
        }
    }

    public boolean initSocket() {
        boolean ret = true;
        if (localPort == 0) {
            // Random start port from 6000 to 6199.
            localPort = (short) (Math.random() * 200 + 6000);  // 随机分配Port
        }
        int nRet = 0;
        // Makes up to ten bind attempts, moving one port up after each failure; starting at 6050,
        // the last try is 6059.
        for (int i = 0; i < 10; i++) {
            nRet = UdpSendReceive.UdpInit(localPort);
            if (nRet < 0) {
                localPort += 1;
            } else {
                if (debug) Log.d("AsyncUdpSocketJni", "port:" + localPort);
                break;
            }
        }
        // The result is false only when the final attempt also failed.
        if (nRet < 0) {
            ret = false;
        }
        return ret;
    }

    public void send(Packet packet){
        if (packet == null){
            if (debug) Log.d("AsyncUdpSocketJni", "send data eror!");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AsyncUdpSocket.this.packet = packet;
                if (running){
                    // Bytes 19 and 20 form a little-endian short logged as sn, and byte 18 is
                    // logged as cmd. For example, 0x34 then 0x12 gives sn 4660.
                    short sn = (short)((AsyncUdpSocket.this.packet.data[19] & 0xff) | ((AsyncUdpSocket.this.packet.data[20] & 0xff) << 8));
                    Log.d("AsyncUdpSocketJni", "send IP:" + AsyncUdpSocket.this.packet.address + ",port:"+ AsyncUdpSocket.this.packet.port+", cmd:0x"+Integer.toHexString(AsyncUdpSocket.this.packet.data[18]&0xff)+ " ,sn:"+ sn);
                        // The packet's length field, not data.length, bounds the bytes sent; a
                        // negative native result is only logged.
                        int nRet = UdpSendReceive.SendData(AsyncUdpSocket.this.packet.data, AsyncUdpSocket.this.packet.length, AsyncUdpSocket.this.packet.address.getHostAddress(), AsyncUdpSocket.this.packet.port);
                    if (nRet < 0) {
                        if (debug) Log.e("AsyncUdpSocketJni", "UDP send failed:" + nRet);
                    }
                }
            }
        });
    }
    public AsyncUdpSocket(UdpReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * When initSocket fails, no thread or executor is created and the current running value is
     * returned.
     */
    public boolean start() {
        if (initSocket() == true) {
            if (debug) Log.d("AsyncUdpSocketJni", "create SocketConnect");
            receiveThread = new Thread(receiveRunnable);
            executor = Executors.newSingleThreadExecutor();
            // running is set before the thread starts so the loop does not exit at once.
            running = true;
            receiveThread.start();
        }
        return running;
    }

    public boolean stop() {
        // The native socket is closed first and then running is cleared, so the loop exits once
        // its current receive call finishes.
        UdpSendReceive.UdpDeInit();
        running = false;
        if (null != receiveThread) {
            if (debug) Log.d("AsyncUdpSocketJni", "thread close");
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (null != executor) {
            // shutdownNow also drops queued sends that have not started.
            executor.shutdownNow(); // 终止线程池的方法
            executor = null;
        }
        return true;
    }
}
