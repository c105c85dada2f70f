/*
 * Asks for the password of the member found on first run and shows that member's nickname and
 * profile picture. It logs in with the stored e-mail and the typed password.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;

/**
 * First run after auto-login found this device's member but needs the password: shows the member
 * (LoginControllerDataStore.getFirstRunInfo) and logs in with its e-mail. Results: RESULT_OK,
 * RESCODE_FIRSTPASSWORD_ADULT when adult authentication must follow, RESCODE_FIRSTPASSWORD_LOGIN
 * for "use another account".
 */
public class PPFirstrunCheckPasswd extends PPDialog {

	/**
	 * Dialog id for the wrong-password message; getErrorDiagMsgId maps it to its string, and any
	 * other id falls back to PPDialog.
	 */
	final int DIAG_WRONG_PASSWD = 931;

	FirstRunMemberInfo info;
	EditText pass;

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_firstrun_check_passwd;
	}

	@Override
	protected int getButtonId() {
		return R.layout.pp_diag_firstrun_check_passwd_btn;
	}

	@Override
	protected String getDiagTitle() {
		return getString(R.string.pp_diag_check_passwd);
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		if (id == DIAG_WRONG_PASSWD) {
			return R.string.pp_check_passwd_wrong_passwd;
		}
		return super.getErrorDiagMsgId(id);
	}

	@Override
	public void onBackPressed() {
		// Back counts as a cancel: it is neither a login nor a switch of account.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first-run info may be null. Every later use checks for that, and in that case
		// checkPassword never sends a login.
		info = LoginControllerDataStore.getFirstRunInfo();

		final ImageView profile = (ImageView) findViewById(R.id.pp_diag_check_passwd_profile);
		// The image is requested only when a URL exists; otherwise the view keeps what the layout
		// gives it.
		if (info != null && info.getProfileImgUrl() != null) {
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap bm) {
					profile.setImageDrawable(new BitmapDrawable(getResources(), bm));
				}
			}, info.getProfileImgUrl(), true);
		}
		((TextView) findViewById(R.id.pp_diag_check_passwd_nickname)).setText(info == null ? "" : info.getNickname());

		pass = (EditText) findViewById(R.id.pp_check_passwd_pass);
		// Masking, a password input type without suggestions and the default typeface are set
		// together. The typeface call keeps the field in the normal font rather than the monospace
		// one a password input type switches to.
		pass.setTransformationMethod(new PasswordTransformationMethod());
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.setTypeface(Typeface.DEFAULT);

		((Button) findViewById(R.id.pp_diag_check_passwd_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});

		((Button) findViewById(R.id.pp_diag_btn_other_account)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(LoginController.RESCODE_FIRSTPASSWORD_LOGIN);
				finish();
			}
		});
	}

	final void checkPassword() {
		// A tap is ignored while a login runs, when no member is known, or when the field is
		// empty, so at most one login is in flight from here.
		if (isLoading() || info == null || pass.length() == 0) {
			return;
		}
		// showLoading gets the value that login returns. Both callbacks stop the loading before
		// they act.
		showLoading(PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				stopLoading();
				// After a successful login the core's adult-auth flag picks the result:
				// RESCODE_FIRSTPASSWORD_ADULT when adult authentication is still required,
				// otherwise RESULT_OK.
				setResult(PPCore.getInstance().isRequireAdultAuth() ? LoginController.RESCODE_FIRSTPASSWORD_ADULT
						: RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// Only the member-authentication error is shown as a wrong password; every other
				// failure goes to PPDialog's general error dialog.
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
					showDialog(DIAG_WRONG_PASSWD);
				} else {
					showErrorDiaglog(e);
				}
			}
		}, info.getEmail(), pass.getText().toString(), false));
	}
}
