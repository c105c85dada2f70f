/*
 * Makes the nonstop loading screen's progress bar visible whenever any message reaches this
 * handler. Its content is ignored, and the work runs on the thread the handler was created on.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

final class NonstopLoadingHandler extends Handler {
	private NonstopLoadingView loadingView;
	
	NonstopLoadingHandler(final NonstopLoadingView view) {
		super();
		this.loadingView = view;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		final ProgressBar bar = (ProgressBar) loadingView.findViewById(R.id.NonstopLoadingBar);
		bar.setVisibility(View.VISIBLE);
	}
}
