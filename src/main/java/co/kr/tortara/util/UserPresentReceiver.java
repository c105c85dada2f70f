package co.kr.tortara.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_USER_PRESENT (the keyguard was unlocked) and tells the activity's keyguard
 * handler, which restarts the stopped activities and unregisters this receiver.
 */
final class UserPresentReceiver extends BroadcastReceiver {
	private BaseActivity activity;

	UserPresentReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions, or no handler set, do nothing; the handler gets an empty message with
		// what 0.
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && activity.keyguardHandler != null)
			activity.keyguardHandler.sendEmptyMessage(0);
	}
}
