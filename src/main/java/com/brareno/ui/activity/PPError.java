/*
 * Shows an error screen for a failed request, chosen by the exception class name in the ERROR_TYPE
 * extra. onCreate blurs the window behind and drops the title bar, then initView builds the
 * layout. The close button and the back key both leave through exit(). Connection failures get a
 * reload button that hands the caller RESULT_CODE_UPDATE, so it can retry.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {
	/**
	 * This value matches none of the class names checked in initView, so it gets the plain message
	 * with no reload button.
	 */
	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * With WHITELABEL the caller gets result 1123899 and the delegate hears onBrareNoDisappear
	 * with the UI_TYPE extra; without it, control goes straight back to the game.
	 */
	final void exit() {
		if (getIntent().getExtras().getBoolean("WHITELABEL", false)) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			PPDelegate.UIType uiType = (PPDelegate.UIType) getIntent().getExtras().getSerializable("UI_TYPE");
			PPImpl.getInstance().getDelegate().onBrareNoDisappear(uiType);
			finish();
		} else {
			UIHelper.exitToGame(this);
		}
	}

	public void initView(String errType) {
		setContentView(R.layout.pp_error);

		TextView top_status_text = (TextView) findViewById(R.id.pp_top_status_text);
		// The user name shows only when someone is logged in, and the null check covers a layout
		// without this view.
		if (top_status_text != null && PPCore.getInstance().isLoggedIn()) {
			top_status_text.setText(UIHelper.getUserName(getApplicationContext()));
		}
		ImageButton topbarClose = (ImageButton) findViewById(R.id.pp_topstatus_close);
		topbarClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		// The names compared are fully qualified, so ERROR_TYPE must hold a value such as
		// "java.net.ConnectException". In that case the message text is swapped for the reload
		// button.
		if (errType.equals(TimeoutException.class.getName()) || errType.equals(ConnectException.class.getName()) || errType.equals(HttpHostConnectException.class.getName())) {
			findViewById(R.id.pp_error_tv_content).setVisibility(View.GONE);
			Button btnReload = (Button) findViewById(R.id.pp_btn_reload);
			btnReload.setVisibility(View.VISIBLE);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PPError.this.setResult(UIHelper.RESULT_CODE_UPDATE);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// This must run before setContentView, which initView calls, or the window feature cannot
		// be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The intent needs extras with ERROR_TYPE set, because a null here fails at the equals
		// checks in initView.
		String errType = getIntent().getExtras().getString("ERROR_TYPE");
		initView(errType);
	}
}
