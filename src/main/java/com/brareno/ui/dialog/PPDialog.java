/*
 * Abstract base for activities drawn as a framed dialog. onCreate inflates the pp_diag frame, sets
 * its title from getDiagTitle, inflates the subclass's content layout and, when getButtonId is
 * positive, its button layout. A loading dialog is bound to an AsyncTask: showLoading stores the
 * task and shows DIAG_LOADING, cancelling that dialog cancels the task, and isLoading reports
 * whether the task is still running. showErrorDiaglog sends each error to one of three confirm
 * dialogs, whose messages come from getErrorDiagMsgId.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPDialog extends PPBaseActivity {
	protected final int DIAG_NETWORK_ERROR = 911;
	protected final int DIAG_PROCESS_ERROR = 912;
	protected final int DIAG_PROCESS_ERROR_DUP_EMAIL = 913;
	protected final int DIAG_LOADING = 914;
	protected RelativeLayout headLayout;
	protected ScrollView scrollView;
	protected LinearLayout contentLayout;
	protected LinearLayout btnLayout;
	/**
	 * Set by showLoading; cancelled and cleared when the loading dialog is cancelled.
	 */
	AsyncTask<?, Integer, ?> loadingTask;

	protected abstract int getContentId();

	protected abstract int getButtonId();

	protected abstract String getDiagTitle();

	/**
	 * Any id without its own case, such as 999, falls back to the generic failure message.
	 */
	protected int getErrorDiagMsgId(int id) {
		int str_id = 0;
		switch (id) {
		case DIAG_NETWORK_ERROR:
			str_id = R.string.pp_error_network_diag;
			break;

		case DIAG_PROCESS_ERROR:
			str_id = R.string.pp_err_message_fail;
			break;
			
		case DIAG_PROCESS_ERROR_DUP_EMAIL:
			str_id = R.string.pp_signup_email_wrong_already;
			break;

		default:
			str_id = R.string.pp_err_message_fail;
			break;
		}
		return str_id;

	}

	/**
	 * Confirming the expired-token dialog finishes with result code 20, distinct from RESULT_OK
	 * (-1) and RESULT_CANCELED (0), so the caller can tell this case apart.
	 */
	public void handleTokenException() {
		UIHelper.showConfirmDiag(this, getString(R.string.pp_err_token_expired), false, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(
					DialogInterface dialog, int which) {
				setResult(20);
				finish();
			}
		});
	}

	/**
	 * A task counts as loading until its status is FINISHED, so a PENDING task also returns true.
	 */
	protected synchronized boolean isLoading() {
		return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	protected boolean useBackgroundImage() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (useBackgroundImage())
			Utility.setBackground(this);
		super.onCreate(savedInstanceState);
		
		setContentView(com.brareno.ui.R.layout.pp_diag);
		
		ViewGroup diag = (ViewGroup) findViewById(R.id.pp_diag);
		ViewGroup.LayoutParams lp = diag.getLayoutParams();
		// The top margin is the base dimension plus an extra one on Galaxy S devices;
		// onPrepareDialog repeats the same offsets to line up the loading dialog.
		ViewGroup.MarginLayoutParams dlp = (ViewGroup.MarginLayoutParams) lp;
		dlp.topMargin = getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);
		if (Util.isGalaxyS()) {
			dlp.topMargin += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
		}
		diag.setLayoutParams(dlp);

		TextView titleTxt = (TextView) findViewById(R.id.pp_diag_head_txt);
		titleTxt.setText(getDiagTitle());

		scrollView = (ScrollView) findViewById(R.id.pp_diag_scroll);

		contentLayout = (LinearLayout) findViewById(R.id.pp_diag_content);

		int inflatCont = getContentId();
		// Content is inflated straight into contentLayout, so getContentId must return a real
		// layout id, while getButtonId may return 0 or less to leave the button area empty.
		LayoutInflater.from(getApplicationContext()).inflate(inflatCont, contentLayout);

		btnLayout = (LinearLayout) findViewById(R.id.pp_diag_bottom);
		int inflatBtn = getButtonId();
		if (inflatBtn > 0) {
			LayoutInflater.from(getApplicationContext()).inflate(
					inflatBtn, btnLayout);
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog diag;
		// Cancelling the loading dialog cancels the task with interruption allowed and nulls the
		// field, so isLoading then returns false.
		if (id == DIAG_LOADING) {
			diag = new Dialog(this, R.style.pp_dialog_loading);
			diag.setContentView(R.layout.pp_diag_loading);
			diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(null != loadingTask) {
						loadingTask.cancel(true);
						loadingTask = null;
					}
				}
			});
		} else {
			diag = UIHelper.makeConfirmDiag(this, getString(getErrorDiagMsgId(id)));
		}
		return diag;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Sizes the loading dialog to the measured size of the pp_diag frame, places it with the
		// theme's layout_gravity, and sets y to this window's y plus the same top margins as
		// onCreate, with a further offset on Galaxy S2; the keyboard is hidden as well.
		if(id == DIAG_LOADING){
			View v = findViewById(R.id.pp_diag);
			dialog.getWindow().setLayout(v.getMeasuredWidth(), v.getMeasuredHeight());

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.layout_gravity });
			params.gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
			params.y = getWindow().getAttributes().y + getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);
			if (Util.isGalaxyS()) {
				params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
			}
			if (Util.isGalaxyS2()) {
				params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_loading_margin_top_galaxys);
			}
			dialog.getWindow().setAttributes(params);
			
			UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Timeouts and request failures show the network dialog, and an ApiFailException with
	 * API_ERR_REQ_DUP_EMAIL shows the duplicate email dialog; any other ApiFailException or other
	 * exception shows the generic failure dialog.
	 */
	public void showErrorDiaglog(Throwable e) {
		if (e instanceof TimeoutException
				|| e instanceof RequestFailException) {
			showDialog(DIAG_NETWORK_ERROR);
		} else if (e instanceof ApiFailException) {
			ApiFailException aEx = (ApiFailException) e;
			if (aEx.resultCode == ErrorCode.API_ERR_REQ_DUP_EMAIL) {
				showDialog(DIAG_PROCESS_ERROR_DUP_EMAIL);
			} else {
				showDialog(DIAG_PROCESS_ERROR);
			}
		} else {
			showDialog(DIAG_PROCESS_ERROR);
		}
	}

	boolean showExitBtn() {
		return true;
	}

	/**
	 * The task is stored before the dialog is shown, so cancelling the dialog can reach it.
	 */
	public void showLoading(AsyncTask<?, Integer, ?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}

	/**
	 * Only dismisses the dialog; loadingTask stays set, so isLoading then follows the task's own
	 * status.
	 */
	public void stopLoading() {
		dismissDialog(DIAG_LOADING);
	}
}
