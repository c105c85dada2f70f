package co.kr.tortara.tapsonic_cn;

import static com.brareno.ui.ScreenFlow.await;
import static com.brareno.ui.ScreenFlow.back;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.ListView;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.stubs.GameServerStub;

import com.brareno.stubs.PlatformServerStub;

/**
 * Test helper for the game screens: the walks from the program's start to a screen or a round,
 * moving from screen to screen with ScreenFlow while the app's worker threads talk to the
 * stand-in servers.
 */
final class ScreenSteps {
	/**
	 * Holds only static steps and is never instantiated.
	 */
	private ScreenSteps() {
	}

	/** Runs the program's start (Start) up to MainView. */
	static MainView startToMain() throws Exception {
		// Callers may have started the servers already, and repeated starts are expected.
		GameServerStub.start();
		PlatformServerStub.start();
		// each test is a new run of the app: the track list cached in memory by an earlier test
		// belongs to that test's database
		ApiClient.getInstance().clearTrackCache();
		Application app = RuntimeEnvironment.getApplication();
		// and a new device: the stand-in server gives it a new guest account
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("screens2-" + System.nanoTime());
		// Opens the launcher intent as the launcher would.
		Activity screen = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Follows the screens until MainView. A null from next means no screen came within
		// QUIET_MS.
		while (!(screen instanceof MainView)) {
			screen = Start.next(Start.QUIET_MS);
			assertNotNull("the start stopped before MainView", screen);
		}
		return (MainView) screen;
	}

	/** The dialog showing now, or null. */
	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so only a showing one is returned.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Presses a button of the dialog showing now (its listener runs on the main looper). */
	static void press(int which) {
		// A dialog must be showing, or this throws.
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From MainView to the single mode's 4-line basic song list. */
	static SingleMusicView songList(MainView main) throws Exception {
		main.findViewById(R.id.SingleGame).performClick();
		SingleLoadingView loading = next(main, SingleLoadingView.class);
		SingleLineView lines = next(loading, SingleLineView.class);
		lines.findViewById(R.id.SingleLine4Btn).performClick();
		lines.findViewById(R.id.SingleLineBasic).performClick();
		return next(lines, SingleMusicView.class);
	}

	/** Follows the page's link as a tap on it would; the page must have it (the WebView stand-in shows no page). */
	static void tapLink(WebView page, String link) throws Exception {
		// The link must appear exactly as href="…" with double quotes.
		String html = new String(new URL(page.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("no link " + link + " on " + page.getUrl(), html.contains("href=\"" + link + "\""));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
	}

	/** From the start to the round of the free 4-line basic pattern of "Morning Star" (tiid 1001). */
	static InGameView startMorningStarRound() throws Exception {
		SingleMusicView music = songList(startToMain());
		// The song list is filled later, so this waits for it before searching.
		await(() -> music.songs != null && music.songList != null && music.songList.getAdapter() != null);
		// Header rows are skipped and the last match wins. If nothing matches, position stays -1
		// and the click below fails.
		int position = -1;
		for (MusicListBuilder.SongItem item : music.songs)
			if (item.tiid == 1001 && !item.isHeader() && !item.isMoreHeader())
				position = music.songs.indexOf(item);
		ListView list = music.songList;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// no Wi-Fi and no song file yet: the app asks before downloading
		AlertDialog ask = dialog();
		// The question appears only in some states, so a missing dialog is allowed.
		if (ask != null)
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SingleSongView song = next(music, SingleSongView.class);
		// The song view is backed out of, then the bridge leads into the round.
		back(song, music);
		InGameBridgeView bridge = next(music, InGameBridgeView.class);
		return next(bridge, InGameView.class);
	}

	/** Plays the engine stand-in's round on the in-game screen, tapping the first notes on time. */
	static void playRound(InGameView view, int hits) {
		for (int i = 0; i < hits; i++) {
			// The first tap comes after 2 s, the rest 500 ms apart. For 16 hits, the last tap is
			// at 2 + 15 × 0.5 = 9.5 s. The final 15 s lets the round end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 2000 : 500));
			long now = SystemClock.uptimeMillis();
			// A down and an up at the same time and place make one tap.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
	}
}
