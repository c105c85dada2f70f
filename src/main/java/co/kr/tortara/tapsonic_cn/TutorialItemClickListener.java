package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

import co.kr.tortara.util.IntentManager;

/**
 * Item click listener for the tutorial list. It stores the clicked position as the "position"
 * extra through IntentManager, then opens the TutorialPage screen for a result with request code
 * 1.
 */
final class TutorialItemClickListener implements AdapterView.OnItemClickListener {
	
	private TutorialView view;
	
	TutorialItemClickListener (TutorialView pView) {

		view = pView;
		
	} // TutorialItemClickListener
	

	
	public final void onItemClick (AdapterView<?> parent, View itemView, int position,
		long id) {
		
		// save position
		IntentManager.getInstance().putIntExtra("position", position);

		// show page
		IntentManager.getInstance().startActivityByNameForResult(
			view, "TutorialPage", 1);
		
	} // onItemClick
	
} // TutorialItemClickListener
