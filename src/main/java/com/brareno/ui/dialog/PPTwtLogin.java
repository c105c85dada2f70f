/*
 * Runs a login screen that trades an ID and password for a token of the TWT service, then
 * registers that token. The login button first checks that neither field is empty. It then starts
 * an asynchronous token request, and on success it chains a registration call. Only a successful
 * registration replaces the RESULT_CANCELED result that onCreate sets in advance with RESULT_OK,
 * and both results carry SnsService.TWT under the "SNS" extra. Failures of either step are turned
 * into dialog ids whose messages come from getErrorDiagMsgId.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * Twitter login dialog: gets a Twitter token with ID and password and registers it
 */
public class PPTwtLogin extends PPDialog {
	
	/**
	 * Dialog ids for a failed login and for a failed token registration, both mapped to messages
	 * in getErrorDiagMsgId.
	 */
	final int DIAG_TWT_ERROR = 931;
	final int DIAG_REG_ERROR = 933;

	EditText idEt;
	EditText passwdEt;
	
 	TextView warnIdTv;
 	TextView warnPasswdTv;
 	
 	Button loginBtn;

	@Override
	protected String getDiagTitle() {
		return getResources().getString(R.string.pp_twt_login);
	}
	
	/** button layout */
	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_twt_login_btn;
	}

	/** content layout */
	@Override
	protected int getContentId() {
		return R.layout.pp_diag_twt_login;
	}

	/**
	 * Any id other than the two above is left to the base class.
	 */
	@Override
	protected int getErrorDiagMsgId(int id) {
		if(id == DIAG_REG_ERROR)
			return R.string.pp_err_reg_sns_token_twt;
		else if(id == DIAG_TWT_ERROR)
			return R.string.pp_err_twt_login_wrong;
		return super.getErrorDiagMsgId(id);
	}

	/**
	 * Check if  either ID or Pasword is empty 
	 */
	protected boolean isValidInput() {
		// The password is checked before the ID, so when both are empty both warnings show and the
		// focus ends on the ID field, because the last requestFocus wins.
		boolean isValid = true;
		
		if (passwdEt.getText().length() == 0) {
			warnPasswdTv.setVisibility(View.VISIBLE);
			passwdEt.requestFocus();
			isValid = false;
		}
		
		if (idEt.getText().length() == 0) {
			warnIdTv.setVisibility(View.VISIBLE);
			idEt.requestFocus();
			isValid = false;
		}
		
		return isValid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final PPDialogEditItem idItem = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_id);
		final PPDialogEditItem passwdItem = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_password);
		warnIdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_id);
		warnPasswdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_pass);
		loginBtn = (Button) findViewById(R.id.pp_diag_twt_login_btn);
		
		idEt = idItem.getEdit();
		passwdEt = passwdItem.getEdit();
		
		passwdEt.setTransformationMethod(new PasswordTransformationMethod());
		// Marks the field as password input with no suggestions, so the keyboard does not offer or
		// learn the typed password.
		passwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Resets the typeface, since a password input type can switch the field to a monospace
		// font.
		passwdEt.setTypeface(Typeface.DEFAULT);
		
		passwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard or a hardware Enter starts the login just as tapping the
				// button would; returning false still lets the default handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
				}
				return false;
			}
		});
		
		EmptyTextWatcher emptyTextWatcher = new EmptyTextWatcher();
		passwdEt.addTextChangedListener(emptyTextWatcher);
		idEt.addTextChangedListener(emptyTextWatcher);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless both fields are non-empty; isValidInput has already shown
				// the warnings otherwise.
				if (isValidInput()) {
					AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> task = PPCore.getInstance().getTwitterToken(new ApiCallbackAdapter<SnsServiceToken>() {
						@Override
						public void onError(Throwable t) {
							// Every outcome, success or failure, calls stopLoading to close the
							// loading state that showLoading opened for this task.
							stopLoading();
							if (t instanceof TokenExpiredException) {
								UIHelper.showConfirmDiag(PPTwtLogin.this, 
										getString(R.string.pp_err_token_expired), false, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
							}
							else if (t instanceof TimeoutException) {
								PPTwtLogin.this.showDialog(911);
							}
							else if(t instanceof RequestFailException && ((RequestFailException) t).statusLine.getStatusCode() != 401) {
								PPTwtLogin.this.showDialog(911);
							}
							else {
								PPTwtLogin.this.showDialog(DIAG_TWT_ERROR);
							}
						}
						
						@Override
						public void onSuccess(SnsServiceToken token) {
							// Runs only once a token is in hand, and the same stopLoading and
							// error handling applies to this second call.
							PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
								@Override
								public void onError(Throwable t) {
									stopLoading();
									PPTwtLogin.this.showDialog(DIAG_REG_ERROR);
								}
								
								@Override
								public void onSuccess(Boolean result) {
									stopLoading();
									Intent result_intent = new Intent();
									result_intent.putExtra("SNS", SnsService.TWT);
									setResult(Activity.RESULT_OK, result_intent);
									finish();
								}
							}, token);
						}
					}, idItem.getEditVal(), passwdItem.getEditVal());
					
					showLoading(task);
				}
			}
		});
		
		// Sets the cancelled result now, so leaving the screen any way other than a successful
		// registration reports RESULT_CANCELED to the caller.
		Intent result_intent = new Intent();
		result_intent.putExtra("SNS", SnsService.TWT);
		setResult(Activity.RESULT_CANCELED, result_intent);
	}

	@Override
	protected boolean useBackgroundImage() {
		return false;
	}
	
	/** Textwatcher */
	class EmptyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			warnIdTv.setVisibility(View.GONE);
			warnPasswdTv.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
