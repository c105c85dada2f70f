/*
 * Shows a notice page in a WebView loaded from the UpdateChecker URL, shows an optional warning
 * dialog, and plays background music. Links to any other URL open outside the app through
 * ACTION_VIEW and set externalLinkOpened. onBackgrounded reads that flag to turn the timeout off
 * while the outside app is in front, and cancelTimeout turns it back on when the user returns,
 * pausing and restarting the music to match.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.UpdateChecker;

public class NoticePopup extends BaseActivity {
	private WebView webView;

	@Override		
	public final void onBackgrounded(boolean bgmShouldPersist)
	{
		// The flag is checked before super, so the base class's backgrounding already sees the
		// timeout as disabled.
		if(this.externalLinkOpened) {
			this.timeoutEnabled = false;
		}
		super.onBackgrounded(bgmShouldPersist);
		BgmPlayer.getInstance().resetAndPause();
	}
	
	@Override		
	public final void cancelTimeout(boolean bgmShouldPersist)
	{
		// Clearing the flag here means each outside link exempts only one trip away from the app.
		if(this.externalLinkOpened) {
			this.timeoutEnabled = true;
			this.externalLinkOpened = false;
		}
		
		super.cancelTimeout(bgmShouldPersist);
		BgmPlayer.getInstance().restart();
	}	
	
	/**
	 * Set by the web client when it hands a link to another app; read and cleared by the two
	 * overrides above.
	 */
	boolean externalLinkOpened = false;
	
	private final class NoticeWebViewClient extends WebViewClient {

		private NoticePopup popup;

		private NoticeWebViewClient() {
			this.popup = NoticePopup.this;
		}

		@Override
		public final void onPageFinished(WebView webView, String url) {
			// The spinner made visible in onCreate is hidden once the page finishes loading.
			ProgressBar progressBar = (ProgressBar) popup
					.findViewById(R.id.NoticePopupProgress);
			progressBar.setVisibility(View.INVISIBLE);

			super.onPageFinished(webView, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both branches return true, so the WebView never navigates on its own; only the
			// notice URL is loaded here explicitly, and every other link goes out as an intent.
			if (url != null && url.equals(UpdateChecker.getInstance().getUrl()))
				view.loadUrl(url);
			else {
				popup.externalLinkOpened = true;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				popup.startActivity(intent);
			}

			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens MainView before this popup finishes.
		IntentManager.getInstance().startActivityByName(this, "MainView");
		IntentManager.getInstance().finishWithFade(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.keepSessionAlive = true;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_popup);
		

		BgmPlayer.getInstance().play(getApplication(), R.raw.bgm);

		// The dialog is shown only when the warning message is non-empty.
		if(ApiClient.getInstance().getWarningMessage().length() > 0 ) new AlertDialog.Builder(this).setTitle("").setMessage(ApiClient.getInstance().getWarningMessage()).setPositiveButton("OK", new NoticeDismissListener(this)).show();
		
		this.webView = new WebView(getApplication());

		this.webView.setId(2131300352);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.NoticePopup);
		// The container's layout params are copied, then the margin and size are overridden in dp
		// converted to pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				layout.getLayoutParams());

		DensityConverter dpConverter = new DensityConverter(getApplication());

		layoutParams.leftMargin = dpConverter.dpToPx(26);
		layoutParams.width = dpConverter.dpToPx(480);
		layoutParams.height = dpConverter.dpToPx(320);

		// The WebView is inserted at child index 1 of the popup layout.
		layout.addView(this.webView, 1, layoutParams);

		this.webView.setWebViewClient(new NoticeWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.getSettings().setSupportZoom(false);

		UpdateChecker updateChecker = UpdateChecker.getInstance();
		this.webView.loadUrl(updateChecker.getUrl());
		this.webView.setBackgroundColor(Color.BLACK);

		ImageButton backButton = (ImageButton) findViewById(R.id.button);
		backButton.setOnClickListener(new NoticeBackListener(this));

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.NoticePopupProgress);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down and the field cleared before the base class's onDestroy runs.
		this.webView.setVisibility(View.GONE);
		this.webView.destroyDrawingCache();
		this.webView.destroy();
		this.webView = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
