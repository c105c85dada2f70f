/*
 * Base for the app's activities that registers each one in IntentManager's stack and reacts when
 * the app leaves the foreground. onStop (by process importance) and onPause (on screen off) call
 * stopAllActivities, which marks every live activity stopped and runs onBackgrounded.
 * onBackgrounded either exits the process or arms a wall-clock alarm and starts TimeoutService.
 * onRestart of a batch-stopped activity calls restartAllActivities, which clears the flags and
 * cancels the alarm. onCreate also fixes landscape orientation, window brightness and
 * keep-screen-on.
 */
package co.kr.tortara.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;
import java.util.Vector;

/**
 * Base activity class for app lifecycle management. Handles foreground/background transitions,
 * screen timeout, and orientation/brightness management.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so shared by all activities. It holds the class name of the activity that last
	 * gained focus; finish clears it for that class, and onBackgrounded reads it to decide whether
	 * to exit.
	 */
	private static String lastForegroundActivity = "";
	private boolean firstFocusDone = false;
	private boolean destroyed = false;
	/**
	 * True only while one of the two batch loops is running.
	 */
	protected static boolean batchInProgress = false;
	private boolean stopped = false;
	private boolean stoppedByBatch = false;
	/**
	 * Serves both as the fallback when the brightness-mode setting is missing and as the value
	 * compared against in onCreate.
	 */
	private static int autoBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	/**
	 * Shared by every activity and non-null while an alarm from onBackgrounded is pending. Because
	 * of this, a stop batch arms only one alarm and starts the service once.
	 */
	public static TimeoutService.TimeoutHelper timeoutHelper;

	protected BroadcastReceiver keyguardReceiver;
	protected Handler keyguardHandler;

	protected boolean keepSessionAlive = false;

	/**
	 * Read in onCreate; only 0 makes the activity IntentManager's current activity.
	 */
	protected int launchMode = 0;
	private boolean inactiveFlag = false;
	private long timeoutMillis = 1800000; // ontimeout event calls at 30min
	/**
	 * When false, onBackgrounded arms the alarm instead of exiting the process.
	 */
	protected boolean timeoutEnabled = true;

	/**
	 * Stops all activities and manages screen timeout/exit behavior.
	 * @param withTimeout true when the app went to the background, false when the screen turned off
	 */
	public static void stopAllActivities(boolean withTimeout) {
		batchInProgress = true;

		// Walks a copy so that changes to the real stack during callbacks do not shift indexes.
		// The top of the stack is visited first.
		Vector<BaseActivity> activityStack = (Vector<BaseActivity>) IntentManager
				.getInstance().getActivityStack().clone();
		for (int idx = activityStack.size() - 1; idx >= 0; --idx) {
			BaseActivity activity = activityStack.get(idx);
			// Skipping stopped activities means a second batch, such as onPause followed by
			// onStop, backgrounds each activity only once.
			if (activity.destroyed || activity.stopped)
				continue;

			activity.stopped = true;
			// Set for a screen turned off as for the app sent to the background, so onRestart
			// restarts the activities in either case.
			activity.stoppedByBatch = true;
			activity.onBackgrounded(withTimeout);
		}

		batchInProgress = false;
	}

	/**
	 * Restarts all stopped activities.
	 * @param isResumed whether the activity is resumed
	 */
	public static void restartAllActivities(boolean isResumed) {
		batchInProgress = true;

		Vector<BaseActivity> activityStack = (Vector<BaseActivity>) IntentManager
				.getInstance().getActivityStack().clone();
		for (int idx = activityStack.size() - 1; idx >= 0; --idx) {
			BaseActivity activity = activityStack.get(idx);
			if (activity.destroyed || !activity.stopped)
				continue;

			activity.stopped = false;
			// The first activity cancels the shared alarm and nulls timeoutHelper; later
			// activities find it null and do nothing.
			activity.cancelTimeout(isResumed);
			activity.stoppedByBatch = false;
		}

		batchInProgress = false;
	}

	/**
	 * Called once window gains first focus. Subclasses may override.
	 */
	public void onFirstFocus() {
	}

	/**
	 * Called when activity moves to background. Exits the process when allowed,
	 * otherwise schedules the timeout alarm.
	 * @param screenOffIsAlive true when the app went to the background, false when the screen turned off
	 */
	public void onBackgrounded(boolean screenOffIsAlive) {
		// In the background case with timeout enabled, the process exits if no activity is
		// recorded as focused or if this class was the last one focused. If another class held
		// focus last, nothing happens. A screen-off stop or a disabled timeout takes the alarm
		// branch instead.
		if (screenOffIsAlive && timeoutEnabled) {
			if (lastForegroundActivity.length() == 0
					|| lastForegroundActivity.equals(getClass().getName()))
				IntentManager.getInstance().exitProcess();
		} else if (timeoutHelper == null) {
			timeoutHelper = new TimeoutService.TimeoutHelper();
			long interval = timeoutMillis;
			long triggerTime = System.currentTimeMillis();
			triggerTime += interval;
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Triggers at now plus timeoutMillis in wall-clock milliseconds. RTC does not wake the
			// device. FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, and
			// TimeoutHelper.cancelTimeout builds the same intent to cancel it.
			alarmManager.set(AlarmManager.RTC, triggerTime,
					PendingIntent.getBroadcast(this, 0, new Intent(
							"android.intent.action.CO_KR_TORTARA_TAPSONIC_TIMEOUT"),
							PendingIntent.FLAG_CANCEL_CURRENT));
			// Passes the class that armed the alarm to the service, which registers the receiver
			// for the timeout action.
			startService(new Intent(this, TimeoutService.class).putExtra(
					"BaseActivity", getClass().getName()));
		}
	}

	/**
	 * Cancels pending timeout.
	 * @param isResumed whether the activity is resumed
	 */
	public void cancelTimeout(boolean isResumed) {
		if (timeoutHelper != null) {
			TimeoutService.TimeoutHelper.cancelTimeout(this);
			timeoutHelper = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void finish() {
		super.finish();

		// With the name cleared, the next background event in onBackgrounded exits the process.
		if (lastForegroundActivity.equals(getClass().getName()))
			lastForegroundActivity = "";
	}

	@Override
	public Object getLastNonConfigurationInstance() {
		return super.getLastNonConfigurationInstance();
	}

	/**
	 * Exits the application.
	 */
	public final void exitApp() {
		IntentManager.getInstance().exitProcess();

		if (timeoutHelper != null) {
			TimeoutService.TimeoutHelper.cancelTimeout(this);
			timeoutHelper = null;
		}
	}

	/**
	 * @return true if this activity has been destroyed
	 */
	public final boolean isActivityDestroyed() {
		return destroyed;
	}

	/**
	 * @return true if this activity has been stopped
	 */
	public final boolean isActivityStopped() {
		return stopped;
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return super.moveTaskToBack(nonRoot);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate. pushActivity drops an older instance of the same
		// class, so the stack holds one entry per class.
		IntentManager.getInstance().pushActivity(this);
		if (launchMode == 0)
			IntentManager.getInstance().setCurrentActivity(this);

		// Uses either-side landscape only on API 9 and later with auto-rotate on; otherwise it
		// uses fixed landscape. Both are set before super.onCreate.
		boolean autoRotateEnabled = Settings.System.getInt(
				getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& autoRotateEnabled)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);

		int brightnessMode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, autoBrightnessMode);
		// In automatic mode, the window is pinned to the stored level scaled to 0..1. For example,
		// level 128 gives 128 / 255 ≈ 0.50, and a missing level gives 0.
		if (brightnessMode == autoBrightnessMode) {
			int currentLevel = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = (float) currentLevel / 255.0f;
			getWindow().setAttributes(layoutParams);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroyed = true;
		IntentManager.getInstance().removeActivity(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	@Override
	protected void onPause() {
		// Only creates the IntentManager singleton if needed; the return value is not used.
		IntentManager.getInstance();

		super.onPause();

		// If the screen turns off while the activity is not finishing, this starts a stop batch
		// with false, which takes the alarm branch.
		if (!isFinishing()) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (!powerManager.isScreenOn() && stopped == false)
				stopAllActivities(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Requires both flags, which the stop loop sets together and the restart loop clears
		// together.
		if (stoppedByBatch && stopped)
			restartAllActivities(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		IntentManager.getInstance();

		super.onResume();

		if (!isFinishing()) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// While the lock screen is up on a stopped activity, waits for ACTION_USER_PRESENT,
			// which is sent after unlock. A non-null keyguardHandler prevents registering the
			// receiver twice.
			if (keyguardManager.inKeyguardRestrictedInputMode()
					&& keyguardHandler == null && stopped) {
				keyguardHandler = new ReceiverUnregisterHandler(this);
				keyguardReceiver = new UserPresentReceiver(this);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_USER_PRESENT);
				registerReceiver(keyguardReceiver, intentFilter);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		new Throwable();

		super.onStart();

		// takeExtra removes the key, so each request sends the task back only once.
		Object requestHomeKey = IntentManager.getInstance().takeExtra(
				"RequestOnSleep_HomeKey");
		if (requestHomeKey != null)
			moveTaskToBack(true);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!isFinishing()) {
			boolean screenOffDetected = false;
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			String processName = getApplicationInfo().processName;

			List<ActivityManager.RunningAppProcessInfo> processes = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
				if (processInfo.processName.equals(processName)) {
					// Importance 300 (IMPORTANCE_SERVICE) or higher starts a stop batch with true.
					// Importance 100 (IMPORTANCE_FOREGROUND) does nothing. Values in between start
					// a daemon watcher thread with a SleepRequestHandler.
					if (processInfo.importance >= 300) {
						screenOffDetected = true;
					} else if (processInfo.importance != 100) {
						SleepRequestHandler sleepHandler = new SleepRequestHandler(
								this);
						Thread watcherThread = new AppBackgroundWatcher(this,
								"BGMStopThread", activityManager, processName,
								sleepHandler);
						watcherThread.setDaemon(true);
						watcherThread.start();
					}
					break;
				}
			}

			if (screenOffDetected && stopped == false)
				stopAllActivities(true);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every focus gain records the class name, while onFirstFocus runs only on this instance's
		// first gain.
		if (hasFocus)
			lastForegroundActivity = getClass().getName();

		if (hasFocus && !firstFocusDone) {
			firstFocusDone = true;
			onFirstFocus();
		}
	}
}
