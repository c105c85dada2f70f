/*
 * Hosts the payment entry web page in a WebView and turns what the page reports into the activity
 * result. onCreate picks a controller from the configured payment gateway and lets it open the
 * entry page. The WebView client and the JavaScript bridge then drive a loading dialog with a 14
 * second timeout, track the current page type from the URL fragment, and send errors to a dialog
 * whose dismissal finishes the activity. Result data pushed through the bridge is decoded and
 * parsed into currentResultCode and, on success, resultIntent, which finish() hands to the caller
 * through setResult.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPPaymentInputActivity extends PPBaseActivity {
	/**
	 * The same string names the JavaScript bridge object and is the URL prefix that
	 * shouldOverrideUrlLoading treats as a request to close.
	 */
	static final String CUSTOM_URL_SCHEME = "brareno";

	WebView webView = null;

	/**
	 * IDs for the managed dialogs built in onCreateDialog; showError swaps the loading dialog for
	 * the error dialog.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_ERROR = 890;

	PayController controller;

	protected PPConfig.PG pg;

	/**
	 * Maps the code string reported by the page to the result code that finish() passes to
	 * setResult; OK and ERR use the standard Activity codes, the other two use custom values.
	 */
	private enum ResultCode {
		ERR("ERR", Activity.RESULT_CANCELED),
		ERR_MOBILE_GAMEAUTH("API_ERR_MOBILE_GAMEAUTH", 1123901),
		OK("API_OK", Activity.RESULT_OK),
		UNKNOWN("UNKNOWN", 1123900);

		String codeValue;

		int resCode;

		ResultCode(final String codeValue, final int resCode) {
			this.codeValue = codeValue;
			this.resCode = resCode;
		}

		/**
		 * Gets result code by code value.
		 *
		 * @param code the code
		 * @return the result code by code value
		 */
		static ResultCode getResultCodeByCodeValue(final String code) {
			if (code != null) {
				// Matching is by prefix in declaration order, so "API_OK_1" gives OK and "ERR_X"
				// gives ERR; null, or a code matching no prefix, gives UNKNOWN.
				for (ResultCode rc : values()) {
					if (code.startsWith(rc.codeValue)) {
						return rc;
					}
				}
			}
			return UNKNOWN;
		}
	}

	ProductBase.ProductType productType;

	PaymentRequestInfo reqInfo;

	ResultCode currentResultCode = ResultCode.ERR;

	/**
	 * Set only by processResult when the code is OK.
	 */
	Intent resultIntent = null;

	/**
	 * The default constructor.
	 */
	public PPPaymentInputActivity() {
	}

	/**
	 * Wraps the product that getResult builds from the parsed fields as the "data" extra.
	 */
	private Intent generateResultIntent(final HashMap<String, String> resultMap) {
		return new Intent().putExtra("data", this.getResult(resultMap));
	}

	/**
	 * Turns "code=API_OK&id=null&amt=100" into {code=API_OK, amt=100}; code starts as ERR, so a
	 * result without a code field maps to ERR, and pairs with no value such as "x=" or "x" are
	 * skipped.
	 */
	private HashMap<String, String> generateResultParamMap(final String result) {
		HashMap<String, String> r = new HashMap<String, String>();
		r.put(FIELD_CODE, ResultCode.ERR.codeValue);
		final String[] arrValues = result.split("&");
		for (int i = 0; i < arrValues.length; i++) {
			// Only the text before the first '=' and the text between the first and second '=' are
			// kept, as key and value.
			final String[] keys = arrValues[i].split("=");
			if (keys.length != 1 && !keys[1].equals("null")) {
				r.put(keys[0], keys[1]);
			}
		}
		return r;
	}

	final String FIELD_CODE = "code";

	/**
	 * True between a page start, or loadingStart from the page, and its finish or timeout; while
	 * it is set, shouldOverrideUrlLoading blocks every navigation.
	 */
	final AtomicBoolean isLoading = new AtomicBoolean(false);

	enum BackType {
		NONE, APP, WEB
	}

	/**
	 * backType decides what the back key does once a page has loaded; isCancelable decides whether
	 * back is honoured while a page is still loading.
	 */
	enum PageType {
		TERMS(BackType.WEB, true), HOME(BackType.APP, false), CHECK(
				BackType.APP, false), RESULT(BackType.APP, true);

		BackType backType;
		boolean isCancelable;

		PageType(BackType backType, boolean isCancelable) {
			this.backType = backType;
			this.isCancelable = isCancelable;
		}
	}

	/**
	 * Starts as HOME and is replaced only through getPageType when a page finishes loading.
	 */
	PageType pageType = PageType.HOME;

	/**
	 * Reads the text after the last '#' case-insensitively, so "...pay#result" gives RESULT; no
	 * '#', a '#' at index 0, or an unknown name keeps the current page type.
	 */
	private PageType getPageType(final String url) {
		PageType rt = this.pageType;
		int idx_q = url.lastIndexOf("#");
		if (idx_q > 0) {
			String stype = url.substring(idx_q + 1).toUpperCase();
			for (PageType p : PageType.values()) {
				rt = p.name().equals(stype) ? p : rt;
			}
		}
		return rt;
	}

	/**
	 * Holds the single pending timeout, so each new load can cancel the previous one before
	 * posting its own.
	 */
	AtomicReference<Runnable> timeoutRunnable = new AtomicReference<Runnable>();

	Handler handler = PPCore.getInstance().getHandler();

	/**
	 * Start loading.
	 */
	private void startLoading() {
		showDialog(DIAG_LOADING);
		isLoading.set(true);
		// Once the result page has been reached, a new load makes the outcome unknown, so the code
		// becomes UNKNOWN until the page sends data.
		if (this.pageType == PageType.RESULT) {
			currentResultCode = ResultCode.UNKNOWN;
		}

		handler.removeCallbacks(timeoutRunnable.get());
		timeoutRunnable.set(new Runnable() {
			@Override
			public void run() {
				webView.stopLoading();
				isLoading.set(false);
				showError();
			}
		});
		// If neither onPageFinished nor loadingStop arrives within 14000 ms, the timeout stops the
		// WebView and shows the error dialog, which finishes the activity when dismissed.
		handler.postDelayed(timeoutRunnable.get(), 14000);
	}

	private void stopLoading(final String url) {
		webView.stopLoading();
		handler.removeCallbacks(timeoutRunnable.get());
		if (url != null) {
			// Only a finished page URL updates the page type; bridge calls and onDestroy pass null
			// and leave it unchanged.
			this.pageType = getPageType(url);
		}
		isLoading.set(false);

		// A failure here is logged and swallowed, so callers such as onDestroy still complete.
		try {
			removeDialog(DIAG_LOADING);
		} catch (Throwable t) {
			Log.w("pplus", "dialog remove failed on stopLoading", t);
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.pp_webview_payment);

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setUserAgent(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		webView.setWebViewClient(new PPWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.d("pplus", String.format("%s(%d) %s", sourceID, lineNumber,
						message));
			}

			// Replaces the WebView's own alert with the app's confirm dialog; the JsResult must be
			// confirmed or cancelled so the page's script goes on, and the dialog is kept in
			// jsAlert so finish() can dismiss it.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				jsAlert = UIHelper.makeConfirmDiag(PPPaymentInputActivity.this,
						message, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result.confirm();
					}
				}, R.string.pp_confirm);
				jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						result.cancel();
					}
				});
				jsAlert.show();
				return true;
			}
		});
		// Exposes CustomBridge to page scripts as the global object "brareno".
		webView.addJavascriptInterface(new CustomBridge(), CUSTOM_URL_SCHEME);
	}

	class PPWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("pplus_temp", "shouldOvv..." + url);
			// Returning true tells the WebView not to load the URL, so link taps during a load are
			// dropped.
			if (isLoading.get()) {
				return true;
			}

			// A URL with the "brareno" prefix is a close request from the page, handled by
			// finishing with the current result.
			if (url.startsWith(CUSTOM_URL_SCHEME)) {
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.w("pplus", "err:" + errorCode + "," + failingUrl);
			currentResultCode = ResultCode.ERR;
			// Running onPageFinished clears the loading dialog and timeout and records the failing
			// URL's page type before the error dialog appears.
			this.onPageFinished(view, failingUrl);
			showError();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stopLoading(url);

			// A page whose title starts with "Apache Tomcat" is taken as a server error page
			// rather than payment content.
			if (url != null && webView.getTitle() != null
					&& webView.getTitle().startsWith("Apache Tomcat")) {
				currentResultCode = ResultCode.ERR;
				showError();
			}
			// Submits the PayGate form once the terms have been agreed to
			if (pg == PPConfig.PG.PAYGATE) {
				webView.loadUrl("javascript:(function(){ if( typeof(paygate) != \"undefined\" && typeof(eula_agree) != \"undefined\" && eula_agree == true) { doTransaction(document.PGIOForm);   } })()");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startLoading();
		}

	}

	/**
	 * Show error.
	 */
	final void showError() {
		// Blanks the WebView so the failed page does not stay visible behind the error dialog.
		webView.loadData("", "text/html", "utf-8");
		removeDialog(DIAG_LOADING);
		showDialog(DIAG_ERROR);
	}

	Dialog jsAlert = null;

	/**
	 * Called from page JavaScript through the "brareno" object to close the activity, toggle the
	 * loading state, run script URLs and hand over result data.
	 */
	private class CustomBridge {
		@JavascriptInterface
		public void close() {
			finish();
		}

		// The page calls the bridge on the WebView's own thread; the dialogs and the WebView are
		// touched on the UI thread.
		@JavascriptInterface
		public void loadingStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startLoading();
				}
			});
		}

		@JavascriptInterface
		public void loadingStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopLoading(null);
					setResult(Activity.RESULT_CANCELED);
				}
			});
		}

		@JavascriptInterface
		public void loadScript(final String script) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The string goes to loadUrl as it is, so the page must send a full URL, such
					// as a javascript: one.
					webView.loadUrl(script);
				}
			});
		}

		@JavascriptInterface
		public void setData(String data) {
			setData(false, data);
		}

		/**
		 * Parses the data at once and, when finish is true, closes the activity so the caller
		 * receives the new result.
		 */
		@JavascriptInterface
		public void setData(boolean finish, String data) {
			PPPaymentInputActivity.this.processResult(data);
			if (finish) {
				finish();
			}
		}
	}

	/**
	 * Takes the page's URL-encoded result string and sets currentResultCode and, for OK,
	 * resultIntent, both of which finish() reports.
	 */
	private void processResult(String data) {
		Log.d("pplus_temp", "html result:" + data);
		try {
			// If decoding fails, the raw string is parsed as it stands.
			data = URLDecoder.decode(data, "utf-8");
		} catch (Throwable t) {
			if (PPCore.isLoggable(LogLevel.WARN)) {
				Log.w("pplus", "payment result decode failed", t);
			}
		}
		// Set before parsing, so a parse failure, for example on null data, leaves UNKNOWN rather
		// than the earlier code.
		this.currentResultCode = ResultCode.UNKNOWN;
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			resultMap = generateResultParamMap(data);
			this.currentResultCode = ResultCode.getResultCodeByCodeValue(resultMap
					.get(FIELD_CODE));
		} catch (Throwable t) {
			if (PPCore.isLoggable(LogLevel.WARN)) {
				Log.w("pplus", "payment result parsing failed", t);
			}
		}

		// Only a successful code builds a result intent; otherwise resultIntent keeps its earlier
		// value, which is null unless an earlier OK set it.
		if (this.currentResultCode == ResultCode.OK) {
			PPPaymentInputActivity.this.resultIntent = generateResultIntent(resultMap);
		}
	}

	@Override
	public void finish() {
		// The JavaScript alert is dismissed before finishing so it does not outlive the activity
		// window.
		if (jsAlert != null && jsAlert.isShowing()) {
			try {
				jsAlert.dismiss();
			} catch (Throwable t) {
				Log.w("pplus", "js alert close error", t);
			}
		}
		// With no result data the code is still the initial ERR, so the caller sees
		// RESULT_CANCELED with no intent.
		setResult(currentResultCode.resCode, resultIntent);
		super.finish();
	}

	protected int getContentViewId() {
		return R.layout.pp_payment;
	}

	/**
	 * Any type other than APP, including a missing one, builds a VaProduct.
	 */
	public ProductBase getResult(HashMap<String, String> map) {
		if (productType == ProductBase.ProductType.APP) {
			return AppProduct.generateFromMap(map);
		} else {
			return VaProduct.generateFromMap(map);
		}
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// While a page is still loading, back is ignored on HOME and CHECK; on TERMS and RESULT it
		// goes through the default back handling and then still reaches the switch below.
		if (webView.getProgress() < 100) {
			if (!this.pageType.isCancelable) {
				return;
			}
			super.onBackPressed();
		}

		switch (this.pageType.backType) {
			case WEB:
				if (webView.canGoBack()) {
					// On the terms page the page's own goHome() script runs instead of stepping
					// back through WebView history.
					if (this.pageType == PageType.TERMS) {
						webView.loadUrl("javascript:goHome()");
					} else {
						this.webView.goBack();
					}
				}
				break;
			case APP:
				this.finish();
				break;
			case NONE:
				break;
		}
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		setBackground();
		// The request info and product type come from the starting intent under these keys and are
		// handed to the chosen controller.
		reqInfo = getIntent().getParcelableExtra(
				"PAYMENT_REQUEST_INFO");
		productType = (ProductBase.ProductType) getIntent()
				.getSerializableExtra("PRODUCT_TYPE");
		pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		// The configured payment gateway picks which controller opens the entry page.
		switch (pg) {
			case MOBILI:
				controller = new MobiliancePayController(productType, reqInfo);
				break;
			case CYBERPAY:
				controller = new CyberpayController(productType, reqInfo);
				break;
			case PAYGATE:
				controller = new PaygateController(productType, reqInfo);
		}
		// The WebView must be set up here, before the controller loads its entry page into it.
		initWebView();
		controller.openEntryPage(webView);
	}

	private void setBackground() {
        LinearLayout container = (LinearLayout) findViewById(R.id.payment_container);
        BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.pp_bg_pattern);
        // Repeats the pattern in both directions to fill the container.
        bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        container.setBackgroundDrawable(bd);
    }

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// A dialog shown through showDialog is cached until removeDialog; stopLoading and
		// showError remove the loading dialog, so it is built anew for each load.
		if (id == DIAG_LOADING) {
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_loading);

		} else if (id == DIAG_ERROR) {
			dialog = UIHelper.makeConfirmDiag(this,
					getString(R.string.pp_error_network_diag), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, R.string.pp_confirm);

			// Dismissing the error dialog, by its button or otherwise, ends the activity with the
			// current result code.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PPPaymentInputActivity.this.finish();
				}
			});
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending timeout and clears the loading dialog so nothing fires against the
		// destroyed activity.
		stopLoading(null);
		super.onDestroy();
	}

}
