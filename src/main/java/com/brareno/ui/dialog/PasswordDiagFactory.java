/*
 * Builds two linked dialogs for an activity: one that asks for a password and one that sends a
 * password reset mail to the logged-in member's email. The two hand off to each other through the
 * activity's managed dialog ids. The forget button on the input dialog opens the mail dialog's id.
 * Sending the mail, or cancelling the mail dialog, reopens the input dialog's id. Checking the
 * password itself is left to the caller's OnPasswordCheckListener.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * Creates the password input dialog and the dialog that sends a password reset mail
 */
public class PasswordDiagFactory {

	/** password input dialog */
	public static PasswordInputDiag createPasswdInputDiag(final Activity activity,
			final int diagIdPasswordFind, String content, final boolean checkPass, 
			final OnPasswordCheckListener listener, DialogInterface.OnCancelListener cancelListener) {
		
		final PasswordInputDiag diag = new PasswordInputDiag(activity);

		diag.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				String password = diag.getPasswordEditText().getText().toString();
				// Passwords shorter than six characters only get a toast, and the listener is not
				// called; for example, "abc12" is length 5 and is rejected. The dialog is never
				// dismissed here, so closing it after onCheck is up to the listener.
				if(password.length() < 6){
					Toast.makeText(activity, R.string.pp_signup_pass_wrong, Toast.LENGTH_SHORT).show();
				}
				else{
					UIHelper.hideKeyboard(activity, diag.getPasswordEditText().getWindowToken());
					listener.onCheck(password);
				}
			}
		});
		diag.getPasswordForgetButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				diag.dismiss();
				// The forget button opens the mail dialog through the activity's managed dialog
				// id.
				activity.showDialog(diagIdPasswordFind);
			}
		});
		diag.setOnCancelListener(cancelListener);
		// Back and delete fall through with false, so back still cancels the dialog and reaches
		// cancelListener.
		diag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consumes every key except back and delete
				return (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL);
			}
		});

		TextView contentView = diag.getContentView();
		contentView.setText(content);

		if (!checkPass) { // 내용을 왼쪽에 정렬한다.
			// The cast requires the content TextView's parent to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			params.gravity = Gravity.LEFT;
			contentView.setLayoutParams(params);
		}

		return diag;
	}
	
	/** dialog that sends a password reset mail to the logged-in member */
	public static Dialog createSendPasswdMailDiag(final Activity activity,
			final int diagIdPasswordInput, final int diagIdLoading, final int diagIdFail) {
		
		// The email is read once when the dialog is created, and that same value is shown and used
		// for every send.
		final String email = PPCore.getInstance().getLoginMember().getEmail();
		final SendPasswdDiag diag = new SendPasswdDiag(activity, email, diagIdPasswordInput);
		diag.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The loading dialog stays up until one of the callbacks below dismisses it.
				activity.showDialog(diagIdLoading);
				PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onError(Throwable t) {
						activity.dismissDialog(diagIdLoading);
						// On failure the mail dialog stays open behind the fail dialog, so the
						// user can press send again.
						activity.showDialog(diagIdFail);
					}

					@Override
					public void onSuccess(Boolean result) {
						activity.dismissDialog(diagIdLoading);
						diag.dismiss();
						
						// 입력창으로 넘어간다.
						activity.showDialog(diagIdPasswordInput);
					}
					
				},email);
			}
		});
		diag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consumes every key except back and delete
				return (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL);
			}
		});

		return diag;
	}

	/** password reset mail dialog */
	static class SendPasswdDiag extends Dialog {
		Button sendBtn;

		/**
		 * Builds the dialog from the shared pp_diag shell, inflating the reset content and the
		 * button row into its content and bottom slots.
		 */
		public SendPasswdDiag(final Activity activity, String email, final int diagIdPasswordInput) {
			super(activity, R.style.pp_dialog);
			setContentView(R.layout.pp_diag);
			((TextView) findViewById(R.id.pp_diag_head_txt)).setText(getContext().getString(R.string.pp_reset_passwd));
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_exist, (ViewGroup) findViewById(R.id.pp_diag_content));
			LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.pp_diag_bottom);
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_btn, bottomLayout);
			sendBtn = (Button) findViewById(R.id.pp_diag_reset_passwd_send_code);
			sendBtn.setText(R.string.pp_confirm);
			((TextView) findViewById(R.id.pp_member_email)).setText(email);

			// Cancelling, for example with back, returns to the password input dialog instead of
			// just closing.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismiss();
					activity.showDialog(diagIdPasswordInput);
				}
			});
		}

		Button getSendButton() {
			return sendBtn;
		}
	}
	
	/** ok callback when you hit confirm button of password prompt */
	public interface OnPasswordCheckListener {
		void onCheck(String password);
	}



}
