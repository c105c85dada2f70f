package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.ScreenSteps.dialog;
import static com.brareno.ui.ScreenFlow.await;
import static com.brareno.ui.ScreenFlow.back;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.tapsonic_cn.starchallenge.ChallengeManager;
import co.kr.tortara.tapsonic_cn.starchallenge.RouletteView;
import co.kr.tortara.tapsonic_cn.starchallenge.StarChallengePopup;

/** The star challenge page that the song list opens when the server reports a challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StarChallengeTest
{
	@After
	public void noChallenge()
	{
		GameServerStub.setChallenge("none", 0);
		// as the song list does on its next load, so no later test's result opens the roulette
		ChallengeManager.getInstance().loadFromConfig();
	}

	/** From the start to the song list, where the challenge page opens; its challenge button is tapped. */
	private static SingleMusicView acceptTheChallengeWithCoupons(int more) throws Exception
	{
		MainView main = ScreenSteps.startToMain();
		// The challenge costs the current coupons plus more. With more 0 the player has exactly
		// enough; with more 1, for example 31 against 30, they are one short.
		GameServerStub.setChallenge("normal", ApiClient.getInstance().getCoupon() + more);
		SingleMusicView music = ScreenSteps.songList(main);
		StarChallengePopup popup = next(music, StarChallengePopup.class);
		ViewGroup layout = (ViewGroup) popup.findViewById(R.id.LayoutView);
		// The challenge page is the last child of LayoutView.
		ScreenSteps.tapLink((WebView) layout.getChildAt(layout.getChildCount() - 1), "tapsonicapp://challenge");
		back(popup, music);
		return music;
	}

	@Test
	public void aChallengeAcceptedWithEnoughCouponsStartsItsSongWhoseClearOpensTheRouletteWhosePrizeIsCredited() throws Exception
	{
		SingleMusicView music = acceptTheChallengeWithCoupons(0);
		// A confirmation may or may not appear before the song starts. It is accepted only if
		// shown.
		AlertDialog ask = dialog();
		if (ask != null)
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(next(music, SingleSongView.class), music);
		InGameView game = next(next(music, InGameBridgeView.class), InGameView.class);
		ScreenSteps.playRound(game, 16);
		SingleResultView result = next(next(game, InGameBridgeView.class), SingleResultView.class);
		RouletteView roulette = next(result, RouletteView.class);
		ApiClient.getInstance().fetchMyInfo();
		// This count is read before the spin, as the base the prize is added to.
		int coupons = ApiClient.getInstance().getCoupon();
		await(() -> roulette.findViewById(R.id.RouletteLayout).getVisibility() == View.VISIBLE);
		roulette.findViewById(R.id.RouletteButton).performClick();

		// the drawn prize ("5 music coupons" or "20 music coupons") is credited to the account
		String prize = ChallengeManager.getInstance().getSelectedPrize().description;
		new Instrumentation().callActivityOnDestroy(roulette); // stops its frames
		ApiClient.getInstance().fetchMyInfo();
		// Stripping the non-digits turns "20 music coupons" into 20, so the expectation is coupons
		// + 20.
		assertEquals(coupons + Integer.parseInt(prize.replaceAll("\\D", "")), ApiClient.getInstance().getCoupon());
	}

	@Test
	public void oneWithoutEnoughCouponsGoesToTheShop() throws Exception
	{
		// With one coupon short, accepting the challenge opens the shop instead of the song.
		next(acceptTheChallengeWithCoupons(1), PopupShopView.class);
	}
}
