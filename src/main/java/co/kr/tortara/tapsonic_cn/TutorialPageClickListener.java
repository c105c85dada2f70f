/*
 * Handles clicks on the tutorial page. Only the back button acts: it goes back as the system back
 * key does.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

final class TutorialPageClickListener implements View.OnClickListener {

	private TutorialPage page;

	/**
	 * @param tutorialPage
	 */
	TutorialPageClickListener(TutorialPage tutorialPage) {
		this.page = tutorialPage;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TutorialPageBackBtn:
			this.page.onBackPressed();
			break;
		}
	}
}
