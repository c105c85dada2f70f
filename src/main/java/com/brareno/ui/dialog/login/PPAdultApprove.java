/*
 * Shows a dialog that collects a name and two number parts, ssn1 and ssn2, and sends them through
 * PPCore.authAdult, ending with RESULT_OK on success. Input is checked locally first: isWrongValue
 * blocks the request and shows a warning, while TvWatcher hides that warning once every field has
 * its full length. Server errors are mapped to local dialog ids, which getErrorDiagMsgId turns
 * into messages, and initWidget clears fields so the user can retry. The back key is ignored, so
 * only the cancel button or a successful check closes the dialog.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPAdultApprove extends PPDialog {

	Button apprvBtn, cancelBtn;

	PPDialogEditItem name;
	EditText ssn1;
	EditText ssn2;
	TextView tvWarn;

	final int ssn2EditId = 383838;
	final int DIAG_SSN_OVER = 931;
	final int DIAG_SSN_FAIL = 941;

	public static final int CALLER_LOGIN = 1;
	public static final int CALLER_OTHER = 2;

	public class TvWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only hides the warning; it never shows it, which is left to isWrongValue on submit.
			if (name.getEdit().length() > 1 && ssn1.length() == 6 && ssn2.length() == 7) {
				tvWarn.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected int getButtonId() {
		return com.brareno.ui.R.layout.pp_diag_adult_approve_btn;
	}

	@Override
	protected int getContentId() {
		return com.brareno.ui.R.layout.pp_diag_adult_approve;
	}

	@Override
	protected String getDiagTitle() {
		return Utility.getResourceSafely(getResources(), R.string.pp_adult_approve);
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		switch (id) {
		case DIAG_SSN_OVER:
			return R.string.pp_err_ssn_auth_limit_exceed;
		case DIAG_SSN_FAIL:
			return R.string.pp_adult_auth_fail;
		default:
			return super.getErrorDiagMsgId(id);
		}
	}

	private void setListener() {
		apprvBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWrongValue())
					return;

				// showLoading wraps the pending call; onError stops it before showing any dialog.
				showLoading(PPCore.getInstance().authAdult(new ApiCallbackAdapter<Member>() {

					@Override
					public void onError(Throwable e) {
						stopLoading();
						// Hitting the limit clears the name too, while failures in the last branch
						// keep the name and clear only ssn1 and ssn2.
						if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_EXCEED_SSN_LIMIT) {
							showDialog(DIAG_SSN_OVER);
							initWidget(DIAG_SSN_OVER);
						} else if (e instanceof TokenExpiredException) {
							handleTokenException();
						} else if (e instanceof RequestFailException || e instanceof TimeoutException) {
							// Request and timeout failures keep all input and only show dialog
							// 911.
							showDialog(911);
						} else {
							tvWarn.setVisibility(View.GONE);
							showDialog(DIAG_SSN_FAIL);
							initWidget(DIAG_SSN_FAIL);
						}
					}

					@Override
					public void onSuccess(Member result) {
						setResult(RESULT_OK);
						finish();
					}
				}, name.getEdit().getText().toString(), ssn1.getText().toString(), ssn2.getText().toString()));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * The parameter is a dialog id: DIAG_SSN_OVER also clears the name; any other value clears
	 * just ssn1 and ssn2 and drops focus from ssn2.
	 */
	public void initWidget(int errSsnOver) {
		if (errSsnOver == DIAG_SSN_OVER)
			name.getEdit().setText("");
		ssn1.setText("");
		ssn2.setText("");
		ssn2.clearFocus();
	}

	protected boolean isWrongValue() {

		boolean isWrongName = false;
		boolean isWrongSSn = false;

		if (name.getEdit().getText().length() < 2) {
			isWrongName = true;
		}

		if (ssn1.getText().length() < 6 || ssn2.getText().length() < 7) {
			isWrongSSn = true;
		}

		int errorId;

		// Example: name "A" with ssn1 of 6 and ssn2 of 7 characters sets only isWrongName, so the
		// warning shows pp_adult_wrong_name; errorId 0 is never passed to getString because the
		// warning is hidden when nothing is wrong.
		if (isWrongName && isWrongSSn) {
			errorId = R.string.pp_adult_wrong_both;
		} else if (isWrongName) {
			errorId = R.string.pp_adult_wrong_name;
		} else if (isWrongSSn) {
			errorId = R.string.pp_adult_wrong_ssn;
		} else {
			errorId = 0;
		}

		boolean isWrong = isWrongName || isWrongSSn;

		if (isWrong) {
			tvWarn.setVisibility(View.VISIBLE);
			tvWarn.setText(getString(errorId));
		} else {
			tvWarn.setVisibility(View.GONE);
		}
		return isWrong;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apprvBtn = (Button) findViewById(R.id.pp_diag_adult_approve_confirmBtn);
		cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);

		name = (PPDialogEditItem) findViewById(R.id.pp_diag_adult_name);
		ssn1 = (EditText) findViewById(R.id.pp_diag_adult_ssn_1);
		ssn2 = (EditText) findViewById(R.id.pp_diag_adult_ssn_2);
		tvWarn = (TextView) findViewById(R.id.pp_diag_adult_warn);

		// Moving focus down from ssn1 goes to ssn2.
		ssn1.setNextFocusDownId(ssn2.getId());

		TvWatcher tvWatcher = new TvWatcher();
		name.getEdit().addTextChangedListener(tvWatcher);
		ssn1.addTextChangedListener(tvWatcher);

		ssn1.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Jumps to ssn2 only when it is still empty, so editing ssn1 after ssn2 is filled
				// keeps the focus in place.
				if (ssn1.getText().length() == 6 && ssn2.getText().length() == 0) {
					ssn2.requestFocus();
				}
			}
		});

		ssn2.addTextChangedListener(tvWatcher);
		ssn2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter on ssn2 submits as if the approve button was tapped; returning
				// false leaves the IME's own handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					apprvBtn.performClick();
				}

				return false;
			}
		});

		btnLayout.setOrientation(LinearLayout.HORIZONTAL);

		setListener();

	}

	/**
	 * Overrides back with no action, so the result is set only by the buttons or a successful
	 * check.
	 */
	@Override
	public void onBackPressed() {
	}
}
