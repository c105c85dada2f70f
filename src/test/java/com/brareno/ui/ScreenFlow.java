package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.UIHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * Test helper: carries the SDK's screens from one to the next as Android would (start for a
 * result, hand the result back), and waits for the HTTP calls to the stand-in server.
 */
public final class ScreenFlow {

	/**
	 * This keys the request codes of screens opened for a result by the screen brought up; weak
	 * keys let those screens be collected.
	 */
	private static final WeakHashMap<Activity, Integer> requestCodes = new WeakHashMap<Activity, Integer>();

	private ScreenFlow() {
	}

	/** Runs the main looper until the condition holds (background tasks answer meanwhile). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The 20 s limit outlasts the SDK's 13 s timeout, so even a timeout reply arrives before
		// this gives up.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Queued main-thread work runs first, so callbacks posted by finished background calls
			// run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; dialog shows \"" + confirmText() + "\"");
			}
			// A short pause lets background threads progress without a busy loop.
			Thread.sleep(10);
		}
	}

	/** Signs a new member up through PPCore (the member is then logged in). */
	public static void registerMember(String email, String nickname, String passwd) throws Exception {
		// Only onSuccess sets the flag, so a failed sign-up ends in the await's timeout rather
		// than returning.
		final boolean[] done = new boolean[1];
		PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
			@Override
			public void onSuccess(RegisterResult result) {
				done[0] = true;
			}
		}, email, nickname, passwd);
		await(() -> done[0]);
	}

	/** Logs a member in through PPCore. */
	public static void logIn(String email, String passwd) throws Exception {
		final boolean[] done = new boolean[1];
		// As with sign-up, a failed login surfaces only as a timeout.
		PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member member) {
				done[0] = true;
			}
		}, email, passwd, false);
		await(() -> done[0]);
	}

	/** Waits for the screen that 'from' starts and brings it up (to resume), checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		// A value of -1 means the screen was started without a result.
		final int[] code = { -1 };
		await(() -> {
			// every start is recorded in both lists; the newest entries belong together
			started[0] = shadowOf(from).getNextStartedActivity();
			if (started[0] != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
				// The for-result entry is paired only if it is the very same Intent; otherwise the
				// start had no result.
				code[0] = forResult != null && forResult.intent == started[0] ? forResult.requestCode : -1;
			}
			return started[0] != null;
		});
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// setup() runs create, start and resume, so the screen is ready to use.
		T screen = Robolectric.buildActivity(type, new Intent(started[0])).setup().get();
		if (code[0] >= 0)
			requestCodes.put(screen, code[0]);
		return screen;
	}

	/** The message of the SDK's latest confirm dialog (UIHelper.makeConfirmDiag), "" if none shows. */
	public static String confirmText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none.
		TextView msg = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(UIHelper.CONFIRM_DIAG_MSG_ID);
		return msg == null ? "" : msg.getText().toString().trim();
	}

	/** Waits until a screen opened for a result finishes, then hands its result back to the screen that opened it. */
	public static void back(Activity screen, Activity opener) throws Exception {
		await(() -> screen.isFinishing());
		ShadowActivity shadow = shadowOf(screen);
		// requestCodes must hold this screen, which means next() brought it up from a start for a
		// result.
		shadowOf(opener).callOnActivityResult(requestCodes.get(screen), shadow.getResultCode(), shadow.getResultIntent());
		// This lets the opener act on the result before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
