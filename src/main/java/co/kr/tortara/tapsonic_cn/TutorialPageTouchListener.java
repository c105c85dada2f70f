/*
 * Gives press feedback on the tutorial page's back button. Touch-down shows its pressed image and
 * touch-up shows its normal image.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class TutorialPageTouchListener implements View.OnTouchListener {

	private TutorialPage page;

	/**
	 * @param tutorialPage
	 */
	TutorialPageTouchListener(TutorialPage tutorialPage) {
		this.page = tutorialPage;
	}

	public boolean onTouch(View view, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			switch (view.getId()) {
			case R.id.TutorialPageBackBtn:
				((ImageButton) this.page.findViewById(view.getId())).setImageResource(R.drawable.common_btn_back_pr);
				break;
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			switch (view.getId()) {
			case R.id.TutorialPageBackBtn:
				((ImageButton) this.page.findViewById(view.getId())).setImageResource(R.drawable.common_btn_back_nm);
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so TutorialPageClickListener still receives
		// the click.
		return false;
	}
}
