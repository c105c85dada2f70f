/*
 * Popup activity that shows a challenge page in a WebView and turns links with the tapsonicapp
 * scheme into actions: close, start the challenge, or open the shop. Each action ends the activity
 * with a fade and a result code for the caller: OK to start, 1 for the shop, 0 for close or Back.
 * Other links load in the WebView as usual.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.R;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.UrlParser;

public class StarChallengePopup extends BaseActivity {

	private WebView webView;
	private RelativeLayout container;
	
	public StarChallengePopup() {
		super();
		
		this.webView = null;
	}

	private final class TapsonicUrlClient extends WebViewClient {

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overrideUrlLoading = false;
			
			UrlParser parser = UrlParser.parse(url);
			String scheme = parser.getScheme();
			
			if (scheme.equalsIgnoreCase("tapsonicapp")) {
				SoundEffectPlayer.getInstance(StarChallengePopup.this.getApplication()).playSound(0);
				
				String path = parser.getPath();
				if (path.equalsIgnoreCase("close")) {
					StarChallengePopup.this.closePopup();
				} else if (path.equalsIgnoreCase("challenge")) {
					ChallengeManager challenge = ChallengeManager.getInstance();
					ApiClient client = ApiClient.getInstance();
					
					// The challenge starts only when its coupon count is at most the client's;
					// otherwise the user is sent to the shop.
					if (challenge.getCoupon() <= client.getCoupon()) {
						IntentManager manager = IntentManager.getInstance();

						manager.setResultOk(StarChallengePopup.this);
						
						manager = IntentManager.getInstance();
						manager.finishWithFade(StarChallengePopup.this);
					} else {
						StarChallengePopup.this.openShop();
					}
				} else if (path.equalsIgnoreCase("item_shop")) {
					StarChallengePopup.this.openShop();
				}
				
				// Any tapsonicapp URL is consumed, even with an unknown path, so the WebView never
				// tries to load the custom scheme.
				overrideUrlLoading = true;
			}
			
			// False lets the WebView load ordinary URLs itself.
			return overrideUrlLoading;
		}
		
	}
	
	/**
	 * Result code 1 asks the caller to open the shop.
	 */
	public final void openShop()
	{
		IntentManager manager = IntentManager.getInstance();
		manager.setResultCode(this, 1);
		
		manager = IntentManager.getInstance();
		manager.finishWithFade(this);
	}
	
	/**
	 * Result code 0 marks a plain close, also used for Back.
	 */
	public final void closePopup()
	{
		IntentManager manager = IntentManager.getInstance();
		manager.setResultCode(this, 0);
		
		manager = IntentManager.getInstance();
		manager.finishWithFade(this);
	}
	
	@Override
	public void onBackPressed()
	{
		closePopup();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_challenge_popup);
		this.container = (RelativeLayout) findViewById(R.id.LayoutView);
		
		View view = findViewById(R.id.WebViewFrameView);
		// The WebView is created in code and copies a placeholder view's layout params, so it
		// takes that view's place in the container.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
		
		WebView webView = new WebView(this.getApplicationContext());
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayoutParams(layoutParams);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new TapsonicUrlClient());
		// Makes the WebView take focus when touched.
		webView.setOnTouchListener(new WebTouchListener(this));
		
		this.webView = webView;
		this.container.addView(this.webView);
		
		ChallengeManager mgr = ChallengeManager.getInstance();
		this.webView.loadUrl(mgr.getPopupUrl());
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		this.webView.stopLoading();
	}
}
