package com.b.a;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the old Facebook SDK's session object (obfuscated names as the game and the
 * platform SDK call them). Facebook is not rebuilt: signing in signs a test account in at once
 * with a fresh token, and the feed dialog posts to this in-process stand-in of the service, which
 * keeps the posts by id. Callbacks arrive on the main thread, as from the SDK's dialogs.
 */
public class e {
	/** Session / dialog listener (DialogListener). */
	public interface a_2 {
		void onComplete(Bundle values);

		void onFacebookError(j error);

		void onError(i error);

		void onCancel();
	}

	/** The stand-in service's feed posts, by post id. */
	public static final Map<String, Bundle> posts = new LinkedHashMap<String, Bundle>();

	private static final long SESSION_MS = 2 * 60 * 60 * 1000L;

	final String appId;
	private String accessToken;
	private long expires;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public e(String appId) {
		this.appId = appId;
	}

	/** True while the session holds a token that has not expired. */
	public boolean a() {
		return accessToken != null && System.currentTimeMillis() < expires;
	}

	/** Authorizes with the given permissions (sign-in of the test account). */
	public void a(Activity activity, String[] permissions, a_2 listener) {
		a(activity, permissions, 0, listener);
	}

	public void a(Activity activity, String[] permissions, int activityCode, final a_2 listener) {
		signIn();
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(SESSION_MS / 1000));
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Opens a dialog; "feed" posts the params and completes with the new post's id. */
	public void a(Activity activity, String action, Bundle params, final a_2 listener) {
		if (!"feed".equals(action)) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(new i("unknown dialog"));
				}
			});
			return;
		}
		if (!a())
			signIn();
		final Bundle values = new Bundle();
		String postId = "post-" + UUID.randomUUID();
		synchronized (posts) {
			posts.put(postId, new Bundle(params));
		}
		values.putString("post_id", postId);
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Access token. */
	public String b() {
		return accessToken;
	}

	/** Expiry time of the token (ms since the epoch), 0 without a session. */
	public long c() {
		return expires;
	}

	private void signIn() {
		accessToken = "fbtoken-" + UUID.randomUUID();
		expires = System.currentTimeMillis() + SESSION_MS;
	}

	void signOut() {
		accessToken = null;
		expires = 0;
	}
}
