/*
 * Sends the push service's REGISTRATION broadcast with a registration id and follows it into the
 * game server stub. The broadcast must start the RegistrationIDReceiver service, and handling that
 * service's intent must store the id as the push token of the current session. A guest login comes
 * first because the stub looks the token up by the ApiClient's session.
 */
package co.kr.tortara.tapsonic_cn.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.stubs.GameServerStub;

/** The push service's registration answer reaches the game server as the push token. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIDReceiverTest {
	@BeforeClass
	public static void startServer() {
		GameServerStub.start();
	}

	@Test
	public void registrationIdIsRegisteredAsPushToken() {
		Application app = RuntimeEnvironment.getApplication();
		// The device id is set before the guest login, which must succeed so that a session exists
		// to register the token against.
		ApiClient.getInstance().initDeviceId(app);
		assertTrue(ApiClient.getInstance().guestLogin(app));

		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		answer.putExtra("registration_id", "reg-4711");
		app.sendBroadcast(answer);
		// Delivers the broadcast on the main looper so the receiver has started its service before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIDReceiver.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built here and
		// onHandleIntent is called directly with the same intent.
		Robolectric.buildService(RegistrationIDReceiver.class, started).create().get().onHandleIntent(started);
		assertEquals("reg-4711", GameServerStub.pushToken(ApiClient.getInstance().getSessionInfo()));
	}
}
