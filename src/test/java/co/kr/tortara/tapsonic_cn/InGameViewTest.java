package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.kr.tortara.util.IntentManager;

/** A round of the engine stand-in (co.kr.tortara.ingame.GameView) ending through InGameView's own rules. */
@RunWith(RobolectricTestRunner.class)
public class InGameViewTest {
	// the stand-in round: 16 notes, the first 2000 ms after the start, then one every 500 ms
	private static final int NOTES = 16;

	@Before
	public void resetRun() {
		GameState.queueIndex = 0;
		GameState.gauge = 100;
		GameState.maxLives = 0;
		GameConfig.applyConfig(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0, 0);
		IntentManager.getInstance().removeExtra("GameOver");
	}

	@After
	public void leaveNoRun() {
		GameState.combo = 0;
		GameState.queueIndex = 0;
		IntentManager.getInstance().removeExtra("GameOver");
	}

	/** Plays one round, tapping on time for the first {@code hits} notes; returns the next screen's intent. */
	private Intent playRound(int hits) {
		ActivityController<InGameView> controller = Robolectric.buildActivity(InGameView.class).setup();
		InGameView view = controller.get();
		for (int i = 0; i < hits; i++) {
			idle(i == 0 ? 2000 : 500);
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		idle(15000);
		assertTrue(view.isFinishing());
		Intent next = shadowOf(view).getNextStartedActivity();
		controller.destroy();
		return next;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int awesome() {
		return GameConfig.stageIndex + GameConfig.difficulty + GameConfig.speed + GameConfig.laneCount;
	}

	@Test
	public void singleStageGoesToTheBridgeHeadedForTheResult() {
		GameState.combo = 0;
		Intent next = playRound(12);
		assertEquals("co.kr.tortara.tapsonic_cn.InGameBridgeView", next.getComponent().getClassName());
		assertEquals("SingleResultView", GameState.lastMessage);
		assertEquals(12, awesome());
		assertEquals(NOTES - 12, GameConfig.noteHeight);
		assertEquals(12 * 100, GameConfig.extraCount);
		assertEquals(2, GameConfig.judgeOffset); // 75 % of the best score: rank C
	}

	@Test
	public void nonstopAddsUpThreeStagesAndWrapsTheQueue() {
		GameState.combo = 1;
		playRound(16);
		assertEquals("NonstopNextView", GameState.lastMessage);
		playRound(10);
		assertEquals(2, GameState.queueIndex);
		playRound(8);
		assertEquals("NonstopResultView", GameState.lastMessage);
		assertEquals(0, GameState.queueIndex);
		assertEquals(16 + 10 + 8, awesome());
		assertEquals(6 + 8, GameConfig.noteHeight);
	}

	@Test
	public void roundWithoutTouchEndsAsGameOver() {
		GameState.combo = 0;
		Intent next = playRound(0);
		assertEquals("co.kr.tortara.tapsonic_cn.InGameBridgeView", next.getComponent().getClassName());
		assertEquals("SingleMusicView", GameState.lastMessage);
		assertEquals(1, IntentManager.getInstance().getExtra("GameOver"));
	}
}
