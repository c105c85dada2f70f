/*
 * Stand-in for the Kaixin SDK client (obfuscated as com.a.a.a, renamed a_2 beside package com.a.a.a):
 * not the real SDK. Kaixin sign-in is not rebuilt: authorize signs the test account in at once and
 * hands the listener a fresh access token, on the main thread as the SDK's login dialog would.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a_2 {
	private static final a_2 INSTANCE = new a_2();

	public static a_2 a() {
		return INSTANCE;
	}

	public static void a(Context ctx) {
		b_2.a(ctx);
	}

	public void a(Activity activity, String[] permissions, final com.a.a.a.b_2 listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("scope", permissions == null ? "" : android.text.TextUtils.join(",", permissions));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAuthComplete(values);
			}
		});
	}
}
