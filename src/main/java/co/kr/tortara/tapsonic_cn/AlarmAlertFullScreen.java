package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows a push message over the lock screen (started by C2DMBroadcastReceiver with the text in
 * the "DATA" extra): close, or go to the title screen.
 */
public class AlarmAlertFullScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window appear over the keyguard and wake the screen, so the message is seen
		// without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarm_alert);
		((TextView) findViewById(R.id.alertTitle)).setText(getIntent().getStringExtra("DATA"));
		findViewById(R.id.closealert).setOnClickListener(new AlarmAlertCloseListener(this));
		findViewById(R.id.startalert).setOnClickListener(new AlarmAlertGoToTitleListener(this));
	}
}
