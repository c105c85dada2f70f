/*
 * Runs the login dialog: it collects an email and a password, checks that neither is blank, and
 * sends them to PPCore's login call. The login button's click listener is the single entry point,
 * and the password field's Done or Enter key simply clicks it. Errors from the server pick a
 * message dialog by id, and an account-merge error closes the dialog with result 777 and an intent
 * holding the credentials. Field text is saved across recreation as a two-element array.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * 로그인 다이얼로그
 * 
 */
public class PPLogin extends PPDialog {

	/**
	 * Bundle key for the saved values, stored as [email, password] in that order.
	 */
	private static String BDL_KEY_VAL = "VALS";

	PPDialogEditItem email;
	PPDialogEditItem pass;

	/**
	 * Ids passed to showDialog; getErrorDiagMsgId turns each one into its message string and sends
	 * any other id to PPDialog.
	 */
	final int DIAG_LOGIN_ERROR = 931;
	final int DIAG_PASSWD_ERROR = 932;
	final int DIAG_EMAIL_ERROR = 933;
	final int DIAG_BOTH_ERROR = 934;

	Button forgetPasswdBtn;
	Button loginBtn;

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_login;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_login_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_login);
	}

	@Override
	protected int getErrorDiagMsgId(int errorType) {
		switch (errorType) {
		case DIAG_BOTH_ERROR:
			return R.string.pp_login_blank;
		case DIAG_EMAIL_ERROR:
			return R.string.pp_login_blank_email;
		case DIAG_PASSWD_ERROR:
			return R.string.pp_login_blank_password;
		case DIAG_LOGIN_ERROR:
			return R.string.pp_login_fail;
		default:
			return super.getErrorDiagMsgId(errorType);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The caller sees RESULT_CANCELED here, unlike code 16 from the forgot-password button or
		// 777 from the merge case.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		email = (PPDialogEditItem) findViewById(R.id.pp_diag_login_email);
		email.getEdit().setInputType(
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_CLASS_TEXT);
		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_login_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
		// Setting a password input type can switch the field to a monospace font, so the default
		// typeface is set again after setInputType.
		pass.getEdit().setTypeface(Typeface.DEFAULT);
		pass.getEdit().setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Either Done or a hardware Enter clicks the login button, so the blank checks
				// still run; returning false leaves the key to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
				}
				return false;
			}
		});

		forgetPasswdBtn = (Button) findViewById(R.id.pp_diag_btn_forget_passwd);
		loginBtn = (Button) findViewById(R.id.pp_diag_btn_login);

		// btnLayout comes from PPDialog and holds the buttons inflated from getButtonId.
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Must come after both buttons are looked up, because setListener dereferences them at
		// once.
		setListener();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The index order must match onSaveInstanceState; with no saved array the fields keep
		// their current text.
		String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
		if (vals != null) {
			if (email != null) {
				email.getEdit().setText(vals[0]);
			}
			if (pass != null) {
				pass.getEdit().setText(vals[1]);
			}
		}
		if (email != null) {
			// Places the cursor after the last character of the email.
			email.getEdit().setSelection(email.getEditVal().length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle bdl = new Bundle();
		bdl.putStringArray(BDL_KEY_VAL,
				new String[] { email.getEditVal(), pass.getEditVal() });
		// The array is copied into outState before super so it is saved along with the base state.
		outState.putAll(bdl);
		super.onSaveInstanceState(outState);
	}


	public void processLogin() {
		// While a request is in progress, repeated clicks or Enter presses send nothing.
		if (isLoading()) {
			return;
		}
        // The credentials are read when this call is made, and its return value is handed to
        // showLoading, which stopLoading later ends.
        showLoading(PPCore.getInstance().login(new DialogUtil.DialogLoginCallback(this) {
            
            @Override
            public void onError(Throwable ex) {
              stopLoading();
              if (ex instanceof ApiFailException) {
                ApiFailException e = (ApiFailException) ex;
                // A member-auth failure shows the login-fail message; a merge-required failure
                // stores the server's "apps" parameter and returns 777; any other failure goes to
                // the generic error dialog.
                if (e.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
              	  showDialog(DIAG_LOGIN_ERROR);
                } else if (e.resultCode==ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                  LoginControllerDataStore.saveMergedApps(e.errorParams.get("apps"));
                  // 777: 계정 병합 필요
                  setResult(777, DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
                  finish();
				}
				else {
					showErrorDiaglog(ex);
                }
						} else {
							showErrorDiaglog(ex);
						}
					}
				}, email.getEditVal(), pass.getEditVal(), false));
			}

	
	private void setListener() {

		forgetPasswdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 패스워드 찾기 화면으로 강제 이동
				setResult(16);
				finish();
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (email.getEdit().length() != 0 && pass.getEdit().length() != 0) {
					processLogin();
				} else {
					if (email.getEdit().length() != 0) {
						showDialog(DIAG_PASSWD_ERROR);
					} else if (pass.getEdit().length() != 0) {
						showDialog(DIAG_EMAIL_ERROR);
					} else {
						showDialog(DIAG_BOTH_ERROR);
					}
				}
			}
		});

	}
}
