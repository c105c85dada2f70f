/*
 * Click listener that sends any click to the owning MoreAppsView's onBackPressed, so the button
 * acts like the back key.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	
	private MoreAppsView view;

	BackClickListener (MoreAppsView mView) {
		
		view = mView;
		
	} // BackClickListener
	

	
	public final void onClick (View btn) {
		
		view.onBackPressed();
		
	} // onClick
	
} // BackClickListener
