package com.brareno.ui.dialog;

import a.c_2;
import a.i;
import a.l;
import a.m;
import a.o;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.a.a.a_2;
import com.a.a.b_2;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

public class PPChineseSnsLogin extends PPBaseActivity {

	/**
	 * Ids passed to showDialog; onCreateDialog turns each error and cancel id into a confirm
	 * dialog with its own message.
	 */
	private static final int DIAG_ERROR_CONFIRM_WEIBO = 980;
	private static final int DIAG_ERROR_CONFIRM_KAIXIN = 981;
	private static final int DIAG_CANCEL_CONFIRM_WEIBO = 990;
	private static final int DIAG_CANCEL_CONFIRM_KAIXIN = 991;
	private static final int DIAG_LOADING = 970;

	private PPSNSConnDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri authUrl = null;
		SnsService sns = null;
		// Only the exact WEIBO enum name selects Weibo; any other string selects Kaixin.
		if(getIntent().getStringExtra("SNS").equals(SnsService.WEIBO.name())){
			sns = SnsService.WEIBO;
		} else {
			sns = SnsService.KAIXIN;
		}
		if(sns == SnsService.WEIBO){
			// weibo authentication call.
			System.setProperty("weibo4j.oauth.consumerKey", c_2.a_6);
	        System.setProperty("weibo4j.oauth.consumerSecret", c_2.b);
	        
	        // Both properties are set before the calls below that obtain the weibo object.
	        i.a();
			c_2 weibo = i.b();
	        try {
				m req = weibo.a("brareno://weibo");
				// The request is handed to i.a().a before the dialog opens, and onComplete later
				// goes through the same i.a() chain.
				authUrl = Uri.parse(req.d()+"&from=android");
				i.a().a(req);
			} catch (o e) {
				showDialog(DIAG_ERROR_CONFIRM_WEIBO);
				finish();
			}
			
			if (authUrl != null) {
				dialog = weiboAuthDialog(sns, authUrl);
				dialog.show();
			}
			
		} else {
			//kaixin login
			String[] permissions = new String[]{"basic", "create_records", "user_records", "send_message"};
			// The activity is passed to b_2.a and a_2.a before kaixin.a is called with the four
			// permissions.
			b_2.a(this);
			a_2 kaixin = a_2.a();
			a_2.a(this);
			kaixin.a(this, permissions, new AuthListener());
		}
		
	}
	
    /**
     * The listener set here decides the result: error and cancel finish with RESULT_CANCELED, and
     * completion exchanges the verifier and registers the token.
     */
    private PPSNSConnDialog weiboAuthDialog(final SnsService sns, Uri uri) {
    	return new PPSNSConnDialog(this, sns, uri, new PPSNSConnDialog.PPChineseoAuthListener() {
			@Override
			public void onError(SnsService sns) {
				showDialog(DIAG_ERROR_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, sns);
				finish();
			}
			
			@Override
			public void onComplete(Uri uri, final SnsService sns) {
				l token = null;
				String publicKey = "";
				String secretKey = "";
				try {
					// The oauth_verifier of the callback URI is exchanged for token l, whose a()
					// and b() become the public and secret keys; any exception here shows the
					// error dialog and returns before registration.
					token = i.a().c().b(uri.getQueryParameter("oauth_verifier"));
					i.a().a(token);
					publicKey = token.a();
					secretKey = token.b();
				} catch (Exception e) {
					showDialog(DIAG_ERROR_CONFIRM_WEIBO);
					finish();
					return;
				}
				
				// onPrepare shows the loading dialog; onSuccess and onError both remove it, then
				// finish with RESULT_OK or RESULT_CANCELED.
				PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>(){
					@Override
					public void onError(Throwable e) {
						removeDialog(DIAG_LOADING);
						setActResult(RESULT_CANCELED, sns);
						finish();
					}

					public void onPrepare() {
						showDialog(DIAG_LOADING);
					};

					@Override
					public void onSuccess(Boolean result) {
						removeDialog(DIAG_LOADING);
						setActResult(RESULT_OK, sns);
						finish();
					}
				}, SnsServiceToken.getChineseSNSToken(sns, publicKey, secretKey));
			}
			
			@Override
			public void onCancel(SnsService sns) {
				showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, sns);
				finish();
			}
    	});
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIAG_ERROR_CONFIRM_WEIBO:
        	dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_weibo_conn));
        	break;
        case DIAG_ERROR_CONFIRM_KAIXIN:
        	dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_kaixin_conn));
        	break;
        case DIAG_CANCEL_CONFIRM_WEIBO:
        	dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_weibo));
        	break;
        case DIAG_CANCEL_CONFIRM_KAIXIN:
        	dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_kaixin));
        	break;
        }

        return dialog;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	dialog = null;
    }
    
    /**
     * The result intent carries the SnsService enum under "SNS", the same key whose string the
     * launching intent supplies, so the caller learns which service the result is for.
     */
    protected void setActResult(int result, SnsService sns){
		Intent data = new Intent();
		data.putExtra("SNS", sns);
		setResult(result, data);
	}
    
    /**
     * Every Kaixin callback except onAuthComplete sets RESULT_CANCELED and finishes;
     * onAuthComplete leaves the result to the registration callback.
     */
    class AuthListener implements com.a.a.a.b_2 {

		@Override
		public void onAuthComplete(Bundle values) {

			// The token is built from the bundle's access_token alone with an empty secret, unlike
			// Weibo, which passes both keys.
			PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					removeDialog(DIAG_LOADING);
					setActResult(RESULT_CANCELED, SnsService.KAIXIN);
					finish();
				}
				
				public void onPrepare() {
					showDialog(DIAG_LOADING);
				};
				
				@Override
				public void onSuccess(Boolean result) {
					removeDialog(DIAG_LOADING);
					setActResult(RESULT_OK, SnsService.KAIXIN);
					finish();
				}
			}, SnsServiceToken.getChineseSNSToken(SnsService.KAIXIN, values.getString("access_token"), ""));
        }

		@Override
		public void onAuthError(com.a.a.b.a_2 e) {
			removeDialog(DIAG_LOADING);
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		@Override
		public void onAuthCancel(Bundle values) {
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		/**
		 * A plain cancel finishes without showing any dialog.
		 */
		@Override
		public void onCancel() {
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}		

		@Override
		public void onAuthCancelLogin() {
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}
    }
}
