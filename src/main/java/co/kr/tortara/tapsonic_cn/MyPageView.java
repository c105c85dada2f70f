/*
 * Shows the user's page from a bundled HTML file and carries out the actions the page asks for
 * through links. loadMyPage builds a query string from ApiClient balances, the AppSettings toggles
 * (copied into GameState fields) and EnvironmentConfig flags. It runs on create, after a coupon is
 * accepted, and on the result of request 12288. Links containing tapsonicapp open popups, redeem
 * coupons or save settings. PairRegistry.register guards popups, and isFree blocks the home button
 * and the back key while one is open. emailOpened and brareNoOpened mark a trip to another screen,
 * so that onBackgrounded pauses the timeout and cancelTimeout restores it.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.facebook.FacebookShare;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;

import com.brareno.ui.PPImpl;

import java.util.ArrayList;

public class MyPageView extends BaseActivity {
	
	private ArrayList<String> history;
	private int defaultState = 1;
	private int alternateState = 2;
	int selectedIndex = 0;
	
	
	private View.OnTouchListener homeTouchListener = new MyPageHomeTouchListener(this);
	private HomeButtonListener homeClickListener = new HomeButtonListener();
	
	private WebView webView = null;
	/**
	 * Set when the mail chooser is launched and cleared in cancelTimeout.
	 */
	private boolean emailOpened = false;
	/**
	 * Set before the PPImpl screen opens; cleared in cancelTimeout or in onResume, where it also
	 * restarts the music.
	 */
	private boolean brareNoOpened = false;
	private TopBarLayout topBar = null;
	
	
	
	final class MyPageChromeClient extends WebChromeClient {
		private MyPageView activity;
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Turns a page alert into a native dialog that cannot be cancelled, with the JsResult
            // handed to the OK button's listener; returning true stops the WebView's own dialog.
            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, 
                        new MyPageJsResultListener(this, result))
                .setCancelable(false)
                .create()
                .show();
            return true;
        }
        private MyPageChromeClient(){this((byte) 0);}
        private MyPageChromeClient(byte initFlags)
		{
			activity = MyPageView.this;
		}
    };
	
	public final class HomeButtonListener implements View.OnClickListener {
		private MyPageView activity;
		@Override
		public final void onClick(View v) {
			// Clicks do nothing while any popup is registered against MyPageView.
			if(PairRegistry.isFree("MyPageView")) {
				switch(v.getId()) {
					case R.id.MyPageHomeBtn:
						activity.onBackPressed();
						break;
				}
			}
		}
		private HomeButtonListener(){activity = MyPageView.this;}
	}
	final class MyPageWebViewClient extends WebViewClient {
		private MyPageView activity;
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// loadMyPage hides the WebView while it loads; this shows it again and hides the
			// progress view if the layout has one.
			activity.webView.setVisibility(View.VISIBLE);
			View progress = activity.findViewById(R.id.MyPageProgress);
			if(null != progress)
			{
				progress.setVisibility(View.INVISIBLE);
			}
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The branches are checked in order with full matches wrapped in .*, so the first
			// keyword found anywhere in the URL wins.
			if(url.matches(".*tapsonicapp.*"))
			{
				// This pattern ends in t* rather than .*, so the URL must end with open_accoun
				// followed by any number of t characters.
				if(url.matches(".*open_account*")) {
					// The popup opens only if registration succeeds; the activity is passed to it
					// as a shared object, and the result comes back as request 2.
					if(PairRegistry.register("OpenAccountPopup", "MyPageView")) {
						IntentManager.getInstance().putSharedObject("AccountPopup_GetParent", activity);
						IntentManager.getInstance().startActivityByNameForResult(activity, "AccountPopup", 2);
					}
				}
				else if(url.matches(".*open_brareno.*")){
					activity.brareNoOpened = true;
					// Music is paused before the PPImpl screen opens; a logged-in user gets the
					// dashboard, anyone else the sign-up screen with request code 456.
					BgmPlayer.getInstance().resetAndPause();
					if(PPImpl.getInstance().isLogin())
						PPImpl.getInstance().openDashboard(activity);
					else 
						PPImpl.getInstance().openSignUp(activity, 456);
				}
				else if(url.matches(".*open_facebook.*")) {
					if(PairRegistry.register("OpenFaceBook", "MyPageView")) {
						new FacebookShare(activity).login(new MyPageListener(this));
					}
				}
				else if(url.matches(".*open_twitter.*")) {
					if(PairRegistry.register("OpenTwitter", "MyPageView")) {
						// The caller's name is stored in GameState.lastMessage before TwitterPopup
						// starts as request 1.
						GameState.lastMessage = "MyPageView";
						IntentManager.getInstance().startActivityByNameForResult(activity, "TwitterPopup", 1);
					}
				}
				else if(url.matches(".*send_coupon.*"))
				{
					// Runs only if something follows the last '='. The code is the text after the
					// first '=' (up to any second '='), or an empty string if it is shorter than 2
					// characters; e.g. "...send_coupon?code=AB12" gives "AB12", and "...code=A"
					// gives "".
					if(url.length() > url.lastIndexOf('=')+1) {
						String value;
						if(url.split("=")[1].length() >= 2) {
							value = url.split("=")[1];
						} else {
							value = "";
						}
						// On success the user info is fetched again and the page reloaded, so that
						// the new balances appear in its query string.
						if(ApiClient.getInstance().provideTicket(value))
							{	
								ApiClient.getInstance().fetchMyInfo();
								activity.loadMyPage();
							}
							String messageKey;
							// Maps the API result code to a message key: 1000 success, 7511, 7520
							// and 7510 to specific error messages, and any other code to null.
							switch(ApiClient.getInstance().getResultCode()) {
							case 1000:
								messageKey = "TICKET_SUCESS";
								break;
							case 7511:
								messageKey = "INPUT_TICKET_COUPON_ERR_MSG";
								break;
							case 7520:
								messageKey = "INPUT_TICKET_DUP_VAL_ERR_MSG";
								break;
							case 7510:
								messageKey = "INPUT_TICKET_UNKNOW_ERR_MSG";
								break;
							default:
								messageKey = null;
							}
							try{
								AlertDialog popup = DialogHelper.createSingleButtonDialog(activity, "",
									AppSettings.getInstance().cipher.getString(messageKey),
									AppSettings.getInstance().cipher.getString("COMMON_MODAL_CANCEL"),
									null);
								popup.setOnDismissListener(new MyPageDismissListener(activity));
								popup.show();
							}catch(JSONException e) {
								PairRegistry.removeByName("SendMyPageMusicCoupon");
							}
						}
				}
				else if(url.matches(".*set_vibration.*"))
				{
					// The setting is on only when the text after the first '=' equals "on" in any
					// case. It is stored as "1" for on and "2" for off under the key Vibration,
					// and GameState.facebookShared becomes true unless the stored value is "2".
					boolean On = url.split("=")[1].equalsIgnoreCase("on");
					String after;
					AppSettings.getInstance();
					GameState.facebookShared = AppSettings.isVibrationOn(activity.getApplication());
					AppSettings.getInstance();
					after = On ? "1" : "2";
					AppPrefs.getInstance();
					AppPrefs.putString(activity.getApplication(), "Vibration", after);
					GameState.facebookShared = Integer.parseInt(after) != 2;
				}
				else if(url.matches(".*set_impact_sfx.*"))
				{
					// Same on/off handling as above, stored under EffectVoice and mirrored into
					// GameState.nonstopMode.
					boolean On = url.split("=")[1].equalsIgnoreCase("on");
					String after;
					AppSettings.getInstance();
					GameState.nonstopMode = AppSettings.isEffectVoiceOn(activity.getApplication());
					AppSettings.getInstance();
					after = On ? "1" : "2";
					AppPrefs.getInstance();
					AppPrefs.putString(activity.getApplication(), "EffectVoice", after);
					GameState.nonstopMode = (Integer.parseInt(after) == 2 ? false : true);
				}
				else if(url.matches(".*set_warning_3g.*"))
				{
					// Same on/off handling, stored under MobileAlert and mirrored into
					// GameState.mobileAlert.
					boolean On = url.split("=")[1].equalsIgnoreCase("on");
					String after;
					AppSettings.getInstance();
					GameState.mobileAlert = AppSettings.isMobileAlertOn(activity.getApplication());
					AppSettings.getInstance();
					after = On ? "1" : "2";
					AppPrefs.getInstance();
					AppPrefs.putString(activity.getApplication(), "MobileAlert", after);
					GameState.mobileAlert = (Integer.parseInt(after) == 2 ? false : true);
				}
				else if(url.matches(".*set_push_option.*")){
					// Same on/off handling, stored under PushAlert and mirrored into
					// GameState.autoPlay.
					boolean On = url.split("=")[1].equalsIgnoreCase("on");
					String after;
					AppSettings.getInstance();
					GameState.autoPlay = AppSettings.isMobileAlertOn(activity.getApplication());
					AppSettings.getInstance();
					after = On ? "1" : "2";
					AppPrefs.getInstance();
					AppPrefs.putString(activity.getApplication(), "PushAlert", after);
					GameState.autoPlay=(Integer.parseInt(after) == 2 ? false : true);
				}
			}
			else if(url.matches(".*mailto.*")) {
				// Marks the trip away so the timeout is suspended while the mail app is open.
				activity.emailOpened = true;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
				sendIntent.setType("plain/text");
				// The body lists the device model, OS release, device email and app version, each
				// after its text label. If any lookup throws, the intent keeps only the extras
				// already added.
				try{
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppSettings.getInstance().cipher.getString("CS_MAIL_ADDRESS")});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_SUBJECT"));
					String body = "";
					ApiClient.getInstance();
					body += (AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_DEVICE") + (Build.MODEL + "\n"));
					ApiClient.getInstance();
					body += (AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_OS") + ( Build.VERSION.RELEASE + "\n"));
					AppSettings.getInstance();
					body += (AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_ADDRESS") + (AppSettings.getDeviceEmail(activity.getApplication()) + "\n"));
					AppSettings.getInstance();
					body += (AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_VERSION") + (AppSettings.getAppVersion(activity.getApplication()) + "\n"));
					sendIntent.putExtra(Intent.EXTRA_TEXT, body);			
				}catch(Exception e)	{}
				try{
					activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
				} catch(android.content.ActivityNotFoundException e){
					// When no app can send mail, a short toast is shown instead; if its text
					// cannot be read, nothing is shown.
					try{
						Toast.makeText(activity.getApplication(), AppSettings.getInstance().cipher.getString("MAIL_TEMPLETE_ERROR"), Toast.LENGTH_SHORT).show();
					}catch(JSONException e2){}
				}
			}
			else
			{
				// Any other link loads inside this WebView.
				view.loadUrl(url);
			}
			return true;
		}
		private MyPageWebViewClient(){this((byte) 0);}
		private MyPageWebViewClient(byte initFlags)
		{
			activity = MyPageView.this;
		}
	}
	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();
		ImageView b = (ImageView)findViewById(R.id.common_led);
		// Puts the orange LED animation on the shared LED view and starts it once the window first
		// gains focus.
		b.setBackgroundResource(R.anim.led_orange);
		((AnimationDrawable)b.getBackground()).start();
	}
	@Override
	public final void onBackgrounded(boolean home) {
		// The timeout is paused while the user is in the mail app or the PPImpl screen.
		if(emailOpened || brareNoOpened) {
			super.timeoutEnabled = false;
		}
		super.onBackgrounded(home);
		BgmPlayer.getInstance().resetAndPause();
	}
	@Override public final void cancelTimeout(boolean home) {
		// Turns the timeout back on and clears both flags after the return, so the next
		// backgrounding is timed normally.
		if(emailOpened || brareNoOpened) {
			super.timeoutEnabled = true;
			emailOpened = false;
			brareNoOpened = false;
		}
		super.cancelTimeout(home);
		BgmPlayer.getInstance().restart();
	}
    @Override public void finish() {
        super.finish();
    	BgmPlayer.getInstance().scheduleIdleCheck();
    }
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        BgmPlayer.getInstance().restart();
        super.onActivityResult(requestCode, resultCode, data);
        // When request 12288 ends with a "YES" purchased extra and result 1000, a sound plays,
        // combo resets and SingleLoadingView replaces this screen; any other outcome refreshes the
        // top bar and the page.
        if (requestCode == 12288) {
			if( (String)IntentManager.getInstance().getExtra("purchased") == "YES"
    			&& 1000 == resultCode) {
				SoundEffectPlayer.getInstance(getApplication()).playSound(4);
				GameState.combo = 0;
		        IntentManager.getInstance().startActivityByName(this, "SingleLoadingView");
		        finish();
			}
			else {
				topBar.updatePoints();
				loadMyPage();
			}
        }
    }
    
	@Override
    public void onBackPressed()
    {
        // Back is ignored while a popup is registered against MyPageView.
        if(PairRegistry.isFree("MyPageView"))
        {
    	    SoundEffectPlayer.getInstance(this.getApplication()).playSound(2);
        	IntentManager.getInstance().startActivityByName(this, "MainView");
        	IntentManager.getInstance();
            IntentManager.finishWithFade(this);
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BgmPlayer.getInstance().restart();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_view);
		
		history = new ArrayList<String>();
		history.add("");
		
		ImageButton backbtn = (ImageButton) findViewById(R.id.MyPageHomeBtn);
        backbtn.setOnClickListener(homeClickListener);
        backbtn.setOnTouchListener(homeTouchListener);
        
		View anchorView = this.findViewById(R.id.MyPageHomeBtn);
		
		webView = new WebView(getApplication());
        webView.setId(2131300352);
        
        RelativeLayout baseView = (RelativeLayout)this.findViewById(R.id.MyPageViewTopBase);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(baseView.getLayoutParams());
        DensityConverter densityCvt = new DensityConverter(getApplication());
        // The 26 dp and 43 dp offsets and the 480 by 277 dp box are converted to pixels for the
        // current density.
        params.leftMargin = densityCvt.dpToPx(14+12);
        params.topMargin = densityCvt.dpToPx(38+5);
        params.width = densityCvt.dpToPx(480);
        params.height = densityCvt.dpToPx(277);
        // 홈 버튼 바로 다음 위치에 웹뷰를 넣고, 없으면 맨 앞에 넣음
        int anchor_index = 0;
        int view_cnt = baseView.getChildCount();
        for(int i = 0; i < view_cnt; ++i) {
        	if(anchorView == baseView.getChildAt(i)) {
        		anchor_index=i+1;
        		break;
        	}
        }
        baseView.addView(webView,anchor_index,params);

        webView.setWebViewClient(new MyPageWebViewClient());
        webView.setWebChromeClient(new MyPageChromeClient());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts and DOM storage are turned on for the bundled page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        // The top bar has to exist before loadMyPage, because loadMyPage calls
        // topBar.updatePoints.
        webView.setOnTouchListener(new MyPageTouchListener(this));
        RelativeLayout parent = (RelativeLayout)this.findViewById(R.id.CommonTopViewParent);
        topBar = new TopBarLayout(getApplicationContext(),TopBarLayout.TopBarStyle.FullSize);
    	parent.addView(topBar);        
        loadMyPage();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the music paused when the PPImpl screen opened, then clears the flag.
		if(brareNoOpened) {
			BgmPlayer.getInstance().restart();
			brareNoOpened = false;
		}
	}
	
	private void loadMyPage()
	{
		// Clears the cache, disk files included, before each reload of the page.
		webView.clearCache(true);
		String starPointStr = ApiClient.getInstance().getFormattedMoney();
		String musicPointStr = ApiClient.getInstance().getFormattedCoupon();
		String blastStr = ApiClient.getInstance().getFormattedTicket();
		
		// The four toggles are read fresh from storage into GameState, so the page always shows
		// the saved values.
		AppSettings.getInstance();
		GameState.facebookShared = AppSettings.isVibrationOn(getApplication());
		AppSettings.getInstance();
		GameState.nonstopMode = AppSettings.isEffectVoiceOn(getApplication());
		AppSettings.getInstance();
		GameState.mobileAlert = AppSettings.isMobileAlertOn(getApplication());
		AppSettings.getInstance();
		GameState.autoPlay = AppSettings.isPushAlertOn(getApplication());
		
		String vibrationStr = GameState.facebookShared ? "on" : "off";
		String effectVoiceStr = GameState.nonstopMode ? "on" : "off";
		String mobileAlertStr = GameState.mobileAlert ? "on" : "off";
		String pushAlertStr = GameState.autoPlay ? "on" : "off";
		// Gives e.g. "?star_point=…&vibration=on&…&sns_flag=…", with each toggle as "on" or "off"
		// and each flag taken from EnvironmentConfig as is.
		String PostData = "?" +
				"star_point="+ starPointStr +
				"&music_point="+ musicPointStr +
				"&sonic_blast=" + blastStr + 
				"&vibration="+vibrationStr +
				"&push_option="+pushAlertStr +
				"&impact_sfx="+effectVoiceStr +
				"&warning_3g="+mobileAlertStr +
				"&sonic_blast_flag=" + EnvironmentConfig.getConfigValue("sonic_blast") +
				"&pmang_plus_flag=" + EnvironmentConfig.getConfigValue("brareno") +
				"&push_option_flag=" + EnvironmentConfig.getConfigValue("push_alert") +
				"&bugs_coupon=" + EnvironmentConfig.getConfigValue("mypage.bugs_coupon") +
				"&sns_flag=" + EnvironmentConfig.getConfigValue("sns_flag");

		
		// The format string has no placeholder, so the result is the asset path unchanged.
		String url = String.format("file:///android_asset/layout/music_mypage.html",getApplicationInfo().dataDir);
	    webView.loadUrl(url + PostData);
	    // The page stays hidden with the progress view shown until onPageFinished shows it again.
	    webView.setVisibility(View.INVISIBLE);
	    View progress = findViewById(R.id.MyPageProgress);
	    if(null != progress)
	    {
	        progress.setVisibility(View.VISIBLE);
	    }
        // Updates the top bar's points along with the page.
        topBar.updatePoints();
	}
}
