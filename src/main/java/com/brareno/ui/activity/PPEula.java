/*
 * Shows one of three terms documents in a WebView, picked by the "id" extra. onCreate tiles the
 * background and raises the loading overlay. It then wires the WebView so that full progress hides
 * the overlay, and a load error hides the page behind a failure dialog whose button runs
 * onBackPressed. Finally setTitleAndContent sets the title and starts the load. The right-hand
 * button finishes the activity.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * <pre>
 * eula / eula_loc / eula_pay 약관을 표시한다.
 * </pre>
 *
 */
public class PPEula extends PPBaseActivity {
	
	/**
	 * Overlay that covers the content until the page reports full progress. It stays null when the
	 * layout lacks it.
	 */
	private View loadingLayout;
	/**
	 * Set only when the overlay exists, so a non-null value here also means loadingLayout is
	 * non-null, which setLoading relies on.
	 */
	private View loadingImage;
	
	@SuppressWarnings("deprecation")
	final void setLoading(boolean loading){
		// Without the progress image the overlay is never toggled, either on or off.
		if (loadingImage==null) return;
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		else {
			ScrollView sv = (ScrollView) findViewById(R.id.pp_loaded);
			if (sv != null) {
				// Scroll resets to the top when loading ends, so the terms are shown from their
				// start.
				sv.fullScroll(View.FOCUS_UP);
			}
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The "id" value is matched ignoring case; any value other than eula_loc or eula_pay falls
	 * back to the general EULA. Each URL is a string resource formatted with the host and port of the
	 * configured target server.
	 */
	private void setTitleAndContent(WebView webView, String intent)
	{
		TextView title = (TextView) findViewById(R.id.pp_title_text);
		String url;
		String host_url;

		if (intent.equalsIgnoreCase("eula_loc")) {
			title.setText(getString(R.string.pp_eula_loc));
			host_url = getString(R.string.pp_eula_loc_url, RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).hostAndPort);
			url = host_url;
		} else if (intent.equalsIgnoreCase("eula_pay")) {
			title.setText(getString(R.string.pp_payment_terms_of_service));
			host_url = getString(R.string.pp_eula_pay_url, RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).hostAndPort);
			// Only the payment terms get a local_cd query parameter, set to the name of the
			// current locale code constant.
			url = host_url + "?local_cd=" + Util.getLocaleCode().name();
		} else {
			title.setText(getString(R.string.pp_eula));
			host_url = getString(R.string.pp_eula_url, RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).hostAndPort);
			url = host_url;
		}
		webView.loadUrl(url);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_eula);
		LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.container);

        @SuppressWarnings("deprecation")
		BitmapDrawable bgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pp_bg_pattern);
		// REPEAT on both axes tiles the pattern across the layout instead of stretching a single
		// copy.
		bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		backgroundLayout.setBackgroundDrawable(bgDrawable);
		
		loadingLayout = findViewById(R.id.pp_loading_layout);
		loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
		if (loadingImage != null) {
			setLoading(true);
		}

		final WebView webView = (WebView) findViewById(R.id.pp_eula_webview);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The overlay hides only at full progress, and repeated reports of 100 just hide
				// it again.
				if (newProgress == 100)
					setLoading(false);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Hiding the WebView keeps the browser's error page from showing behind the
				// confirm dialog.
				webView.setVisibility(View.GONE);
				
				UIHelper.showConfirmDiag(PPEula.this, getString(R.string.pp_err_message_fail),  false, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
					
				});
			}
		});

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

		// The "id" extra must be present, because a missing one gives null and the toString call
		// throws.
		setTitleAndContent(webView, getIntent().getStringExtra("id").toString());
		
		Button closeBtn = (Button) findViewById(R.id.pp_right_button);
		closeBtn.setText(R.string.pp_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
