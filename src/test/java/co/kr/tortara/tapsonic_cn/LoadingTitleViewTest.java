/*
 * Runs the app's start sequence from LoadingTitleView under Robolectric against GameServerStub and
 * PlatformServerStub. Start.run is given a wait and the screen class expected last, and returns
 * the list of activities started, which the tests check for the screen that ends the sequence.
 * Server config entries set by a test (maintenance flag, message and period, notice page) change
 * where the sequence stops. restoreConfig sets maintenance and the notice back after each test.
 * One test instead plays the title music file through BgmPlayer and polls it on the test thread.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.audioplayer.BgmPlayer;
import co.kr.tortara.stubs.GameServerStub;
import com.brareno.stubs.PlatformServerStub;

/** The start from the launcher through loading to the main menu, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LoadingTitleViewTest
{
	/**
	 * Matches the period strings of the config document, e.g. Jan 01 2012 00:00:00; English month
	 * names keep the output the same whatever the default locale.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

	/** A period from an hour ago to an hour from now, as the config document writes it. */
	private static JSONArray now()
	{
		long time = System.currentTimeMillis();
		// 3600000 ms is one hour, so the period brackets the moment of the call, e.g. 12:00 gives
		// 11:00 to 13:00.
		return new JSONArray().put(DAY.format(new Date(time - 3600000))).put(DAY.format(new Date(time + 3600000)));
	}

	@After
	public void restoreConfig() throws Exception
	{
		// The stub is started before the config is written; the notice period is put back to a day
		// in 2012 that has already ended.
		GameServerStub.start();
		GameServerStub.setConfig("maintenance", 0);
		GameServerStub.setConfig("notice_webpage", new JSONObject().put("url", "{host}/game/page/notice.html")
				.put("period", new JSONArray().put("Jan 01 2012 00:00:00").put("Jan 02 2012 00:00:00")));
	}

	/**
	 * Adds the text of each visible TextView depth-first to found and returns that same list;
	 * visibility is checked only on TextViews, so a hidden ViewGroup is still walked.
	 */
	private static List<String> texts(View view, List<String> found)
	{
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	@Test
	public void theStartReachesMainViewWithTheGuestAccountInTheTopBar() throws Exception
	{
		List<Activity> screens = Start.run(Start.QUIET_MS, MainView.class);
		Activity main = screens.get(screens.size() - 1);
		assertEquals(MainView.class, main.getClass());
		List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<String>());
		// Passing shown as the message prints every collected text if the money string is missing
		// from the top bar.
		assertTrue(shown.toString(), shown.contains(ApiClient.getInstance().getFormattedMoney()));
	}

	@Test
	public void aLoadingScreenRestoredFromSavedStateStillReachesMainView() throws Exception
	{
		GameServerStub.start();
		PlatformServerStub.start();
		// as after the process was killed while loading
		Robolectric.buildActivity(LoadingTitleView.class).setup(new Bundle());
		assertEquals(MainView.class, Start.next(Start.QUIET_MS).getClass());
	}

	@Test
	public void theTitleMusicIsWrittenToItsEnd() throws Exception
	{
		BgmPlayer player = new BgmPlayer();
		// The loop polls every 20 ms and gives up after about 5000 ms, leaving the assert to
		// report whether ENDED was reached.
		assertTrue(player.start("src/main/res/raw/wake.mp3", false));
		player.play();
		for (int waited = 0; waited < 5000 && player.getState() != BgmPlayer.PlayerState.ENDED; waited += 20)
			Thread.sleep(20);
		assertEquals(BgmPlayer.PlayerState.ENDED, player.getState());
		player.stop();
	}

	@Test
	public void aMaintenanceFlagEndsInTheErrorDialog() throws Exception
	{
		GameServerStub.start();
		GameServerStub.setConfig("maintenance", 1);
		GameServerStub.setConfig("maintenance_message", "Back soon");
		GameServerStub.setConfig("maintenance_period", now());
		// With the flag set and the period around now, the last screen must still be
		// LoadingTitleView, with the message shown in the alert.
		List<Activity> screens = Start.run(4000, MainView.class);
		assertEquals(LoadingTitleView.class, screens.get(screens.size() - 1).getClass());
		assertEquals("Back soon", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aNoticePageGoesThroughNoticePopupToMainView() throws Exception
	{
		GameServerStub.start();
		// The notice is shown only because its period contains now; url and zip use the same
		// {host} form as the restored config.
		GameServerStub.setConfig("notice_webpage", new JSONObject().put("url", "{host}/game/page/notice.html")
				.put("zip", "{host}/game/zip/notice.zip").put("period", now()));
		List<Activity> screens = Start.run(Start.QUIET_MS, NoticePopup.class);
		Activity notice = screens.get(screens.size() - 1);
		assertEquals(NoticePopup.class, notice.getClass());
		// Backing out of the notice popup must continue the sequence to MainView.
		notice.onBackPressed();
		assertEquals(MainView.class, Start.next(2000).getClass());
	}
}
