/*
 * Checks the typed e-mail's format on the device and then asks PPCore.resetPassword to send the
 * mail. Problems show in an inline warning line, and a success must be confirmed by the user
 * before the dialog closes.
 */
package com.brareno.ui.dialog.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;

/**
 * Asks the server to mail a new password to the given e-mail. Any result leads back to the login
 * screen: RESULT_OK after the mail was sent, RESULT_CANCELED on back.
 */
public class PPResetPasswd extends PPDialog {

	EditText email;
	TextView warn;

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_reset_passwd;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_reset_passwd_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_reset_passwd);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		email = (EditText) findViewById(R.id.pp_diag_reset_passwd_email);
		email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		warn = (TextView) findViewById(R.id.pp_diag_reset_passwd_warn);
		// The warning starts hidden and appears only after a format failure or an API failure.
		warn.setVisibility(View.GONE);

		Button send = (Button) findViewById(R.id.pp_diag_reset_passwd_send_code);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResetMail();
			}
		});
	}

	final void sendResetMail() {
		// A tap while a request is running is dropped.
		if (isLoading()) {
			return;
		}
		// The trimmed address is both validated and sent, so an address typed with surrounding
		// spaces still passes the format check.
		String address = email.getText().toString().trim();
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, address)) {
			warn.setText(R.string.pp_signup_email_wrong);
			warn.setVisibility(View.VISIBLE);
			return;
		}
		// A warning left from an earlier attempt is hidden once the format passes.
		warn.setVisibility(View.GONE);

		showLoading(PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				stopLoading();
				// The result is set and the dialog finishes only when the confirm button of this
				// message is pressed.
				UIHelper.showConfirmDiag(PPResetPasswd.this, getString(R.string.pp_reset_passwd_success), false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						});
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// The server refuses an address that belongs to no member.
				if (e instanceof ApiFailException) {
					// Any ApiFailException counts here, whatever its result code; other throwables
					// go to the general error dialog.
					warn.setText(R.string.pp_err_message_fail_non_reg_email);
					warn.setVisibility(View.VISIBLE);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, address));
	}
}
