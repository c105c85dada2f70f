/*
 * On any message, looks up the single-loading progress bar by id and makes it visible; the message
 * contents are ignored.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

final class SingleLoadingProgressHandler extends Handler {
	private SingleLoadingView loadingView = null;
	
	SingleLoadingProgressHandler(SingleLoadingView view) {
		loadingView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		ProgressBar bar = (ProgressBar)loadingView.findViewById(R.id.SingleLoadingBar);
		bar.setVisibility(View.VISIBLE);
	}

}
