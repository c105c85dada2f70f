package co.kr.tortara.tapsonic_cn;

import android.view.View;

/**
 * Click listener that sends clicks on the tutorial home button to TutorialView's onBackPressed.
 * Clicks from any other view id are ignored.
 */
final class TutorialHomeClickListener implements View.OnClickListener {
	
	private TutorialView view;
	
	TutorialHomeClickListener (TutorialView pView) {

		view = pView;
		
	} // TutorialHomeClickListener
	

	
	public final void onClick (View v) {
		
		switch (v.getId()) {

		case R.id.TutorialHomeBtn:

			// back pressed
			view.onBackPressed();

			break;

		} // f
		
	} // onClick
	
} // TutorialHomeClickListener
