/*
 * Handles clicks on the full-screen alarm alert. Any click on the attached view closes the alert
 * by finishing its activity.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

final class AlarmAlertCloseListener implements View.OnClickListener {

	private AlarmAlertFullScreen screen;
	
	/**
	 * @param alarmAlertFullScreen
	 */
	AlarmAlertCloseListener(AlarmAlertFullScreen alarmAlertFullScreen) {
		this.screen = alarmAlertFullScreen;
	}
	

	/**
	 * Close 
	 */
	public void onClick(View view) {
		this.screen.finish();
	}
}
