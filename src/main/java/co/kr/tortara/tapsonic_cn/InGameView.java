/*
 * Hosts gameplay: a GameView renders with a GLRenderer, and a TouchInput receives every touch
 * event. When the engine reports a stage result (finishStage) or a failed round (finishRound), the
 * outcome is written into GameState and GameConfig. GameState.lastMessage is set to the screen
 * InGameBridgeView moves on to, and control passes to InGameBridgeView. Nonstop runs are three
 * stages long, with queueIndex running 0, 1, 2 and wrapping. Background music is marked in-game
 * from onStart until finish.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.ingame.GLRenderer;
import co.kr.tortara.ingame.GameView;
import co.kr.tortara.ingame.TouchInput;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;

/*
 * Summary: InGameView generates UI for in-game
 */
public class InGameView extends BaseActivity
{
	private GameView gameView = null;
	private TouchInput inputHandler;
	/**
	 * Index of the last nonstop stage, which makes a run three stages long (0, 1, 2).
	 */
	private int nonstopCount = 2;
	
	/**
	 * Single mode (combo 0) applies the counts directly. Nonstop mode (combo 1) adds each count to
	 * running totals; colorIndex keeps the highest hc seen and rc is increased by
	 * GameState.maxLives. For example, lc values of 3 and 4 over two stages leave speed at 7.
	 */
	public final void finishStage(int gc, int sc, int lc, int nc, int pc, int mc, int hc, int rc, int ac, int mf, int mu, float st, int offset, int coreRets, int coreRetl)
	{
		switch(GameState.combo)
		{
		case 0:
			
			GameState.lastMessage = "SingleResultView";
			GameConfig.applyConfig(gc, sc, lc, nc, pc, mc, hc, rc, ac, mf, mu, st, offset, coreRets, coreRetl);
			break;
			
		case 1:

			// The first stage of a nonstop run starts the running totals afresh.
			if(GameState.queueIndex == 0)
				GameConfig.applyConfig(0, 0, 0, 0, 0, 0, 0, 0, 0, ApiClient.getInstance().getMoney(), 0, 0.0f, offset, coreRets, coreRetl);
			// The running totals are passed back to applyConfig in gc, sc, lc order, which is why
			// laneCount, difficulty and speed are listed in that order there.
			GameConfig.laneCount	+= gc;
			GameConfig.speed		+= lc;
			GameConfig.difficulty	+= sc;
			GameConfig.stageIndex	+= nc;
			GameConfig.noteWidth	+= pc;
			GameConfig.noteHeight	+= mc;
			if(GameConfig.colorIndex < hc)
				GameConfig.colorIndex = hc;

			int rcTotal = rc + GameState.maxLives;

			GameState.missCount += mu;
			GameState.hitCount = hc;
			GameState.lives = mf;
			
			// For example, queueIndex 1 becomes 2 and leads to "NonstopNextView"; at index 2 it
			// wraps to 0 and leads to "NonstopResultView".
			if(GameState.queueIndex == nonstopCount)
			{
				GameState.queueIndex = 0;
				GameState.lastMessage = "NonstopResultView";
			}
			else
			{
				GameState.queueIndex++;
				GameState.lastMessage = "NonstopNextView";
			}
			
			GameConfig.applyConfig(GameConfig.laneCount, GameConfig.difficulty, GameConfig.speed, GameConfig.stageIndex, GameConfig.noteWidth, GameConfig.noteHeight, GameConfig.colorIndex, rcTotal, ac, mf, mu, st, offset, coreRets, coreRetl);
			break;
			
		default:
			break;
		}
		
		IntentManager.getInstance().startActivityByName(this, "InGameBridgeView");
		IntentManager.getInstance().finishWithFade((Activity)this);	
	}

	public final void finishRound(int offset, int coreRets, int coreRetl, boolean notSecond)
	{
		// A failed round keeps none of its counts; only the current money and the timing values
		// are carried forward.
		GameConfig.applyConfig(0, 0, 0, 0, 0, 0, 0, 0, 0, ApiClient.getInstance().getMoney(), 0, 0.0f, offset, coreRets, coreRetl);

		switch(GameState.combo)
		{
		case 0:
			// InGameBridgeView.showResult reads this extra to decide whether to show the game-over
			// buttons.
			IntentManager.getInstance().putIntExtra("GameOver", notSecond ? 1 : 0);
			GameState.lastMessage = "SingleMusicView";
			break;
			
		case 1:

			GameState.lastMessage = "NonstopMusicView";
			// An aborted nonstop stage still advances queueIndex with the same wrap as
			// finishStage.
			if(GameState.queueIndex == nonstopCount)
				GameState.queueIndex = 0;
			else
				GameState.queueIndex++;
			
			break;
			
		default:
			break;
		}
		
		IntentManager.getInstance().startActivityByName(this, "InGameBridgeView");
		IntentManager.getInstance().finishWithFade((Activity)this);
	}
	
	@Override
	public void finish()
	{
		// Every way of finishing this activity clears the in-game music flag first.
		BgmPlayer.getInstance().setInGame(false);
		
		super.finish();
	}
	
	@Override
	public void onBackPressed() {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		timeoutEnabled = false;
		
		super.onCreate(savedInstanceState);
		
		gameView = new GameView(this);
		// Rendering starts before the view is attached as content.
		gameView.startRender(this, new GLRenderer());

		setContentView(gameView);
		inputHandler = new TouchInput();
	}

	@Override
	protected void onDestroy()
	{
		// Input is released first; gameView is nulled after stopRender so the null checks in
		// onResume and onWindowFocusChanged skip a destroyed view.
		inputHandler.release();
		inputHandler = null;
		
		if(gameView != null)
		{
			gameView.stopRender();
			gameView = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(gameView != null)
		{
			// Rendering resumes here and again when focus returns, so resumeRender may run twice
			// in a row.
			gameView.resumeRender();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The music is reset and paused on every start, including a return from the background.
		BgmPlayer.getInstance().resetAndPause();
		BgmPlayer.getInstance().setInGame(true);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to TouchInput, and its return value decides whether the event counts as
		// consumed.
		return inputHandler.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Rendering pauses on focus loss and resumes when focus comes back, as well as in onResume.
		if(hasFocus == false)
		{
			if(gameView != null)
				gameView.pauseRender();
		}
		else if(gameView != null)
		{
			gameView.resumeRender();
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
}
