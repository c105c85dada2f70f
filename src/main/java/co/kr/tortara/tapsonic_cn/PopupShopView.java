/*
 * Runs an in-app shop screen: a category list on the left and a WebView, added in code, that shows
 * the page for the selected tab. showCurrentPage picks the content from currentTab. Tab 0 is a
 * coin page, either a bundled HTML asset or a URL from ShopManager. Tab 1 is a premium page built
 * from an asset with inline data, or a background loader starts first. Tab 2 is a plain image. The
 * pages call back through URLs containing "tapsonicapp", which shouldOverrideUrlLoading turns into
 * purchases, previews, page reloads or closing the shop. The fields shared across these paths are
 * currentTab, currentUrl, the injected script strings, purchased and mediaPlayer.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.music.ShopManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PopupShopView extends BaseActivity {
	// 카테고리 어댑터
	CategoryAdapter adapter;
	
	/**
	 * Created in onCreate and set to null in onDestroy; every page load goes through it.
	 */
	WebView webView;
	Handler handler;
	/**
	 * Filled once by initCategories; a category's position in this list is the value currentTab
	 * takes for it.
	 */
	ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
	/**
	 * 0 = coin, 1 = premium, 2 = bulk; showCurrentPage branches on it and the adapter uses it to
	 * pick the pressed icon.
	 */
	int currentTab = 0;
	/**
	 * While true, onBackPressed ignores the press entirely, even the sound and the exit.
	 */
	boolean busy = false;
	/**
	 * Preview player for premium tracks; stopMusic releases it and resets it to null.
	 */
	MediaPlayer mediaPlayer = null;
	/**
	 * When true, showCurrentPage builds the premium tab from the asset page; when both this and
	 * premiumDataLoaded are false, it starts a loader thread instead.
	 */
	boolean premiumLoaded = false;
	boolean premiumDataLoaded = false;
	/**
	 * Reported back through IntentManager as "purchased" YES/NO when the shop closes.
	 */
	boolean purchased = false;
	boolean ownerImgCacheLoading = false;
	int purchasedTiid = 0;
	/**
	 * Inline script text that replaces the placeholder script tag in the asset pages; empty until
	 * filled.
	 */
	String pointHtmlScript = "";
	String premiumHtmlScript = "";
	String pointJson = "";
	String premiumJson = "";
	/**
	 * Last page the shop navigated to; onBackPressed checks it to detect the premium detail page.
	 */
	String currentUrl = "";
	/**
	 * Coupon amount remembered between a buy_point callback and the result of request 901; it is
	 * credited only on RESULT_OK.
	 */
	private int pendingPoint = 0;

	/**
	 * Matches a tag such as <script src="./_json/list.json"></script>; replaceFirst swaps the
	 * first such tag for inline data, so the page gets its data without reading the JSON file.
	 */
	private String scriptTagPattern = "\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>";
	
	/** 샵 페이지별 뷰관련 */
	final void showCurrentPage() {
		// The loading bar stays visible and the WebView hidden until onPageFinished or a "ready"
		// callback reveals them.
		setLoadingVisible(true);
		webView.setVisibility(View.INVISIBLE);
		
		webView.clearView();
		
		// 1. 코인 페이지
		if (currentTab == 0) {
			final String NativeSID = Natives.NativeGetSID();
	
			// Only for SID "141" is the coin page built from the asset with the point data
			// injected and limitPoint=1 in its base URL.
			if(NativeSID.equals("141"))
			{
				StorageCache.getInstance();
				String resultData = StorageCache.readAssetText(getApplication(), "layout/popup_shop_point.html");
				resultData = resultData.replaceFirst(scriptTagPattern, pointHtmlScript);
				currentUrl = "file:///android_asset/layout/popup_shop_point.html?limitPoint=1";
				webView.loadDataWithBaseURL(currentUrl, resultData, "text/html", "UTF8", null);
			}
			else
			{
				ShopManager sm = ShopManager.getInstance();
				
				// If loadShopData returns false, nothing is loaded and the loading bar stays up.
				if (sm.loadShopData(getApplication())) {
					String url = ShopManager.getInstance().getPopupUrl();
					webView.loadUrl(url);
				}
			}
		}
		// 2. 프리미엄 페이지
		else if (currentTab == 1) {
			// 프리미엄팩 데이터 있음
			if (premiumLoaded) {
				StorageCache.getInstance();
				String resultData = StorageCache.readAssetText(getApplication(), "layout/popup_shop_premium.html");
				resultData = resultData.replaceFirst(scriptTagPattern, premiumHtmlScript);
				currentUrl = "file:///android_asset/layout/popup_shop_premium.html?premium_pass_flag=off";
				webView.loadDataWithBaseURL(currentUrl, resultData, "text/html", "UTF8", null);
			}
			// 프리미엄팩 데이터 없음
			else if (!premiumDataLoaded) {
				// The loader thread reports to PopupShopRefreshHandler; as a daemon it does not
				// keep the process alive. If premiumLoaded is false but premiumDataLoaded is true,
				// neither branch runs and no page loads.
				PopupShopRefreshHandler mPointLoader =  new PopupShopRefreshHandler(this);
				Thread loader = new PremiumProductLoader(this, mPointLoader);
				loader.setDaemon(true);
				loader.start();
			}
		}
		// 3. 벌크팩 페이지
		else if (currentTab == 2) {
			currentUrl = "file:///android_asset/money_base.jpg";
			// The bulk tab is a top-level page, so the back button is hidden here and
			// onBackPressed will close the shop.
			setBackButtonVisible(false);

			webView.loadUrl(currentUrl);
		}
	}
	
	// 현재 재생중인 미디어 플레이어를 정지
	final void stopMusic() {
		// Calling this with no player does nothing; after it runs mediaPlayer is null, so the next
		// preview creates a fresh player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	// 유저 재화 표시 갱신
	final void updateUserInfo() {
		// Any exception while updating the balance labels closes the shop through onBackPressed.
		try {
			TextView userInfoSP = (TextView)(findViewById(R.id.MyPageUserInfoSP));
			
			if (userInfoSP != null ) {
				userInfoSP.setText(ApiClient.getInstance().getFormattedMoneyCapped());
			}
			
			TextView userInfoMP = (TextView)(findViewById(R.id.MyPageUserInfoMP));
			
			if (userInfoMP != null ) {
				userInfoMP.setText(ApiClient.getInstance().getFormattedCouponCapped());
			}
		} catch (Exception e) {
			onBackPressed();
		}
	}
	
	/** 뒤로 가기 버튼 셋팅 */
	private void setBackButtonVisible(boolean visible) {
		// Also acts as state: onBackPressed treats GONE as "on a top-level tab page" and closes
		// the shop, and VISIBLE as "inside a sub-page".
		findViewById(R.id.ShopBackBtn).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setLoadingVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.ShopLoadingBar).setVisibility(View.VISIBLE);
		} else {
		findViewById(R.id.ShopLoadingBar).setVisibility(View.INVISIBLE);
		}
	}
	
	// 서버 버전을 이전 버전으로 저장
	static void savePrevVersion(PopupShopView view) {
		// Stores the current server version as "previous", so isVersionChanged returns false until
		// the server reports a different version.
		String updatedVersion = ApiClient.getInstance().getServerVersion();
		AppSettings.getInstance();
		AppSettings.setPrevVersion(view.getApplication(), updatedVersion);
	}
	
	// 웹뷰 설정
	static void setupWebView(PopupShopView view) {
		view.webView.setWebViewClient(view.new ShopWebViewClient());
		view.webView.setWebChromeClient(view.new ShopChromeClient());
		view.webView.requestFocus(View.FOCUS_DOWN);
		view.webView.getSettings().setSupportZoom(false);
		view.webView.getSettings().setJavaScriptEnabled(true);
		view.webView.setHorizontalScrollBarEnabled(false);
		view.webView.setVerticalScrollBarEnabled(false);
		view.webView.setBackgroundColor(0xFF000000);
		// The touch listener is attached to the WebView itself, so it sees touches before the page
		// does.
		view.webView.setOnTouchListener(new PopupShopTouchListener(view));
		// Clears cached pages so each shop visit fetches fresh content.
		view.webView.clearCache(true);
	}
	
	// 카테고리 목록 초기화
	static void initCategories(PopupShopView view) {
		// The order of adds sets the tab indices: coin 0, single 1, payment 2. The payment entry
		// is added only for SID "141". An exception stops the adds and is swallowed, so the list
		// can end up shorter.
		try {
			CategoryItem pointItem = view.new CategoryItem();
			pointItem.iconPressed = R.drawable.point_btn_pr;
			pointItem.iconNormal = R.drawable.point_btn_nm;
			pointItem.label = AppSettings.getInstance().cipher.getString("SHOP_CATEGORY_POINT");
			view.categories.add(pointItem);
			
			CategoryItem singleItem = view.new CategoryItem();
			singleItem.iconPressed = R.drawable.music_btn_pr;
			singleItem.iconNormal = R.drawable.music_btn_nm;
			singleItem.label = AppSettings.getInstance().cipher.getString("SHOP_CATEGORY_SINGLE");
			view.categories.add(singleItem);
			
			if (Natives.NativeGetSID().equals("141")) {
				CategoryItem paymentItem = view.new CategoryItem();
				paymentItem.iconPressed = R.drawable.money_btn_pr;
				paymentItem.iconNormal = R.drawable.money_btn_nm;
				paymentItem.label = AppSettings.getInstance().cipher.getString("SHOP_CATEGORY_PAYMENT");
				view.categories.add(paymentItem);
			}
		} catch (Exception e) {
		}
	}
	
	// 서버 버전이 저장된 이전 버전과 다른지 확인
	static boolean isVersionChanged(PopupShopView view) {
		// Compares the server version with "PrevVersion" in AppPrefs; for example, server "12" and
		// stored "11" gives true.
		String serverVersion = ApiClient.getInstance().getServerVersion();
		AppSettings.getInstance();
		Application application = view.getApplication();
		AppPrefs.getInstance();
		return !serverVersion.equals(AppPrefs.getString2(application, "PrevVersion"));
	}
	
	/**
	 * Always returns true after setting the flag.
	 */
	static boolean markPremiumLoaded(PopupShopView view) {
		view.premiumLoaded = true;
		return true;
	}
	
	// 프리미엄 페이지 로딩 (지정된 곡이 있으면 상세 페이지)
	static void loadPremiumPage(PopupShopView view) {
		// The extra is taken, so it is used once. If its tiid matches a premium track, the detail
		// page opens at that track's position. Example: track tiids [5, 9, 12] and extra 9 give
		// index 1, so the URL ends in "&arrNum=1". A missing extra, -1 or no match opens the list
		// page.
		Object tiidExtra = IntentManager.getInstance().takeExtra("premiumShopTiid");
		int index = -1;
		if (tiidExtra != null && tiidExtra instanceof Integer) {
			int tiid = ((Integer) tiidExtra).intValue();
			if (tiid != -1) {
				int i = 0;
				for (PremiumTrack track : ApiClient.getInstance().getPremiumTracks()) {
					if (track.tiid == tiid) {
						index = i;
						break;
					}
					i++;
				}
			}
		}
		
		String resultData;
		if (index == -1) {
			StorageCache.getInstance();
			resultData = StorageCache.readAssetText(view.getApplication(), "layout/popup_shop_premium.html");
			view.currentUrl = "file:///android_asset/layout/popup_shop_premium.html?premium_pass_flag=off";
		} else {
			StorageCache.getInstance();
			resultData = StorageCache.readAssetText(view.getApplication(), "layout/popup_shop_premium_detail.html");
			view.currentUrl = "file:///android_asset/layout/popup_shop_premium_detail.html?premium_pass_flag=off&arrNum=";
			view.currentUrl = view.currentUrl + Integer.toString(index);
		}
		// The same placeholder replacement applies to both the list page and the detail page.
		resultData = resultData.replaceFirst(view.scriptTagPattern, view.premiumHtmlScript);
		if (view.currentUrl == null) {
			view.finish();
		}
		view.webView.loadDataWithBaseURL(view.currentUrl, resultData, "text/html", "UTF8", null);
	}
	
	/**
	 * Always returns true after setting the flag.
	 */
	static boolean markPurchased(PopupShopView view) {
		view.purchased = true;
		return true;
	}
	
	// 처음 진입시 리스너
	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();
	}
	
	// 백그라운드 상태 변경시 호출
	@Override
	public final void onBackgrounded(boolean bBackgrounded) {
		super.onBackgrounded(bBackgrounded);
		
		// Stops any preview when the app goes to the background.
		stopMusic();
	}
	
	/**
	 * isPoint: 1 = 포인트 파일, 그 외 = 프리미엄 파일.
	 */
	public final boolean readJsonFile(int isPoint)
	{
		// 1 reads the point file and 2 reads the premium file. The buffer is sized by available(),
		// and the loop reads until it is full or the stream ends. Any exception returns false and
		// leaves both JSON fields unchanged.
		boolean isSuccess = true;
		try {
			String fileName = "";
			if (isPoint == 1) {
			fileName = "popup_point_shop.json";
			} else if (isPoint == 2) {
				fileName = "popup_premium_shop.json";
			}
			FileInputStream fis = this.openFileInput(fileName);
			byte[] buffer = new byte[fis.available()];
			int offset = 0;
			int read;
			while (offset < buffer.length && (read = fis.read(buffer, offset, buffer.length - offset)) != -1) {
				offset += read;
			}

			if (isPoint == 1) {
				pointJson = new String(buffer);
			}else {
				premiumJson = new String(buffer);
			}
			
			fis.close();
		}
		catch(Exception e)
		{
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public final boolean saveJsonFile(String result, int isPoint)
	{
		String fileName = "";
		if (isPoint == 1) {
		fileName = "popup_point_shop.json";
		} else if (isPoint == 2) {
			fileName = "popup_premium_shop.json";
		}
		boolean success = true;

		try {
			// MODE_PRIVATE overwrites any earlier file in the app's private storage; the text is
			// encoded with the platform default charset by getBytes.
			FileOutputStream fos = this.openFileOutput(fileName, PopupShopView.MODE_PRIVATE);
			fos.write(result.getBytes());
			fos.close();
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	// 액티비티가 종료되었을 때.
	@Override
	public void finish() {
		super.finish();
		
		// 음악 정지
		stopMusic();
	}
	
	/** 자식 액티비티 결과 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 결제
		if (requestCode == 901){
			
			// Background music restarts whatever the result; a cancelled payment leaves
			// pendingPoint until the next buy_point overwrites it.
			BgmPlayer.getInstance().restart();
			
			if (resultCode == RESULT_OK) {
				
				// Credits the amount parsed in the buy_point callback, refreshes the labels, then
				// clears it so a later result cannot credit it twice.
				ApiClient.getInstance().addCoupon(pendingPoint);
				updateUserInfo();
				pendingPoint = 0;
			}
		}
	}	
	
	// 뒤로가기 시
	@Override
	public void onBackPressed() {
		// The "OpenShop" registry entry is removed even when the press is ignored because busy is
		// true.
		PairRegistry.removeByName("OpenShop");

		if (busy == false) {
			
			SoundEffectPlayer sPlayer = SoundEffectPlayer.getInstance(getApplication());
			sPlayer.playSound(2);
			
			// A hidden back button means a top-level tab page, so the shop closes and passes the
			// purchase flags to the caller.
			if(findViewById(R.id.ShopBackBtn).getVisibility() == View.GONE) {
				
				// 프리미엄 구매했을 떄
				if (purchased) {
					IntentManager.getInstance().putStringExtra("purchased", "YES");
					IntentManager.getInstance().putStringExtra("purchasedTiid", ""+purchasedTiid);
				} else {
					IntentManager.getInstance().putStringExtra("purchased", "NO");
				}
				IntentManager.getInstance();
				IntentManager.finishWithFade((Activity) this);
			} else {

				// 상세 페이지면 다시 리스트 페이지로 되돌아가기
				if(currentUrl.matches(".*popup_shop_premium_detail.html.*")) {
					stopMusic();
					
					BgmPlayer.getInstance().restart();
				}
				
				showCurrentPage();
				setBackButtonVisible(false);
			}
		}
	}
	
	// 액티비티 생성
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		BgmPlayer.getInstance().restart();
		
		PairRegistry.removeByName("OpenShop");
		
		timeoutEnabled = false;
		launchMode = 1;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_shop_view);

		setLoadingVisible(true);
		
		// 구매여부 셋팅
		PopupShopView.this.purchased = false;
		
		// The WebView is built in code with the application context and a fixed id, then
		// configured before it is inserted into the layout.
		webView = new WebView(getApplication());
		webView.setId(2131300352);
		setupWebView(this);
		
		// 웹뷰 위치 강제 셋팅
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.PopupShowViewLayout);
		// Starts from the container's layout params, then overrides margins and size with dp
		// values converted to pixels.
		RelativeLayout.LayoutParams layoutParamsWeb = new RelativeLayout.LayoutParams(layout.getLayoutParams());
		
		DensityConverter converter = new DensityConverter(getApplication());
		
		layoutParamsWeb.leftMargin = converter.dpToPx(79);
		layoutParamsWeb.topMargin = converter.dpToPx(43);
		layoutParamsWeb.width = converter.dpToPx(385);
		layoutParamsWeb.height = converter.dpToPx(260);
		
		// Inserts the WebView as the child right after the category list; if the list is not
		// found, index 0 puts it first.
		int insertIndex = 0;

		View categoryView = layout.findViewById(R.id.ShopFirstList);
		int cnt = layout.getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (categoryView == layout.getChildAt(i)) {
				insertIndex = i + 1;
				break;
			}
		}
		
		layout.addView(webView, insertIndex, layoutParamsWeb);
		
		webView.setVisibility(View.INVISIBLE);
		
		// 유저 정보 표시
		updateUserInfo();
				
		// 탭 타입 지정
		Object tab = IntentManager.getInstance().takeExtra("ShopView");
		if (tab != null && tab instanceof Integer)
			currentTab = (Integer)tab;
		
		// 카테고리 초기화
		ListView firstList = (ListView)findViewById(R.id.ShopFirstList);
		
		initCategories(this);
		// The adapter needs categories filled first, so initCategories runs before it is created.
		adapter = new CategoryAdapter(getApplication(), categories);

		firstList.setAdapter(adapter);
		firstList.setOnItemClickListener(new PopupShopItemClickListener(this));
		
		// 샵 데이터 로딩 스레드
		handler = new PopupShopHandler(this);
		Thread loader = new InitLoaderThread(this);
		loader.setDaemon(true);
		loader.start();
		
		((ImageButton)findViewById(R.id.ShopBackBtn)).setOnClickListener(clickListener);
		((ImageButton)findViewById(R.id.ShopExitBtn)).setOnClickListener(clickListener);
	}
	
	/**
	 * A field initializer runs at construction, before onCreate, so this listener exists when the
	 * buttons are wired up.
	 */
	private View.OnClickListener clickListener = new PopupShopClickListener(this);
	
	// 액티비티 파괴 되었을 때.
	@Override
	protected void onDestroy() {
		// Tears down the WebView and sets the field to null; no page may be loaded after this.
		webView.clearCache(true);
		webView.removeAllViews();
		webView.removeAllViewsInLayout();
		webView.setVisibility(View.GONE);
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		
		IntentManager.getInstance().removeSharedObject("CommonTopBar");
		
		super.onDestroy();
	}

	// 액티비티 일시정지 되었을 때.
	@Override
	protected void onPause() {
		super.onPause();
		
		// 음악 정지
		stopMusic();
	}
	
	/** 카테고리 항목 */
	final class CategoryItem {
		private PopupShopView owner;
		int iconPressed = 0, iconNormal = 0;
		String label = "";
		
		CategoryItem() {
			super();
			owner = PopupShopView.this;
		}
	}
	
	/** 탭 어댑터 */
	final class CategoryAdapter extends BaseAdapter {
		private PopupShopView owner;
		private ArrayAdapter<CategoryItem> arrayAdapter;
		private LayoutInflater inflater;
		
		public CategoryAdapter(Application application, ArrayList<CategoryItem> categories) {
			super();
			owner = PopupShopView.this;
			arrayAdapter = new ArrayAdapter<CategoryItem>(application,R.layout.left_navigate_list, categories);
			inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		private CategoryItem getCategory(int position) {
			return arrayAdapter.getItem(position);
		}

		@Override
		public final int getCount() {
			return arrayAdapter.getCount();
		}

		@Override
		public final Object getItem(int position) {
			return getCategory(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			try {
				LayoutInflater mInflater = inflater; 
			
				if (parent.getId() == R.id.ShopFirstList)
					convertView = mInflater.inflate(R.layout.left_navigate_list, null);
				else
					convertView = mInflater.inflate(R.layout.right_navigate_list, null);
				
				try {
					ImageView iconImage = (ImageView)convertView.findViewById(R.id.NavigateListButton);
					
					// 카테고리 이미지 변경
					if (parent.getId() == R.id.ShopFirstList) {
						iconImage.setImageResource(owner.currentTab == position ? getCategory(position).iconPressed : getCategory(position).iconNormal);
					}

					TextView label = (TextView)convertView.findViewById(R.id.NavigateListText);
					label.setText(getCategory(position).label);
				} catch (Exception e) {
				}
			} catch(Exception e) {
			}
			return convertView;
		}
	}
	
	/**
	 * 클라이언트
	 */
	private final class ShopWebViewClient extends WebViewClient {
		private PopupShopView owner;
		
		ShopWebViewClient() {
			super();
			owner = PopupShopView.this;
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Reveals the page and hides the loading bar; the back button is hidden on the
			// top-level tab pages (point, premium list, bomb item, bulk image) and shown
			// elsewhere.
			owner.webView.setVisibility(View.VISIBLE);
			setLoadingVisible(false);
			

			// 코인, 프리미엄 탭 페이지의 뒤로 가기 활성 여부 설정
			setBackButtonVisible(!url.matches(".*popup_shop_point.html.*|.*popup_shop_premium.html.*|.*popup_shop_item_bomb.html.*|.*money_base.jpg.*"));
		}
		
		// 웹페이지에서 오는 앱 호출 처리
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// 앱 호출 스킴
			if (url.matches(".*tapsonicapp.*")) {
				// 준비 완료
				if (url.matches(".*ready.*")) {
					setLoadingVisible(false);
					webView.setVisibility(View.VISIBLE);
				}
				// 현재 샵 페이지 다시 로드
				else if (url.matches(".*goShop.*")) {
					showCurrentPage();
				}
				// 포인트 구매
				else if (url.matches(".*buy_point.*")) {
					
					final String NativeSID = Natives.NativeGetSID();

					if (NativeSID.equals("141"))
					{
						int pos = url.indexOf("pcid=");
						String pcidStr = url.substring(pos+5,url.length());
						String SJS_PAY_URL = ApiClient.getInstance().buildPayUrl(pcidStr);
						webView.loadUrl(SJS_PAY_URL);
					}
					else
					{
						// Expects the parameters in the order mpid, ppid, pkey, point, with point
						// last. Example: "mpid=3&ppid=10&pkey=ab&point=500" gives 3, 10, "ab" and
						// 500. The point value waits in pendingPoint for onActivityResult.
						int mpid = Integer.parseInt(url.substring(url.indexOf("mpid=")+5, url.indexOf("&ppid")));
						int ppid = Integer.parseInt(url.substring(url.indexOf("ppid=")+5, url.indexOf("&pkey")));
						String pkey = url.substring(url.indexOf("pkey=")+5, url.indexOf("&point"));
						int point = Integer.parseInt(url.substring(url.indexOf("point=")+6, url.length()));
						
						pendingPoint = point;
						co.kr.tortara.tapsonic_cn.music.ShopManager.getInstance().purchase(PopupShopView.this, ppid, mpid, pkey);
					}
				}
				// 충전
				else if (url.matches(".*point.*")) {
					// 유저 코인 갱신
					int points = Integer.parseInt(url.substring(url.indexOf("=")+1, url.indexOf("&")));
					
					ApiClient.getInstance().addCoupon(points);
					
					updateUserInfo();
					showCurrentPage();
				}
				// 아이템 구매
				else if (url.matches(".*buy_item.*")) {
					// 구매 여부 확인
					PopupShopView shop = this.owner;
					// pbid lies between "pbid=" and "&name", and the name between "name=" and
					// "&coupon" is URL-decoded. The confirm button hands pbid to
					// ItemPurchaseListener.
					int pbid = Integer.parseInt(url.substring(url.indexOf("pbid=")+5, url.indexOf("&name")));
					String cashName = URLDecoder.decode(url.substring(url.indexOf("name=")+5, url.indexOf("&coupon")));
					AlertDialog.Builder builder = new AlertDialog.Builder(shop);
					builder.setMessage(cashName + "\uc744(\ub97c) \uad6c\ub9e4 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
							.setCancelable(false).setPositiveButton("\ub124", new ItemPurchaseListener(shop, pbid))
							.setNegativeButton("\uc544\ub2c8\uc624", new DialogCancelListener(shop));
					builder.create().show();
				}
				// 프리미엄팩 구매
				else if (url.matches(".*buy_premium.*")) {
					// slid is read up to "&tiid", so slid must come before tiid in the URL. An
					// unknown tiid leaves index at -1 and nothing is shown.
					int tiid = Integer.parseInt(url.substring(url.indexOf("tiid=")+5, url.indexOf("&no")));
					int slid = Integer.parseInt(url.substring(url.indexOf("slid=")+5, url.indexOf("&tiid")));
					
					ArrayList<PremiumTrack> premiumData = ApiClient.getInstance().getPremiumTracks();
					
					int index = -1;
					for (int i=0; i<premiumData.size();i++) {
						if (tiid == premiumData.get(i).tiid) {
							index = i;
							break;
						}
					}
					
					if (index != -1) {
						int ticketCost = premiumData.get(index).coupon;
						// Example: a balance of 3 with a cost of 5 shows the single-button "not
						// enough" dialog instead of the purchase confirmation.
						if (ApiClient.getInstance().getCoupon() >= ticketCost) {
							PurchaseConfirmListener callback = new PurchaseConfirmListener(this.owner, url, tiid, slid);
							AppSettings appContext = AppSettings.getInstance();
							String cancelText = "";
							String message;
							String okText;
							try {
								message = String.format(appContext.cipher.getString("PREMIUM_TICKET_BUY"), premiumData.get(index).trackName);
								okText = appContext.cipher.getString("PREMIUM_TICKET_OK");
								cancelText = appContext.cipher.getString("PREMIUM_TICKET_CANCEL");
							} catch (JSONException e) {
								message = "";
								okText = "";
							}
							DialogHelper.showDialog(this.owner, "", message, okText, cancelText, callback);
						} else {
							AppSettings appContext = AppSettings.getInstance();
							String okText = "";
							String message;
							try {
								message = appContext.cipher.getString("PREMIUM_TICKET_NOT_ENOUGH");
								okText = appContext.cipher.getString("PREMIUM_TICKET_OK");
							} catch (JSONException e) {
								message = "";
							}
							DialogHelper.showSingleButtonDialog(this.owner, "", message, okText, null);
						}
					}
				}
				// 프리미엄팩 듣기
				else if (url.matches(".*listen_premium.*")) {
					// The old preview is stopped and background music paused first; an empty
					// prelisten URL means nothing plays.
					stopMusic();
					
					BgmPlayer.getInstance().resetAndPause();
					int tiid = Integer.parseInt(url.substring(url.indexOf("tiid=")+5, url.length()));
					String prelistenUrl = ApiClient.getInstance().fetchPrelistenUrl(""+tiid);
					
					if (prelistenUrl.length() > 0) {
						Uri pItemUri = Uri.parse(prelistenUrl);
						
						try {
							owner.mediaPlayer = new MediaPlayer();
							owner.mediaPlayer.setDataSource(owner, pItemUri);
							owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							owner.mediaPlayer.setOnBufferingUpdateListener(new PlayerBufferingListener(owner));
							owner.mediaPlayer.setOnCompletionListener(new PopupShopCompletionListener(owner));
							owner.mediaPlayer.setOnErrorListener(new PopupShopErrorListener(owner));
							owner.mediaPlayer.setOnInfoListener(new PopupShopInfoListener(owner));
							owner.mediaPlayer.setOnPreparedListener(new PopupShopPreparedListener(owner));
							owner.mediaPlayer.setOnSeekCompleteListener(new PopupShopSeekListener(owner));
							// Preparation is asynchronous and the listeners above handle the later
							// player events; any setup exception drops the player reference.
							owner.mediaPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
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
				}
				// 해당 프리미엄 곡 플레이
				else if (url.matches(".*play_premium.*")) {
					
					// 프리미엄 연주여부 전달
					if (owner.purchased) {
						IntentManager.getInstance().putStringExtra("purchased", "YES");
						IntentManager.getInstance().putStringExtra("purchasedTiid", ""+owner.purchasedTiid);
					} else {
						IntentManager.getInstance().putStringExtra("purchased", "NO");
					}
					
					// Passes the purchase flags and result code 1000 to the caller, then closes
					// the shop.
					IntentManager.getInstance().setResultCode(owner, 1000);
					IntentManager.getInstance();
					IntentManager.finishWithFade((Activity) this.owner);
				}
			}
			// 프리미엄 탭 페이지명이 달라서 체크
			else if(url.matches(".*popup_shop_premium.*\\.html.*")) {
				owner.currentUrl = url;
				if(url.matches(".*popup_shop_premium.html.*")) {
					// "off" is appended to the list-page URL before it is used as the base URL
					// below.
					url += "off";
					// 프리미엄 구매여부 처리
					if (owner.purchased) {
						MusicScriptBuilder.getInstance();
						// After a purchase the premium data is rebuilt. The bare script is saved
						// to the premium file and the server version recorded; only then is it
						// wrapped in script tags for injection.
						owner.premiumHtmlScript = MusicScriptBuilder.buildPremiumScript();
						
						// 프리미엄 데이터 갱신
						owner.saveJsonFile(owner.premiumHtmlScript, 2);
						
						PopupShopView.savePrevVersion(owner);
						
						owner.premiumHtmlScript = "<script>" + owner.premiumHtmlScript + "</script>";
					}
				}
				// 에셋 경로와 파라미터를 떼고 파일명만 남김
				String fileName = url;
				fileName = fileName.replaceFirst(".*android_asset\\/","");
				fileName = fileName.replaceFirst("\\?.*", "");

				StorageCache.getInstance();
				// 스크립트 태그를 프리미엄 데이터로 바꿔줌 
				String resultData = StorageCache.readAssetText(owner.getApplication(), fileName);
				resultData = resultData.replaceFirst(scriptTagPattern, owner.premiumHtmlScript);
				view.loadDataWithBaseURL(url, resultData, "text/html", "UTF8", null);
				
			// 포인트 탭 페이지명이 달라서 체크
			} else if(url.matches(".*popup_shop_point\\.html.*") && Natives.NativeGetSID().equals("141")) {
				
				// 에셋 경로와 파라미터를 떼고 파일명만 남김
				String fileName = url;
				fileName = fileName.replaceFirst(".*android_asset\\/","");
				fileName = fileName.replaceFirst("\\?.*", "");
				StorageCache.getInstance();
				// 스크립트 태그를 포인트 데이터로 바꿔줌 
				String resultData = StorageCache.readAssetText(owner.getApplication(), fileName);
				
				resultData = resultData.replaceFirst(scriptTagPattern, owner.pointHtmlScript);
				owner.currentUrl = url;
				view.loadDataWithBaseURL(url+"?limitPoint=1", resultData, "text/html", "UTF8", null);
			
			// 폭탄 아이템 페이지는 열지 않음
			} else if(!url.matches(".*popup_shop_item_bomb\\.html.*")) {
				owner.currentUrl = url;
				view.loadUrl(url);
			}
			
			return true;
		}
	}
	
	/**
	 * onJsAlert replaces page alerts with a non-cancelable native dialog; returning true marks the
	 * alert as handled by the app, and the OK button passes the JsResult to
	 * PopupShopJsResultListener.
	 */
	final class ShopChromeClient extends WebChromeClient {
		private PopupShopView owner;
		ShopChromeClient() {
			super();
			owner = PopupShopView.this;
		}
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(owner).setMessage(message).setPositiveButton(android.R.string.ok, new PopupShopJsResultListener(PopupShopView.ShopChromeClient.this, result)).setCancelable(false).create().show();
			return true;
		}
	}
}
