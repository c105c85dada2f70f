/*
 * Runs a signup dialog that collects an e-mail, a nickname and a password, checks each one as it
 * is typed, and asks PPCore whether the e-mail or nickname is already taken. The warning TextViews
 * also serve as state: asynchronous duplicate checks and format checks make them visible, and the
 * approve button refuses to submit while any of them is visible. Approval calls PPCore.register
 * through RegisterCallback. A duplicate-account error falls back to logging in with the same
 * credentials, and a merge-required error hands off with result 777. Otherwise the dialog finishes
 * with a result code built from Activity.RESULT_FIRST_USER plus an offset for the login, success
 * and adult-auth paths.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;

public class PPSignup extends PPDialog {
	/**
	 * Bundle key under which the three field values are saved as one string array, in the order
	 * e-mail, nickname, password.
	 */
	private static String BDL_KEY_VAL = "VALS";

	/**
	 * Read from the FLOW intent extra. It stays null when the extra is absent, and then back
	 * presses do nothing.
	 */
	MembershipProcessController.LoginFlow flow;

	PPDialogEditItem email;
	PPDialogEditItem nick;
	PPDialogEditItem pass;

	TextView emailWarn;
	TextView nickWarn;
	TextView passWarn;

	Button loginBtn;
	Button apprvBtn;
	Button cancelBtn;

	TextView tvEula;
	TextView tvEulaLoc;

	Bundle openerBundle = null;

	/**
	 * Dialog id passed to showDialog after a failed fallback login; getErrorDiagMsgId maps it to
	 * the login-failure message.
	 */
	final int DIAG_LOGIN_ERROR = 931;

	/**
	 * States for showNicknameCheckIcon: neither icon, the OK icon, or the NO icon.
	 */
	private final int NICKNAME_GONE = 0;
	private final int NICKNAME_SHOW_OK = 1;
	private final int NICKNAME_SHOW_NO = 2;

	/**
	 * Asks PPCore whether subject is free for the given attribute and shows the answer in the
	 * matching warning view. A warning left visible here later makes the approve button's checks
	 * fail.
	 */
	final void checkDuplicate(final String subject, final MemberAttribute attribute) {
		ApiCallbackAdapter<MemberAttirbuteDupCheckResult> callback = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {
			@Override
			public void onError(Throwable e) {
				nick.getLoading().setVisibility(View.GONE);

				// Network failures and timeouts hide the warning, so an unreachable server does
				// not block signup; any other error is treated as unavailable.
				if (e instanceof RequestFailException || e instanceof TimeoutException) {
					if (attribute == MemberAttribute.NICKNAME) {
						nickWarn.setVisibility(View.GONE);
					}
					else {
						emailWarn.setVisibility(View.GONE);
					}
				}
				else {

					if (attribute == MemberAttribute.NICKNAME) {
						nickWarn.setVisibility(View.VISIBLE);
						showNicknameCheckIcon(NICKNAME_SHOW_NO);
					}
					else {
						emailWarn.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPrepare() {
				// The nickname field's spinner is used for both attributes, and both nickname
				// icons are cleared until an answer arrives.
				nick.getLoading().setVisibility(View.VISIBLE);
				nick.getIconNO().setVisibility(View.GONE);
				nick.getIconOK().setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(final MemberAttirbuteDupCheckResult result) {

				nick.getLoading().setVisibility(View.GONE);

				// Example: an e-mail reported as DUPLICATE shows the already-registered message,
				// which then makes checkValidity fail on approve without replacing that text.
				switch (attribute) {
				case EMAIL:
					if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
						emailWarn.setVisibility(View.GONE);
					}
					else if (result == MemberAttirbuteDupCheckResult.INVALID) {
						emailWarn.setVisibility(View.VISIBLE);
						emailWarn.setText(getString(R.string.pp_signup_email_wrong));
					}
					else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
						emailWarn.setVisibility(View.VISIBLE);
						emailWarn.setText(getString(R.string.pp_signup_email_wrong_already));
					}
					break;

				case NICKNAME:
					if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
						nickWarn.setVisibility(View.GONE);
						showNicknameCheckIcon(NICKNAME_SHOW_OK);
					}
					else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
						nickWarn.setVisibility(View.VISIBLE);
						nickWarn.setText(getString(R.string.pp_signup_nick_wrong_already));
					}
					break;
				}
			}
		};

		PPCore.getInstance().checkDuplicate(callback, attribute, subject.toString());
	}

	/**
	 * Fails if the nickname's format is invalid or an earlier check left the warning visible, then
	 * shows the NO icon and picks the message. A format failure takes precedence over the
	 * duplicate message.
	 */
	private boolean checkNicknameValid() {

		boolean bOK = true;
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())
				|| nickWarn.getVisibility() == View.VISIBLE) {

			nickWarn.setVisibility(View.VISIBLE);
			showNicknameCheckIcon(NICKNAME_SHOW_NO);

			if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())) {
				nickWarn.setText(R.string.pp_signup_nick_wrong_length);
			}
			else {
				nickWarn.setText(R.string.pp_signup_nick_wrong_already);
			}

			bOK = false;
		}

		return bOK;
	}

	/**
	 * Shared check for e-mail and password: fails on a bad format or on a warning that is already
	 * showing. An already visible warning keeps its text, so a server's duplicate message is not
	 * overwritten by warnMsgId.
	 */
	private boolean checkValidity(MemberAttribute type, PPDialogEditItem warnTarget, TextView warnView,
								  int warnMsgId) {
		boolean bOK = true;
		String subject = warnTarget.getEditVal();

		if (!MemberValidator.isValidMemberAttrFormat(type, subject) || warnView.getVisibility() == View.VISIBLE) {
			if (warnView.getVisibility() != View.VISIBLE) {
				warnView.setText(warnMsgId);
			}

			warnView.setVisibility(View.VISIBLE);

			bOK = false;
		}

		return bOK;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_signup_btn;
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_signup;
	}

	@Override
	protected String getDiagTitle() {
		return Utility.getResourceSafely(getResources(), R.string.pp_signup);
	}

	@Override
	protected int getErrorDiagMsgId(int errorId) {
		int nRet = R.string.pp_login_fail;

		switch (errorId) {
		case DIAG_LOGIN_ERROR:
			nRet = R.string.pp_login_fail;
			break;
		// Any other id falls back to the base dialog's message lookup.
		default:
			nRet = super.getErrorDiagMsgId(errorId);
		}

		return nRet;
	}

	/**
	 * Only the AutoLoginFirstRunPassword flow lets the back key cancel. Because super is not
	 * called, back is ignored in every other flow.
	 */
	@Override
	public void onBackPressed() {
		if (flow == MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Widgets must be bound before the warnings are hidden and before setListener attaches
		// handlers to them.
		setWidget();

		emailWarn.setVisibility(View.GONE);
		nickWarn.setVisibility(View.GONE);
		passWarn.setVisibility(View.GONE);

		Intent i = this.getIntent();
		flow = (MembershipProcessController.LoginFlow) i.getSerializableExtra("FLOW");

		this.btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);

		tvEula = (TextView) findViewById(R.id.pp_diag_signup_eula);
		tvEulaLoc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);

		tvEula.setText(Html.fromHtml(String.format("<u>%s</u>",
				Utility.getResourceSafely(getResources(), R.string.pp_eula))));
		tvEula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPSignup.this, "eula");
			}
		});

		tvEulaLoc.setText(Html.fromHtml(String.format("<u>%s</u>",
				Utility.getResourceSafely(getResources(), R.string.pp_eula_loc))));
		tvEulaLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPSignup.this, "eula_loc");
			}
		});

		// The cancel button is made visible only in standalone configuration; otherwise its
		// visibility is whatever the layout sets.
		if (PPCore.getInstance().getConfig().optionalConfig.isStandalone) {
			cancelBtn.setVisibility(View.VISIBLE);
		}

		setListener();
	}

	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_FIRST_USER is 1, so the caller receives 12 when the user switches to
				// login.
				setResult(Activity.RESULT_FIRST_USER + 11);
				finish();
			}
		});

		// Spaces are rejected as they are typed, before the watcher below checks the format.
		email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
		email.getEdit().addTextChangedListener(new EamilTextWatcher(emailWarn) {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				// prefill the nickname with the local part of the e-mail address
				if (s.toString().contains("@") && nick.getEdit().length() == 0) {
					// Example: typing ab@ with an empty nickname appends ab. The nickname's length
					// filter cuts anything past 12 characters, and the append fires the nickname
					// watcher's own duplicate check. Once the nickname is non-empty, later
					// keystrokes leave it alone.
					nick.getEdit().append(s.toString().substring(0, s.toString().indexOf("@")));
				}
			}

			@Override
			public void checkDuplicate(String subject, MemberAttribute type) {
				// Routes the base watcher's hook to the dialog's server check.
				PPSignup.this.checkDuplicate(subject, MemberAttribute.EMAIL);
			}

		});

		NickNameListener nickNameListener = new NickNameListener();
		nick.getEdit().addTextChangedListener(nickNameListener);
		// One listener handles both typing and focus loss for the nickname.
		nick.getEdit().setOnFocusChangeListener(nickNameListener);
		// At most 12 characters and no spaces can be entered.
		nick.getEdit().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(12),
						new NonSpaceInputFilter() });

		PasswordListener passwordListener = new PasswordListener(passWarn, apprvBtn);
		pass.getEdit().addTextChangedListener(passwordListener);
		// Pressing Done or Enter in the password field submits through the approve button, so it
		// passes through the same guards.
		pass.getEdit().setOnEditorActionListener(passwordListener);

		apprvBtn.setOnClickListener(new ApproveBtnListener());

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPSignup.this.setResult(RESULT_CANCELED);
				PPSignup.this.finish();
			}
		});
	}

	private void setWidget() {
		email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
		email.getEdit().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

		nick = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_nick);

		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
		nickWarn = (TextView) findViewById(R.id.pp_diag_signup_nick_warn);
		passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);

		loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);
		apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
		cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The setText calls below fire the text watchers, so restored e-mail and nickname values
		// are checked again, including a server duplicate check when their format is valid.
		String[] val = savedInstanceState.getStringArray(BDL_KEY_VAL);

		if (val != null) {
			email.getEdit().setText(val[0]);
			nick.getEdit().setText(val[1]);
			pass.getEdit().setText(val[2]);
		}

		// Puts the cursor at the end of the restored e-mail.
		email.getEdit().setSelection(email.getEditVal().length());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle val = new Bundle();

		// The order must match the indices read back in onRestoreInstanceState.
		val.putStringArray(BDL_KEY_VAL, new String[] { email.getEditVal(), nick.getEditVal(), pass.getEditVal() });

		outState.putAll(val);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows at most one of the nickname's OK and NO icons; an unknown status hides both.
	 */
	final void showNicknameCheckIcon(int nStatus) {

		switch (nStatus) {
		case NICKNAME_SHOW_OK:
			nick.getIconNO().setVisibility(View.GONE);
			nick.getIconOK().setVisibility(View.VISIBLE);
			break;

		case NICKNAME_SHOW_NO:
			nick.getIconOK().setVisibility(View.GONE);
			nick.getIconNO().setVisibility(View.VISIBLE);
			break;

		case NICKNAME_GONE:
		default:
			nick.getIconNO().setVisibility(View.GONE);
			nick.getIconOK().setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Base watcher that shows the format warning on each edit. When the format is valid, it hides
	 * the warning and calls the checkDuplicate hook, which does nothing here and is overridden by
	 * the dialog's e-mail watcher.
	 */
	static class EamilTextWatcher implements TextWatcher {
		TextView emailWarn;

		public EamilTextWatcher(TextView emailWarn) {
			this.emailWarn = emailWarn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
				emailWarn.setVisibility(View.GONE);
				checkDuplicate(s.toString(), MemberAttribute.EMAIL);
			}
			else {
				emailWarn.setVisibility(View.VISIBLE);
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}

		}

		public void checkDuplicate(String subject, MemberAttribute type) {
		}
	}

	/**
	 * Handles the outcome of register. Each path finishes the dialog, shows an error and
	 * re-enables the approve button, or continues into tryLogin.
	 */
	final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {

		private RegisterCallback() {
		}

		/**
		 * Used when the account already exists: logs in with the entered e-mail and password. On
		 * failure it stops the spinner and re-enables approval before reporting.
		 */
		private void tryLogin() {
			PPCore.getInstance().login(new DialogUtil.DialogLoginCallback(PPSignup.this) {

				@Override
				public void onError(Throwable e) {

					PPSignup.this.stopLoading();
					PPSignup.this.apprvBtn.setEnabled(true);

					if (e instanceof ApiFailException) {
						ApiFailException e2 = (ApiFailException) e;
						// An auth-member failure shows the login error dialog. A merge-required
						// failure stores the apps to merge and hands off to the merge flow. Other
						// API codes show the error dialog.
						if (e2.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
							PPSignup.this.showDialog(DIAG_LOGIN_ERROR);
						}
						else if (e2.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
							LoginControllerDataStore.saveMergedApps(e2.errorParams.get("apps"));

							PPSignup.this.setResult(
									777,
									DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
							PPSignup.this.finish();
						}
						else {
							showErrorDiaglog(e);
						}
					}
					else {
						showErrorDiaglog(e);
					}
				}
			}, email.getEditVal(), pass.getEditVal(), false);
		}

		@Override
		public final void onAlreadyRunning() {
			// Only the spinner is stopped here.
			PPSignup.this.stopLoading();
		}

		@Override
		public final void onError(Throwable e) {
			if (e instanceof ApiFailException) {
				ApiFailException apiException = (ApiFailException) e;
				// A duplicate-account error keeps the spinner running while the fallback login is
				// attempted.
				if (apiException.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
					tryLogin();
				}
				else {
					PPSignup.this.stopLoading();
					if (apiException.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
						// The apps from the error parameters are stored before finishing with
						// result 777 and an intent carrying the credentials for the merge flow.
						LoginControllerDataStore.saveMergedApps(apiException.errorParams.get("apps"));
						PPSignup.this.setResult(
								777,
								DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
						PPSignup.this.finish();
					}
					else {
						showErrorDiaglog(e);
						apprvBtn.setEnabled(true);
					}
				}
			}
			else {
				PPSignup.this.stopLoading();
				showErrorDiaglog(e);
				// The approve button is re-enabled after any error that leaves the dialog open.
				apprvBtn.setEnabled(true);
			}
		}

		@Override
		public final void onSuccess(RegisterResult result) {

			ArrayList<App> apps = result.getApps();
			// Apps returned by register are stored only when present.
			if (apps != null) {
				LoginControllerDataStore.saveMergedApps(apps);
			}
			int resultCode;
			// The result is 13 when adult authentication is required and 14 otherwise, since
			// RESULT_FIRST_USER is 1.
			if (PPCore.getInstance().isRequireAdultAuth()) {
				resultCode = Activity.RESULT_FIRST_USER + 12;
			}
			else {
				resultCode = Activity.RESULT_FIRST_USER + 13;
			}

			PPSignup.this.setResult(resultCode);
			PPSignup.this.stopLoading();
			PPSignup.this.finish();
		}
	}

	/**
	 * Checks the nickname on every edit and again when the field loses focus.
	 */
	private final class NickNameListener implements TextWatcher, View.OnFocusChangeListener {

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {

			// Icons are cleared on any focus change, whether focus is gained or lost.
			showNicknameCheckIcon(NICKNAME_GONE);

			if (!hasFocus) {
				String nickname = nick.getEdit().getText().toString();
				// Example: a one-character nickname such as a is not sent for checking; ab is.
				if (nickname.length() > 1) {
					checkDuplicate(nickname, MemberAttribute.NICKNAME);
				}
			}

		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {

			String subject = s.toString();

			// A valid format starts a server check. An invalid one shows the length message and no
			// icon, without calling the server.
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, subject)) {
				checkDuplicate(subject, MemberAttribute.NICKNAME);
			}
			else {
				showNicknameCheckIcon(NICKNAME_GONE);
				nickWarn.setVisibility(View.VISIBLE);
				nickWarn.setText(getString(R.string.pp_signup_nick_wrong_length));
			}
		}
	}

	/**
	 * Static, so it holds only the views passed in; shows the password format warning as the text
	 * changes.
	 */
	static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
		TextView passWarn;
		Button apprvBtn;

		public PasswordListener(TextView passWarn, Button apprvBtn) {
			this.passWarn = passWarn;
			this.apprvBtn = apprvBtn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			String subject = s.toString();

			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, subject)) {
				passWarn.setVisibility(View.GONE);
			}
			else {
				passWarn.setVisibility(View.VISIBLE);
				passWarn.setText(R.string.pp_signup_pass_wrong);
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// event is null for IME actions, so it is checked before its key code is read.
			// Returning false lets the editor still run its default handling.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				apprvBtn.performClick();
			}
			return false;
		}
	}

	private final class ApproveBtnListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			// Clicks while a request is running are ignored.
			if (!PPSignup.this.isLoading()) {
				// All three checks run even when one fails, so one click updates every field's
				// warning.
				boolean isValidEmail = PPSignup.this.checkValidity(MemberAttribute.EMAIL, email, emailWarn,
						R.string.pp_signup_email_wrong);
				boolean isValidNick = PPSignup.this.checkNicknameValid();
				boolean isValidPass = PPSignup.this.checkValidity(MemberAttribute.PASSWORD, pass, passWarn,
						R.string.pp_signup_pass_wrong);

				if (isValidEmail && isValidNick && isValidPass) {
					// The button is disabled before the request, and RegisterCallback re-enables
					// it on errors that keep the dialog open. The value returned by register is
					// handed to showLoading.
					apprvBtn.setEnabled(false);
					PPSignup.this.showLoading(PPCore.getInstance().register(new RegisterCallback(), email.getEditVal(),
							nick.getEditVal(), pass.getEditVal()));
				}
			}
		}
	}
}
