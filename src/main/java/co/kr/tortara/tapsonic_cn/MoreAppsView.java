package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.kr.tortara.api.AppConfig;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.DeviceIdProvider;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

public class MoreAppsView extends BaseActivity {
    private WebView webView;
    boolean externalLaunched = false;

    class MoreAppsWebViewClient extends WebViewClient {
    	private MoreAppsView activity;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // List pages load inside this WebView and show the progress bar, which onPageFinished
            // hides again.
            if(url.matches("http://m\\.bugs\\.co\\.kr/bugsapp/list/BUGS/.*")) {
            	
                activity.findViewById(R.id.MoreAppProgress).setVisibility(View.VISIBLE);
                view.loadUrl(url);
            }
            else if(url.startsWith("tapsonicapp://")) {
                // view.getUrl() is the page now shown, not the clicked link, so a scheme call made
                // from a page on any other host is swallowed without effect.
                if(!isAppPage(view.getUrl())) {
                    return true;
                }
                if(url.startsWith("tapsonicapp://getDeviceId")) {
                    // The device id goes into the script call as a raw argument, so the loaded
                    // page must define sendDeviceID.
                    view.loadUrl("javascript:sendDeviceID(" + DeviceIdProvider.getDeviceId2(activity.getApplication()) + ")");
                }
                else if(url.startsWith("tapsonicapp://callBrowser")) {
                    int startIndex = -1;
                    int endIndex = -1;
                    for(int i = 0; i < url.length(); ++i) {
                        if(url.charAt(i) == '(') {
                            startIndex = i + 1;
                            continue;
                        }
                        else if(url.charAt(i) == ')') {
                            endIndex = i;
                            continue;
                        }
                    }
                    // Both brackets must be found and '(' must come before ')'; with no brackets
                    // both indexes stay -1 and nothing is launched.
                    if(startIndex < url.length() && endIndex > 0 && startIndex < endIndex) {
                        String replacedUrl = url.substring(startIndex, endIndex);
                        Intent local_intent = new Intent("android.intent.action.VIEW", Uri.parse(replacedUrl));
                        startActivity(local_intent);
                    }
                }
            }
            else {
        		// Set before launching so that the onBackgrounded call that follows already sees
        		// it.
        		activity.externalLaunched = true;
                Uri dumpUri = Uri.parse(url);
                Intent local_intent = new Intent("android.intent.action.VIEW", dumpUri);
                startActivity(local_intent);            	
            }
            // Returning true for every URL means the WebView never navigates by itself; list pages
            // load only through the explicit loadUrl above.
            return true;
        }
        private boolean isAppPage(String pageUrl) {
            if(pageUrl == null) {
                return false;
            }
            // A URL with no authority part gives a null host and is treated as not allowed.
            String host = Uri.parse(pageUrl).getHost();
            if(host == null) {
                return false;
            }
            // The host of the start page is allowed too; if the configured URL has no host, only
            // the hard-coded host passes.
            String appHost = Uri.parse(AppConfig.newsEventUrl).getHost();
            return host.equalsIgnoreCase("m.bugs.co.kr")
                    || (appHost != null && host.equalsIgnoreCase(appHost));
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        	activity.findViewById(R.id.MoreAppProgress).setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }
		private MoreAppsWebViewClient(){activity = MoreAppsView.this;}
    };
    final class MoreAppsChromeClient extends WebChromeClient {
    	private MoreAppsView activity;
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, 
                        new JsConfirmListener2(this, result))
                .setCancelable(false)
                .create()
                .show();
            return true;
        }
		private MoreAppsChromeClient(){activity=MoreAppsView.this;}
    };
    @Override
    public final void onBackgrounded(boolean home) {
    	// timeoutEnabled must be cleared before the parent handler runs, so that a trip to another
    	// app does not start the timeout.
    	if(externalLaunched)
    		super.timeoutEnabled = false;
    	super.onBackgrounded(home);
    	BgmPlayer.getInstance().resetAndPause();
    }
    @Override public final void cancelTimeout(boolean home) {
    	// Turns the timeout back on only after an outside launch, and clears the flag so that the
    	// next backgrounding is timed normally.
    	if(externalLaunched) {
    		super.timeoutEnabled = true;
    		externalLaunched = false;
    	}
    	super.cancelTimeout(home);
    	BgmPlayer.getInstance().restart();
    }
    @Override public void finish() {
        super.finish();
    	BgmPlayer.getInstance().scheduleIdleCheck();
    }
    @Override
    public void onBackPressed() {
        // Back always goes to MainView with a fade, whatever screen came before.
        SoundEffectPlayer.getInstance(getApplication()).playSound(2);
        IntentManager.getInstance().startActivityByName(this, "MainView");
        IntentManager.getInstance();
        IntentManager.finishWithFade(this);
    }
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
    	BgmPlayer.getInstance().restart();
        super.onCreate(savedInstanceState);
        Application context = getApplication();
        
        setContentView(R.layout.moreapps_view);
        ((ProgressBar)findViewById(R.id.MoreAppProgress)).setVisibility(View.VISIBLE);
        
        // The WebView is built in code with the application context and inserted as child 1 of the
        // base layout.
        webView = new WebView(getApplication());
        webView.setId(2131300352);
        RelativeLayout baseView = (RelativeLayout)this.findViewById(R.id.MoreAppsView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(baseView.getLayoutParams());
        DensityConverter densityCvt = new DensityConverter(context);
        // The 26 dp and 46 dp offsets and the 480 by 320 dp box are converted to pixels for the
        // current screen density.
        params.leftMargin = densityCvt.dpToPx(26);
        params.topMargin = densityCvt.dpToPx(46);
        params.width = densityCvt.dpToPx(480);
        params.height = densityCvt.dpToPx(320);
        baseView.addView(webView,1,params); 
        
        webView.setWebViewClient(new MoreAppsWebViewClient());
        webView.setWebChromeClient(new MoreAppsChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(AppConfig.newsEventUrl);
        
        ImageButton backBtn = (ImageButton)this.findViewById(R.id.button);
        backBtn.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onDestroy() {
    	// The WebView is hidden, its cache dropped and destroyed, and the field set to null before
    	// the activity itself is torn down.
    	webView.setVisibility(View.GONE);
    	webView.destroyDrawingCache();
    	webView.destroy();
    	webView = null;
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
