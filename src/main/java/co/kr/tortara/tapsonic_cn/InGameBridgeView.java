/*
 * Bridges a finished or failed stage and the next screen. onCreate installs a GameOverHandler as
 * handler and starts a daemon ResultScreenThread. showResult first saves the outcome through
 * ResultSaver, unless saving is skipped. It then either wires the game-over buttons and their
 * looping animations, or forwards to the screen named in GameState.lastMessage with NonstopClear
 * set to 1. ResultSaver reads the counters that InGameView left in GameState and GameConfig, sends
 * score and achievement data through ApiClient, and posts message 0 to handler when a save call
 * reports failure. A RESULT_OK activity result resets the run's counters and restarts InGameView.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.api.TrackInfo;
import org.json.JSONArray;
import org.json.JSONException;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.starchallenge.ChallengeManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.StorageCache;

public class InGameBridgeView extends BaseActivity
{
	/**
	 * Messages posted from this file are 0 when a save call returned false, 1 after the game-over
	 * buttons are wired, and 2 after the preview charge button is wired.
	 */
	Handler handler;

	// 미리보기 충전 버튼을 연결한다.
	// hooks up the preview charge button.
	static void setupPreviewChargeButton(InGameBridgeView view)
	{
		ImageButton chargeBtn = (ImageButton)view.findViewById(R.id.PreviewChargeBtn);
		chargeBtn.setOnTouchListener(new InGameShopTouchListener(view));
		chargeBtn.setOnClickListener(new InGameShopClickListener(view));
		// The handler must already be assigned, as onCreate does before starting the result
		// thread, or this call fails.
		view.handler.sendEmptyMessage(2);
	}

	// 결과를 저장한 뒤 게임 오버 버튼을 보이거나 다음 화면으로 넘어간다.
	// saves the result, then shows the game over buttons or moves on to the next screen.
	static void showResult(InGameBridgeView view)
	{
		// GameState.skipResultSave suppresses saving for this pass.
		if(!GameState.skipResultSave && GameState.lastMessage != "InGameView")
			view.new ResultSaver().saveResult();

		Object gameOver = IntentManager.getInstance().takeExtra("GameOver");
		// InGameView.finishRound puts GameOver=1 only in single mode with notSecond true, and
		// nonstop mode puts no GameOver extra. Normal stage finishes and active star challenges
		// therefore take the forwarding branch. The cast requires the stored extra to be an
		// Integer.
		if(gameOver != null && ((Integer)gameOver).intValue() == 1 && !ChallengeManager.getInstance().isActive())
		{
			ImageButton retryBtn = (ImageButton)view.findViewById(R.id.GameOverRetryBtn);
			retryBtn.setOnTouchListener(new RetryButtonTouchListener(view));
			retryBtn.setOnClickListener(new RetryClickListener(view));
			ImageButton shopBtn = (ImageButton)view.findViewById(R.id.GameOverShopBtn);
			shopBtn.setOnTouchListener(new ShopButtonTouchListener(view));
			shopBtn.setOnClickListener(new ShopClickListener(view));
			ImageButton musicSelectBtn = (ImageButton)view.findViewById(R.id.GameOverMusicSelectBtn);
			musicSelectBtn.setOnTouchListener(new InGameMusicSelectTouchListener(view));
			musicSelectBtn.setOnClickListener(new InGameNonstopClearListener(view));

			ImageView emphasisImage = (ImageView)view.findViewById(R.id.GameOverEmphasisImage);
			ImageView arrowImage = (ImageView)view.findViewById(R.id.GameOverArrowImage);
			// Each animation gets a listener holding its image view; both are loaded from the
			// application context so they do not hold this activity.
			Animation buttonAnim = AnimationUtils.loadAnimation(view.getApplicationContext(), R.anim.game_over_button);
			buttonAnim.setAnimationListener(new InGameLoopAnimationListener(view, emphasisImage));
			Animation arrowAnim = AnimationUtils.loadAnimation(view.getApplicationContext(), R.anim.game_over_arrow);
			arrowAnim.setAnimationListener(new InGameLoopAnimationListenerAlt(view, arrowImage));
			// showResult runs on ResultScreenThread; animations start on the UI thread
			view.runOnUiThread(() -> {
				emphasisImage.startAnimation(buttonAnim);
				arrowImage.startAnimation(arrowAnim);
			});
			// Sent after the buttons and animations are set up, so message 1 means the game-over
			// controls are live.
			view.handler.sendEmptyMessage(1);
		}
		else
		{
			// The next screen is whatever finishStage or finishRound stored in lastMessage, for
			// example "NonstopNextView" midway through a nonstop run.
			IntentManager.getInstance().putIntExtra("NonstopClear", 1);
			IntentManager.getInstance().startActivityByName(view, GameState.lastMessage);
			IntentManager.getInstance().finishWithFade((Activity)view);
		}
	}

	/**
	 * Holds working state for a single save: stage, pattern, achievement and API client are all
	 * filled at the start of saveResult.
	 */
	private final class ResultSaver
	{
		private int mode;
		private String screenName;
		private TrackInfo stage;
		private PatternInfo track;
		private Achievement2 achievement;
		private ApiClient store;
		private InGameBridgeView owner = InGameBridgeView.this;
		/**
		 * Merges the elements of every JSON-array string in GameConfig.itemNames into one array
		 * and returns the md5 of its text. Entries that fail to parse, such as an empty applyStr,
		 * are skipped without error; for example, "[1,2]" and "[3]" combine into "[1,2,3]".
		 */
		private String buildEncodedLog()
		{
			JSONArray combined = new JSONArray();

			for(String raw : GameConfig.itemNames)
			{
				try 
				{
					JSONArray parsed = new JSONArray(raw); 
					for (int i = 0; i < parsed.length(); ++i)
					{
						combined.put(parsed.get(i));
					}
				} 
				catch (JSONException e) { }
			}

			String plain = combined.toString();
			return StorageCache.getInstance().md5(plain);
		}

		public final void saveResult()
		{	
			store = ApiClient.getInstance();
			screenName = GameState.lastMessage;
			mode = GameState.combo;

			// In single mode (combo 0) the stage is GameState.engine. In nonstop mode finishStage
			// has already advanced queueIndex, so the entry one before it is used; index 0 means
			// the run just wrapped after the last stage, so entry 2 is used. For example,
			// queueIndex 1 selects entry 0.
			stage = (mode == 0)
				? GameState.engine
				: GameState.queue.get(((GameState.queueIndex > 0) ? GameState.queueIndex - 1 : 2)).track;

			// Only the first pattern of the stage is used for the score and achievement lookups.
			track = stage.patterns.get(0);

    		achievement = store.getAchievement(track.piid);

			final int targetId = stage.tiid;
			final int startTime = GameConfig.startTick;
			final int endTime = GameConfig.endTick;
			String applyStr = "";

			// The item ids chosen depend on the native SID, and both entries carry the start and
			// end ticks for this track. An unmatched SID leaves an empty string, which
			// buildEncodedLog later skips.
			if(Natives.NativeGetSID().equals("141"))
			{
				applyStr = String.format	(
											"[{\"igid\"=\"61\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}, {\"igid\"=\"62\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}]",
											startTime,
											targetId,
											endTime,
											targetId
											); 
			}
			else if(Natives.NativeGetSID().equals("221"))
			{
				applyStr = String.format	(
											"[{\"igid\"=\"101\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}, {\"igid\"=\"102\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}]",
											startTime,
											targetId,
											endTime,
											targetId
											);
			}
			else if(Natives.NativeGetSID().equals("222"))
			{
				applyStr = String.format	(
											"[{\"igid\"=\"61\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}, {\"igid\"=\"62\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}]",
											startTime,
											targetId,
											endTime,
											targetId
											); 
			}
			else if(Natives.NativeGetSID().equals("223"))
			{
				applyStr = String.format	(
											"[{\"igid\"=\"123\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}, {\"igid\"=\"124\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}]",
											startTime,
											targetId,
											endTime,
											targetId
											); 
			}

			// Appended before buildEncodedLog runs, so this stage's tick entry is part of the
			// hashed log.
			GameConfig.itemNames.add(applyStr);

			// Mid-run nonstop stages send nothing, and itemNames is not cleared, so their entries
			// accumulate into the log sent with the final result.
			if(screenName == "NonstopNextView")
			{}
			else
			{
				// A single play is keyed by track id; a nonstop run is keyed by "LINE" plus the
				// lane count, for example "LINE5".
				String serviceID = ((mode == 0) ? Integer.toString(stage.tiid) : "LINE" + Integer.toString(GameState.laneCount));
				String logMsg = buildEncodedLog();

				// 최고 기록을 갱신한다.
	    		int highScore= 0;
	    		// The value is the product of speedValues[mode] and queueIds[judgeOffset],
	    		// truncated to int; for example, 1.5 × 1000 gives 1500. Any other screen sends 0.
	    		if (screenName == "SingleResultView" || screenName == "NonstopResultView")
	    			highScore = (int)(GameState.speedValues.get(mode).floatValue() * GameState.queueIds.get(GameConfig.judgeOffset).intValue());

				// A random id in the range 0 to Integer.MAX_VALUE − 1 is attached to each save.
				int queueId = (int)(Math.random() * Integer.MAX_VALUE);
				int targetFlag = GameState.lives;
	    		boolean ret = ApiClient.getInstance().saveScore(serviceID, logMsg, GameConfig.extraCount, "", "", highScore, track.piid, queueId, targetFlag);

	            // A failed save only posts message 0; saving continues with the achievement
	            // update.
	            if(ret == false)
	            	owner.handler.sendEmptyMessage(0);

				// The collected items are cleared whether or not the save succeeded, so the next
				// log starts empty.
				GameConfig.itemNames.clear();
			}

			if(screenName == "SingleResultView")
	    	{
				// allCom is incremented only when GameConfig.noteHeight is 0.
				boolean missCount = GameConfig.noteHeight==0;
	    		achievement.playCount ++;

	    		if(missCount)
	    			achievement.allCom ++;

	    		// Rank never goes down: it keeps the larger of the stored rank and this play's
	    		// judgeOffset.
	    		achievement.rank = Math.max(achievement.rank, GameConfig.judgeOffset);

	    		// 컨디션 패키징
				// Condition Packaging. version / rank / all complete
				String condition = null;
				final int id = track.piid;
				final int grade = achievement.rank;
				final int completeCount = achievement.allCom;

				// The condition string packs a fixed version "1.0", the rank, the all-complete
				// count and the pattern id; only the achievement type id differs per SID.
				if(Natives.NativeGetSID().equals("141"))
				{
					condition = String.format	(
												"[{\"atid\"=\"%d\", \"value\"=\"1\", \"condition\"=\"version=%s:rank=%d:allcom=%d\", \"id\"=\"%d\"}]",
												81,
												"1.0", 
												grade,
												completeCount,
												id
												);
				}
				else if(Natives.NativeGetSID().equals("221"))
				{
					condition = String.format	(
												"[{\"atid\"=\"%d\", \"value\"=\"1\", \"condition\"=\"version=%s:rank=%d:allcom=%d\", \"id\"=\"%d\"}]",
												226,
												"1.0", 
												grade,
												completeCount,
												id
												);
				}
				else if(Natives.NativeGetSID().equals("222"))
				{
					condition = String.format	(
												"[{\"atid\"=\"%d\", \"value\"=\"1\", \"condition\"=\"version=%s:rank=%d:allcom=%d\", \"id\"=\"%d\"}]",
												223,
												"1.0", 
												grade,
												completeCount,
												id
												);
				}
				else if(Natives.NativeGetSID().equals("223"))
				{
					condition = String.format	(
												"[{\"atid\"=\"%d\", \"value\"=\"1\", \"condition\"=\"version=%s:rank=%d:allcom=%d\", \"id\"=\"%d\"}]",
												229,
												"1.0", 
												grade,
												completeCount,
												id
												);
				}
	    		String conditionHash = StorageCache.getInstance().md5(condition);

	    		boolean ret = ApiClient.getInstance().saveAchievements(conditionHash);
	    		if(ret == false)
	    			owner.handler.sendEmptyMessage(0);

				// line locks open with the number of single plays.
	    		++GameState.selectedIndex;

				if (GameState.selectedIndex >= 30)
				{
					// OpenLineLock is put only when the column count is exactly one step below its
					// new value, so the unlock notice appears once. For example, play 10 with 4
					// columns gives 5 and a notice, while play 11 finds 5 already set and puts
					// nothing.
					if(GameState.columns == 5)
					{
						// Notify a open for line 6, once.
						IntentManager.getInstance().putIntExtra("OpenLineLock", 6);
					}

					GameState.columns = 6;
				}
				else if (GameState.selectedIndex >= 10)
				{
					if(GameState.columns == 4)
					{
						// Notify a open for line 5, once.
						IntentManager.getInstance().putIntExtra("OpenLineLock", 5);
					}

					GameState.columns = 5;
				}
				else
				{
					GameState.columns = 4;
				}

	    		// Runs after the rank update, so the track state receives the possibly raised
	    		// rank.
	    		ApiClient.getInstance().consumeTrackFlag(track.piid);
	    		ApiClient.getInstance().setTrackState(track.piid, achievement.rank);
	    	}
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) 
	{
		super.onActivityResult(request, result, data);

		switch(result)
		{
		// -1 is Activity.RESULT_OK. The tick counters, gauge (back to 100), miss count and max
		// lives are reset before InGameView is started again for a retry.
		case -1:
			// 초기화 한다.
			GameConfig.startTick = 0;
			GameConfig.endTick = 0;
			GameState.gauge = 100.f;
			GameState.missCount = 0;
			GameState.maxLives = 0;
			
			IntentManager.getInstance().startActivityByName(this, "InGameView");
			IntentManager.getInstance().finishWithFade((Activity)this);
			break;
		}
	}

	@Override
	public void onBackPressed() { }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Disabled before super.onCreate so the base activity starts without its timeout.
		timeoutEnabled = false;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ingame_bridge_view);

		// 결과 화면
		// Show result
		handler = new GameOverHandler(this);
        // handler is assigned before this thread starts, so any code on the thread that posts to
        // it finds it set. Being a daemon, the thread does not keep the process alive.
        Thread resultHandle = new ResultScreenThread(this);
        resultHandle.setDaemon(true);
        resultHandle.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
