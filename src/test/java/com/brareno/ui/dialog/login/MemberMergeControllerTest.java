package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImpl;
import com.brareno.ui.ScreenFlow;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A guest (anonymous member) merges into an account that already exists, through MemberMergeController. */
@RunWith(RobolectricTestRunner.class)
public class MemberMergeControllerTest {

	@BeforeClass
	public static void startServer() {
		// The server is shared across tests in this class, and every test uses fresh e-mails.
		PlatformServerStub.start();
	}

	/** Signs an account up from another device, through the platform API. */
	private static void registerElsewhere(String email, String nickname) throws Exception {
		// Needs the brareno.server property to be set; there is no default here.
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("brareno.server") + "/accounts/register")
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The other udid keeps this account from being tied to the test device. The e-mail and
		// nickname are sent without URL-encoding.
		conn.getOutputStream().write(("app_id=1&udid=other-device&passwd=secret1&email=" + email + "&nickname=" + nickname)
				.getBytes("utf-8"));
		InputStream in = conn.getInputStream();
		// The "\\A" delimiter reads the whole reply as one token. A success reply contains the
		// quoted code "000".
		assertTrue(new Scanner(in, "utf-8").useDelimiter("\\A").next().contains("\"000\""));
	}

	/** Plays as the guest the start makes; returns the game's screen. */
	private static Activity playAsGuest() throws Exception {
		// The one-element array lets the callback set a flag from inside the lambda.
		final boolean[] guest = new boolean[1];
		// With no member signed in on this device, auto-login yields a guest, which the assertion
		// below requires.
		PPCore.getInstance().autoLogin(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member member) {
				guest[0] = true;
			}
		});
		ScreenFlow.await(() -> guest[0]);
		assertEquals(YN.Y, PPCore.getInstance().getLoginMember().getAnonymousYn());
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aGuestSignsUpFromThePPButtonAndReachesTheDashboard() throws Exception {
		Activity game = playAsGuest();
		// The guest's id is kept so the test can check that sign-up keeps it.
		long guest = PPCore.getInstance().getMemerId();
		PPImpl.getInstance().openDashboard(game); // the top bar's PP button
		MemberMergeController controller = ScreenFlow.next(game, MemberMergeController.class);
		PPMemberMerge merge = ScreenFlow.next(controller, PPMemberMerge.class);
		String email = "s" + System.nanoTime() + "@example.com";
		merge.email.getEdit().setText(email);
		merge.pass.getEdit().setText("secret1");
		merge.apprvBtn.performClick();
		ScreenFlow.back(merge, controller);

		// The dashboard is started through the application, so it is read from the application's
		// shadow rather than the controller's.
		Intent dashboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrareNoMain.class.getName(), dashboard.getComponent().getClassName());
		// Signing up from the guest keeps the guest's member id and turns anonymous_yn to "N" on
		// the server.
		assertEquals(guest, PlatformServerStub.memberByEmail(email).get("member_id"));
		assertEquals("N", PlatformServerStub.memberByEmail(email).get("anonymous_yn"));
	}

	@Test
	public void aGuestMergesIntoAnExistingAccount() throws Exception {
		long n = System.nanoTime();
		String email = "g" + n + "@example.com";
		// Registering from another device first means the e-mail already exists, so the merge has
		// to go through the confirm screen.
		registerElsewhere(email, "g" + (n % 100000000L));
		Activity game = playAsGuest();
		UIHelper.openAnonymousMerge(game, 1123922, null, PPCore.getInstance().getLoginMember().getNickname());
		MemberMergeController controller = ScreenFlow.next(game, MemberMergeController.class);
		final PPMemberMerge merge = ScreenFlow.next(controller, PPMemberMerge.class);
		merge.email.getEdit().setText(email);
		merge.pass.getEdit().setText("secret1");
		merge.apprvBtn.performClick();
		ScreenFlow.await(merge::isFinishing);
		// An existing account ends the merge screen with RESCODE_MOVE_TO_CONFIRM rather than
		// RESULT_OK.
		assertEquals(MemberMergeController.RESCODE_MOVE_TO_CONFIRM, shadowOf(merge).getResultCode());
		ScreenFlow.back(merge, controller);

		final PPMemberMergeConfirm confirm = ScreenFlow.next(controller, PPMemberMergeConfirm.class);
		confirm.confirmBtn.performClick();
		ScreenFlow.back(confirm, controller);

		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		// After confirming, the logged-in member is the existing account and is no longer
		// anonymous.
		assertEquals(email, PPCore.getInstance().getLoginMember().getEmail());
		assertEquals(YN.N, PPCore.getInstance().getLoginMember().getAnonymousYn());
	}
}
