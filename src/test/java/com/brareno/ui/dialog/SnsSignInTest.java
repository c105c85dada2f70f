package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.R;
import com.brareno.ui.ScreenFlow;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.internal.SnsLoginHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SNS in the platform SDK: connecting an account ends with its token registered on the platform server,
 * and a post goes to the connected service.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsSignInTest {

	private Activity settings;

	@BeforeClass
	public static void startServer() {
		// The server is shared by all tests in the class, so each test signs in a member of its
		// own.
		PlatformServerStub.start();
	}

	@Before
	public void signIn() throws Exception {
		long n = System.nanoTime();
		// The nickname is "s" plus at most 8 digits of nanoTime, and the e-mail is unique per
		// test.
		ScreenFlow.registerMember("s" + n + "@example.com", "s" + (n % 100000000L), "secret1");
		settings = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String registeredToken(SnsService sns) {
		// Tokens are kept per member id and keyed by the enum constant's name, e.g. "TWT".
		return PlatformServerStub.snsTokens(PPCore.getInstance().getMemerId()).get(sns.name());
	}

	@Test
	public void twitterSignInRegistersTheToken() throws Exception {
		SnsLoginHelper.openSnsLogin(settings, SnsService.TWT, 1123403);
		final PPTwtLogin login = ScreenFlow.next(settings, PPTwtLogin.class);
		login.idEt.setText("tapsonic"); // the account of the twitter.user and twitter.password settings
		login.passwdEt.setText("tapsonic");
		login.loginBtn.performClick();
		ScreenFlow.await(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The sign-in screen's result names the service under "SNS".
		assertEquals(SnsService.TWT, shadowOf(login).getResultIntent().getSerializableExtra("SNS"));
		assertNotNull(registeredToken(SnsService.TWT));
	}

	@Test
	public void facebookSignInRegistersTheToken() throws Exception {
		SnsLoginHelper.openSnsLogin(settings, SnsService.FB, 1123403);
		final PPFbLogin login = ScreenFlow.next(settings, PPFbLogin.class);
		// No input is typed here; the test only waits for the screen to finish by itself.
		ScreenFlow.await(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNotNull(registeredToken(SnsService.FB));
	}

	@Test
	public void kaixinSignInRegistersTheToken() throws Exception {
		SnsLoginHelper.openSnsLogin(settings, SnsService.KAIXIN, 1123403);
		final PPChineseSnsLogin login = ScreenFlow.next(settings, PPChineseSnsLogin.class);
		ScreenFlow.await(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNotNull(registeredToken(SnsService.KAIXIN));
	}

	@Test
	public void aPostOnTheConnectedServiceReachesTheServerAndClosesTheScreen() throws Exception {
		// A post needs a connected service, so the Twitter sign-in runs first and registers its
		// token.
		twitterSignInRegistersTheToken();
		UIHelper.openSnsPost(settings, SnsService.TWT, new SnsLoginAdapter() {
			@Override
			public String getSnsPostContent() {
				return "My new high score!";
			}
		});
		final PPPostOnSns post = ScreenFlow.next(settings, PPPostOnSns.class);
		// The text box is prefilled from the adapter's getSnsPostContent().
		assertEquals("My new high score!", ((EditText) post.findViewById(R.id.pp_post_sns_edit)).getText().toString());
		((PPTitle) post.findViewById(R.id.pp_title)).getButton().performClick();
		ScreenFlow.await(post::isFinishing);
		// The server records each post as "SERVICE:text". Equality with a one-element list means
		// this fresh member has exactly one post.
		assertEquals(Arrays.asList("TWT:My new high score!"), PlatformServerStub.snsPosts(PPCore.getInstance().getMemerId()));
	}
}
