/*
 * Handles the single-game loading result, and both paths fade the loading screen out.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.IntentManager;

final class SingleLoadingHandler extends Handler {
	private SingleLoadingView loadingView = null;
	
	SingleLoadingHandler(SingleLoadingView view) {
		loadingView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A what of -1 clears ApiClient's track cache and returns to MainView with an error string
		// extra. Any other value stores a changed server version and opens the single lane screen.
		if (-1 == msg.what) {
			ApiClient.getInstance().clearTrackCache();
			IntentManager.getInstance().putStringExtra("MainView", "BUGS_API_NOT_STABLE");
			IntentManager.getInstance().startActivityByName(loadingView, "MainView");
			IntentManager.getInstance().finishWithFade(loadingView);
		} else {
			// equals is called on GameState.version, so that field must be non-null.
			if (!GameState.version.equals(ApiClient.getInstance().getServerVersion())) {
				AppSettings.getInstance().setBugsVersion(loadingView.getApplication(), ApiClient.getInstance().getServerVersion());
			}
			IntentManager.getInstance().startActivityByName(loadingView, "SingleLineView");
			IntentManager.getInstance().finishWithFade(loadingView);
		}
	}

}
