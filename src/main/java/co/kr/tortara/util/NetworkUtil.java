/*
 * Reports the package's version name, or null when the package lookup fails, and the active
 * network kind: 1 for Wi-Fi, 0 for mobile, 3 for WiMAX, -1 when none is connected or connecting,
 * and -2 when any lookup throws.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    public static String getVersionName(Application app)
    {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getNetworkType(Application context)
    {
        int type = -2;

        try
        {
            // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            // getNetworkInfo returns null for a network type the device lacks, and the exception
            // from calling into that null leaves the result at -2.
            if (wifiInfo.isConnectedOrConnecting() || mobileInfo.isConnectedOrConnecting() || wimaxInfo.isConnectedOrConnecting())
            {
                // Wi-Fi wins over mobile and mobile over WiMAX: with both Wi-Fi and mobile up, the
                // result is 1.
                if (wifiInfo.isConnectedOrConnecting())
                    type = 1;
                else if (mobileInfo.isConnectedOrConnecting())
                    type = 0;
                else if (wimaxInfo.isConnectedOrConnecting())
                    type = 3;
                else
                    type = -1;
            }
            else
                type = -1;
        }
        catch (Exception e)
        {

        }

        return type;
    }
}
