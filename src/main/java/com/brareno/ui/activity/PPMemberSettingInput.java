/*
 * An activity that lets a member change one account attribute (email, nickname or password),
 * picked by the integer "ATTR_CODE" extra. init turns that code into mode, sets up the EditText
 * through initInputEt and the nested enum, and wires the confirm button. For email and password,
 * onPostResume first asks for the current password in a dialog; checkPassword stores a confirmed
 * password in inputPassword, which is sent with the update. Email and nickname go through a
 * duplicate check before updateMemberAttr, password is updated directly, and success returns
 * RESULT_OK and finishes.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;

public class PPMemberSettingInput extends PPTitleActivity {
	/**
	 * Per-attribute screen settings: title resource, hint for landscape and for portrait, and the
	 * EditText input type.
	 */
	static enum MemberAttributeExt {
		EMAIL(R.string.pp_email, R.string.pp_member_input_email, R.string.pp_blank, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		NICKNAME(R.string.pp_nickname, R.string.pp_member_input_nick, R.string.pp_nickname, InputType.TYPE_CLASS_TEXT),
		PASSWORD(R.string.pp_password, R.string.pp_member_input_pass, R.string.pp_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		int titleResId, hintResIdLand, hintResIdPort;
		int inputType;
		private MemberAttributeExt(int titleResId, int hintResIdLand, int hintResIdPort, int inputType) {
			this.titleResId = titleResId;
			this.hintResIdLand = hintResIdLand;
			this.hintResIdPort = hintResIdPort;
			this.inputType = inputType;
		}

		static MemberAttributeExt getMemberAttributeExt(MemberAttribute memberAttribute) {
			// The lookup is by constant name, so each MemberAttribute used here needs a constant
			// of the same name; valueOf throws IllegalArgumentException otherwise.
			return MemberAttributeExt.valueOf(memberAttribute.name());
		}
	}

	MemberAttribute mode;
	EditText inputEt;
	Button btn;

	String prevVal;
	int reqKey = -1;
	String inputPassword = null;

	/**
	 * Any request code other than the three listed yields null, and later code that dereferences
	 * mode (the enum lookup and the switches) would then throw NullPointerException.
	 */
	private MemberAttribute getMode(int modeValue) {
		MemberAttribute mode = null;
		switch (modeValue) {
		case UIHelper.REQ_CODE_MEMBER_SET_EMAIL:
			mode = MemberAttribute.EMAIL;
			break;
		case UIHelper.REQ_CODE_MEMBER_SET_PASSWORD:
			mode = MemberAttribute.PASSWORD;
			break;
		case UIHelper.REQ_CODE_MEMBER_SET_NICK:
			mode = MemberAttribute.NICKNAME;
			break;
		default:
			break;
		}
		return mode;
	}

	private void initInputEt(boolean landscape, final TextView warnTv) {
		if (!landscape) {
			// In portrait only, this stops the keyboard from opening its full-screen extract
			// editor; the call replaces any IME options set in the layout.
			inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}

		// Intent data setting
		Bundle bundle = getIntent().getExtras();
		// append prefills the current value and leaves the cursor after it.
		inputEt.append(bundle.getString("ATTR_VALUE"));

		MemberAttributeExt memberAttributeExt = MemberAttributeExt.getMemberAttributeExt(mode);

		setTitle(getString(R.string.pp_change, getString(memberAttributeExt.titleResId)));
		// For EMAIL the portrait hint is pp_blank, while NICKNAME and PASSWORD reuse their title
		// string as the portrait hint.
		inputEt.setHint(getString(landscape ? memberAttributeExt.hintResIdLand : memberAttributeExt.hintResIdPort));
		inputEt.setInputType(memberAttributeExt.inputType);

		switch (mode) {
		case EMAIL:
			inputEt.setFilters(new InputFilter[] { new NonSpaceInputFilter() });
			break;
		case NICKNAME:
			// Nicknames are capped at 12 characters and, like email, reject spaces while typing.
			inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new NonSpaceInputFilter() });
			break;
		case PASSWORD:
			inputEt.setTransformationMethod(new PasswordTransformationMethod());
			// The prefilled value is cleared, so a new password is always typed from empty.
			inputEt.setText("");
			// A password input type makes the EditText use a monospace typeface, so the default
			// typeface is restored here.
			inputEt.setTypeface(Typeface.DEFAULT);
			break;
		default:
			break;
		}

		inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done runs the same path as the confirm button; returning false still
				// lets the default editor action run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btn.performClick();
				}
				return false;
			}
		});

	}

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_input;
	}

	private boolean isLandscape() {
		boolean landscape = UIHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
		return landscape;
	}

	@Override
	void init() {
		boolean landscape = isLandscape();
		final TextView warnTv = (TextView) findViewById(R.id.pp_setting_input_warn);
		btn = (Button) findViewById(R.id.pp_setting_btn_confirm);

		// mode must be set before initInputEt, which reads it.
		mode = getMode(getIntent().getExtras().getInt("ATTR_CODE"));

		if (landscape) {
			warnTv.setVisibility(View.GONE);
		}

		inputEt = (EditText) findViewById(R.id.pp_setting_input);
		initInputEt(landscape, warnTv);

		switch (mode) {
		case EMAIL:
			// gone warning
			warnTv.setVisibility(View.GONE);
			break;
		case NICKNAME:
			// set warning content for wrong length nickname.
			warnTv.setText(R.string.pp_signup_nick_wrong_length);
			break;
		case PASSWORD:
			// set warning content for wrong format password.
			warnTv.setText(R.string.pp_signup_pass_wrong);
			break;
		default:
			break;
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newValue = inputEt.getText().toString();

				// Format is checked locally first, so a badly formed value gets a message without
				// any server call.
				if (!MemberValidator.isValidMemberAttrFormat(mode, newValue)) {
					UIHelper.showConfirmDiag(PPMemberSettingInput.this, getFormatWarningMsg(mode));
				} else {
					switch (mode) {
					case EMAIL:
					case NICKNAME:
						// Email and nickname are only updated after DuplicationValueCallback
						// reports the value as available.
						PPCore.getInstance().checkDuplicate(new DuplicationValueCallback(newValue), mode, newValue);
						break;
					case PASSWORD:
						// inputPassword is the current password confirmed through the check
						// dialog.
						PPCore.getInstance().updateMemberAttr(new ChangeValueCallback(), mode, newValue, inputPassword);
						break;
					}
				}
			}
		});

		stopLoadingSplash();
	}

	@Override
	protected void reloadData() {
	}

	/**
	 * The dialog ids derived from DIAG_CHECK_PASSWORD are 892, 894, 896 and 898, so all six ids
	 * differ.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_CHECK_PASSWORD = 890;
	private final int DIAG_FIND_PASSWORD = DIAG_CHECK_PASSWORD + 2;
	private final int DIAG_CHECK_PASSWORD_FAIL = DIAG_CHECK_PASSWORD + 4;
	private final int DIAG_SEND_PASSWORD_MAIL_FAIL = DIAG_CHECK_PASSWORD + 6;

	private final int DIAG_CHECK_PASSWORD_WRONG = DIAG_CHECK_PASSWORD + 8;

	/**
	 * Verifies the password typed into the check dialog, showing the loading dialog while the
	 * request runs.
	 */
	protected void checkPassword(final String password) {
		PPCore.getInstance().checkPassword(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				dismissDialog(DIAG_LOADING);
				// An auth-member failure means a wrong password and gets its own dialog; any other
				// error goes to the generic error dialog.
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
					showDialog(DIAG_CHECK_PASSWORD_FAIL);
				} else {
					showErrorDialog(e);
				}
			}

			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING);
			}

			@Override
			public void onSuccess(Boolean result) {
				dismissDialog(DIAG_LOADING);
				if (result) {
					// The check dialog is removed rather than dismissed, so showing it again
					// builds a fresh one.
					removeDialog(DIAG_CHECK_PASSWORD);
					inputPassword = password;
					inputEt.requestFocus();
				} else {
					showDialog(DIAG_CHECK_PASSWORD_WRONG);
				}
			}
		}, password);
	}

	/**
	 * Holds the value read at click time, so that exact value is submitted even if the field
	 * changes while the duplicate check runs.
	 */
	final class DuplicationValueCallback extends ApiCallbackAdapter<MemberAttirbuteDupCheckResult> {
		private final String editValue;

		DuplicationValueCallback(String editValue) {
			this.editValue = editValue;
		}

		@Override
		public final void onError(Throwable e) {
			UIHelper.showConfirmDiag(PPMemberSettingInput.this, getString(R.string.pp_err_update_member_setting));
		}

		@Override
		public final void onSuccess(MemberAttirbuteDupCheckResult result) {
			if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
				PPCore.getInstance().updateMemberAttr(new ChangeValueCallback(), mode, editValue, inputPassword);
			} else {
				// Any result other than AVAILABLE is reported as already taken, with wording for
				// email or nickname.
				UIHelper.showConfirmDiag(PPMemberSettingInput.this, getString((mode == MemberAttribute.EMAIL) ? R.string.pp_signup_email_wrong_already
						: R.string.pp_signup_nick_wrong_already_diag));

			}
		}
	}

	final class ChangeValueCallback extends ApiCallbackAdapter<Boolean> {
		@Override
		public final void onError(Throwable e) {
			// removeDialog discards the loading dialog, so the next showDialog(DIAG_LOADING) calls
			// onCreateDialog again.
			removeDialog(DIAG_LOADING);
			gotoError(e);
		}

		@Override
		public final void onPrepare() {
			showDialog(DIAG_LOADING);
		}

		@Override
		public final void onSuccess(Boolean result) {
			removeDialog(DIAG_LOADING);

			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Maps the mode to its format error message; the empty default is returned only if no case
	 * matches.
	 */
	protected String getFormatWarningMsg(MemberAttribute mode) {
		String msg = "";
		switch (mode) {
		case EMAIL:
			msg = getString(R.string.pp_err_format_email);
			break;
		case NICKNAME:
			msg = getString(R.string.pp_err_format_nickname);
			break;
		case PASSWORD:
			msg = getString(R.string.pp_err_format_password);
			break;
		}
		return msg;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Each call clears inputPassword, so building any dialog forgets a confirmed password.
		inputPassword = null;
		Dialog dialog = null;

		switch (id) {
		case DIAG_LOADING:
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_progress);
			break;
		case DIAG_CHECK_PASSWORD:
			// Takes DIAG_FIND_PASSWORD as the id to open for a forgotten password; cancelling goes
			// back, so the screen is left without a confirmed password.
			dialog = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_FIND_PASSWORD,
					getString(mode == MemberAttribute.EMAIL ? R.string.pp_check_passwd_content_email : R.string.pp_check_passwd_content_passwd), false, new PasswordDiagFactory.OnPasswordCheckListener() {
						@Override
						public void onCheck(String password) {
							checkPassword(password);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onBackPressed();
						}
					});
			break;
		case DIAG_FIND_PASSWORD:
			// Takes the ids to return to the check dialog, show loading and report a failed mail
			// send.
			dialog = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_CHECK_PASSWORD, DIAG_LOADING, DIAG_SEND_PASSWORD_MAIL_FAIL);
			break;
		case DIAG_SEND_PASSWORD_MAIL_FAIL:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
			break;
		case DIAG_CHECK_PASSWORD_FAIL:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_check_passwd_wrong_passwd));
			break;
		case DIAG_CHECK_PASSWORD_WRONG:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_check_passwd_wrong_passwd));
			break;
		default:
			return super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Runs on every resume, so for email and password the check dialog keeps coming back until
		// a password is confirmed.
		if (inputPassword == null && (mode == MemberAttribute.EMAIL || mode == MemberAttribute.PASSWORD)) {
			showDialog(DIAG_CHECK_PASSWORD);
		}

		if (mode == MemberAttribute.NICKNAME) {
			// Nickname changes need no password, so focus and the keyboard go straight to the
			// input.
			inputEt.requestFocus();
			UIHelper.showKeyboard(this, inputEt.getWindowToken(), inputEt);
		}
	}
}
