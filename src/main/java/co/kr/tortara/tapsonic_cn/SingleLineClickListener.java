/*
 * Handles clicks on the lane and difficulty selection screen. Lane buttons set GameState.laneCount
 * and then refresh the screen in place. Difficulty buttons set GameState.difficulty, open
 * SingleMusicView and finish this screen with a fade. Back and home both go back.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class SingleLineClickListener implements View.OnClickListener {
	
	private SingleLineView view;
	
	/**
	 * 생성자
	 */
	SingleLineClickListener(SingleLineView singleLineView) {
		this.view = singleLineView;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// The back and home buttons fall through to the same action.
		case R.id.SingleLineBackBtn:
		case R.id.SingleLineHomeBtn:
			this.view.onBackPressed();
			break;
		// After the lane count is stored, three refreshes run in a fixed order: the mode action,
		// the navigation visibility, then the mode visibility.
		case R.id.SingleLine4Btn:
			SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
			GameState.laneCount = 4;
			this.view.applyModeAction();
			this.view.applyNavVisibility();
			this.view.applyModeVisibility();
			break;
		case R.id.SingleLine5Btn:
			// Five lanes can only be chosen when GameState.columns is above 4. For example, with
			// columns equal to 4 the click does nothing at all, not even the sound.
			if (GameState.columns > 4) {
				SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
				GameState.laneCount = 5;
				this.view.applyModeAction();
				this.view.applyNavVisibility();
				this.view.applyModeVisibility();
			}
			break;
		case R.id.SingleLine6Btn:
			// Six lanes need columns above 5. For example, with columns equal to 5 the 6 button is
			// silent, while the 5 button still works.
			if (GameState.columns > 5) {
				SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
				GameState.laneCount = 6;
				this.view.applyModeAction();
				this.view.applyNavVisibility();
				this.view.applyModeVisibility();
			}
			break;
		// The difficulty values are 1 for basic, 2 for pro and 3 for legend. Each is stored before
		// the music screen starts.
		case R.id.SingleLineBasic:
			SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
			GameState.difficulty = 1;
			IntentManager.getInstance().startActivityByName(this.view, "SingleMusicView");
			IntentManager.getInstance().finishWithFade(this.view);
			break;
		case R.id.SingleLinePro:
			SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
			GameState.difficulty = 2;
			IntentManager.getInstance().startActivityByName(this.view, "SingleMusicView");
			IntentManager.getInstance().finishWithFade(this.view);
			break;
		case R.id.SingleLineLegend:
			SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
			GameState.difficulty = 3;
			IntentManager.getInstance().startActivityByName(this.view, "SingleMusicView");
			IntentManager.getInstance().finishWithFade(this.view);
			break;
		}
	}
}
