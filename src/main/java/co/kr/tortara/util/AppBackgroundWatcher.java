package co.kr.tortara.util;

import android.app.ActivityManager;
import android.os.Handler;

import java.util.List;

/**
 * 포그라운드 스레드 처리용
 * 
 *
 */
final class AppBackgroundWatcher extends Thread {

	private BaseActivity activity = null;
	private ActivityManager activityManager = null;
	private String packageName = null;
	private Handler handler = null;

	/**
	 * 생성자
	 * 
	 * @param activity
	 *            액티비티
	 * @param name
	 *            스레드 명
	 * @param activityManager
	 *            액티비티 매니저 시스템 서비스
	 * @param packageName
	 *            감시할 프로세스 명
	 * @param handler
	 *            백그라운드 전환 시 메시지를 받을 핸들러
	 */
	AppBackgroundWatcher(BaseActivity activity, String name, ActivityManager activityManager, String packageName, Handler handler) {
		super(name);
		this.activity = activity;
		this.activityManager = activityManager;
		this.packageName = packageName;
		this.handler = handler;
	}

	/**
	 * 프로세스 중요도를 확인하여 백그라운드로 전환되면 핸들러에 알린다.
	 */
	@Override
	public final void run() {
		super.run();

		// Polls 30 times at 100 ms, so the watch ends after about three seconds.
		for (int i = 0; i < 30; i++) {
			try {
				sleep(100);
			}
			catch (InterruptedException e) {
			}

			// While a batch runs, the check is skipped for that round without extending the time
			// limit.
			if (BaseActivity.batchInProgress) {
				continue;
			}

			boolean makeQuickCall = false;

			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
				if (info.processName.equals(packageName)) {
					// Returning in the foreground ends watching silently; no message is sent.
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return;
					}
					// Importance at or beyond service level counts as backgrounded and triggers
					// one message, after which the thread stops.
					if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
						makeQuickCall = true;
					}
					break;
				}
			}

			if (makeQuickCall) {
				handler.sendEmptyMessage(0);
				break;
			}

		}

	}

}
