/*
 * Click handler for the roulette button, driven by RouletteView.state. When stopped, it asks
 * ChallengeManager to select a prize and starts rolling from phase 0. When ended, it leaves the
 * screen. Otherwise it tells the current phase to finish.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.view.View;

import co.kr.tortara.util.SoundEffectPlayer;

final class ButtonClickListener implements View.OnClickListener {
	private RouletteView rouletteView;

	ButtonClickListener(RouletteView rouletteView) {
		super();

		this.rouletteView = rouletteView;
	}

	@Override
	public final void onClick(View v) {
		SoundEffectPlayer.getInstance(this.rouletteView.getApplication()).playSound(0);

		switch (this.rouletteView.state) {
		case ROULETTE_STATE_STOPED:
			ChallengeManager challenge = ChallengeManager.getInstance();
			
			// A failed selection closes the screen instead of spinning.
			if (!challenge.selectPrize()) {
				this.rouletteView.goBack();
			} else {
				// Seconds until FrameRunnable plays the first tick sound.
				this.rouletteView.rollTimeLeft = 0.3;
				
		        if(this.rouletteView.state != RouletteView.RouletteState.ROULETTE_STATE_STOPED)
		        	return;

		        this.rouletteView.spinButton.setEnabled(false);
		        this.rouletteView.state = RouletteView.RouletteState.ROULETTE_STATE_ROLLING;
		        this.rouletteView.phaseIndex = 0;
		        
	            RoulettePhase currentState = this.rouletteView.getCurrentPhase();
	            currentState.onStop();
			}
			break;

		case ROULETTE_STATE_ENDED:
			this.rouletteView.goBack();
			break;

		default:
			this.rouletteView.getCurrentPhase().onFinish();
		}
	}
}
