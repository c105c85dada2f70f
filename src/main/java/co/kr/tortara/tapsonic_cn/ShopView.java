/*
 * In-app shop that shows asset HTML pages in a WebView placed beside two navigation lists. mode
 * picks the section: 0 point, 1 premium music, 2 bomb item. reloadPage reads that section's page
 * and replaces its JSON script tag with inline data from pointJson, premiumJson or a built script.
 * It loads the result with an asset base URL recorded in currentUrl. Pages call back by navigating
 * to command URLs, which PageWebViewClient turns into purchases, previews through mediaPlayer, or
 * page changes. Button visibility set on page load decides what Back does.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PremiumTrack;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShopView extends BaseActivity
{
	NavigateAdapter firstAdapter;
	NavigateAdapter secondAdapter;
	Handler uiHandler;
	/**
	 * Holds POINT at position 0 and MUSIC at position 1; a row is highlighted when its position
	 * equals mode.
	 */
	ArrayList<NavItem> firstItems = new ArrayList();
	private ArrayList<NavItem> secondItems = new ArrayList();
	/**
	 * A value other than 0, 1 or 2 makes reloadPage load nothing.
	 */
	int mode = 0;
	/**
	 * Position highlighted in the second list; it is reset to 0 whenever populateSecondList
	 * rebuilds that list.
	 */
	int secondSelected = 0;
	/**
	 * While true, onBackPressed ignores Back entirely, including its sound.
	 */
	boolean busy = false;
	/**
	 * Premium preview player; null when nothing is loaded, and releaseMedia returns it to null.
	 */
	MediaPlayer mediaPlayer = null;
	/**
	 * Set by markPremiumLoaded; until then mode 1 cannot render its page from premiumJson.
	 */
	boolean premiumLoaded = false;
	boolean premiumRequested = false;
	String pointJson = "";
	String premiumJson = "";
	/**
	 * Base URL of the last page loaded from Java; onBackPressed tests it for the premium detail
	 * page.
	 */
	String currentUrl = "";
	WebView webView;
	/**
	 * Matches a tag like <script src="./json/name.json"></script>. replaceFirst swaps the first
	 * match for inline data, and Java reads '$' and '\' in that replacement text as group
	 * references and escapes.
	 */
	private String jsonScriptPattern = "\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>";
	private View.OnTouchListener touchListener = new ShopButtonTouchListener2(this);
	private View.OnClickListener clickListener = new ShopBackClickListener(this);

	final void reloadPage()
	{
		// The loading bar is made VISIBLE and the WebView INVISIBLE here; onPageFinished later
		// reverses both.
		findViewById(R.id.ShopLoadingBar).setVisibility(0);
		webView.setVisibility(4);
		webView.clearView();
		// Each case loads its page with its asset URL as base, so the page's relative links
		// resolve under layout/.
		switch (mode) {
		case 0:
			String pointPage = StorageCache.getInstance()
				.readAssetText(getApplication(), "layout/music_shop_point.html")
				.replaceFirst(jsonScriptPattern, pointJson);
			currentUrl = "file:///android_asset/layout/music_shop_point.html";
			webView.loadDataWithBaseURL(currentUrl, pointPage, "text/html", "UTF8", null);
			break;
		case 1:
			// Premium data arrives asynchronously. Until it has, a ShopLoadThread reporting to a
			// new ShopHandler is started instead. If premiumRequested is already true, nothing
			// loads and the loading bar stays up.
			if (premiumLoaded) {
				String premiumPage = StorageCache.getInstance()
					.readAssetText(getApplication(), "layout/music_shop_premium.html")
					.replaceFirst(jsonScriptPattern, premiumJson);
				currentUrl = "file:///android_asset/layout/music_shop_premium.html";
				webView.loadDataWithBaseURL(currentUrl, premiumPage, "text/html", "UTF8", null);
			} else if (!premiumRequested) {
				ShopHandler handler = new ShopHandler(this);
				Thread thread = new ShopLoadThread(this, handler);
				thread.setDaemon(true);
				thread.start();
			}
			break;
		case 2:
			// Bomb page data is built on each call by MusicScriptBuilder rather than held in a
			// field.
			String bombScript = MusicScriptBuilder.getInstance().buildBombScript();
			String bombPage = StorageCache.getInstance()
				.readAssetText(getApplication(), "layout/music_shop_item_bomb.html")
				.replaceFirst(jsonScriptPattern, bombScript);
			currentUrl = "file:///android_asset/layout/music_shop_item_bomb.html";
			webView.loadDataWithBaseURL(currentUrl, bombPage, "text/html", "UTF8", null);
			break;
		}
	}

	final void releaseMedia()
	{
		// Stops the player only if it is playing, then releases and clears it, so a repeated call
		// or a call with no player does nothing.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	final void populateSecondList()
	{
		NavItem firstSecond;
		// The list is rebuilt in place with one entry for mode 0 or 1. For mode 2 it stays empty
		// and the background image is left unchanged.
		secondItems.clear();
		ImageView bgView = (ImageView)findViewById(R.id.ShopSecondListBG);
		if (mode == 0) {
			firstSecond = new NavItem();
			firstSecond.pressedIcon = R.drawable.mpoint_btn_pr;
			firstSecond.normalIcon = R.drawable.mpoint_btn_nm;
			firstSecond.label = "POINT";
			secondItems.add(firstSecond);
			bgView.setImageResource(R.drawable.point_base);
		} else if (mode == 1) {
			firstSecond = new NavItem();
			firstSecond.pressedIcon = R.drawable.single_btn_pr;
			firstSecond.normalIcon = R.drawable.single_btn_nm;
			firstSecond.label = "SINGLE";
			secondItems.add(firstSecond);
			bgView.setImageResource(R.drawable.music_base);
		}
		secondSelected = 0;
	}

	final void refreshUserInfo()
	{
		// Views missing from the layout are skipped; any exception from the ApiClient calls leaves
		// the shop through onBackPressed.
		try {
			TextView spView = (TextView)findViewById(R.id.MyPageUserInfoSP);
			if (spView != null) {
				ApiClient userService = ApiClient.getInstance();
				spView.setText(userService.getFormattedMoneyCapped());
			}
			TextView mpView = (TextView)findViewById(R.id.MyPageUserInfoMP);
			if (mpView != null)
			{
				ApiClient userService = ApiClient.getInstance();
				mpView.setText(userService.getFormattedCouponCapped());
			}
			
		}
		catch (Exception e) { 
			onBackPressed();
			}
	}

	static void initWebView(ShopView view)
	{
		// view.new binds each client to this activity, so its callbacks reach the activity's
		// fields.
		view.webView.setWebViewClient(view.new PageWebViewClient());
		view.webView.setWebChromeClient(view.new AlertChromeClient());
		// Focus is requested with direction 130, which is View.FOCUS_DOWN.
		view.webView.requestFocus(130);
		view.webView.getSettings().setSupportZoom(false);
		// JavaScript is needed because the pages raise alerts and signal back by navigating to
		// command URLs.
		view.webView.getSettings().setJavaScriptEnabled(true);
		view.webView.setVerticalScrollBarEnabled(false);
		view.webView.setOnTouchListener(new ShopTouchFocusListener(view));
		// clearCache(true) also deletes the disk cache files, not only the in-memory cache.
		view.webView.clearCache(true);
	}

	static void addFirstListItems(ShopView view)
	{
		// Order matters: positions 0 and 1 line up with mode values 0 and 1 when NavigateAdapter
		// picks the highlighted row.
		NavItem pointItem = view.new NavItem();
		pointItem.pressedIcon = R.drawable.point_btn_pr;
		pointItem.normalIcon = R.drawable.point_btn_nm;
		pointItem.label = "POINT";
		view.firstItems.add(pointItem);
		NavItem musicItem = view.new NavItem();
		musicItem.pressedIcon = R.drawable.music_btn_pr;
		musicItem.normalIcon = R.drawable.music_btn_nm;
		musicItem.label = "MUSIC";
		view.firstItems.add(musicItem);
	}

	static boolean markPremiumLoaded(ShopView view)
	{
		// Always returns true; the flag lets reloadPage render mode 1 from premiumJson.
		view.premiumLoaded = true;
		return true;
	}

	// Shows the premium list, or the detail page of the track passed as "premiumShopTiid"
	static void loadPremiumPage(ShopView view)
	{
		// The extra holds a track tiid. A missing or non-Integer extra, or -1, means the premium
		// list is shown.
		Object extra = IntentManager.getInstance().takeExtra("premiumShopTiid");
		int trackIndex = -1;
		if (extra != null && extra instanceof Integer) {
			int tiid = ((Integer)extra).intValue();
			if (tiid != -1) {
				int i = 0;
				// trackIndex becomes the track's position in getPremiumTracks; for example, tiid
				// 57 as the fourth entry gives 3. With no match it stays -1 and the list page is
				// used.
				for (PremiumTrack track : ApiClient.getInstance().getPremiumTracks()) {
					if (track.tiid == tiid) {
						trackIndex = i;
						break;
					}
					i++;
				}
			}
		}
		String page;
		if (trackIndex == -1) {
			page = StorageCache.getInstance()
				.readAssetText(view.getApplication(), "layout/music_shop_premium.html");
			view.currentUrl = "file:///android_asset/layout/music_shop_premium.html";
		} else {
			page = StorageCache.getInstance()
				.readAssetText(view.getApplication(), "layout/music_shop_premium_detail.html");
			view.currentUrl = "file:///android_asset/layout/music_shop_premium_detail.html?arrNum=";
			// The index travels as the arrNum query on the base URL, e.g.
			// music_shop_premium_detail.html?arrNum=3. onBackPressed later matches this detail URL
			// to stop a preview.
			view.currentUrl = view.currentUrl + Integer.toString(trackIndex);
		}
		String premiumPage = page.replaceFirst(view.jsonScriptPattern, view.premiumJson);
		view.webView.loadDataWithBaseURL(view.currentUrl, premiumPage, "text/html", "UTF8", null);
	}

	@Override
	public final void onFirstFocus()
	{
		super.onFirstFocus();
		ImageView ledView = (ImageView)findViewById(R.id.common_led);
		// The background set from the animation resource is an AnimationDrawable, which is cast
		// and started once the window first gains focus.
		ledView.setBackgroundResource(R.anim.led_orange);
		AnimationDrawable anim = (AnimationDrawable)ledView.getBackground();
		anim.start();
	}

	@Override
	public final void onBackgrounded(boolean isPause)
	{
		super.onBackgrounded(isPause);
		// Any preview is released and background music paused while the screen is in the
		// background.
		releaseMedia();
		BgmPlayer.getInstance().resetAndPause();
	}

	@Override
	public final void cancelTimeout(boolean isTouch)
	{
		super.cancelTimeout(isTouch);
		// Background music restarts whenever the base class cancels its timeout.
		BgmPlayer.getInstance().restart();
	}

	public void finish()
	{
		super.finish();
		// The preview is released after super.finish, and BgmPlayer then schedules its idle check.
		releaseMedia();
		BgmPlayer.getInstance().scheduleIdleCheck();
	}

	public void onBackPressed()
	{
		if (!busy) {
			SoundEffectPlayer effectPlayer = SoundEffectPlayer.getInstance(getApplication());
			effectPlayer.playSound(2);
			View homeButton = findViewById(R.id.ShopHomeBtn);
			// The home button is VISIBLE only on a section's main page, as set in onPageFinished,
			// so Back there opens MainView and closes the shop. On any other page Back returns to
			// the section's main page through reloadPage.
			if (homeButton.getVisibility() == 0) {
				IntentManager intentManager = IntentManager.getInstance();
				intentManager.startActivityByName(this, "MainView");
				IntentManager.getInstance();
				IntentManager.finishWithFade((Activity) this);
			} else {
				// Leaving the premium detail page stops its preview and restarts the music that
				// listen_premium paused.
				if (currentUrl.matches(".*music_shop_premium_detail.html.*")) {
					releaseMedia();
					BgmPlayer.getInstance().restart();
				}
				reloadPage();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// Music is restarted and timeoutEnabled cleared before base initialization runs.
		BgmPlayer.getInstance().restart();
		timeoutEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_view);
		findViewById(R.id.ShopLoadingBar).setVisibility(0);
		// The WebView is built in code with the application context instead of coming from the
		// layout.
		webView = new WebView(getApplication());
		webView.setId(R.id.common_web_view);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.ShowViewLayout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rootLayout.getLayoutParams());
		DensityConverter converter = new DensityConverter(getApplication());
		// Position and size are fixed values passed through DensityConverter.dpToPx.
		layoutParams.leftMargin = converter.dpToPx(153);
		layoutParams.topMargin = converter.dpToPx(43);
		layoutParams.width = converter.dpToPx(353);
		layoutParams.height = converter.dpToPx(277);
		View secondList = rootLayout.findViewById(R.id.ShopSecondList);

		// The WebView is inserted right after ShopSecondList among the root's children, so it is
		// drawn above that list and every earlier child. If the list is not found, index 0 puts it
		// first.
		int insertIndex = 0;
		int count = rootLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (secondList == rootLayout.getChildAt(i)) {
				insertIndex = i + 1;
				break;
			}
		}
		rootLayout.addView(webView, insertIndex, layoutParams);
		// Stays hidden until a page finishes loading.
		webView.setVisibility(4);
		refreshUserInfo();
		IntentManager intentManager = IntentManager.getInstance();
		// An Integer extra under "ShopView" picks the starting section; otherwise mode stays 0.
		Object extra = intentManager.takeExtra("ShopView");
		if (extra != null && extra instanceof Integer) {
			mode = ((Integer)extra).intValue();
		}
		// initWebView relies on webView having been created above.
		initWebView(this);
		addFirstListItems(this);
		ListView firstListView = (ListView)findViewById(R.id.ShopFirstList);
		firstAdapter = new NavigateAdapter(getApplication(), R.layout.left_navigate_list, firstItems);
		firstListView.setAdapter(firstAdapter);
		firstListView.setOnItemClickListener(new ShopFirstListClickListener(this));

		ListView secondListView = (ListView)findViewById(R.id.ShopSecondList);
		secondAdapter = new NavigateAdapter(getApplication(), R.layout.right_navigate_list, secondItems);
		secondListView.setAdapter(secondAdapter);
		secondListView.setOnItemClickListener(new ShopSecondListClickListener(this));

		// The second list is filled only after its adapter has been bound to the same secondItems
		// list.
		populateSecondList();

		// uiHandler is assigned before the loader thread starts, since the thread receives only
		// the activity.
		uiHandler = new ShopMessageHandler(this);
		Thread thread = new ShopLoadThread2(this);
		thread.setDaemon(true);
		thread.start();

		ImageButton homeButton = (ImageButton)findViewById(R.id.ShopHomeBtn);
		// The home and back buttons share one click listener and one touch listener.
		homeButton.setOnClickListener(clickListener);
		homeButton.setOnTouchListener(touchListener);

		ImageButton backButton = (ImageButton)findViewById(R.id.ShopBackBtn);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
	}

	protected void onDestroy()
	{
		// The WebView is torn down before super.onDestroy. webView is null afterwards, so no later
		// callback may use it.
		webView.clearCache(true);
		webView.removeAllViews();
		webView.removeAllViewsInLayout();
		webView.setVisibility(8);
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Adapter for both navigation lists. It reads items through an ArrayAdapter built over the
	 * given list, so in-place changes to firstItems or secondItems appear once the list redraws.
	 */
	final class NavigateAdapter extends BaseAdapter
	{
		private ArrayAdapter<NavItem> adapter;
		private ShopView owner;
		private LayoutInflater inflater;

		public NavigateAdapter(Application app, int layoutId, ArrayList<NavItem> items)
		{
			owner = ShopView.this;
			adapter = new ArrayAdapter(app, layoutId, items);
			inflater = (LayoutInflater)app.getSystemService("layout_inflater");
		}

		private NavItem getItemAt(int index)
		{
			return adapter.getItem(index);
		}

		public final int getCount()
		{
			return adapter.getCount();
		}

		public final Object getItem(int position)
		{
			return getItemAt(position);
		}

		public final long getItemId(int position)
		{
			// A row's id is simply its position.
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent)
		{
			View rootView;
			try {
				// A fresh row is inflated on every call, with the layout chosen by the parent
				// list's id. convertView is returned only when inflation fails.
				rootView = inflater.inflate((parent.getId() == R.id.ShopFirstList) ? R.layout.left_navigate_list : R.layout.right_navigate_list, null);
			} catch (Exception e) {
				return convertView;
			}
			try {
				ImageView navButton = (ImageView)rootView.findViewById(R.id.NavigateListButton);
				// First-list rows compare their position with mode and second-list rows with
				// secondSelected to choose the pressed or normal icon; for example, mode 1
				// highlights MUSIC.
				if (parent.getId() == R.id.ShopFirstList) {
					navButton.setImageResource((owner.mode == position) ?
						getItemAt(position).pressedIcon : getItemAt(position).normalIcon);
				} else if (parent.getId() == R.id.ShopSecondList) {
					navButton.setImageResource((owner.secondSelected == position) ?
						getItemAt(position).pressedIcon : getItemAt(position).normalIcon);
				}

				((TextView)rootView.findViewById(R.id.NavigateListText)).setText(getItemAt(position).label);
			}
			catch (Exception e) {}

			return rootView;
		}
	}

	/**
	 * Icon resource ids and label for one navigation row; the icons default to 0 until set.
	 */
	final class NavItem
	{
		private ShopView owner;
		int pressedIcon;
		int normalIcon;
		String label;

		NavItem()
		{
			owner = ShopView.this;
			pressedIcon = 0;
			normalIcon = 0;
			label = "";
		}
	}

	final class AlertChromeClient extends WebChromeClient
	{
		private ShopView owner;

		AlertChromeClient()
		{
			this((byte)0);
		}

		private AlertChromeClient(byte b)
		{
			owner = ShopView.this;
		}

		public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			// A JavaScript alert becomes a non-cancelable native dialog whose button hands the
			// JsResult to JsConfirmClickListener. Returning true keeps the WebView from showing
			// its own dialog.
			new AlertDialog.Builder(owner)
				.setMessage(message)
				.setPositiveButton(17039370, new JsConfirmClickListener(this, result))
				.setCancelable(false)
				.create()
				.show();
			return true;
		}
	}

	/**
	 * Handles every navigation. Command URLs run shop actions, premium and point asset pages are
	 * re-read with injected JSON, the bomb page is blocked, and any other URL loads as is.
	 */
	private final class PageWebViewClient extends WebViewClient
	{
		private ShopView owner;

		PageWebViewClient()
		{
			this((byte)0);
		}

		private PageWebViewClient(byte b)
		{
			owner = ShopView.this;
		}

		public final void onPageFinished(WebView view, String url)
		{
			// Shows the page and sets the loading bar INVISIBLE.
			owner.webView.setVisibility(0);
			owner.findViewById(R.id.ShopLoadingBar).setVisibility(4);
			ShopView shopView = owner;
			// The three section main pages show the home button. Any other URL, including the
			// premium detail page, shows the back button instead, and 8 (GONE) hides the other
			// one.
			boolean showHome = url.matches(".*music_shop_point.html.*|.*music_shop_premium.html.*|.*music_shop_item_bomb.html.*");
			shopView.findViewById(R.id.ShopHomeBtn).setVisibility(showHome ? 0 : 8);
			shopView.findViewById(R.id.ShopBackBtn).setVisibility(!showHome ? 0 : 8);
		}

		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Command branches are tested in order and the first match wins. So buy_point is
			// caught before the broader point test, and any command URL containing "ready" stops
			// at the first branch.
			if (url.matches(".*tapsonicapp.*")) {
				if (url.matches(".*ready.*")) {
					owner.findViewById(R.id.ShopLoadingBar).setVisibility(4);
					owner.webView.setVisibility(0);
				} else if (url.matches(".*goShop.*")) {
					owner.reloadPage();
				} else if (url.matches(".*buy_point.*")) {
					// pcid is everything from just after "pcid=" to the end of the URL; ApiClient
					// builds the payment URL, which is loaded in the same WebView.
					int pcidIndex = url.indexOf("pcid=") + 5;
					String pcid = url.substring(pcidIndex, url.length());
					owner.webView.loadUrl(ApiClient.getInstance().buildPayUrl(pcid));
				} else if (url.matches(".*point.*")) {
					// The amount lies between the first '=' and the first '&', so ...?point=300&x
					// gives 300. It is added to the coupon balance, then the header and page
					// refresh.
					int eqIndex = url.indexOf("=");
					int ampIndex = url.indexOf("&");
					int amount = Integer.parseInt(url.substring(eqIndex + 1, ampIndex));
					ApiClient.getInstance().addCoupon(amount);
					owner.refreshUserInfo();
					owner.reloadPage();
				} else if (url.matches(".*buy_item.*")) {
					ShopView shopView = owner;
					// pbid lies between "pbid=" and "&name", and the URL-encoded name between
					// "name=" and "&coupon", so the parameters must come in that order.
					int pbidStart = url.indexOf("pbid=") + 5;
					int pbidEnd = url.indexOf("&name");
					int pbid = Integer.parseInt(url.substring(pbidStart, pbidEnd));
					int nameStart = url.indexOf("name=") + 5;
					int nameEnd = url.indexOf("&coupon");
					String encoded = url.substring(nameStart, nameEnd);
					String name = URLDecoder.decode(encoded);

					AlertDialog.Builder builder = new AlertDialog.Builder(shopView);
					StringBuilder message = new StringBuilder();
					message.append(name);
					// The message is the decoded name followed by a fixed suffix. The positive
					// button passes pbid to PurchaseClickListener and the negative one goes to
					// CancelDialogListener.
					message.append("\uc744(\ub97c) \uad6c\ub9e4 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
					builder.setMessage(message.toString())
						.setCancelable(false)
						.setPositiveButton("\ub124", new PurchaseClickListener(shopView, pbid))
						.setNegativeButton("\uc544\ub2c8\uc624", new CancelDialogListener(shopView));

					AlertDialog dialog = builder.create();
					dialog.show();
				} else if (url.matches(".*buy_premium.*")) {
					// Parameters arrive as slid=...&tiid=...&no...; for example, slid=2&tiid=57&no
					// gives count 2 and pbid 57.
					int pbidStart = url.indexOf("tiid=") + 5;
					int pbidEnd = url.indexOf("&no");
					int pbid = Integer.parseInt(url.substring(pbidStart, pbidEnd));

					int count = Integer.parseInt(url.substring(url.indexOf("slid=") + 5, url.indexOf("&tiid")));

					ArrayList<PremiumTrack> trackList = ApiClient.getInstance().getPremiumTracks();
					int foundIndex = -1;
					int i = 0;

					// An unknown tiid leaves foundIndex at -1, and the URL then has no effect.
					for (i = 0; i < trackList.size(); ++i) {
						PremiumTrack track = trackList.get(i);
						if (pbid == track.tiid) {
							foundIndex = i;
							break;
						}
					}

					if (foundIndex != -1) {
						int coupons = ApiClient.getInstance().getCoupon();
						int price = trackList.get(foundIndex).coupon;

						// With fewer coupons than the track's price, only a one-button notice
						// shows. Otherwise PREMIUM_TICKET_BUY is formatted with the track title,
						// and PremiumPurchaseListener receives the URL, tiid and slid.
						if (coupons < price) {
							AppSettings settings = AppSettings.getInstance();
							String message = "";
							String button = "";
							try {
								message = settings.cipher.getString("PREMIUM_TICKET_NOT_ENOUGH");
								button = settings.cipher.getString("PREMIUM_TICKET_OK");
							}
							catch (JSONException e) {
								message = "";
							}
							DialogHelper.showSingleButtonDialog(
								owner, "", message, button, null);
						} else {
							String message = "";
							String left = "";
							String right = "";
							String trackTitle = trackList.get(foundIndex).trackName;

							PremiumPurchaseListener listener =
								new PremiumPurchaseListener(owner, url, pbid, count);

							AppSettings settings = AppSettings.getInstance();
							try {
								message = String.format(settings.cipher.getString("PREMIUM_TICKET_BUY"), trackTitle);
								left   = settings.cipher.getString("PREMIUM_TICKET_OK");
								right  = settings.cipher.getString("PREMIUM_TICKET_CANCEL");
							} catch (JSONException e) {
								message = "";
								left = "";
							}

							DialogHelper.showDialog(owner, "", message, left, right, listener);
						}
					}
				} else if (url.matches(".*listen_premium.*")) {
					// The previous preview and the background music stop before a new preview
					// starts.
					owner.releaseMedia();
					BgmPlayer.getInstance().resetAndPause();

					int pbidStart = url.indexOf("tiid=") + 5;
					int len = url.length();
					// tiid runs from just after "tiid=" to the end of the URL.
					int pbid = Integer.parseInt(url.substring(pbidStart, len));

					ArrayList<PremiumTrack> list = ApiClient.getInstance().getPremiumTracks();
					String audioUrl = null;
					int i = 0;
					for (i = 0; i < list.size(); i++) {
						PremiumTrack track = list.get(i);
						if (pbid == track.tiid) {
							audioUrl = list.get(i).listenUrl;
							break;
						}
					}

					// Only a non-empty listenUrl is played; a tiid with no matching track does
					// nothing.
					if (audioUrl != null && audioUrl.length() > 0) {
						Uri uri = Uri.parse(audioUrl);

						try {
							owner.mediaPlayer = new MediaPlayer();
							owner.mediaPlayer.setDataSource(owner, uri);
							owner.mediaPlayer.setAudioStreamType(3);
							owner.mediaPlayer.setOnBufferingUpdateListener(new ShopMediaBufferingListener(owner));
							owner.mediaPlayer.setOnCompletionListener(new ShopMediaCompletionListener(owner));
							owner.mediaPlayer.setOnErrorListener(new ShopMediaErrorListener(owner));
							owner.mediaPlayer.setOnInfoListener(new ShopMediaInfoListener(owner));
							owner.mediaPlayer.setOnPreparedListener(new ShopMediaPreparedListener(owner));
							owner.mediaPlayer.setOnSeekCompleteListener(new ShopMediaSeekListener(owner));
							// prepareAsync returns at once, and the listeners above take over from
							// there. Stream type 3 is the music stream.
							owner.mediaPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							// On a setup error the player reference is dropped.
							owner.mediaPlayer = null;
						} catch (SecurityException e) {
							e.printStackTrace();
							owner.mediaPlayer = null;
						} catch (IllegalStateException e) {
							e.printStackTrace();
							owner.mediaPlayer = null;
						} catch (IOException e) {
							e.printStackTrace();
							owner.mediaPlayer = null;
						}
					}
				} else if (url.matches(".*play_premium.*")) {
					IntentManager intentManager = IntentManager.getInstance();
					// play_premium opens SingleMusicView and closes the shop with a fade.
					intentManager.startActivityByName(owner, "SingleMusicView");
					IntentManager.getInstance();
					IntentManager.finishWithFade((Activity) owner);
				}
			} else if (url.matches(".*music_shop_premium.*\\.html.*")) {
				String premiumPageUrl = url.replaceFirst(".*android_asset\\/", "").replaceFirst("\\?.*", "");
				String premiumPage = StorageCache.getInstance()
					.readAssetText(owner.getApplication(), premiumPageUrl)
					.replaceFirst(owner.jsonScriptPattern, owner.premiumJson);
				owner.currentUrl = url;
				view.loadDataWithBaseURL(url, premiumPage, "text/html", "UTF8", null);
			} else if (url.matches(".*music_shop_point\\.html.*")) {
				String pageUrl = url.replaceFirst(".*android_asset\\/", "").replaceFirst("\\?.*", "");
				String pointPage = StorageCache.getInstance()
					.readAssetText(owner.getApplication(), pageUrl)
					.replaceFirst(owner.jsonScriptPattern, owner.pointJson);
				owner.currentUrl = url;
				view.loadDataWithBaseURL(url, pointPage, "text/html", "UTF8", null);
			} else if (url.matches(".*music_shop_item_bomb\\.html.*")) {
				// Navigation to the bomb page is consumed without loading anything.
				return true;
			} else {
				owner.currentUrl = url;
				view.loadUrl(url);
			}
			// Always true, so the WebView never follows a URL on its own.
			return true;
		}
	}
}
