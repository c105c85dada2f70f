/*
 * Builds a finished single-play result from static game state, taps its Twitter button and tests
 * the popup that opens. A good login shows the message box, and tweeting records a status with
 * TwitterClient. A bad login keeps the login form and posts nothing. Setup fills AppSettings from
 * the raw text resource and sets GameState and GameConfig fields before the result activity is
 * built. The OpenTwitter entry in PairRegistry is removed before and after each test.
 */
package co.kr.tortara.tapsonic_cn;

import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.api.TrackInfo;
import org.json.JSONObject;
import co.kr.tortara.twitter.TwitterClient;
import co.kr.tortara.util.ConfigLoader;
import co.kr.tortara.util.PairRegistry;

/** Sharing a single result on Twitter through TwitterPopup. */
@RunWith(RobolectricTestRunner.class)
public class TwitterPopupTest {
	private TwitterPopup popup;

	/** A finished single play of "Morning Star" (4 lines, basic) scoring 1600, rank S; its result opens the popup. */
	@Before
	public void openFromResult() throws Exception {
		// The tips and texts from the raw resource go into AppSettings before the result screen is
		// created.
		JSONObject text = ConfigLoader.getInstance().load(RuntimeEnvironment.getApplication(), R.raw.text);
		AppSettings.getInstance().database = text.getJSONArray("tips");
		AppSettings.getInstance().cipher = text.getJSONObject("texts");
		TrackInfo track = new TrackInfo();
		track.trackName = "Morning Star";
		track.artistName = "House Band";
		PatternInfo pattern = new PatternInfo();
		pattern.difficulty = 1;
		track.patterns.add(pattern);
		GameState.engine = track;
		GameState.trackIndex = 0;
		GameState.laneCount = 4;
		GameState.difficulty = 1;
		GameState.lastMessage = "SingleResultView";
		GameConfig.extraCount = 1600;
		GameConfig.judgeOffset = 5;
		// Removed before the click, as in @After, so each test starts without an OpenTwitter
		// entry.
		PairRegistry.removeByName("OpenTwitter");

		SingleResultView result = Robolectric.buildActivity(SingleResultView.class).setup().get();
		result.findViewById(R.id.SingleTwtBtn).performClick();
		popup = next(result, TwitterPopup.class);
	}

	@After
	public void freeThePopupGuard() {
		PairRegistry.removeByName("OpenTwitter");
	}

	private void signIn(String id, String password) {
		((EditText) popup.findViewById(R.id.TwitterLoginIDText)).setText(id);
		((EditText) popup.findViewById(R.id.TwitterLoginPWText)).setText(password);
		popup.findViewById(R.id.TwitterLoginBtn).performClick();
	}

	@Test
	public void tweetReachesTwitterWithTheScore() {
		signIn("tapsonic", "tapsonic");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.TwitterMessageText).getVisibility());

		popup.findViewById(R.id.TwitterTweetBtn).performClick();

		// The newest entry of TwitterClient.statuses is the one the tweet button just posted.
		String status = TwitterClient.statuses.get(TwitterClient.statuses.size() - 1);
		// The expected prefix joins the values set above: extraCount 1600, the track and artist
		// names, laneCount 4 shown as 4L, and difficulty 1 shown as BASIC.
		assertTrue(status, status.startsWith("I just scored 1600(rank S)[Morning Star-House Band/4L/BASIC] in #TAPSONIC"));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void cuttingIntoTheScoreTextFromTheAddedTextLeavesTheScoreText() {
		signIn("tapsonic", "tapsonic");
		EditText message = (EditText) popup.findViewById(R.id.TwitterMessageText);
		String scoreText = message.getText().toString();
		message.append(" go");

		// With a score text of length n, this deletes from n-2 through the added " go" to the end.
		// The assertion expects both the score text and the addition to remain, so a delete that
		// reaches into the prefilled text must not take effect.
		message.getText().delete(scoreText.length() - 2, message.length());

		assertEquals(scoreText + " go", message.getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheLoginAgain() {
		// Counted before signing in, so the last check shows that the failed login posted nothing.
		int posted = TwitterClient.statuses.size();

		signIn("tapsonic", "wrong");

		assertEquals(View.VISIBLE, popup.findViewById(R.id.TwitterLoginIDText).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.TwitterTweetBtn).getVisibility());
		assertEquals(posted, TwitterClient.statuses.size());
	}
}
