/*
 * Handles a click on the full-screen alarm alert that opens the title screen and then closes the
 * alert.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Intent;
import android.view.View;

final class AlarmAlertGoToTitleListener implements View.OnClickListener {

	private AlarmAlertFullScreen screen;
	
	/**
	 * @param alarmAlertFullScreen
	 */
	AlarmAlertGoToTitleListener(AlarmAlertFullScreen alarmAlertFullScreen) {
		this.screen = alarmAlertFullScreen;
	}
	

	/**
	 * Title 화면으로 이동 
	 */
	public void onClick(View view) {
		Intent intent = new Intent(this.screen.getApplicationContext(), RunTitleView.class);
		// The activity is started from the application context rather than from an activity, and
		// Android requires the new-task flag for that.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.screen.getApplicationContext().startActivity(intent);
		this.screen.finish();
	}
}
