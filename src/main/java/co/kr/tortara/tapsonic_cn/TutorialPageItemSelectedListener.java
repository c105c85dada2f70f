/*
 * Updates the tutorial page when a new item is selected. It sets the page's state to the item at
 * that position, shows its label and detail, and moves the page indicator.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

final class TutorialPageItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	private TutorialPage page;
	
	TutorialPageItemSelectedListener(TutorialPage tutorialPage) {
		this.page = tutorialPage;
	}

	@SuppressWarnings("rawtypes")
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// The scrolling flag is only changed when a scroll led to this selection. It then becomes
		// selecting, and the position is recorded.
		if (this.page.scrolling) {
			this.page.scrolling = false;
			this.page.selecting = true;
			this.page.currentPosition = position;
		}
		// The position indexes AppSettings.resourceItems directly, so that list must be in the
		// same order as the adapter's items.
		this.page.pageState = AppSettings.getInstance().resourceItems.get(position);
		this.page.titleText.setText(this.page.pageState.getLabel());
		this.page.descText.setText(this.page.pageState.getDetail());
		// A lastSelected of -1 means no indicator is lit yet. Otherwise, moving from position 2 to
		// 3 turns child 2 off before child 3 is turned on.
		if (this.page.lastSelected != -1) {
			((ImageView) this.page.indexLayout.getChildAt(this.page.lastSelected)).setImageResource(R.drawable.common_toggle_off);
		}
		this.page.lastSelected = position;
		((ImageView) this.page.indexLayout.getChildAt(position)).setImageResource(R.drawable.common_toggle_on);
	}

	public void onNothingSelected(AdapterView<?> adapterview) {
	}
}
