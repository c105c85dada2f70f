/*
 * Drives the option popup through its own buttons under Robolectric. Taps on the three option
 * buttons and then OK must reach both the static GameState fields and the saved preferences, and
 * the popup must finish with RESULT_OK. The check button must flip its logo mark between shown and
 * hidden.
 */
package co.kr.tortara.tapsonic_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The option popup of the song list: speed, mirror and fade. */
@RunWith(RobolectricTestRunner.class)
public class GameOptionPopupTest
{
	@Test
	public void theChoicesReachGameStateAndThePreferences()
	{
		// setup() takes the popup through create, start and resume, so its views and click
		// listeners exist before the taps.
		GameOptionPopup popup = Robolectric.buildActivity(GameOptionPopup.class).setup().get();
		popup.findViewById(R.id.GameOptionBtn1).performClick();
		popup.findViewById(R.id.GameOptionBtn1).performClick();
		popup.findViewById(R.id.GameOptionBtn2).performClick();
		popup.findViewById(R.id.GameOptionBtn3).performClick();
		popup.findViewById(R.id.GameOptionBtn3).performClick();
		popup.findViewById(R.id.GameOptionBtn3).performClick();
		popup.findViewById(R.id.GameOptionBtn3).performClick();
		// OK is tapped last. The assertions below expect two taps on the first button to leave
		// speed type 2, one tap on the second to leave random type 1, and four taps on the third
		// to leave fade type 0.
		popup.findViewById(R.id.GameOptionOKBtn).performClick();

		assertEquals(2, GameState.speedType);
		assertEquals(1, GameState.randomType);
		assertEquals(0, GameState.fadeType);
		assertEquals("2", AppPrefs.getString2(popup, "SpeedType"));
		assertEquals("1", AppPrefs.getString2(popup, "RandomType"));
		assertEquals("0", AppPrefs.getString2(popup, "FadeType"));
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void theCheckButtonTogglesItsMark()
	{
		GameOptionPopup popup = Robolectric.buildActivity(GameOptionPopup.class).setup().get();
		// The visibility is read first so the check holds whichever state the mark starts in.
		int shown = popup.logoImage.getVisibility();
		popup.findViewById(R.id.GameOptionCheckBtn).performClick();
		assertEquals(shown == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, popup.logoImage.getVisibility());
	}
}
