/*
 * Shows a WebView dialog that opens a given authorization page for a social service and reports
 * the outcome to a PPChineseoAuthListener. onCreate builds a progress spinner, a vertical
 * container and the WebView, and sizes the dialog by orientation and screen density. The spinner
 * is shown as each page starts and hidden as it finishes. When the page redirects to a URL with
 * this app's scheme, the service found in that URL is reported with onComplete. Back presses are
 * reported with onCancel; load errors and cancelling the spinner or the dialog are reported with
 * onError.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.model.SnsService;
import com.brareno.ui.R;

public class PPSNSConnDialog extends Dialog {
	
	/**
	 * Prefix of the redirect URLs that the WebView hands back to the app instead of loading.
	 */
	private final String URL_HEADER = "brareno://";

	private final String URL_WEIBO = "weibo";
	private final String URL_KAIXIN = "kaixin";

	private LinearLayout mContent;

	WebView mWebView;

	ProgressDialog mSpinner;

	/**
	 * Dialog size in density-independent pixels as width and height, scaled by screen density in
	 * onCreate.
	 */
	private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	private static final float[] DIMENSIONS_PORTRAIT = { 280, 465 };
	
	private Uri uri;
	private Activity act;
	SnsService svc;
	PPChineseoAuthListener snsOauthListener;
	
	/**
	 * Receives the result of the flow; the svc passed back on cancel and error is the one given to
	 * the constructor.
	 */
	public interface PPChineseoAuthListener{
		
		public void onComplete(Uri uri, SnsService svc);
		
		public void onCancel(SnsService svc);
		
		public void onError(SnsService svc);
	}

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public PPSNSConnDialog(Activity activity, SnsService svc, Uri uri, PPChineseoAuthListener listener) {
		super(activity);
		this.act = activity;
		this.svc = svc;
		this.uri = uri;
		this.snsOauthListener = listener;
	}
	
	/**
	 * Needs mContent and mSpinner to exist first: loadUrl starts a page load whose onPageStarted
	 * calls mSpinner.show().
	 */
	private void setUpWebView(){
		
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new PPWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(uri.toString());
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		mWebView.getSettings().setUseWideViewPort(true);
		// A wide viewport with the far zoom level makes the page render zoomed out to fit the
		// small dialog.
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		mContent.addView(mWebView);
	}
	
	private class PPWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            stopSpinner();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mSpinner.show();
            super.onPageStarted(view, url, favicon);
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			stopSpinner();
			dismiss();
			
			snsOauthListener.onError(svc);
		}

		/**
		 * Returning true keeps the WebView from trying to load the app-scheme URL itself.
		 * URL_WEIBO is checked before URL_KAIXIN, so a URL holding both words is reported as WEIBO
		 * whatever svc was given. Any other app-scheme URL reports onError but leaves the dialog
		 * open.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean b = false;
			if(url.startsWith(URL_HEADER)){
				
				if(url.contains(URL_WEIBO)){
					Uri uri = Uri.parse(url);
					snsOauthListener.onComplete(uri, SnsService.WEIBO);
					
					stopSpinner();
					dismiss();
				}
				else if(url.contains(URL_KAIXIN)){
					Uri uri = Uri.parse(url);
					snsOauthListener.onComplete(uri, SnsService.KAIXIN);
					
					stopSpinner();
					dismiss();
				}
				else{
					stopSpinner();
					snsOauthListener.onError(svc);
				}
				b = true;
			} else {
				// URLs outside the app scheme fall through to the default handling, so the WebView
				// loads them itself.
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}
	}

	/**
	 * The null check covers calls that come before onCreate has created the spinner.
	 */
	final void stopSpinner() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
	}
	
	/**
	 * Calls dismiss rather than super.onBackPressed, which would cancel the dialog and fire the
	 * cancel listener, reporting onError after onCancel.
	 */
	@Override
	public void onBackPressed() {
		stopSpinner();
		snsOauthListener.onCancel(svc);
		mWebView.stopLoading();
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());

		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(act.getString(R.string.pp_loading));
		
		// Cancelling the spinner while a page loads closes the whole dialog as well and counts as
		// an error.
		mSpinner.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				stopSpinner();
				dismiss();
				
				snsOauthListener.onError(svc);
			}
		});
		
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setUpWebView();
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait is chosen when the display is taller than it is wide. At density 1.5, portrait
		// gives 280 * 1.5 + 0.5 = 420.5, which truncates to 420, and 465 * 1.5 + 0.5 = 698; the
		// added 0.5 rounds to the nearest pixel.
		float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f),
				(int) (dimensions[1] * scale + 0.5f)));

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// The catch makes sure the dialog is still dismissed and onError is still reported
				// if stopping the WebView or the spinner throws.
				try {
					mWebView.stopLoading();
					if (mSpinner != null && mSpinner.isShowing()) {
						stopSpinner();
					}
					dismiss();
					
					snsOauthListener.onError(svc);
				} catch (Throwable t) {
					dismiss();
					
					snsOauthListener.onError(svc);
				}
			}
		});
	}
}
