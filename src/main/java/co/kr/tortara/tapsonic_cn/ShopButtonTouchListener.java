/*
 * Touch listener that shows the shop button's pressed image on ACTION_DOWN and its normal image on
 * ACTION_UP, finding the button by the touched view's id.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ShopButtonTouchListener implements View.OnTouchListener {

	private InGameBridgeView view;
	
	ShopButtonTouchListener (InGameBridgeView bridgeView) {

		view = bridgeView;
		
	} // ShopButtonTouchListener
	

	
	public final boolean onTouch (View v, MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			// change image pressed
			ImageButton btn = (ImageButton) view
					.findViewById(v.getId());
			btn.setImageResource(R.drawable.gameover_btn_shop_pr);

		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			ImageButton btn = (ImageButton) view
					.findViewById(v.getId());
			btn.setImageResource(R.drawable.gameover_btn_shop_nm);
		} // f

		// Returning false leaves the event unconsumed, so ShopClickListener-style click handling
		// on the button still runs.
		return false;
		
	} // onTouch

} // ShopButtonTouchListener
