/*
 * Opens my page from MainView before each test and sends it app commands through its WebView
 * client, as taps on the page would. It then checks the saved preferences, the coupon count and
 * the latest alert dialog's message.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.kr.tortara.api.ApiClient;

/** My page, opened from MainView's button after the start: settings and coupon codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MyPageViewTest
{
	/**
	 * Set anew by openMyPage before every test.
	 */
	private Activity myPage;

	@Before
	public void openMyPage() throws Exception
	{
		List<Activity> screens = Start.run(Start.QUIET_MS, MainView.class);
		Activity main = screens.get(screens.size() - 1);
		main.findViewById(R.id.MyPage).performClick();
		myPage = Start.next(2000);
		// Fails early if the button opened some other screen.
		assertEquals(MyPageView.class, myPage.getClass());
	}

	/** What the page sends when the user taps a link or a control. */
	private void send(String url)
	{
		WebView page = (WebView) myPage.findViewById(2131300352);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, url);
	}

	private static String dialogText()
	{
		// Reads the message of the most recently created alert dialog, so it must be called right
		// after the command that opens it.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void aToggledSettingIsSaved()
	{
		send("tapsonicapp://set_vibration?value=off");
		// Turning vibration off is stored as "2", and AppSettings reads it back as off.
		assertEquals("2", AppPrefs.getString2(myPage, "Vibration"));
		assertFalse(AppSettings.isVibrationOn(myPage.getApplication()));
	}

	@Test
	public void aCouponCodeIsRedeemedOnTheServerAndAWrongOneGetsItsMessage()
	{
		int before = ApiClient.getInstance().getCoupon();
		send("tapsonicapp://send_coupon?code=WELCOME2012");
		assertEquals(before + 20, ApiClient.getInstance().getCoupon());
		assertEquals("The coupon has been used.", dialogText());

		send("tapsonicapp://send_coupon?code=NOSUCHCODE");
		// A wrong code leaves the count at the earlier total, so only the first code added 20.
		assertEquals(before + 20, ApiClient.getInstance().getCoupon());
		assertEquals("This coupon code is not valid.", dialogText());
	}
}
