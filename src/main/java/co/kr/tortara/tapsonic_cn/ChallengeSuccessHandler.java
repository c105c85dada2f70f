/*
 * Shows a one-button dialog on the result screen when a message arrives, with
 * GameState.engine.trackName formatted into the SUCCESS_CHALLENGE text.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import co.kr.tortara.util.DialogHelper;

final class ChallengeSuccessHandler extends Handler {
	private SingleResultView resultView;
	
	ChallengeSuccessHandler(final SingleResultView view) {
		super();
		this.resultView = view;
	}
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		final SingleResultView view = resultView;
		try {
			// If either text lookup throws JSONException, no dialog appears. The button gets a
			// null listener.
			DialogHelper.showSingleButtonDialog(
				view,
				"",
				String.format(
					AppSettings.getInstance().cipher.getString("SUCCESS_CHALLENGE"),
					GameState.engine.trackName
				),
				AppSettings.getInstance().cipher.getString("COMMON_MODAL_CANCEL"),
				null
			);
		} catch (JSONException exc) {}
	}
}
