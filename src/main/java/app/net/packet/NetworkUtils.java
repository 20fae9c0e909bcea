/*
 * Static helpers that read the device's network state through Android system services and
 * java.net. getNetworkType maps the active connection to 0 (none), 1 (mobile), 2 (Wi-Fi) or 3
 * (Ethernet), and getIpAddress2 takes that code to choose how it finds a local IPv4 address. The
 * MAC helper builds a colon-separated hex string by API level, which getMacBytes parses into six
 * bytes. The int/IP conversions all store the first dotted part in the lowest byte, matching the
 * int that WifiInfo reports.
 */
package app.net.packet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class NetworkUtils {
    /**
     * 获取本机的ip地址
     */
    public static String getIpAddress2(Context context, int networkType) {
        if (networkType == 2) {
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int i = wifiInfo.getIpAddress();
                return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                        + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
            }
        } else if (networkType != 0) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface nif = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress mInetAddress = enumIpAddr.nextElement();
                        if (!mInetAddress.isLoopbackAddress()) {
                            if (mInetAddress.getHostAddress().indexOf(":") == -1
                                    && !mInetAddress.getHostAddress().equals(
                                    "10.0.2.15")) {
                                return mInetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is also returned when nothing matches or the interface scan throws.
        return "127.0.0.1";
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress2(Context context) {
        String macAddress = "";
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            //6.0以下
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
                // A null or empty address is replaced by the default string; otherwise it is
                // upper-cased with the English locale so the hex letters are consistent.
                if (TextUtils.isEmpty(macAddress)) {
                    return "02:00:00:00:00:00";
                }
                macAddress = macAddress.toUpperCase(Locale.ENGLISH);
                return macAddress;
            }
            //6.0到7.0之前
            if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.N) {
                String str = "";
                // Reads the interface address file through a shell cat and returns its first line
                // trimmed. If the file yields no line, the method ends with the default string.
                Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        return str.trim();// 去空格
                    }
                }
            }
            if (currentapiVersion >= Build.VERSION_CODES.N) {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0, in any letter case, is used; without one the
                    // loop ends and the default is returned.
                    if (!nif.getName().toLowerCase().equals("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    // A null hardware address gives an empty string, not the default.
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon, e.g. {0x0A,
                        // 0x1B} gives "0A:1B:", and the trailing colon is removed below.
                        res1.append(String.format("%02X:", b));
                    }

                    if (!TextUtils.isEmpty(res1)) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Parses getMacAddress2's colon-separated text one hex digit at a time: the group "0A" shifts
     * 0 left by four and ORs in 10, giving 0x0A. Letters in either case are accepted, and any
     * other character still shifts the byte without adding bits. The empty string returned for a
     * missing hardware address leaves all six bytes zero.
     */
    public static byte[] getMacBytes(Context context) {
        byte[] mac_bytes = new byte[6];
        String mac = NetworkUtils.getMacAddress2(context);
        String[] maps = mac.split(":");
        for (byte i = 0; i < maps.length; i++) {
            mac_bytes[i] = 0x0;
            for (int j = 0; j < maps[i].length(); j++) {
                mac_bytes[i] <<= 4;
                if (maps[i].charAt(j) >= '0' && maps[i].charAt(j) <= '9') {
                    mac_bytes[i] |= (maps[i].charAt(j) - '0');
                } else if (maps[i].charAt(j) >= 'A' && maps[i].charAt(j) <= 'F') {
                    mac_bytes[i] |= (maps[i].charAt(j) - 'A' + 10);
                } else if (maps[i].charAt(j) >= 'a' && maps[i].charAt(j) <= 'f') {
                    mac_bytes[i] |= (maps[i].charAt(j) - 'a' + 10);
                }
            }
        }
        return mac_bytes;
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Logs the active network's details on every call, whether or not it is connected.
            Log.d("GetNetworkType2", "TypeName:" + networkInfo.getTypeName()
                    + ",SubtypeName:" + networkInfo.getSubtypeName()
                    + ",Type:" + networkInfo.getType()
                    + ",isAvailable:" + networkInfo.isAvailable()
                    + ",isConnected:" + networkInfo.isConnected()
                    + ",ExtraInfo:" + networkInfo.getExtraInfo()
                    + ",state:" + networkInfo.getState()
                    + ",reason:" + networkInfo.getReason()
            );
        }
        // Only a connected network counts; other type names, and no network at all, leave the
        // result 0.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getTypeName().equals("MOBILE")) {
                networkType = 1;
            } else if (networkInfo.getTypeName().equals("WIFI")) {
                networkType = 2;
            } else if (networkInfo.getTypeName().equals("ETHERNET")) {
                networkType = 3;
            }
        }
        return networkType;
    }

    /**
     * Returns 0 when no BSSID is reported, because the RSSI is then never converted to a level.
     */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String Str = wifiInfo.getBSSID();  //获取被连接network的mac地址
        int SignalLevel = 0; // //获取被连接的network信号强度
        if (Str != null) {
            int maxLevel = 100; //maxLevel越大，得到的level值越大
            int linkSpeed = wifiInfo.getLinkSpeed();
            SignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), maxLevel); //得到的level是个0~maxLevel-1的数
        }
        return SignalLevel;
    }




    /**
     * Splits the int low byte first into four address bytes, the same order as getIpAddress2. null
     * is returned only if getByAddress throws.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                                (byte)(0xff & (hostAddress >> 8)),
                                (byte)(0xff & (hostAddress >> 16)),
                                (byte)(0xff & (hostAddress >> 24)) };
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String intToIpString(int addr) {
        byte[] addressBytes = new byte[4];
        for (byte i = 0; i < 4; i++) {
            addressBytes[i] = (byte)((addr >> (i * 8)) & 0xff);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(addressBytes[0] & 0xff)
                .append('.')
                .append(addressBytes[1] & 0xff)
                .append('.')
                .append(addressBytes[2] & 0xff)
                .append('.')
                .append(addressBytes[3] & 0xff);
        return buf.toString();
    }

    public static int ipStringToInt(String ipAddress) {
        byte[] addressBytes;
        int result = 0;
        if (null == ipAddress) return result;
        String[] ipAddressInArray = ipAddress.split("\\.");
        if (ipAddressInArray.length != 4) return result;
        try {
            addressBytes = new byte[4];
            for (byte i = 0; i < 4; i++) {
                // Each part is cut to its low eight bits, so "256" counts as 0. All parts are
                // parsed before any are combined, so a non-number returns 0 after logging.
                addressBytes[i] = (byte)(Integer.parseInt(ipAddressInArray[i]) & 0xff);
            }

            for (byte i = 0; i < 4; i++) {
                result |= (addressBytes[i] & 0xff) << (i * 8);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bssid stays null unless an active network of any type is connected; that network is not
     * checked to be Wi-Fi.
     */
    public static String getBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 当前wifi连接信息
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        String bssid = null;
        if (wifiInfo != null && networkInfo != null && networkInfo.isConnected()) {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    /**
     * Returns null unless an active network is connected. One pair of surrounding double quotes is
     * stripped, so "\"Home\"" becomes "Home".
     */
    public static String getSsid(Context context) {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (wifiInfo != null && networkInfo != null && networkInfo.isConnected()) {
            int len = wifiInfo.getSSID().length();
            if ((wifiInfo.getSSID().startsWith("\"")) && (wifiInfo.getSSID().endsWith("\""))) {
                ssid = wifiInfo.getSSID().substring(1, len - 1);
            } else {
                ssid = wifiInfo.getSSID();
            }
        }
        return ssid;
    }
    
    /**
     * Starts a Wi-Fi scan and polls the results every 20 ms for about 100 ms, looking for an SSID
     * equal to oldSsid. On a match it reads the raw SSID bytes through the declared field wifiSsid
     * and its getOctets method. It decodes them as ISO-8859-1 so each byte maps to exactly one
     * char. If there is no match, the reflection fails or the thread is interrupted, oldSsid comes
     * back unchanged.
     */
    public static String getScannedSsid(Context context, String oldSsid) {
        String ssid = oldSsid;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        boolean find = false;
        long st = System.currentTimeMillis();
        do {
            try {
            Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            List<ScanResult> result = wifiManager.getScanResults();
            for (ScanResult scanResult : result) {
                if (scanResult.SSID != null && scanResult.SSID.equals(oldSsid)) {
                    // get scanned ssid octets
                    try {
                        Field wifiSsidf = ScanResult.class.getDeclaredField("wifiSsid");
                        wifiSsidf.setAccessible(true);
                        Class<?> wifiSsidClass = wifiSsidf.getType();
                        Object wifiSsid = wifiSsidf.get(scanResult);
                        Method m = wifiSsidClass.getDeclaredMethod("getOctets");
                        byte[] octets = (byte[]) m.invoke(wifiSsid);
                        ssid = new String(octets, "ISO-8859-1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    find = true;
                    break;
                }
            }
        } while ((System.currentTimeMillis()-st)<100 && !find);
        return ssid;
    }

    
}
