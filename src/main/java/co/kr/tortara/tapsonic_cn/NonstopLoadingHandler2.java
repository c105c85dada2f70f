/*
 * Handles the nonstop loading result. A what of -1 only fades the loading screen out. Any other
 * value first stores the server version if it differs from GameState.version, then opens the
 * nonstop lane screen and fades out.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.IntentManager;

final class NonstopLoadingHandler2 extends Handler {
	private NonstopLoadingView loadingView = null;
	
	NonstopLoadingHandler2(NonstopLoadingView view) {
		this.loadingView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (-1 == msg.what) {
			IntentManager.getInstance().finishWithFade(loadingView);
		} else {
			// equals is called on GameState.version, so that field must be non-null here.
			if (!GameState.version.equals(ApiClient.getInstance().getServerVersion())) {
				AppSettings.getInstance().setBugsVersion(loadingView.getApplication(), ApiClient.getInstance().getServerVersion());
			}
			IntentManager.getInstance().startActivityByName(loadingView, "NonstopLineView");
			IntentManager.getInstance().finishWithFade(loadingView);
		}
	}

}
