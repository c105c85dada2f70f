package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.stubs.ShadowBrowserWebView;
import com.brareno.ui.AutoLoginResultHandlerImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.ScreenFlow;
import com.brareno.ui.activity.PPEula;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

/** The membership flow of the platform SDK, from the game's "sign up" through LoginController. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

	private Activity game;
	/**
	 * JUnit makes a new instance for each test, so every test gets its own e-mail and nickname.
	 * The nickname is "n" plus at most 8 digits.
	 */
	private final String email = "m" + System.nanoTime() + "@example.com";
	private final String nick = "n" + (System.nanoTime() % 100000000L);

	@BeforeClass
	public static void startServer() {
		// The server is started once per class, and members registered by earlier tests remain on
		// it.
		PlatformServerStub.start();
	}

	@Before
	public void openGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private LoginController openSignUp() throws Exception {
		PPImpl.getInstance().openSignUp(game, 456);
		return ScreenFlow.next(game, LoginController.class);
	}

	/**
	 * Registers the member up front, for tests that need an e-mail that is already taken or an
	 * already known member.
	 */
	private void registerMember() throws Exception {
		ScreenFlow.registerMember(email, nick, "secret1");
	}

	@Test
	public void signUpRegistersTheMemberAndTellsTheGame() throws Exception {
		LoginController controller = openSignUp();
		PPSignup signup = ScreenFlow.next(controller, PPSignup.class);
		signup.email.getEdit().setText(email);
		signup.nick.getEdit().setText(nick);
		signup.pass.getEdit().setText("secret1");
		// Submitting the form and going back makes the controller show the optional-info screen
		// next.
		signup.apprvBtn.performClick();
		ScreenFlow.back(signup, controller);

		PPOptionalInfo info = ScreenFlow.next(controller, PPOptionalInfo.class);
		// Leaves every optional field empty and moves on.
		info.nextBtn.performClick();
		ScreenFlow.back(info, controller);
		PPMemberMergeOk welcome = ScreenFlow.next(controller, PPMemberMergeOk.class);
		welcome.findViewById(R.id.pp_diag_signup_ok_complete).performClick();
		ScreenFlow.back(welcome, controller);

		assertTrue(controller.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		// The new member is now the logged-in member.
		assertEquals(email, PPCore.getInstance().getLoginMember().getEmail());
		// The game's delegate greets the new member with a toast.
		ScreenFlow.await(() -> ShadowToast.getLatestToast() != null);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.pp_noti_welcome_text);
		// The welcome toast must name the member's nickname.
		assertTrue(toast.getText().toString().contains(nick));
	}

	@Test
	@Config(shadows = ShadowBrowserWebView.class)
	public void theTermsLinkLoadsTheTermsFromTheServer() throws Exception {
		PPSignup signup = ScreenFlow.next(openSignUp(), PPSignup.class);
		signup.tvEula.performClick();
		PPEula eula = ScreenFlow.next(signup, PPEula.class);
		ShadowWebView page = shadowOf((WebView) eula.findViewById(R.id.pp_eula_webview));
		// The terms arrive through loadDataWithBaseURL, not loadUrl, and the loading overlay must
		// be gone once they have loaded.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Terms of service"));
		assertEquals(View.GONE, eula.findViewById(R.id.pp_loading_layout).getVisibility());
	}

	@Test
	public void aTakenEmailIsFlaggedBeforeSubmit() throws Exception {
		registerMember();
		final PPSignup signup = ScreenFlow.next(openSignUp(), PPSignup.class);
		signup.email.getEdit().setText(email);
		// The "already taken" warning shows from entering the e-mail alone, without submit. It
		// arrives asynchronously, hence the await.
		ScreenFlow.await(() -> signup.getString(R.string.pp_signup_email_wrong_already).equals(signup.emailWarn.getText().toString()));
		assertEquals(View.VISIBLE, signup.emailWarn.getVisibility());
	}

	@Test
	public void aWrongPasswordShowsTheLoginErrorAndTheResetMailIsSent() throws Exception {
		registerMember();
		LoginController controller = openSignUp();
		PPSignup signup = ScreenFlow.next(controller, PPSignup.class);
		// The sign-up screen's login button switches the controller to the login screen.
		signup.loginBtn.performClick();
		ScreenFlow.back(signup, controller);

		final PPLogin login = ScreenFlow.next(controller, PPLogin.class);
		login.email.getEdit().setText(email);
		login.pass.getEdit().setText("wrong-password");
		login.loginBtn.performClick();
		ScreenFlow.await(() -> login.getString(R.string.pp_login_fail).equals(ScreenFlow.confirmText()));
		// A failed login keeps the login screen open.
		assertTrue(!login.isFinishing());

		login.forgetPasswdBtn.performClick();
		ScreenFlow.back(login, controller);
		final PPResetPasswd reset = ScreenFlow.next(controller, PPResetPasswd.class);
		reset.email.setText(email);
		reset.findViewById(R.id.pp_diag_reset_passwd_send_code).performClick();
		ScreenFlow.await(() -> reset.getString(R.string.pp_reset_passwd_success).equals(ScreenFlow.confirmText()));
		// Confirming the success dialog finishes the reset screen with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenFlow.await(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertTrue(PlatformServerStub.resetMails().contains(email));
		ScreenFlow.back(reset, controller);
		// After the reset, the controller returns to the login screen.
		ScreenFlow.next(controller, PPLogin.class);
	}

	@Test
	public void aKnownDeviceWithoutTokenAsksForThePasswordFirst() throws Exception {
		registerMember();
		// With the device known but its token expired, auto-login cannot finish without the
		// password.
		PlatformServerStub.expireTokens();
		PPImpl.getInstance().autoLogin();
		final boolean[] passwordNeeded = new boolean[1];
		// autoLogin completes asynchronously, so handleAutoLoginResult is called again on every
		// poll until the handler reports that a password is needed. The one-element array lets the
		// lambda set a flag.
		ScreenFlow.await(() -> {
			PPImpl.getInstance().handleAutoLoginResult(game, new AutoLoginResultHandlerImpl() {
				@Override
				public void onPasswordInputRequired() {
					passwordNeeded[0] = true;
				}
			}, 457);
			return passwordNeeded[0];
		});

		LoginController controller = ScreenFlow.next(game, LoginController.class);
		final PPFirstrunCheckPasswd check = ScreenFlow.next(controller, PPFirstrunCheckPasswd.class);
		// The password check shows the nickname of the member registered on this device.
		assertEquals(nick, ((TextView) check.findViewById(R.id.pp_diag_check_passwd_nickname)).getText().toString());
		check.pass.setText("secret1");
		check.findViewById(R.id.pp_diag_check_passwd_btn).performClick();
		ScreenFlow.back(check, controller);

		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		assertTrue(PPCore.getInstance().isLoggedIn());
	}

	@Test
	@Config(qualifiers = "ko")
	public void aKoreanFirstSignUpShowsTheMembershipNoticeOnce() throws Exception {
		LoginController controller = openSignUp();
		PPWelcomeDialog notice = ScreenFlow.next(controller, PPWelcomeDialog.class);
		notice.findViewById(R.id.pp_diag_noti_btn).performClick();
		ScreenFlow.back(notice, controller);
		ScreenFlow.next(controller, PPSignup.class);

		// A second sign-up goes straight to PPSignup, which proves the notice is shown only once.
		ScreenFlow.next(openSignUp(), PPSignup.class);
	}
}
