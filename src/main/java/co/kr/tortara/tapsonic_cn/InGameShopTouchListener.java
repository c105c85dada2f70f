/*
 * Swaps the shop button between its pressed drawable on touch down and its normal drawable on
 * touch up. The button is looked up by the touched view's id.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class InGameShopTouchListener implements View.OnTouchListener {
	private InGameBridgeView bridgeView = null;

	InGameShopTouchListener(InGameBridgeView bridgeView) {
		this.bridgeView = bridgeView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			((ImageButton)bridgeView.findViewById(v.getId())).setImageResource(R.drawable.result_charge_btn_shop_pr);			
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			((ImageButton)bridgeView.findViewById(v.getId())).setImageResource(R.drawable.result_charge_btn_shop);			
		}
		// Returns false so the view still processes the touch and its click listener can run.
		return false;
	}

}
