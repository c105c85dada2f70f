/*
 * Click handler for the result screen's next, retry, Twitter, Facebook and leaderboard buttons. It
 * acts only while PairRegistry reports SingleResultView as free. Retry releases the rank sound,
 * then either shows a non-cancelable coupon dialog or reopens the song screen. The Twitter button
 * registers an OpenTwitter pair first and opens the popup only if that registration succeeds.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.view.View;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.facebook.FacebookShare;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.RankSoundPlayer;
import co.kr.tortara.util.SoundEffectPlayer;

import com.brareno.ui.PPImpl;

final class SingleResultClickListener implements View.OnClickListener {
	private SingleResultView resultView;
	
	SingleResultClickListener(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void onClick(final View target) {	
		if ( PairRegistry.isFree("SingleResultView") == true ) {
			switch (target.getId()) {
				case R.id.SingleNextBtn: {
					resultView.onBackPressed();
				} break;
				case R.id.SingleRetryBtn: {
					// The released flag is set before release(); ResultBgmThread2 clears it again
					// before playing a rank sound.
					RankSoundPlayer.getInstance(resultView.getApplication()).released = true;
					RankSoundPlayer.getInstance(resultView.getApplication()).release();
					// The dialog appears only when the stage was not cleared and bestScore exceeds
					// ApiClient's capped coupon count. For example, bestScore 3 against a cap of 2
					// shows it, while 2 against 2 goes straight to the song screen.
					if (GameState.cleared == false && GameState.bestScore > ApiClient.getInstance().getCouponCapped()) {
						try {
							final AlertDialog dlg = DialogHelper.createDialog(
								resultView,
								AppSettings.getInstance().cipher.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_TITLE"),
								AppSettings.getInstance().cipher.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_DES"),
								AppSettings.getInstance().cipher.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_OK"),
								AppSettings.getInstance().cipher.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_CANCEL"),
								new ShopDialogClickListener(resultView),
								new SingleResultDialogListener(resultView)
							);
							// Not cancelable, so the user has to choose the shop button
							// (ShopDialogClickListener) or the other button
							// (SingleResultDialogListener). If a text lookup throws JSONException,
							// nothing is shown.
							dlg.setCancelable(false);
							dlg.show();
						} catch(JSONException exc) {}
					}
					else {
						SoundEffectPlayer.getInstance(resultView.getApplication()).playSound(0);
						// The HideSongLoadingUI extra is set to 1 before SingleSongView is started
						// with request code 2.
						IntentManager.getInstance().putIntExtra("HideSongLoadingUI", 1); 
						IntentManager.getInstance().startActivityByNameForResult(resultView, "SingleSongView", 2);
					}
				} break;
				case R.id.SingleTwtBtn: {
					//twitterPopup
					if ( PairRegistry.register("OpenTwitter", "SingleResultView") == true ) {
						SoundEffectPlayer.getInstance(resultView.getApplication()).playSound(0);
						IntentManager.getInstance().startActivityByNameForResult(resultView, "TwitterPopup", 1);
					}
				} break;
				case R.id.SingleFBBtn: {
					//facebookPopup
					SoundEffectPlayer.getInstance(resultView.getApplication()).playSound(0);
					new FacebookShare(resultView).postFeedDialog();
				} break;
				case R.id.SinglePPBtn: {
					BgmPlayer.getInstance().resetAndPause();
					//brareNo leaderBoard
					SoundEffectPlayer.getInstance(resultView.getApplication()).playSound(0);
					// needsRefresh is set before the leaderboard opens with this view's
					// leaderboardId, after BGM has been reset and paused.
					resultView.needsRefresh = true;
					PPImpl.getInstance().openLeaderboard(resultView, resultView.leaderboardId);
				} break;
				default:
					break;
			}
		}
	}
}
