/*
 * Exercises the push receiver by sending the RECEIVE broadcast with a JSON msg extra, then idling
 * the main looper so the receiver's work runs before the asserts. The tests check the notification
 * and toast a message raises, and the PushAlert preference that turns them off. They also check
 * the wake lock held for a message and the full-screen alert started when the keyguard is in
 * restricted input mode. A preference changed by a test is removed again at its end.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages as the push service delivers them: the broadcasts C2DMBroadcastReceiver declares. */
@RunWith(RobolectricTestRunner.class)
public class C2DMBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The text goes into the JSON unescaped, so it must not contain quotes or backslashes; idle()
	 * runs everything queued on the main looper, including the broadcast delivery.
	 */
	private void push(String text) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("msg", "{\"alert\":\"" + text + "\"}");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageRaisesNotificationAndToastUnlessPushIsOff() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("New songs today");
		// The receiver posts under notification id 1234, and its content intent must open
		// RunTitleView.
		Notification notification = shadowOf(manager).getNotification(1234);
		assertEquals("New songs today", notification.tickerText.toString());
		assertEquals("co.kr.tortara.tapsonic_cn.RunTitleView",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The toast's custom view is read by position: its first child group, whose third child
		// holds the message text, so a layout change moves these indices.
		ViewGroup toast = (ViewGroup) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertTrue(((TextView) toast.getChildAt(2)).getText().toString().contains("New songs today"));

		// cancelAll clears the first notification so the null check below sees only what the
		// second push posted.
		manager.cancelAll();
		// PushAlert set to "2" must suppress the notification; the key is removed afterwards so
		// the default setting applies again.
		app.getSharedPreferences("TapSonic", 0).edit().putString("PushAlert", "2").commit();
		push("Not wanted");
		assertNull(shadowOf(manager).getNotification(1234));
		app.getSharedPreferences("TapSonic", 0).edit().remove("PushAlert").commit();
	}

	@Test
	public void theMessagesWakeLockIsReleasedAfterTenSeconds() {
		// a lock taken for an earlier message has run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		push("Wake up");
		// getLatestWakeLock returns the most recently created lock, which after the minute idled
		// above is the one this push took.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Eleven seconds of looper time passes the ten-second hold, so the release the receiver
		// posted has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(lock.isHeld());
	}

	@Test
	public void onTheLockScreenTheMessageOpensTheFullScreenAlert() {
		// Restricted input mode makes the keyguard report the lock screen, which turns the push
		// into a start of AlarmAlertFullScreen instead.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		push("Event started");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertFullScreen.class.getName(), started.getComponent().getClassName());

		// The started intent is passed to the built activity so its extras give the title;
		// pressing startalert must then start RunTitleView.
		AlarmAlertFullScreen alert = Robolectric.buildActivity(AlarmAlertFullScreen.class, started).setup().get();
		assertEquals("Event started", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
		alert.findViewById(R.id.startalert).performClick();
		assertEquals("co.kr.tortara.tapsonic_cn.RunTitleView", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
