/*
 * Shows the membership notice, marks it read in PPCore as soon as it is created, and returns
 * RESULT_OK to the caller when the button or the back key is pressed.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.Utility;

public class PPWelcomeDialog extends PPBaseActivity {

	/**
	 * Both exits finish with RESULT_OK and an intent without extras.
	 */
	final void moveToSingup() {

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		moveToSingup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setBackground(this);
		setContentView(R.layout.pp_diag_noti);

		PPCore.getInstance().setMembershipNoticeRead();

		Button okbutton = (Button) findViewById(R.id.pp_diag_noti_btn);

		okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToSingup();
			}
		});
	}
}
