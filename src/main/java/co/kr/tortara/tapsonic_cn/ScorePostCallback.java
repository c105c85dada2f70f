/*
 * Callback for a score submission. On success it passes the returned ScorePostResult to the PPImpl
 * delegate's onSumbitScore. Errors are ignored.
 */
package co.kr.tortara.tapsonic_cn;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.ScorePostResult;
import com.brareno.ui.PPImpl;

final class ScorePostCallback extends ApiCallbackAdapter {
	//to memorize the calling instance
	private SingleResultView resultView;
	
	ScorePostCallback(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void onSuccess(final Object data) {
		// The caller must deliver a ScorePostResult here, or the cast throws.
		final ScorePostResult result = (ScorePostResult) data;
        
		//Score posting was successful
        PPImpl.getInstance().getDelegate().onSumbitScore(result);
	}
	public final void onError(final Throwable e) {}
}
