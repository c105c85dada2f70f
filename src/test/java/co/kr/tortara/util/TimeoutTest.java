/*
 * Takes PushBackgroundActivity through the screen going off and back on, using Robolectric's
 * power, keyguard and alarm shadows, to check the background timeout. Screen off means not
 * interactive followed by pause; it must leave one scheduled alarm and start TimeoutService.
 * Coming back cancels the alarm, either through ACTION_USER_PRESENT after unlocking or by resuming
 * with no keyguard. Once the timeout service runs and the alarm fires, the activity finishes and
 * the process is recorded as killed.
 */
package co.kr.tortara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import co.kr.tortara.tapsonic_cn.PushBackgroundActivity;

/** BaseActivity's background timeout: armed when the screen goes off, cancelled on return, fatal when it fires. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {
	@Test
	public void timeoutIsCancelledOnReturnAndEndsTheAppWhenItFires() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow is read for scheduled alarms and is later used to fire the alarm set at
		// screen off.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityController<PushBackgroundActivity> controller = Robolectric.buildActivity(PushBackgroundActivity.class).setup();
		PushBackgroundActivity activity = controller.get();

		screenOff(app, controller);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The same screen-off step also starts TimeoutService, the first recorded service start.
		assertEquals(TimeoutService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// back in time: the screen comes on under the keyguard, the user unlocks
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		// The keyguard is up while the activity resumes and is cleared before ACTION_USER_PRESENT
		// is sent, as when the user unlocks; the alarms are only checked after the broadcast.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Delivers the broadcast before the alarms are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(activity.isFinishing());

		// away again, past the timeout
		screenOff(app, controller);
		Intent service = shadowOf(app).getNextStartedService();
		// Replays the recorded start on a built TimeoutService with start id 1, so the service is
		// running when its alarm fires.
		Robolectric.buildService(TimeoutService.class, service).create().startCommand(0, 1);
		// Fires the one pending alarm, as the system would once the timeout has passed.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		controller.destroy();
		// The killed-process record is cleared after the check so it does not carry into later
		// assertions.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void timeoutIsCancelledWhenTheUserComesBackWithoutAKeyguard() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityController<PushBackgroundActivity> controller = Robolectric.buildActivity(PushBackgroundActivity.class).setup();

		screenOff(app, controller);
		// Stopped as well as paused, so the return goes through restart and resume, with no
		// keyguard involved.
		controller.stop();
		assertEquals(1, alarms.getScheduledAlarms().size());

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		controller.restart().resume();
		// Resuming while interactive with no keyguard cancels the alarm without any USER_PRESENT
		// broadcast.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		controller.pause().stop().destroy();
	}

	/**
	 * Interactivity is set to false before pause, so the activity pauses with the screen already
	 * off.
	 */
	private static void screenOff(Application app, ActivityController<PushBackgroundActivity> controller) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		controller.pause();
	}
}
