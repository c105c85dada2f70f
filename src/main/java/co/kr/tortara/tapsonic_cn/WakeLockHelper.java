package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock shared by the whole process.
 */
public final class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * @param context
	 */
	public static void acquireWakeLock(Context context) {
		// The lock is created and acquired only once; later calls do nothing while it exists.
		if (wakeLock == null) {
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "TAPSONIC");
			wakeLock.acquire();
		}
	}
}
