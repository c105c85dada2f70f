/*
 * Handles clicks on the nonstop result buttons: next acts as back, Twitter opens a popup expecting
 * a result, and Facebook posts a feed dialog, each share first playing sound 0.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.facebook.FacebookShare;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;

final class NonstopResultClickListener implements View.OnClickListener {
	
	private NonstopResultView view;
	
	NonstopResultClickListener(NonstopResultView outer) {
		view = outer;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Clicks are ignored unless PairRegistry reports the NonstopResultView name as free.
		if(PairRegistry.isFree("NonstopResultView")) {
			switch(v.getId()) {
			case R.id.NonstopNextBtn:
				view.onBackPressed();
				break;
			case R.id.NonstopTwtBtn:
				// Twitter opens only if the registration succeeds, using request code 1; the
				// Facebook path registers nothing.
				if(PairRegistry.register("OpenTwitter", "NonstopResultView")) {
					SoundEffectPlayer.getInstance(view.getApplication()).playSound(0);
					IntentManager.getInstance().startActivityByNameForResult(view, "TwitterPopup", 1);
				}
				break;
			case R.id.NonstopFBBtn:
				SoundEffectPlayer.getInstance(view.getApplication()).playSound(0);
				FacebookShare fs1 = new FacebookShare(view);
				fs1.postFeedDialog();
				break;
			}
		}
	}
}
