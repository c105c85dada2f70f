package co.kr.tortara.util;

import android.os.Handler;
import android.os.Message;

/**
 * 백그라운드 전환 알림을 받아 액티비티 정리 또는 홈 키 슬립 요청을 처리한다.
 * 
 *
 */
final class SleepRequestHandler extends Handler {

	private BaseActivity activity = null;

	SleepRequestHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// A stopped activity or a running batch drops the message entirely.
		if (activity.isActivityStopped()) {
			return;
		}
		if (BaseActivity.batchInProgress) {
			return;
		}

		// ACTIVITY COUNT 가 0 인 경우에만 SLEEP 할 것
		if (IntentManager.getInstance().getActivityStack().size() != 0) {

			BaseActivity.stopAllActivities(true);

		}
		else {

			// With no activities left, a flag is recorded for later handling instead of stopping
			// anything.
			IntentManager.getInstance().putIntExtra("RequestOnSleep_HomeKey", 1);

		}

	}

}
