package co.kr.tortara.tapsonic_cn;

import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import co.kr.tortara.stubs.GameServerStub;
import com.brareno.stubs.PlatformServerStub;

/** The screen between a play and the next screen, after a round that ends as game over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class InGameBridgeViewTest
{
	@Test
	public void aGameOverShowsItsButtonsAndMusicSelectGoesBackToTheSongList() throws Exception
	{
		// Nothing else starts the servers in this class.
		GameServerStub.start();
		PlatformServerStub.start();
		InGameView game = ScreenSteps.startMorningStarRound();

		// no note is hit: the round ends as game over
		ScreenSteps.playRound(game, 0);
		// the game-over images loop forever: frames run only as the clock moves, in bounded steps
		// (frames then let the messages queued behind their drawing run)
		ShadowChoreographer.setPaused(true);
		InGameBridgeView over = next(game, InGameBridgeView.class);
		// The loop runs at most 200 passes. That is 10 s of looper clock in 50 ms steps, with a 20
		// ms real sleep per pass to give other threads time.
		for (int i = 0; i < 200 && over.findViewById(R.id.GameOverBG).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// This is checked again because the loop can also end at its bound.
		assertEquals(View.VISIBLE, over.findViewById(R.id.GameOverBG).getVisibility());
		assertEquals(View.VISIBLE, over.findViewById(R.id.GameOverRetryBtn).getVisibility());
		assertEquals(View.VISIBLE, over.findViewById(R.id.GameOverMusicSelectBtn).getVisibility());

		over.findViewById(R.id.GameOverMusicSelectBtn).performClick();
		assertTrue(over.isFinishing());
		// Music select finishes the bridge and returns to the single mode song list.
		assertEquals(SingleMusicView.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
	}
}
