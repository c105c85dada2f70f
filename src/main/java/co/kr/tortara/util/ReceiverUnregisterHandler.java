/*
 * On any message, restarts all activities, then unregisters the activity's keyguard receiver and
 * nulls the receiver and handler references the activity kept.
 */
package co.kr.tortara.util;

import android.os.Handler;
import android.os.Message;

/**
 * 키가드 리시버를 해제하는 핸들러
 * 
 * 
 */
final class ReceiverUnregisterHandler extends Handler {

	private BaseActivity activity = null;

	ReceiverUnregisterHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		BaseActivity.restartAllActivities(false);

		// 리시버 해제 처리
		activity.unregisterReceiver(activity.keyguardReceiver);
		activity.keyguardReceiver = null;
		activity.keyguardHandler = null;
	}

}
