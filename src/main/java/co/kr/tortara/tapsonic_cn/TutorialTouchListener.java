package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Touch listener that shows the pressed home-back image while the tutorial home button is held and
 * the normal image on release. Touches on any other view id leave images unchanged.
 */
final class TutorialTouchListener implements View.OnTouchListener {

	private TutorialView view;

	TutorialTouchListener (TutorialView pView) {

		view = pView;

	} // TutorialTouchListener


	
	public final boolean onTouch (View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (v.getId()) {

			case R.id.TutorialHomeBtn:

				// change image pressed
				ImageButton imgBtn = (ImageButton) view
						.findViewById(v.getId());

				imgBtn.setImageResource(R.drawable.common_btn_homeback_pr);

				break;

			} // f

		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {

			switch (v.getId()) {

			case R.id.TutorialHomeBtn:

				// change image normal
				ImageButton imgBtn = (ImageButton) view
						.findViewById(v.getId());

				imgBtn.setImageResource(R.drawable.common_btn_homeback_nm);

				break;

			} // f

		} // f

		// Returning false leaves the event unconsumed, so the button's click handling still runs
		// after the image swap.
		return false;
		
	} // onTouch
	
} // TutorialTouchListener
