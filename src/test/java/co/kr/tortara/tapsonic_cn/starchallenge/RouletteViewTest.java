/*
 * Sets the stub server's challenge to roulette and has ChallengeManager load it, then opens the
 * roulette screen. The test spins, stops the wheel as soon as the button is enabled while rolling,
 * and waits for the ended state. The button must then show ChallengeManager's selected prize, and
 * a last tap finishes the screen with RESULT_OK. The controller is a field so that @After can tear
 * the activity down and reset the challenge even when an assertion fails.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import static com.brareno.ui.ScreenFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.tapsonic_cn.MainView;
import co.kr.tortara.tapsonic_cn.R;
import co.kr.tortara.tapsonic_cn.Start;

/** The roulette that the song list opens when the server's challenge is a roulette. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class RouletteViewTest
{
	private ActivityController<RouletteView> controller;

	@After
	public void stopTheRoulette()
	{
		GameServerStub.setChallenge("none", 0);
		// The challenge is reset first, so later tests see none even if the activity was never
		// built.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void theRouletteEndsOnThePrizeTheServerDrewAndReturns() throws Exception
	{
		Start.run(Start.QUIET_MS, MainView.class);
		GameServerStub.setChallenge("roulette", 0);
		// as SingleMusicView does before it opens the roulette
		ChallengeManager.getInstance().loadFromConfig();
		controller = Robolectric.buildActivity(RouletteView.class,
				new Intent(RuntimeEnvironment.getApplication(), RouletteView.class)).setup();
		RouletteView roulette = controller.get();
		Button spin = (Button) roulette.findViewById(R.id.RouletteButton);
		// The spin button is tapped only once the roulette layout shows.
		await(() -> roulette.findViewById(R.id.RouletteLayout).getVisibility() == View.VISIBLE);
		spin.performClick();
		// Polls every 20 ms for at most 20000 ms of sleeps, about 1000 rounds, and drains the main
		// looper each round so posted work can run.
		for (int waited = 0; roulette.state != RouletteView.RouletteState.ROULETTE_STATE_ENDED && waited < 20000; waited += 20)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// the player taps to stop as soon as the button lets them
			if (spin.isEnabled() && roulette.state == RouletteView.RouletteState.ROULETTE_STATE_ROLLING)
				spin.performClick();
		}
		// Once the roulette has ended, the button text is the description of the prize that
		// ChallengeManager holds as selected.
		assertEquals(ChallengeManager.getInstance().getSelectedPrize().description, spin.getText().toString());

		spin.performClick();
		assertTrue(roulette.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(roulette).getResultCode());
	}
}
