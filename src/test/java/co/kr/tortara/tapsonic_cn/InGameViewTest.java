/*
 * Runs three InGameView rounds back to back, each in a fresh activity, and checks the totals the
 * screen leaves in the static GameState and GameConfig fields once the queue of three stages
 * wraps.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** InGameView's nonstop totals over the engine stand-in's (co.kr.tortara.ingame.GameView) rounds. */
@RunWith(RobolectricTestRunner.class)
public class InGameViewTest {
	@Before
	public void resetRun() {
		GameState.queueIndex = 0;
		GameState.gauge = 100;
		GameState.maxLives = 0;
		// All config fields start at zero, so the sums checked at the end count only this test's
		// rounds.
		GameConfig.applyConfig(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0, 0);
	}

	@After
	public void leaveNoRun() {
		GameState.combo = 0;
		GameState.queueIndex = 0;
	}

	/** Plays one round of 16 notes, tapping on time for the first {@code hits}. */
	private static void playRound(int hits) {
		ActivityController<InGameView> controller = Robolectric.buildActivity(InGameView.class).setup();
		ScreenSteps.playRound(controller.get(), hits);
		assertTrue(controller.get().isFinishing());
		// Each round's activity is destroyed once it has finished, so the next playRound builds
		// its own InGameView.
		controller.destroy();
	}

	private static int awesome() {
		return GameConfig.stageIndex + GameConfig.difficulty + GameConfig.speed + GameConfig.laneCount;
	}

	@Test
	public void nonstopAddsUpThreeStagesAndWrapsTheQueue() {
		GameState.combo = 1;
		playRound(16);
		assertEquals("NonstopNextView", GameState.lastMessage);
		playRound(10);
		assertEquals(2, GameState.queueIndex);
		playRound(12);
		assertEquals("NonstopResultView", GameState.lastMessage);
		assertEquals(0, GameState.queueIndex);
		// Sixteen, ten and twelve on-time taps over the three rounds give 38 for the four summed
		// fields.
		assertEquals(16 + 10 + 12, awesome());
		assertEquals(6 + 4, GameConfig.noteHeight);
		assertEquals(16, GameConfig.colorIndex); // the highest combo, not the last stage's
	}
}
