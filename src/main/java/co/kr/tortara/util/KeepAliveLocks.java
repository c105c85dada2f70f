/*
 * Singleton that holds a partial wake lock and a Wi-Fi lock as a pair: acquire takes both once,
 * release drops both, and a non-null wakeLock marks them as held. finalize releases them if the
 * instance is collected while they are held.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public final class KeepAliveLocks {
    private static KeepAliveLocks instance;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    protected KeepAliveLocks() {
        this.wakeLock = null;
    }

    public static KeepAliveLocks getInstance() {
        if (instance == null)
            instance = new KeepAliveLocks();

        return instance;
    }

    private boolean isHeld() {
        return wakeLock != null;
    }

    public final void acquire(Application ctx) {
        if (!isHeld()) {
            PowerManager pwrManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off.
            this.wakeLock = pwrManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LifeExtender");
            this.wakeLock.acquire();

			/* WiFi wake-lock */
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wifiManager.createWifiLock("LifeExtender");
            // Reference counted, so every acquire needs its own release; the isHeld guard keeps
            // this to one acquire.
            this.wifiLock.setReferenceCounted(true);
            this.wifiLock.acquire();
        }
    }

    public final void release() {
        if (isHeld()) {
            this.wifiLock.release();
            this.wifiLock = null;

            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    protected final void finalize() throws Throwable {
        if (isHeld())
            release();

        super.finalize();
    }
}
