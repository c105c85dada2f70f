/*
 * Builds a password-entry dialog by inflating a check-password body and a button row into a shared
 * dialog frame, then gives callers accessors and setters to finish wiring it. The constructor
 * builds all views and the cancel and keyboard listeners, but it never sets a listener on the OK
 * button, so callers attach one through getOkButton. Pressing the keyboard's Done action clicks
 * that same button, so one listener serves both paths. The optional button, optional link and top
 * banner appear only when their setters are called.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PasswordInputDiag extends Dialog {

	EditText passwdEt;

	public PasswordInputDiag(Context context) {
		super(context, R.style.pp_dialog);

		// setContentView has to run first because every later lookup, including the header that
		// the overridden setTitle writes into, finds its view in this layout.
		setContentView(R.layout.pp_diag);
		setTitle(R.string.pp_payment_input_passwd_title);

		LayoutInflater layoutInflater = getLayoutInflater();
		// Passing the content container as the root attaches the inflated body to it, so the
		// password field and text can be found by findViewById afterwards.
		layoutInflater.inflate(R.layout.pp_diag_check_passwd,
				((ViewGroup) findViewById(R.id.pp_diag_content)));

		LinearLayout bottomView = (LinearLayout) findViewById(R.id.pp_diag_bottom);
		bottomView.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);
		layoutInflater.inflate(R.layout.pp_diag_check_passwd_btn, bottomView);

		passwdEt = (EditText) findViewById(R.id.pp_diag_check_passwd_password);
		passwdEt.setHint(R.string.pp_check_passwd_hint);

		View cancelBtn = findViewById(R.id.pp_diag_check_passwd_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		getPasswordEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the soft keyboard clicks OK, and any other action does nothing here;
				// returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					getOkButton().performClick();

				return false;
			}
		});

		// The keyboard starts hidden when the dialog shows, even though the password field is in
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Unlike the cached password field, these accessors look up their view again on each call.
	 */
	TextView getContentView() {
		return (TextView) findViewById(R.id.pp_diag_check_passwd_content);
	}

	public Button getOkButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_btn_confirm);
	}

	EditText getPasswordEditText() {
		return passwdEt;
	}

	Button getPasswordForgetButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_forget);
	}

	/**
	 * Shows the optional button with the caller's label and listener; calling again replaces both.
	 */
	public void setOptionalButton(String name, View.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.pp_diag_check_passwd_optional);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener);
		btn.setText(name);
	}

	public void setOptionalLink(int textResId, View.OnClickListener listener) {
		TextView v = (TextView) findViewById(R.id.pp_diag_check_passwd_optional_link);
		v.setVisibility(View.VISIBLE);
		// Wrapping the resource text in u tags makes Html.fromHtml render it underlined, so it
		// reads like a link.
		v.setText(Html.fromHtml("<u>" + getContext().getString(textResId) + "</u>"));
		v.setOnClickListener(listener);
	}

	/**
	 * Writes into the layout's own header text view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.pp_diag_head_txt)).setText(title);
	}

	public void setTopText(String text) {
		View topView = findViewById(R.id.pp_diag_check_passwd_top);
		topView.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.pp_diag_check_passwd_top_text)).setText(text);

		// The content container's padding is removed so the top banner spans the full width,
		// keeping 3 px at the bottom. Its old left padding is then added to both side margins of
		// every other child, so they stay indented. For example, a left padding of 12 gives each
		// child 12 more on the left and on the right. A second call adds 0, because the padding is
		// already gone.
		ViewGroup content = (ViewGroup) findViewById(R.id.pp_diag_content);
		int left = content.getPaddingLeft();
		content.setPadding(0, 0, 0, 3);

		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child != topView) {
				// The cast requires every child to carry LinearLayout layout params, so the
				// container must be a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
				params.leftMargin += left;
				params.rightMargin += left;
				child.setLayoutParams(params);
			}
		}
	}
}
