/*
 * Completes a Facebook login and registers the returned token with PPCore. onCreate presets
 * RESULT_CANCELED and shows DIAG_FB_LOGIN, whose onCreateDialog branch calls fbLogin.a with the
 * publish_stream permission and fbDiagListener. A completed login sends its values bundle to
 * registerSnsToken, whose callback shows the loading dialog and finishes with RESULT_OK or
 * RESULT_CANCELED. Results carry SnsService.FB under "SNS".
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.b.a.a_2;
import com.b.a.e;
import com.b.a.i;
import com.b.a.j;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

public class PPFbLogin extends PPBaseActivity {

	private static final int DIAG_ERROR_CONFIRM = 988;
	private static final int DIAG_FB_LOGIN = 989;
	private static final int DIAG_TEST = 993;
	private static final int DIAG_LOADING = 987;

	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preset so that leaving early, for example through onCancel, which only calls finish,
		// reports RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);

		showDialog(DIAG_FB_LOGIN);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIAG_ERROR_CONFIRM:
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_facebook_conn));
			break;
		case DIAG_FB_LOGIN:
			// Each time this branch runs, a_2.a is called with the PPCore context and a new
			// fbLogin object is built; fbDiagListener receives the outcome.
			a_2.a(PPCore.getInstance().getCtx());
			e fbLogin = new e("YOUR_FACEBOOK_APP_ID");
			fbLogin.a(PPFbLogin.this, PERMISSIONS, -1,
					fbDiagListener);
			break;
		case DIAG_LOADING:
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_loading_facebook_token_reg);
			break;
		case DIAG_TEST:
			Dialog ppDialog = UIHelper.getLoadingDiag(this, R.string.pp_loading_facebook_token_reg);
			ppDialog.setCancelable(true);
			dialog = ppDialog;
		}
		return dialog;
	}

	/**
	 * onComplete hands the whole values bundle to SnsServiceToken.getFBToken. Both error callbacks
	 * show the confirm dialog and finish with RESULT_CANCELED plus the FB extra, while onCancel
	 * keeps the preset result with no extra.
	 */
	e.a_2 fbDiagListener = new e.a_2() {

		@Override
		public void onComplete(Bundle values) {
			PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					removeDialog(DIAG_LOADING);
					setActResult(RESULT_CANCELED);
					finish();
				}

				public void onPrepare() {
					showDialog(DIAG_LOADING);
				};

				@Override
				public void onSuccess(Boolean result) {
					removeDialog(DIAG_LOADING);
					setActResult(RESULT_OK);
					finish();
				}
			}, SnsServiceToken.getFBToken(values));
		}

		@Override
		public void onFacebookError(j e) {
			showDialog(DIAG_ERROR_CONFIRM);
			
			setActResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onError(i e) {
			showDialog(DIAG_ERROR_CONFIRM);
			setActResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the three managed dialogs so none of them is kept once the activity is
		// destroyed.
		removeDialog(DIAG_ERROR_CONFIRM);
		removeDialog(DIAG_LOADING);
		removeDialog(DIAG_FB_LOGIN);

	}

	/**
	 * Same result shape as PPChineseSnsLogin: the SnsService enum is stored under "SNS", here
	 * always FB.
	 */
	protected void setActResult(int result) {
		Intent data = new Intent();
		data.putExtra("SNS", SnsService.FB);
		setResult(result, data);
	}
}
