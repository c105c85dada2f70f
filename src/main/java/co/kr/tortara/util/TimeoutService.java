package co.kr.tortara.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that listens for the timeout broadcast while the app is in the background.
 */
public class TimeoutService extends Service {

	public final class TimeoutBinder extends Binder {
		private TimeoutService service;

		public TimeoutBinder() {
			super();
			service = TimeoutService.this;
		}
	}

	public static final class TimeoutHelper {
		/**
		 * Cancels pending timeout alarm for activity.
		 * @param activity activity to cancel timeout for
		 */
		public static void cancelTimeout(BaseActivity activity) {
			AlarmManager alarmManager = (AlarmManager) activity
					.getSystemService(ALARM_SERVICE);
			Intent timeoutIntent = new Intent(
					"android.intent.action.CO_KR_TORTARA_TAPSONIC_TIMEOUT");
			// Must match the action, request code 0 and flags used when the alarm was set, or the
			// cancel misses it.
			alarmManager.cancel(PendingIntent.getBroadcast(activity, 0,
					timeoutIntent, PendingIntent.FLAG_CANCEL_CURRENT));

			activity.stopService(new Intent(activity, TimeoutService.class));
		}
	}

	private final IBinder binder = new TimeoutBinder();

	String activityName;

	private BroadcastReceiver timeoutReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Throws if onStartCommand never registered a receiver.
		unregisterReceiver(this.timeoutReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// With START_STICKY a restart may pass a null intent, which leaves the name unset.
		this.activityName = intent != null ? intent.getStringExtra("BaseActivity") : null;

		this.timeoutReceiver = new TimeoutReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("android.intent.action.CO_KR_TORTARA_TAPSONIC_TIMEOUT");
		registerReceiver(this.timeoutReceiver, intentFilter);

		// Each start registers a new receiver and overwrites the field, so only the last one is
		// unregistered.
		return START_STICKY;
	}
}
