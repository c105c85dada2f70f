/*
 * Gives the back and option buttons a pressed look while touched. On press, the back button swaps
 * to its pressed image and the option button fades to alpha 120. On release, they return to the
 * normal image and alpha 255.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import co.kr.tortara.util.PairRegistry;

final class MusicViewTouchListener implements View.OnTouchListener {
	private SingleMusicView musicView;
	
	MusicViewTouchListener(final SingleMusicView view) {
		super();
		musicView = view;
	}
	public final boolean onTouch(final View target, final MotionEvent event) {
		// While MusicViewLock is registered, no press feedback is drawn.
		if (PairRegistry.getEntry("MusicViewLock") == null) {
			//grab view object by its id
			final ImageButton btn = (ImageButton) musicView.findViewById(target.getId());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {	
				switch (target.getId()) {
					case R.id.SingleMusicBackBtn:
						btn.setImageResource(R.drawable.common_btn_back_pr);
						break;
					case R.id.GameOptionBtn:
						btn.setAlpha(120);
						break;
					default:
						break;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (target.getId()) {
					case R.id.SingleMusicBackBtn:
						btn.setImageResource(R.drawable.common_btn_back_nm);
						break;
					case R.id.GameOptionBtn:
						btn.setAlpha(255);
						break;
					default:
						break;
				}
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// and MusicViewClickListener can still receive the click.
		return false;
	}
}
