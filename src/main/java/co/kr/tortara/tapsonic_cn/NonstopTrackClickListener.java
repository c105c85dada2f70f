/*
 * Handles the buttons of the nonstop track popup, which work on the shared GameState.queue. The
 * three numbered close buttons pass the current queue size to closeTrack. Close button 3 also
 * resets the next button's image and its label. The next button ends the popup. The charge button
 * returns result code 3 with a NonstopClear extra. The views are then refreshed unless the queue
 * holds exactly three tracks.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import co.kr.tortara.util.IntentManager;

final class NonstopTrackClickListener implements View.OnClickListener {
	
	private NonstopTrackPopup popup;
	
	/**
	 * 생성자
	 */
	NonstopTrackClickListener(NonstopTrackPopup nonstopTrackPopup) {
		this.popup = nonstopTrackPopup;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.NonstopTrackCloseBtn1:
			popup.closeTrack(GameState.queue.size());
			break;
		case R.id.NonstopTrackCloseBtn:
			popup.onBackPressed();
			break;
		case R.id.NonstopTrackCloseBtn2:
			popup.closeTrack(GameState.queue.size());
			break;
		case R.id.NonstopTrackCloseBtn3:
			popup.closeTrack(GameState.queue.size());
			popup.nextBtn.setImageResource(R.drawable.nstop_btn_next);
			TextView nextText = (TextView) popup.findViewById(R.id.NonstopNextTxt);
			try {
				// If the label lookup throws, the exception is swallowed and the label keeps its
				// old text.
				nextText.setText(AppSettings.getInstance().cipher.getString("NONSTOP_NEXT_TEXT"));
			} catch (Exception e) {
			}
			break;
		case R.id.NonstopNextBtn:
			// Only a full queue of three tracks refreshes the views and sets an OK result before
			// the fade finish. With fewer tracks the popup finishes without setting one.
			if (GameState.queue.size() == 3) {
				popup.setupViews();
				IntentManager.getInstance().setResultOk((Activity) popup);
				IntentManager.finishWithFade((Activity) popup);
			} else {
				IntentManager.finishWithFade((Activity) popup);
			}
			break;
		case R.id.ChargeBtn: // 충전
			IntentManager.getInstance().putIntExtra("NonstopClear", 1);
			IntentManager.getInstance().setResultCode(popup, 3);
			IntentManager.finishWithFade((Activity) popup);
			break;
		}
		// Any click that leaves the queue below three refreshes the popup. With three tracks
		// queued, the next-button path has already refreshed the views, so they are not refreshed
		// a second time.
		if (GameState.queue.size() != 3) {
			popup.setupViews();
		}
	}
}
