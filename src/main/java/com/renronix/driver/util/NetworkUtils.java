/*
 * Network-state helpers on ConnectivityManager and WifiManager: whether any active network is
 * available, whether the active network is Wi-Fi, and the device's Wi-Fi address checked against
 * its DHCP gateway.
 */
package com.renronix.driver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络工具类
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        try {
            // Any exception, including a missing service, is reported as no network.
            ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                NetworkInfo info = cManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断是否连接到wifi网络 true、已连接 false、连接失败
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.getType() == (ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取本地ip地址
     * 从dhcp中读取本地ip地址和网关，两者前两段不一致时返回null
     * @param context
     * @return 本地ip地址，不一致时为null
     */
    public static String getLocalIp(Context context) {
        // 构建类型为release时读取wifi地址
        boolean isLocalIP = !TextUtils.equals("release", "release");
        if(isLocalIP) {
            SparseArray<String> localIPS = new SparseArray<>();
            localIPS.put(1456,"172.16.11.1");//本地配置
            localIPS.put(1019,"10.101.200.233");//本地配置
            return localIPS.get(1456);
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String localAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
            String gateWay = Formatter.formatIpAddress(dhcpInfo.gateway);
            // Matches two 1–3 digit groups joined by a dot, followed by a dot and a digit and not
            // preceded by a digit. In a dotted quad w.x.y.z only w.x qualifies, since the scan
            // resumes at ".y.z" where nothing matches, so the loop compares just the first two
            // octets of address and gateway.
            String regex = "(?<!\\d)\\d{1,3}\\.\\d{1,3}(?=\\.\\d)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(localAddress);
            Matcher matcher1 = pattern.matcher(gateWay);
            // Returns null at the first mismatch; when either string runs out of matches the loop
            // ends and the local address is returned.
            while (matcher.find() && matcher1.find()) {
                String ipMatcher = matcher.group();
                String gateWayMatcher = matcher1.group();
                if (!ipMatcher.equals(gateWayMatcher)) {
                    return null;
                }
            }
            return localAddress;
        }
    }
}
