/*
 * Drives the account popup through its web page's custom URL scheme under Robolectric. The setup
 * walks from the start screen to My page, has that page's WebViewClient handle the open-account
 * link, and keeps the activity that opens. Each test then hands login or register URLs straight to
 * the popup's WebViewClient, so no page script runs. It checks the alert text, whether the popup
 * finishes, and what was stored for the device and the API client. Accounts are added to
 * GameServerStub before any URL is sent.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.util.PairRegistry;

/** The account popup, opened from My page's account link after the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AccountPopupTest
{
	/**
	 * Set again before each test by openAccountPopup; the tests read its webView field to reach
	 * the popup's WebViewClient.
	 */
	private AccountPopup popup;

	@Before
	public void openAccountPopup() throws Exception
	{
		// The activity that Start.next returns after the MyPage click is taken as My page.
		ScreenSteps.startToMain().findViewById(R.id.MyPage).performClick();
		Activity myPage = Start.next(2000);
		// The WebView is looked up by a raw numeric id, and the cast fails if that view is not a
		// WebView.
		WebView page = (WebView) myPage.findViewById(2131300352);
		// Calling shouldOverrideUrlLoading directly acts as the page following its account link;
		// the popup that link opens is the next activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tapsonicapp://open_account");
		popup = (AccountPopup) Start.next(2000);
	}

	/** What the login page sends for its form. */
	private void login(String email, String password)
	{
		// Values are put into the URL unencoded, so an email or password containing & or = would
		// split into other parameters.
		shadowOf(popup.webView).getWebViewClient().shouldOverrideUrlLoading(popup.webView,
				"tapsonicapp://login?email=" + email + "&password=" + password);
	}

	@Test
	public void anEmailLoginBindsTheAccountAndAWrongPasswordGetsTheErrorText()
	{
		GameServerStub.addAccount("player@example.com", "secret1");

		// A wrong password must leave the popup open with the error alert showing, so the second
		// login below can reach the same popup.
		login("player@example.com", "wrong12");
		assertEquals("Wrong password.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(popup.isFinishing());

		// Success finishes the popup with RESULT_OK and stores the email in AppSettings for the
		// device and in the API client's user info.
		login("player@example.com", "secret1");
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals("player@example.com", AppSettings.getDeviceEmail(popup.getApplication()));
		assertEquals("player@example.com", ApiClient.getInstance().getUserInfo().email);
		// closing frees My page's buttons
		assertTrue(PairRegistry.isFree("MyPageView"));
	}

	@Test
	public void registeringAnEmailAlreadyInUseGetsTheFailureText()
	{
		GameServerStub.addAccount("taken@example.com", "secret1");
		// Both confirm fields match, so the failure comes from the email already being in
		// GameServerStub and not from a mismatch.
		shadowOf(popup.webView).getWebViewClient().shouldOverrideUrlLoading(popup.webView, "tapsonicapp://register?"
				+ "email=taken@example.com&confirm_email=taken@example.com&password=secret2&confirm_password=secret2");
		assertEquals("The account could not be registered.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(popup.isFinishing());
	}

	@Test
	public void guestRecordsMovedIntoAnAccountLeaveTheAccountOnTheDevice()
	{
		GameServerStub.addAccount("mover@example.com", "secret1");
		// Made before login, so the login below finds guest data and asks whether to move it.
		assertTrue(ApiClient.getInstance().buyPremium(1004, 501)); // a guest record

		login("mover@example.com", "secret1");
		// "Move your guest records to this account?"
		ScreenSteps.press(DialogInterface.BUTTON_POSITIVE);

		assertTrue(popup.isFinishing());
		assertEquals("mover@example.com", AppSettings.getDeviceEmail(popup.getApplication()));
	}
}
