package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.ScreenSteps.dialog;
import static com.brareno.ui.ScreenFlow.back;
import static com.brareno.ui.ScreenFlow.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
		GameServerStub.start();
		MainView main = ScreenSteps.startToMain();
		GameServerStub.setChallenge("normal", ApiClient.getInstance().getCoupon() + more);
		main.findViewById(R.id.SingleGame).performClick();
		SingleLoadingView loading = next(main, SingleLoadingView.class);
		SingleLineView lines = next(loading, SingleLineView.class);
		lines.findViewById(R.id.SingleLine4Btn).performClick();
		lines.findViewById(R.id.SingleLineBasic).performClick();
		SingleMusicView music = next(lines, SingleMusicView.class);
		StarChallengePopup popup = next(music, StarChallengePopup.class);
		ViewGroup layout = (ViewGroup) popup.findViewById(R.id.LayoutView);
		WebView page = (WebView) layout.getChildAt(layout.getChildCount() - 1);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tapsonicapp://challenge");
		back(popup, music);
		return music;
	}

	@Test
	public void aChallengeAcceptedWithEnoughCouponsStartsItsSongWhoseClearOpensTheRoulette() throws Exception
	{
		SingleMusicView music = acceptTheChallengeWithCoupons(0);
		AlertDialog ask = dialog();
		if (ask != null)
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(next(music, SingleSongView.class), music);
		InGameView game = next(next(music, InGameBridgeView.class), InGameView.class);
		ScreenSteps.playRound(game, 16);
		SingleResultView result = next(next(game, InGameBridgeView.class), SingleResultView.class);
		next(result, RouletteView.class);
	}

	@Test
	public void oneWithoutEnoughCouponsGoesToTheShop() throws Exception
	{
		next(acceptTheChallengeWithCoupons(1), PopupShopView.class);
	}
}
