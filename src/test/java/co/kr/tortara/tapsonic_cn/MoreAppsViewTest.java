/*
 * Walks from the start to MainView and opens the more-apps screen. It then drives the screen's
 * WebView client directly with app links and an outside link, checking the browser intents and the
 * device id sent back into the page.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.tortara.api.AppConfig;
import co.kr.tortara.util.DeviceIdProvider;

/** More apps, opened from MainView's button: the news page of the config document. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MoreAppsViewTest
{
	@Test
	public void theNewsPageGetsTheDeviceIdAndOutsideLinksGoToTheSystem() throws Exception
	{
		List<Activity> screens = Start.run(Start.QUIET_MS, MainView.class);
		screens.get(screens.size() - 1).findViewById(R.id.More).performClick();
		// Waits up to 2000 ms on the main looper for the screen the button starts.
		Activity more = Start.next(2000);
		WebView page = (WebView) more.findViewById(2131300352);
		assertEquals(AppConfig.newsEventUrl, page.getUrl());

		// tapLink first fetches the page's HTML from its URL and fails unless the link is in it.
		ScreenSteps.tapLink(page, "tapsonicapp://callBrowser(http://apps.example.org/rhythm2)");
		assertEquals("http://apps.example.org/rhythm2", shadowOf(more).getNextStartedActivity().getDataString());

		ScreenSteps.tapLink(page, "tapsonicapp://getDeviceId");
		assertEquals("javascript:sendDeviceID(" + DeviceIdProvider.getDeviceId2(more.getApplication()) + ")", shadowOf(page).getLastLoadedUrl());

		// A plain http address is not handled inside the page but handed on as an ACTION_VIEW
		// intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/app");
		Intent outside = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.com/app", outside.getDataString());
	}
}
