/*
 * Routes main-menu clicks by view id. Each listed button except Shop plays a sound and starts its
 * activity by name, and then the menu fades out. Shop instead opens a popup for a result and
 * leaves the menu open.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;

final class MainMenuClickListener implements View.OnClickListener {
	private MainView mainView = null;
	
	MainMenuClickListener(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.SingleGame:
				SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 4 );
				// GameState.combo is set to 0 here and to 1 for the nonstop button, before the
				// matching loading screen starts.
				GameState.combo = 0;
				IntentManager.getInstance().startActivityByName(mainView, "SingleLoadingView");
				break;
			case R.id.NonstopGame:
				SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 5 );
				GameState.combo = 1;
				IntentManager.getInstance().startActivityByName(mainView, "NonstopLoadingView");
				break;
			case R.id.Shop:
				// The popup opens only when PairRegistry.register returns true for this key pair;
				// otherwise the click has no effect.
				if (PairRegistry.register("OpenShop", "MainView")) {
					SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 0 );
					// The popup is started for a result with request code 12288, so its result is
					// delivered to MainView's onActivityResult.
					IntentManager.getInstance().startActivityByNameForResult(mainView, "PopupShopView", 12288);
				}
				// Returns instead of breaking, so finishWithFade is skipped and the menu stays
				// open for the popup's result.
				return;
			case R.id.Tutorial:
				SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 0 );
				IntentManager.getInstance().startActivityByName(mainView, "TutorialView");
				break;
			case R.id.MyPage:
				SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 0 );
				IntentManager.getInstance().startActivityByName(mainView, "MyPageView");
				break;
			case R.id.More:
				SoundEffectPlayer.getInstance(mainView.getApplication()).playSound( 0 );
				IntentManager.getInstance().startActivityByName(mainView, "MoreAppsView");
				break;
		}
		// Reached for every id except Shop, including ids not listed above, so those clicks also
		// fade the menu out.
		IntentManager.getInstance().finishWithFade(mainView);
	}

}
