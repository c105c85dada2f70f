/*
 * Lets the user write text and post it to the SNS service named in the "SNS" extra, prefilled from
 * the "ETC" extra. For any service other than FB, a counter button shows how many of 120
 * characters remain after trimming and switches to the "over" background when the count goes
 * negative. The post button is enabled only while that count is zero or more. For FB it is enabled
 * whenever the text is non-empty. Posting sends the trimmed text through PPCore.writeOnSns behind
 * a progress dialog, goes back on success and shows an error on failure.
 */
package com.brareno.ui.activity;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public class PPPostOnSns extends PPWhiteLabelSupportingActivity {

	SnsService svc;
	EditText text;
	private final int twtInputLimit = 120;

	@Override
	int getContentId() {
		return R.layout.pp_post_on_sns;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	protected void reloadData() {
	}

	boolean isTopOfWhiteLabeling() {
		return false;
	}

	final int getRemainLength() {
		// Non-FB services give 120 minus the trimmed length, e.g. 125 characters gives -5; FB
		// always gives 100, so the check in PostBtnListener never blocks an FB post.
		return svc != SnsService.FB ? twtInputLimit - text.getText().toString().trim().length() : 100;
	}

	void init() {
		text = (EditText) findViewById(R.id.pp_post_sns_edit);
		// svc must be set before initInputLimit and the watchers below, since every one of them
		// branches on it.
		svc = (SnsService) getIntent().getExtras().get("SNS");
		final PPTitle title = (PPTitle) findViewById(R.id.pp_title);
		title.setText(getString(R.string.pp_post_sns_title, UIHelper.getSnsTitleText(this, svc)));
		title.setButtonText(getString(R.string.pp_post));
		title.setButtonClickListener(new PostBtnListener());

		if (svc != SnsService.FB) {
			initInputLimit();
		}

		final Button button = title.getButton();
		// Starts disabled; setText further down fires the text watchers, so prefilled text
		// re-enables it.
		button.setEnabled(false);

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean isTwt = svc != SnsService.FB;
				if (isTwt) {
					int remain = getRemainLength();
					// Empty text still yields 120, so the button stays enabled for non-FB
					// services.
					button.setEnabled(remain >= 0);
					return;
				}
				button.setEnabled(s.length() > 0);
			}
		});

		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard acts like the post button; returning false keeps the
				// default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					title.getButton().performClick();
				return false;
			}
		});

		text.setText(getIntent().getStringExtra("ETC"));

		stopLoadingSplash();

		// Posted so focus is requested after the view is laid out.
		text.post(new Runnable() {
			public void run() {
				text.requestFocus();
			}
		});
	}

	private void initInputLimit() {
		// The counter button is made visible only here, so FB posts never show it.
		final Button button = (Button) findViewById(R.id.pp_post_sns_over);
		button.setVisibility(View.VISIBLE);
		button.setText(Integer.toString(twtInputLimit));

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (svc != SnsService.FB) {
					int remain = getRemainLength();
					button.setText(Integer.toString(remain));
					if (remain < 0) {
						button.setBackgroundResource(R.drawable.pp_byte_check_over);
					}
					else {
						button.setBackgroundResource(R.drawable.pp_byte_check);
					}
				}
			}
		});
	}

	final class PostBtnListener implements View.OnClickListener {

		public final void onClick(View v) {
			// Checked again because the keyboard Done action reaches this listener through
			// performClick.
			int remain = getRemainLength();
			if (remain < 0) {
				return;
			}
			final ProgressDialog diag = UIHelper.getLoadingDiag(PPPostOnSns.this, R.string.pp_progress);
			diag.show();
			PPCore.getInstance().writeOnSns(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					UIHelper.dismissDialogSafely(diag);
					onBackPressed();
				}

				@Override
				public void onError(Throwable e) {
					UIHelper.dismissDialogSafely(diag);
					UIHelper.showConfirmDiag(PPPostOnSns.this, getString(R.string.pp_err_post_on_sns));
				}
			}, svc, text.getText().toString().trim());
		}
	}
}
