/*
 * On touch down or up, gives the touched view focus if it lacks it. Returns false so normal touch
 * handling still runs.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;

final class ShopTouchFocusListener implements View.OnTouchListener {
	private ShopView shopView = null;
	
	ShopTouchFocusListener(ShopView view) {
		shopView = view;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();				
			}
			break;
		}
		return false;
	}

}
