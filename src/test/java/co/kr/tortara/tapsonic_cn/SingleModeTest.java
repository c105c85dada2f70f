/*
 * Tests single-mode screens under Robolectric, with both server stubs started once for the class.
 * Some tests drive whole rounds through ScreenSteps and the ScreenFlow helpers next and await.
 * Others build one activity directly after setting GameState's static fields, so such a test sets
 * each field it relies on before building. Results are read from the screen's views and, for the
 * score, also from GameServerStub's best score for the session.
 */
package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.ScreenSteps.dialog;
import static com.brareno.ui.ScreenFlow.await;
import static com.brareno.ui.ScreenFlow.back;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.api.TrackInfo;
import co.kr.tortara.stubs.GameServerStub;

import com.brareno.stubs.PlatformServerStub;

/** Single mode: lanes and difficulty, song list, song preparation, play and the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SingleModeTest {
	/**
	 * Started once for the whole class instead of before each test.
	 */
	@BeforeClass
	public static void servers() {
		GameServerStub.start();
		PlatformServerStub.start();
	}

	@Test
	public void songPlayedFromMainViewEndsOnItsResultWithTheScoreSaved() throws Exception {
		InGameView game = ScreenSteps.startMorningStarRound();
		ScreenSteps.playRound(game, 16);
		InGameBridgeView bridge2 = next(game, InGameBridgeView.class);
		SingleResultView result = next(bridge2, SingleResultView.class);
		// The score digits fill in after the result screen appears, so the test waits for any
		// digit text before comparing.
		await(() -> score(result).length() > 0);

		assertEquals("1600", score(result));
		assertEquals("Morning Star", text(result, R.id.SingleTitle));
		// The best score is looked up for the current session and id 100141, the same piid given
		// to the pattern in failedDownloadOffersRetry.
		assertEquals(1600, GameServerStub.bestScore(ApiClient.getInstance().getSessionInfo(), 100141));
	}

	/** The seven score digit views read left to right. */
	static String score(Activity screen) {
		// Concatenates the seven digit texts left to right, so a result of "1600" means the three
		// leading digit views hold empty text.
		int[] digits = { R.id.ResultScore0, R.id.ResultScore1, R.id.ResultScore2, R.id.ResultScore3, R.id.ResultScore4,
				R.id.ResultScore5, R.id.ResultScore6 };
		String score = "";
		for (int id : digits)
			score += text(screen, id);
		return score;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aCategoryPageLinkToASongNotInTheListDoesNothing() throws Exception {
		SingleMusicView music = ScreenSteps.songList(ScreenSteps.startToMain());
		// Waits until songs, songList and its adapter are all set before selecting category 2 and
		// reading its currentWebView.
		await(() -> music.songs != null && music.songList != null && music.songList.getAdapter() != null);
		SingleMusicView.selectCategoryOf(music, 2);
		WebView page = music.currentWebView;
		// piid 999999 is not among the listed songs, so the link must start no activity and must
		// leave the list open.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tapsonicapp://select?piid=999999");
		assertNull(shadowOf(music).getNextStartedActivity());
		assertFalse(music.isFinishing());
	}

	@Test
	public void lockedLaneIgnoresItsTap() {
		// GameState is static, so both fields are set before the activity is built, making lane 5
		// the locked one.
		GameState.columns = 4;
		GameState.laneCount = 4;
		SingleLineView lines = Robolectric.buildActivity(SingleLineView.class).setup().get();
		assertEquals(View.VISIBLE, lines.findViewById(R.id.SingleLine5Lock).getVisibility());

		// Clicking lane 5 while its lock shows must change neither laneCount nor the button and
		// basic views.
		lines.findViewById(R.id.SingleLine5Btn).performClick();

		assertEquals(4, GameState.laneCount);
		assertEquals(View.VISIBLE, lines.findViewById(R.id.SingleLine5Btn).getVisibility());
		assertEquals(View.GONE, lines.findViewById(R.id.SingleLineBasic).getVisibility());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		ScreenSteps.startToMain();
		// a track whose files the server does not have
		TrackInfo track = new TrackInfo();
		track.tiid = 9999;
		track.trackName = "Missing";
		PatternInfo pattern = new PatternInfo();
		pattern.piid = 100141;
		pattern.lineCount = 4;
		pattern.difficulty = 1;
		track.patterns.add(pattern);
		// SingleSongView is built from GameState.engine at trackIndex 0 with paused false, so all
		// three are set first.
		GameState.engine = track;
		GameState.trackIndex = 0;
		GameState.paused = false;

		SingleSongView song = Robolectric.buildActivity(SingleSongView.class).setup().get();
		await(() -> dialog() != null);
		AlertDialog failed = dialog();
		// The retry label comes from the app's cipher string table, so the expected text is looked
		// up there too.
		assertEquals(AppSettings.getInstance().cipher.getString("DOWNLOAD_RETRY"), failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await(() -> song.isFinishing());
		// result 1 makes SingleMusicView prepare the song again
		assertEquals(1, shadowOf(song).getResultCode());
	}
}
