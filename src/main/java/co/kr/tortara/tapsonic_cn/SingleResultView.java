/*
 * Shows the outcome of a finished single-mode play. showResult fills the title, artist, lane and
 * difficulty art, judgement counts, score digits, high score, grade, SP and option icons from
 * GameState and GameConfig. It also submits the score to the leaderboard and wires the Retry, Next
 * and sharing buttons to the shared click and touch listeners. onCreate builds the ranking top
 * bar, the two handlers and a daemon message thread, and may show a warning dialog. onResume
 * reacts to a purchase flag and to refresh requests, while back and a request-2 OK result leave
 * for the music list or a new play.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.ingame.Natives;
import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.RankSoundPlayer;
import co.kr.tortara.util.SoundEffectPlayer;

import com.brareno.core.model.ScorePostParam;
import com.brareno.ui.PPImpl;

public class SingleResultView extends BaseActivity {
	TopBarLayout rankingView;
	Handler scoreHandler;
	Handler resultHandler;
	/**
	 * Number of score digit views, ResultScore0 to ResultScore6; showResult writes exactly this
	 * many.
	 */
	int scoreDigits = 7;
	/**
	 * Set in showResult from the pattern's piid and passed with the score submission.
	 */
	int leaderboardId = 0;
	/**
	 * When set, the next onResume restarts the BGM and clears it.
	 */
	boolean needsRefresh = false;
	private boolean resumedFromPurchase = false;
    View.OnTouchListener buttonTouchListener = new SingleResultTouchListener(this);
    View.OnClickListener buttonClickListener = new SingleResultClickListener(this);

	// Fills the result screen with the data of the finished play.
	static void showResult(SingleResultView view) {
		((TextView) view.findViewById(R.id.SingleTitle)).setText(GameState.engine.trackName);
		((TextView) view.findViewById(R.id.SingleArtist)).setText(GameState.engine.artistName);
		ImageView trackImage = (ImageView) view.findViewById(R.id.SingleTrack);
		ImageView resultBadge = (ImageView) view.findViewById(R.id.SingleResultBadge);
		GlobalHolder.getInstance().state.loadImage(GameState.engine.imageUrl, trackImage);
		ImageView lineImage = (ImageView) view.findViewById(R.id.SingleLine);
		// Lane counts outside 4 to 6, and difficulties outside 1 to 3 below, leave the layout's
		// images unchanged.
		switch (GameState.laneCount) {
		case 4:
			lineImage.setImageResource(R.drawable.result_4lines);
			break;
		case 5:
			lineImage.setImageResource(R.drawable.result_5lines);
			break;
		case 6:
			lineImage.setImageResource(R.drawable.result_6lines);
			break;
		default:
			break;
		}
		ImageView patternImage = (ImageView) view.findViewById(R.id.SingleListPattern);
		switch (GameState.engine.patterns.get(GameState.trackIndex).difficulty) {
		case 1:
			patternImage.setImageResource(R.drawable.common_pattern_basic);
			resultBadge.setImageResource(R.drawable.common_rank_pattern_basic);
			break;
		case 2:
			patternImage.setImageResource(R.drawable.common_pattern_pro);
			resultBadge.setImageResource(R.drawable.common_rank_pattern_pro);
			break;
		case 3:
			patternImage.setImageResource(R.drawable.common_pattern_legend);
			resultBadge.setImageResource(R.drawable.common_rank_pattern_legend);
			break;
		default:
			break;
		}
		// The Awesome figure is the sum of GameConfig.laneCount, stageIndex, difficulty and speed;
		// Good shows noteWidth, Break shows noteHeight and MAX shows maxCombo.
		int partialAwesome = GameConfig.stageIndex + GameConfig.difficulty + GameConfig.speed;
		int awesomeCount = GameConfig.laneCount + partialAwesome;
		((TextView) view.findViewById(R.id.ResultAwesomeCount)).setText(Integer.toString(awesomeCount));
		((TextView) view.findViewById(R.id.ResultGoodCount)).setText(Integer.toString(GameConfig.noteWidth));
		((TextView) view.findViewById(R.id.ResultBreakCount)).setText(Integer.toString(GameConfig.noteHeight));
		((TextView) view.findViewById(R.id.ResultMAXCount)).setText(Integer.toString(GameConfig.maxCombo));
		// score digits are written right-aligned into the fixed digit views
		String score = Integer.toString(GameConfig.extraCount);
		String reversed = new String();
		TextView digitView = null;
		// Reversed so that index i holds the i-th digit from the right.
		for (int i = score.length() - 1; i >= 0; i--) {
			reversed = reversed.concat(Character.toString(score.charAt(i)));
		}
		// Slot i goes to ResultScore(6 - i), so the ones digit lands in ResultScore6. Example:
		// 12345 reverses to 54321, ResultScore6 down to ResultScore2 get 5, 4, 3, 2, 1, and
		// ResultScore1 and ResultScore0 are blanked; a score longer than seven digits shows only
		// its lowest seven.
		for (int i = 0; i < view.scoreDigits; i++) {
			switch (view.scoreDigits - 1 - i) {
			case 0:
				digitView = (TextView) view.findViewById(R.id.ResultScore0);
				break;
			case 1:
				digitView = (TextView) view.findViewById(R.id.ResultScore1);
				break;
			case 2:
				digitView = (TextView) view.findViewById(R.id.ResultScore2);
				break;
			case 3:
				digitView = (TextView) view.findViewById(R.id.ResultScore3);
				break;
			case 4:
				digitView = (TextView) view.findViewById(R.id.ResultScore4);
				break;
			case 5:
				digitView = (TextView) view.findViewById(R.id.ResultScore5);
				break;
			case 6:
				digitView = (TextView) view.findViewById(R.id.ResultScore6);
				break;
			default:
				break;
			}
			if (i < score.length()) {
				digitView.setText(Character.toString(reversed.charAt(i)));
			} else {
				digitView.setText("");
			}
		}
		// The leaderboard id is looked up from the pattern's piid and stored on the view before
		// submission; any Throwable from submitting is swallowed so the rest of the screen still
		// fills.
		int patternId = GameState.engine.patterns.get(GameState.trackIndex).piid;
		view.leaderboardId = ApiClient.getInstance().fetchLeaderboardId(patternId);
		try {
			ScorePostParam param = new ScorePostParam(view.leaderboardId, GameConfig.extraCount);
			PPImpl.getInstance().submitScore(param, new ScorePostCallback(view));
		} catch (Throwable e) { }
		// The best score is kept per pattern as text under its piid, and must parse as an integer
		// for the comparison below.
		String patternKey = Integer.toString(GameState.engine.patterns.get(GameState.trackIndex).piid);
		String highScore = AppPrefs.getInstance().getString2(view.getApplication(), patternKey);
		// Only a strictly higher score becomes the new best: e.g. stored 80000 and score 95000
		// show +15000 and the NewRecord image, store 95000 and play sound 8; an equal or lower
		// score blanks the gain and hides the image. ResultHighScore always shows the previously
		// stored value.
		if (Integer.parseInt(highScore) < GameConfig.extraCount) {
			GameState.bestScore = GameConfig.extraCount;
			int gain = GameConfig.extraCount - Integer.parseInt(highScore);
			((TextView) view.findViewById(R.id.ResultHighScorePlus)).setText("+" + Integer.toString(gain));
			((ImageView) view.findViewById(R.id.NewRecord)).setVisibility(View.VISIBLE);
			AppPrefs.getInstance().putString(view.getApplication(), patternKey, Integer.toString(GameConfig.extraCount));
			SoundEffectPlayer.getInstance(view.getApplication()).playSound(8);
		} else {
			((TextView) view.findViewById(R.id.ResultHighScorePlus)).setText("");
			((ImageView) view.findViewById(R.id.NewRecord)).setVisibility(View.INVISIBLE);
		}
		((TextView) view.findViewById(R.id.ResultHighScore)).setText(highScore);
		ImageView gradeImage = (ImageView) view.findViewById(R.id.SingleResultGrade);
		ImageView perfectImage = (ImageView) view.findViewById(R.id.SingleResultPerfect);
		switch (GameState.engine.patterns.get(GameState.trackIndex).difficulty) {
		case 1:
			perfectImage.setImageResource(R.drawable.basic_perfect_01);
			break;
		case 2:
			perfectImage.setImageResource(R.drawable.pro_perfect_01);
			break;
		case 3:
			perfectImage.setImageResource(R.drawable.legend_perfect_01);
			break;
		default:
			break;
		}
		// judgeOffset 0 to 5 picks grade F, D, C, B, A or S; other values keep the layout's image.
		switch (GameConfig.judgeOffset) {
		case 0:
			gradeImage.setImageResource(R.drawable.result_rank_f);
			break;
		case 1:
			gradeImage.setImageResource(R.drawable.result_rank_d);
			break;
		case 2:
			gradeImage.setImageResource(R.drawable.result_rank_c);
			break;
		case 3:
			gradeImage.setImageResource(R.drawable.result_rank_b);
			break;
		case 4:
			gradeImage.setImageResource(R.drawable.result_rank_a);
			break;
		case 5:
			gradeImage.setImageResource(R.drawable.result_rank_s);
			break;
		default:
			break;
		}
		// The perfect badge shows only when the Break count (noteHeight) is 0.
		if (GameConfig.noteHeight == 0) {
			perfectImage.setVisibility(View.VISIBLE);
		}
		gradeImage.setVisibility(View.VISIBLE);
		try {
			// SP is queueIds[judgeOffset] times speedValues[combo], cut toward zero to an int; if
			// either lookup fails the text is left as it was.
			float points = GameState.queueIds.get(GameConfig.judgeOffset).intValue()
					* GameState.speedValues.get(GameState.combo).floatValue();
			((TextView) view.findViewById(R.id.ResultSPCount)).setText(Integer.toString((int) points));
		} catch (Exception e) { }
		try {
			((TextView) view.findViewById(R.id.SingleResultSNSText)).setText(AppSettings.getInstance().cipher.getString("RESULT_SNS_LABEL"));
		} catch (JSONException e) { }
		ImageView speedImage = (ImageView) view.findViewById(R.id.SingleSpeed);
		// Unknown option values fall back to the x1 speed and off icons here and in the two
		// switches below.
		switch (GameState.speedType) {
		case 0:
			speedImage.setImageResource(R.drawable.ef_speed_x1);
			break;
		case 1:
			speedImage.setImageResource(R.drawable.ef_speed_x2);
			break;
		case 2:
			speedImage.setImageResource(R.drawable.ef_speed_x3);
			break;
		case 3:
			speedImage.setImageResource(R.drawable.ef_speed_x4);
			break;
		default:
			speedImage.setImageResource(R.drawable.ef_speed_x1);
			break;
		}
		ImageView randomImage = (ImageView) view.findViewById(R.id.SingleRandom);
		switch (GameState.randomType) {
		case 0:
			randomImage.setImageResource(R.drawable.ef_off);
			break;
		case 1:
			randomImage.setImageResource(R.drawable.ef_random_m);
			break;
		case 2:
			randomImage.setImageResource(R.drawable.ef_random_r);
			break;
		default:
			randomImage.setImageResource(R.drawable.ef_off);
			break;
		}
		ImageView fadeImage = (ImageView) view.findViewById(R.id.SingleFade);
		switch (GameState.fadeType) {
		case 0:
			fadeImage.setImageResource(R.drawable.ef_off);
			break;
		case 1:
			fadeImage.setImageResource(R.drawable.ef_fade_in);
			break;
		case 2:
			fadeImage.setImageResource(R.drawable.ef_fade_out);
			break;
		case 3:
			fadeImage.setImageResource(R.drawable.ef_fade_b);
			break;
		default:
			fadeImage.setImageResource(R.drawable.ef_off);
			break;
		}
		// The top bar is refreshed only if onCreate has already built it.
		if (view.rankingView != null) {
			view.rankingView.updatePoints();
		}
		ImageButton retryBtn = (ImageButton) view.findViewById(R.id.SingleRetryBtn);
		retryBtn.setOnClickListener(view.buttonClickListener);
		retryBtn.setOnTouchListener(view.buttonTouchListener);
		ImageButton nextBtn = (ImageButton) view.findViewById(R.id.SingleNextBtn);
		nextBtn.setOnClickListener(view.buttonClickListener);
		nextBtn.setOnTouchListener(view.buttonTouchListener);
		ImageButton twitterBtn = (ImageButton) view.findViewById(R.id.SingleTwtBtn);
		twitterBtn.setOnClickListener(view.buttonClickListener);
		twitterBtn.setOnTouchListener(view.buttonTouchListener);
		ImageButton facebookBtn = (ImageButton) view.findViewById(R.id.SingleFBBtn);
		facebookBtn.setOnClickListener(view.buttonClickListener);
		facebookBtn.setOnTouchListener(view.buttonTouchListener);
		ImageButton pmangBtn = (ImageButton) view.findViewById(R.id.SinglePPBtn);
		pmangBtn.setOnClickListener(view.buttonClickListener);
		pmangBtn.setOnTouchListener(view.buttonTouchListener);
		try {
			((TextView) view.findViewById(R.id.RetryText)).setText(AppSettings.getInstance().cipher.getString("GAME_OVER_RETRY"));
			((TextView) view.findViewById(R.id.NextText)).setText(AppSettings.getInstance().cipher.getString("RESULT_GO_NEXT_BUTTON"));
		} catch (JSONException e) { }
	}
    
    @Override
    public final void onFirstFocus()
    {
        super.onFirstFocus();
        ImageView iv = (ImageView)findViewById(R.id.common_led);
        iv.setBackgroundResource(R.anim.led_green);
        AnimationDrawable frame = (AnimationDrawable)iv.getBackground();
        frame.start();
        new ResultBgmThread2(this).start();
    }
	
	@Override
	public final void onBackgrounded(boolean willGoBackground) {
		// The timeout is turned off only when resumedFromPurchase is set, and before the base
		// class handles backgrounding.
		if (resumedFromPurchase)
			timeoutEnabled = false;
		super.onBackgrounded(willGoBackground);
		BgmPlayer.getInstance().resetAndPause();
	}
	
	@Override
	public final void cancelTimeout(boolean isForegrounded) {
		super.cancelTimeout(isForegrounded);
		BgmPlayer.getInstance().restart();
	}
	
	@Override
	public void finish() {
		super.finish();
		BgmPlayer.getInstance().scheduleIdleCheck();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with result -1 (Activity.RESULT_OK) is handled: ticks, misses and
        // lives are zeroed, the gauge is refilled to 100, and play restarts through
        // InGameBridgeView with lastMessage "InGameView".
        switch (requestCode)
        {
        case 2:
        	switch (resultCode)
        	{
	        case -1:
	        	GameConfig.startTick = 0;
	        	GameConfig.endTick = 0;
	        	GameState.gauge = 100.0F;
	        	GameState.missCount = 0;
	        	GameState.maxLives = 0;
	        	GameState.lastMessage = "InGameView";
	    		IntentManager.getInstance().startActivityByName(this, "InGameBridgeView");
	    		IntentManager.getInstance().finishWithFade(this);
	    		break;
        	}
        	break;
        }
    }

	public void onBackPressed() {
		// Back releases the rank sounds, sets ShowShop to NO for the next screen and returns to
		// SingleMusicView with a fade.
		RankSoundPlayer.getInstance(getApplication()).release();
		SoundEffectPlayer.getInstance(getApplication()).playSound(2);
		IntentManager.getInstance().putStringExtra("ShowShop", "NO");
		IntentManager.getInstance().startActivityByName(this, "SingleMusicView");
		IntentManager.getInstance().finishWithFade(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		GameState.hasNewRecord = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_result_view);

		RelativeLayout commonLayout = (RelativeLayout) findViewById(R.id.CommonTopViewParent);
		String sid = Natives.NativeGetSID();
		// For SID "223" the SNS label and the Twitter and Facebook buttons are hidden, while
		// SinglePPBtn stays.
		if (sid.equals("223")) {
			((TextView) findViewById(R.id.SingleResultSNSText)).setVisibility(View.INVISIBLE);
			((ImageButton) findViewById(R.id.SingleTwtBtn)).setVisibility(View.INVISIBLE);
			((ImageButton) findViewById(R.id.SingleFBBtn)).setVisibility(View.INVISIBLE);
		}
		TextView textView = (TextView) findViewById(R.id.SinglePPTxt);
		try {
			String text = AppSettings.getInstance().cipher.getString("PMANG_FRIEND_RANKING");
			textView.setText(text);
		} catch (Exception e) { }
		// onResume reads this bar's plusOpened flag, so it has to be built here, before the first
		// resume.
		rankingView = new TopBarLayout(this.getApplicationContext(), TopBarLayout.TopBarStyle.FullSize);
		commonLayout.addView(rankingView);
		resultHandler = new ChallengeSuccessHandler(this);
		scoreHandler = new SingleResultHandler(this);
		Thread messageThread = new SingleResultMessageThread(this);
		messageThread.setDaemon(true);
		messageThread.start();
		// A non-empty warning from ApiClient is shown in a dialog whose title and button both use
		// the WARNING_MESSAGE text; any failure while building it is swallowed.
		if (ApiClient.getInstance().getWarningMessage().length() > 0) {
			try {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(AppSettings.getInstance().cipher.getString("WARNING_MESSAGE"))
				     .setMessage(ApiClient.getInstance().getWarningMessage())
				     .setPositiveButton(AppSettings.getInstance().cipher.getString("WARNING_MESSAGE"), new DialogDismissListener(this))
				     .show();
			} catch (Exception e) { }
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		resumedFromPurchase = false;
		// A "purchased" extra of YES sends the player back to the music list through
		// onBackPressed, and the rest of onResume still runs.
		String purchased = (String) IntentManager.getInstance().takeExtra("purchased");
		if (purchased != null && purchased.equals("YES"))
			onBackPressed();
		// A pending refresh or a set plusOpened flag restarts the BGM, and both flags are cleared
		// so this happens once per request.
		if (needsRefresh || rankingView.plusOpened) {
			BgmPlayer.getInstance().restart();
			needsRefresh = false;
			rankingView.plusOpened = false;
		}
		super.onResume();
	}
}
