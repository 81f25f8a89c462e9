/*
 * Static helpers for checking phone-number format, finding the device's IPv4 address, reading the
 * build flavor as the channel name, and converting dp and sp to pixels.
 */
package com.syvotix.ieltsatoefl.util;

import android.content.Context;

import com.syvotix.ieltsatoefl.BuildConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class U_Validate {

    /**
     * 11位大陆手机号
     */
    public static boolean isPhoneNum(String phone) {
        // The whole string must match, e.g. 13812345678 passes while 12812345678 and 1381234567
        // fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 本机网卡上的IPv4地址，没有时为127.0.0.1
     */
    public static String getIP() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            U_Log.e(e);
        }
        return "127.0.0.1";
    }

    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating, to round, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Same rounding with scaledDensity, which follows the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
