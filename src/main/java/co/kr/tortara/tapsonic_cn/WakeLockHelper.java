package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock at a time for the whole process.
 */
public final class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * @param context
	 */
	public static void acquireWakeLock(Context context) {
		// A lock is created and acquired only when none is held; later calls do nothing while it is.
		// It releases itself after ten seconds, time enough for the message to be seen.
		if (wakeLock == null || !wakeLock.isHeld()) {
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "TAPSONIC");
			wakeLock.acquire(10 * 1000);
		}
	}
}
