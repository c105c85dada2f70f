package co.kr.tortara.tapsonic_cn.registration;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import co.kr.tortara.api.ApiClient;

/**
 * Service that C2DMBroadcastReceiver starts with the push service's registration answer (action
 * co.kr.tortara.tapsonic_cn.intent.REGISTER): passes a new registration id to the game server as
 * the push token.
 */
public class RegistrationIDReceiver extends IntentService {
	public RegistrationIDReceiver() {
		super("RegistrationIDReceiver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		// An error extra wins even when an id is also present; nothing is then sent to the server.
		if (intent.getStringExtra("error") != null || registrationId == null) {
			Log.w("c2dm", "Registration failed: " + intent.getStringExtra("error"));
			return;
		}
		// onHandleIntent runs on the IntentService worker thread, so this call is off the main
		// thread.
		ApiClient.getInstance().registerPushToken(registrationId);
	}
}
