/*
 * A touch-down on the attached view clears the page's selecting flag, which the item-selected
 * listener sets after a scroll. The touch is never consumed.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;

final class TutorialPageTouchResetListener implements View.OnTouchListener {

	private TutorialPage page;

	/**
	 * @param tutorialPage
	 */
	TutorialPageTouchResetListener(TutorialPage tutorialPage) {
		this.page = tutorialPage;
	}
	
	public boolean onTouch(View view, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			this.page.selecting = false;
		}
		return false;
	}
}
