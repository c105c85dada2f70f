/*
 * Returns the TelephonyManager device id. If that is null, it returns the MD5 hex digest of the
 * upper-cased Build.MODEL followed by the Wi-Fi MAC address. It returns null when neither is
 * available or when any step throws, for example a SecurityException from a missing permission.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceIdProvider {
    public static String getDeviceId2(Application ctx)
    {
        String imei = null;

        try {
            TelephonyManager tman = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tman.getDeviceId();

            if (imei == null) {
                WifiManager wman = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                String mac = wman.getConnectionInfo().getMacAddress();
                if (mac != null) {
                    String s = Build.MODEL.toUpperCase() + mac;
                    imei = md5Hex(s);
                }
            }
        }
        catch (Exception ignore) {
            imei = null;
        }

        return imei;
    }

    private static String md5Hex(String s)
    {
        String result;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            // Signum 1 reads the digest as positive, and toString(16) drops leading zeros, so a
            // digest whose first byte is 0x0A gives 31 digits and the loop pads it to 32.
            BigInteger i = new BigInteger(1, bytes);
            String val = i.toString(16);

            while (val.length() < 32)
                val = "0" + val;

            result = val;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
