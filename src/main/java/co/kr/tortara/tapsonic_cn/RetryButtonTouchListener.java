/*
 * Touch listener that shows the retry button's pressed image on ACTION_DOWN and its normal image
 * on ACTION_UP, finding the button by the touched view's id.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class RetryButtonTouchListener implements View.OnTouchListener {

	private InGameBridgeView view;
	
	RetryButtonTouchListener (InGameBridgeView bridgeView) {

		view = bridgeView;
		
	} // RetryButtonTouchListener
	

	
	public final boolean onTouch (View v, MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			// change image pressed
			ImageButton btn = (ImageButton) view
					.findViewById(v.getId());
			btn.setImageResource(R.drawable.gameover_btn_retry_pr);

		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			ImageButton btn = (ImageButton) view
					.findViewById(v.getId());
			btn.setImageResource(R.drawable.gameover_btn_retry_nm);
		} // f

		// Returning false leaves the event unconsumed, so the button's click listener still
		// receives the click.
		return false;
		
	} // onTouch

} // RetryButtonTouchListener
