/*
 * Runs the song-selection screen: a category list on one side, and for each category either a
 * native song list or a web page. onCreate builds the song repository, starts the background
 * music, registers the MusicViewLock entry, wires the views and handlers, and starts a load
 * thread. Picking category 0 or 1 fills the song list from the repository; any other category
 * shows a WebView, cached per position, whose page calls back through a custom URL scheme.
 * Choosing a song runs prepareSong, then openSingleSong, which opens SingleSongView with request
 * code 2; onActivityResult then starts the game, retries, or handles shop and challenge results.
 * Most of the state shared with other screens lives in static GameState fields.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.TrackInfo;
import org.json.JSONException;
import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;
import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.tapsonic_cn.starchallenge.ChallengeManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.ShopPreloader;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;
import co.kr.tortara.util.UrlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SingleMusicView extends BaseActivity {

	/**
	 * Source of the native song lists and of piid/tiid lookups; rebuilt after a shop purchase so
	 * newly bought items appear.
	 */
	MusicListBuilder songRepository;
	/**
	 * Backing list read directly by SongListAdapter, so each reassignment must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<MusicListBuilder.SongItem> songs;
	/**
	 * onCreate and the purchase branch of onActivityResult assign different handler classes to
	 * uiHandler and dataHandler; tickHandler is a SelectMusicHandler in both.
	 */
	Handler uiHandler;
	Handler dataHandler;
	Handler tickHandler;
	private Thread loadThread;

	/**
	 * Passed to CategoryItemView.bind when a recycled category row is rebound.
	 */
	int scrollPosition;
	/**
	 * Sent as the SingleResultView extra when a game starts from request code 2.
	 */
	private int pendingPosition;
	/**
	 * Cleared in onResume and by resetBusy.
	 */
	boolean busy;

	private WebViewCache webViewCache = null;
	/**
	 * Set from the purchasedTiid extra each time the shop (request 12288) returns.
	 */
	String purchasedTiid;
	private TopBarLayout bannerView = null;

	ListView categoryList;
	ListView songList;

	private ImageView randomIcon;
	private ImageView speedIcon;
	private ImageView fadeIcon;

	private int modeBase = 1;
	private int modeSecond = 2;
	private int modeThird = 3;
	private int modeFourth = 4;
	private int modeFifth = 5;

	/**
	 * Both listeners are built during construction and keep a reference to this activity.
	 */
	AdapterView.OnItemClickListener categoryClickListener = new SingleMusicItemClickListener(this);
	AdapterView.OnItemClickListener songClickListener = new MusicListItemClickListener(this);

	/**
	 * The WebView now attached to MusicSelectTop; null while a native list (category 0 or 1) is
	 * shown.
	 */
	WebView currentWebView = null;

	public SingleMusicView() {
		scrollPosition = 0;
		pendingPosition = 0;
		busy = false;
		purchasedTiid = null;
	}
	
	/**
	 * Negative positions are clamped, so a stored lastIndex of -1 opens category 0, the home list.
	 * The list is then scrolled to and checked so the single-choice highlight follows the
	 * programmatic choice.
	 */
	private void selectCategory(int i) {
		if (i < 0) i = 0;
		showCategory(i);

		categoryList.setSelection(i);
		categoryList.smoothScrollToPosition(i);
		categoryList.setItemChecked(i, true);
	}

	// Entry points used by the handlers and listeners of this screen.
	static void showCategoryOf(SingleMusicView view, int position) {
		view.showCategory(position);
	}
	
	private View.OnClickListener buttonClickListener = new MusicViewClickListener(this);
	private View.OnTouchListener buttonTouchListener = new MusicViewTouchListener(this);

	/**
	 * Any exception goes to onBackPressed, which leaves only when no MusicViewLock entry is
	 * registered.
	 */
	private void initViews() {
		try {
			ImageButton back = (ImageButton)findViewById(R.id.SingleMusicBackBtn);
			back.setOnClickListener(buttonClickListener);
			back.setOnTouchListener(buttonTouchListener);

			ImageButton settings = (ImageButton)findViewById(R.id.GameOptionBtn);
			settings.setOnClickListener(buttonClickListener);
			settings.setOnTouchListener(buttonTouchListener);

			ImageView category = (ImageView)findViewById(R.id.SingleMusicListHeader);

			// The header image depends on lane count and difficulty: lanes 5 with difficulty 2
			// gives ms_bar_5p, and any difficulty other than 1 or 2 gives the "l" variant. Lane
			// counts outside 4 to 6 leave the header unchanged.
			switch(GameState.laneCount) {
				case 4:
				if(GameState.difficulty == 1)
					category.setImageResource(R.drawable.ms_bar_4b);
				else if(GameState.difficulty == 2)
					category.setImageResource(R.drawable.ms_bar_4p);
				else
					category.setImageResource(R.drawable.ms_bar_4l);
				break;
				case 5:
				if(GameState.difficulty == 1)
					category.setImageResource(R.drawable.ms_bar_5b);
				else if(GameState.difficulty == 2)
					category.setImageResource(R.drawable.ms_bar_5p);
				else
					category.setImageResource(R.drawable.ms_bar_5l);
				break;
				case 6:
				if(GameState.difficulty == 1)
					category.setImageResource(R.drawable.ms_bar_6b);
				else if(GameState.difficulty == 2)
					category.setImageResource(R.drawable.ms_bar_6p);
				else
					category.setImageResource(R.drawable.ms_bar_6l);
				break;
			}

			// Null on the first call from onCreate, because the banner is created after initViews;
			// non-null when the purchase path calls initViews again.
			if (bannerView != null) {
				bannerView.updatePoints();
			}

			speedIcon = (ImageView)findViewById(R.id.GameOptionSpeed);
			randomIcon = (ImageView)findViewById(R.id.GameOptionRandom);
			fadeIcon = (ImageView)findViewById(R.id.GameOptionFade);
			// Copies stored option settings into GameState; onResume picks the option icons from
			// the speed, random and fade values.
			GameState.speedType = AppSettings.getInstance().getSpeedType(getApplication());
			GameState.randomType = AppSettings.getInstance().getRandomType(getApplication());
			GameState.fadeType = AppSettings.getInstance().getFadeType(getApplication());
			GameState.facebookShared = AppSettings.getInstance().isVibrationOn(getApplication());
			GameState.nonstopMode = AppSettings.getInstance().isEffectVoiceOn(getApplication());
			GameState.mobileAlert = AppSettings.getInstance().isMobileAlertOn(getApplication());
			GameState.autoPlay = AppSettings.getInstance().isPushAlertOn(getApplication());

			TextView txt = (TextView)findViewById(R.id.GameOptionLbl);
			txt.setText(AppSettings.getInstance().cipher.getString("SELECT_SONG_OPTION_LABEL"));
		}
		catch(Exception e) {
			onBackPressed();
		}
	}
	
	/**
	 * Records the position in GameState.lastIndex before branching. Categories 0 and 1 are native
	 * lists; every other position is a web page.
	 */
	private void showCategory(int position) {
		GameState.lastIndex = position;
		if (position == 0) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.SingleMusicProgress);
			pb.setVisibility(View.INVISIBLE);

			// The adapter reads the songs field itself, so reassigning it and then notifying is
			// enough to redraw the list.
			songs = songRepository.buildHomeList();
			((SongListAdapter)songList.getAdapter()).notifyDataSetChanged();
			songList.setVisibility(View.VISIBLE);
			// selectedMusic is applied once and then reset to 0, so later category switches start
			// at the top.
			songList.setSelection(GameState.selectedMusic);
			GameState.selectedMusic = 0;
			
			if (currentWebView != null) {
				RelativeLayout scroll = (RelativeLayout)findViewById(R.id.MusicSelectTop);
				scroll.removeView(currentWebView);
				currentWebView = null;
			}
		}
		else if (position == 1) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.SingleMusicProgress);
			pb.setVisibility(View.INVISIBLE);
			
			songs = songRepository.buildTopRanked();
			((SongListAdapter)songList.getAdapter()).notifyDataSetChanged();
			songList.setVisibility(View.VISIBLE);
			songList.setSelection(GameState.selectedMusic);
			GameState.selectedMusic = 0;

			if (currentWebView != null) {
				RelativeLayout scroll = (RelativeLayout)findViewById(R.id.MusicSelectTop);
				scroll.removeView(currentWebView);
				currentWebView = null;
			}
		}
		else {
			// Web path: the spinner stays visible and the native list is hidden until the page
			// reports it has finished.
			ProgressBar pb = (ProgressBar)findViewById(R.id.SingleMusicProgress);
			pb.setVisibility(View.VISIBLE);

			songList.setVisibility(View.GONE);

			RelativeLayout scroll = (RelativeLayout)findViewById(R.id.MusicSelectTop);
			if (currentWebView != null) scroll.removeView(currentWebView);

			// The lookup order is this activity's cache by position, then the WebRowReloader view
			// stored under (laneCount, difficulty, position), and only then a new WebView.
			WebViewCache cache = webViewCache;
			Integer key = Integer.valueOf(position);
			WebView webView = cache.webViews.get(key);
			if (webView == null) {
				webView = WebRowReloader.getInstance().findWebView(GameState.laneCount, GameState.difficulty, position);
				if (webView == null) {
					// The new view copies the margins and size of ListContentSizeView so it covers
					// the same area as the native list.
					View container = cache.layout.findViewById(cache.layoutId);
					RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cache.layout.getLayoutParams());
					params.leftMargin = containerParams.leftMargin;
					params.topMargin = containerParams.topMargin;
					params.width = containerParams.width;
					params.height = containerParams.height;
					
					webView = new WebView(cache.context);
					webView.setLayoutParams(params);
					webView.requestFocus(View.FOCUS_DOWN);
					webView.getSettings().setSupportZoom(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
	
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setWebChromeClient(new MusicChromeClient());
					webView.setWebViewClient(new MusicWebViewClient());
					webView.setOnTouchListener(new SingleMusicTouchListener(cache));
					// The "new" tag marks a page that has not loaded yet; the page's "ready"
					// callback clears it to "".
					webView.setTag("new");
					
					// Only views created here are cached; views from WebRowReloader get fresh
					// clients below so their callbacks reach this activity.
					cache.webViews.put(key, webView);
				}
				else {
					webView.setWebChromeClient(new MusicChromeClient());
					webView.setWebViewClient(new MusicWebViewClient());
				}
			}

			currentWebView = webView;
			scroll.addView(currentWebView);

			// A view still tagged "new" stays hidden and disabled until onPageFinished shows it,
			// and the HTML loader for this position is run.
			if (currentWebView.getTag().equals("new")) {
				currentWebView.setVisibility(View.INVISIBLE);
				currentWebView.setEnabled(false);

				Thread thread = new SingleMusicHtmlThread(this, position);
				thread.setDaemon(true);
				thread.run();
			}

			// Registers the shown view with WebRowReloader under the same three-part key used for
			// the lookup above.
			WebRowReloader.getInstance().attachWebView(currentWebView, GameState.laneCount, GameState.difficulty, position);
		}
	}

	/** The song list is loaded: rebuild the song and category lists. */
	void LocalSort() {
		// The song list must be set up first, because setupCategoryList ends in showCategory,
		// which uses songList's adapter for categories 0 and 1.
		setupSongList(this);
		setupCategoryList(this);
	}

	static void selectCategoryOf(SingleMusicView view, int position) {
		view.selectCategory(position);
	}

	/**
	 * Returns the index of the first pattern of the current engine whose line count and difficulty
	 * match GameState and whose patternType is 0, or -1 if none does. With patterns (4,1,0) and
	 * (5,2,0), laneCount 5 and difficulty 2 give 1.
	 */
	private static int findCategoryIndex() {
		for (int i = 0;i < GameState.engine.patterns.size();i++) {
			if (GameState.engine.patterns.get(i).lineCount == GameState.laneCount &&
				GameState.engine.patterns.get(i).difficulty == GameState.difficulty &&
				GameState.engine.patterns.get(i).patternType == 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Looks up the item by piid, copies its purchase, coupon and challenge flags into GameState,
	 * then either opens the song or, on Wi-Fi-only mode with no local file, asks before
	 * downloading. A missing piid does nothing, and any exception is swallowed.
	 */
	private void prepareSong(int position) {
		GameState.rank = 0;

		MusicListBuilder.SongItem item = songRepository.findByPiid(position);
		// The offset is stored before the null check so that result code 1 from SingleSongView can
		// retry with the same piid.
		GameState.offset = position;
		if (item == null) {
			return;
		}
		GameState.cleared = item.flags.contains("purchased");
		GameState.bestScore = item.coupon;
		GameState.finished = item.flags.contains("challenge");

		// Example: a capped coupon count of 3 and item.coupon of 5 give gotPoints false, so an
		// item that is not purchased is paused and the ".prv" paths are checked.
		boolean gotPoints = ApiClient.getInstance().getCouponCapped() >= item.coupon;
		GameState.paused = !GameState.cleared && !gotPoints;

		try {
			String folder = getResources().getString(R.string.sd_app_path);
			String subdir = getResources().getString(R.string.sd_song_path);

			String ecphi = null;
			String archive = null;
			// Paused items use "<tiid>.prv" and "<tiid>.prv.ecphi"; other items use "<tiid>" and
			// "<tiid>.ecphi". Both sets live under the external dir, the app folder and the song
			// folder.
			if (GameState.paused) {
				archive = StorageCache.getInstance().getExternalDir() + folder + File.separator + subdir + File.separator + Integer.toString(item.tiid) + ".prv";
				ecphi = StorageCache.getInstance().getExternalDir() + folder + File.separator + subdir + File.separator + Integer.toString(item.tiid) + ".prv.ecphi";
			}
			else {
				archive = StorageCache.getInstance().getExternalDir() + folder + File.separator + subdir + File.separator + Integer.toString(item.tiid);
				ecphi = StorageCache.getInstance().getExternalDir() + folder + File.separator + subdir + File.separator + Integer.toString(item.tiid) + ".ecphi";
			}

			// A file counts as present only if it is a regular file larger than 500 bytes: a
			// 500-byte file does not count, a 501-byte file does.
			long emptySize = 500L;
			long ecphiSize = 0;
			long archiveSize = 0;

			archiveSize = StorageCache.getInstance().getFileLength(archive);
			ecphiSize = StorageCache.getInstance().getFileLength(ecphi);

			boolean archiveExists = StorageCache.getInstance().isRegularFile(archive) && emptySize < archiveSize;
			boolean ecphiExists = StorageCache.getInstance().isRegularFile(ecphi) && emptySize < ecphiSize;
			boolean exists = archiveExists || ecphiExists;

			// With mobileAlert on, the confirm dialog appears only when Wi-Fi is not connected and
			// neither file exists; its OK path gets the position through SingleMusicRetryListener.
			if (GameState.mobileAlert) {
				ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				if(!cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && !exists) {
					try {
						AlertDialog ad = DialogHelper.createDialog(this, "", AppSettings.getInstance().cipher.getString("DOWNLOAD_ALERT_MSG"), AppSettings.getInstance().cipher.getString("MUSIC_COUPON_ALERT_OK"), AppSettings.getInstance().cipher.getString("MUSIC_COUPON_ALERT_CANCEL"),
								new SingleMusicRetryListener(this, position),
								new SingleMusicDialogListener(this));

						ad.setCancelable(false);
						ad.show();
					}
					catch(JSONException e) {
					
					}
				}
				else {
					openSingleSong(position);
				}
			}
			else {
				openSingleSong(position);
			}

		} catch (Exception e) {}
	}

	static void prepareSongOf(SingleMusicView view, int position) {
		view.prepareSong(position);
	}
	
	/**
	 * Resource names are built from the difficulty name and lane count. A name N with 4 lanes
	 * looks up "drawable/N_line_bg" and "drawable/btn_N_4pr".
	 */
	private void applyCategoryTheme() {
		try {
			String levelName = GameState.DifficultyLabel.getDifficultyName();
			String lineName = Integer.toString(GameState.laneCount);
			String packageName = getPackageName();
			Resources res = getResources();

			int imageId = res.getIdentifier("drawable/" + levelName + "_line_bg", null, packageName);
			ImageView bgImage = (ImageView)findViewById(R.id.CategoryBG);
			bgImage.setBackgroundResource(imageId);

			imageId = res.getIdentifier("drawable/btn_" + levelName + "_" + lineName + "pr", null, packageName);
			ImageView levelIcon = (ImageView)findViewById(R.id.LevelIcon);
			levelIcon.setImageResource(imageId);

		} catch (Exception e) {
			onBackPressed();
		}
	}

	/**
	 * Throws when no track matches the piid; prepareSong catches and discards that exception. Sets
	 * trackIndex to the matching pattern, comboCount to the difficulty, and opens SingleSongView
	 * with request code 2.
	 */
	private void openSingleSong(int position) throws Exception {
		GameState.engine = songRepository.findTrackByPiid(position);
		if (GameState.engine == null) throw new Exception();

		GameState.trackIndex = findCategoryIndex();
		GameState.comboCount = GameState.difficulty;

		BgmPlayer.getInstance().scheduleIdleCheck();
		IntentManager.getInstance().startActivityByNameForResult(this, "SingleSongView", 2);
	}

	/**
	 * Rebuilds the category list and reselects the category saved in lastIndex; selectCategory
	 * stores it back through showCategory.
	 */
	static void setupCategoryList(SingleMusicView view) {
		try {
			view.categoryList = (ListView)view.findViewById(R.id.CategoryList);
			view.categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			view.categoryList.setDivider(null);
			view.categoryList.setAdapter(view.new CategoryAdapter(view.getApplicationContext()));
			view.categoryList.setOnItemClickListener(view.categoryClickListener);

			int position = GameState.lastIndex;
			GameState.lastIndex = -1;
			view.selectCategory(position);
		}
		catch(Exception e) {
			view.onBackPressed();
		}
	}

	static void openSingleSongOf(SingleMusicView view, int position) throws Exception {
		view.openSingleSong(position);
	}

	/**
	 * Loads the songs, then picks the top-ranked list when lastIndex is 1 and the home list
	 * otherwise, before the adapter is attached.
	 */
	static void setupSongList(SingleMusicView view) {
		try {
			view.songRepository.loadSongs();
			if (GameState.lastIndex != 0 && GameState.lastIndex == 1) {
				view.songs = view.songRepository.buildTopRanked();
			}
			else {
				view.songs = view.songRepository.buildHomeList();
			}

			view.songList = (ListView)view.findViewById(R.id.SingleMusicList);
			view.songList.setTextFilterEnabled(true);
			view.songList.setDivider(null);
			view.songList.setAdapter(view.new SongListAdapter(view.getApplicationContext()));
			view.songList.setOnItemClickListener(view.songClickListener);
		}
		catch(Exception e) {
			view.onBackPressed();
		}
	}

	/**
	 * NORMAL and SUPER challenges open the popup with request code 4, ROULETTE opens RouletteView
	 * with code 5, and other types do nothing.
	 */
	static void showStarChallenge(SingleMusicView view) {
		ChallengeManager manager = ChallengeManager.getInstance();
		manager.loadFromConfig();

		switch (manager.getChallengeType()) {
			case NORMAL:
			case SUPER:
				IntentManager.getInstance().startActivityByNameForResult(view, "starchallenge.StarChallengePopup", 4);
				break;
			case ROULETTE:
				IntentManager.getInstance().startActivityByNameForResult(view, "starchallenge.RouletteView", 5);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the busy flag and always returns false.
	 */
	static boolean resetBusy(SingleMusicView view) {
		view.busy = false;
		return false;
	}

	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();

		// scene sound
		SoundEffectPlayer.getInstance(getApplication()).playSound(6);

		// LED
		ImageView led = (ImageView)findViewById(R.id.common_led);
		led.setBackgroundResource(R.anim.led_green);

		AnimationDrawable ad = (AnimationDrawable)led.getBackground();
		ad.start();
	}
	
	@Override
	public final void onBackgrounded(boolean keep) {
		super.onBackgrounded(keep);

		if (SingleSongView.activityDone) {
			BgmPlayer.getInstance().resetAndPause();
		}
	}

	@Override
	public final void cancelTimeout(boolean keep) {
		super.cancelTimeout(keep);

		if (SingleSongView.activityDone) {
			BgmPlayer.getInstance().restart();
		}
	}

	@Override
	public void finish() {
		// The idle check is scheduled only on the first finish call, not while the activity is
		// already finishing.
		if (isFinishing() == false) {
			BgmPlayer.getInstance().scheduleIdleCheck();
		}
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 2 is SingleSongView. RESULT_OK resets gauge and counters, reads the play count
		// stored under the selected pattern's piid, then moves to InGameBridgeView and closes this
		// screen.
		if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK: {
					GameConfig.startTick = 0;
					GameConfig.endTick = 0;
					GameState.gauge = 100;
					GameState.missCount = 0;
					GameState.maxLives = 0;
					
					String key = Integer.toString(GameState.engine.patterns.get(GameState.trackIndex).piid);
					GameState.playCount = Integer.parseInt(AppPrefs.getInstance().getString2(getApplication(), key));
					
					GameState.lastMessage = "InGameView";
					IntentManager.getInstance().startActivityByName(this, "InGameBridgeView");
					IntentManager.getInstance().putIntExtra("SingleResultView", pendingPosition);
					IntentManager.getInstance().finishWithFade(this);
				}
				break;
				
			// Any other result restarts the music; result 1 retries prepareSong with the saved
			// offset.
			default:
				BgmPlayer.getInstance().restart();

				switch(resultCode) {
				case 1:
					prepareSong(GameState.offset);
				}
			}
		}
		else if (requestCode == 12288) {
			String purchased = (String)IntentManager.getInstance().takeExtra("purchased");
			purchasedTiid = (String)IntentManager.getInstance().takeExtra("purchasedTiid");

			if (purchased.equals("YES")) {
				if (currentWebView != null) {
					RelativeLayout scroll = (RelativeLayout)findViewById(R.id.MusicSelectTop);
					scroll.removeView(currentWebView);
					currentWebView.stopLoading();
				}

				songRepository = new MusicListBuilder(getApplicationContext());

				BgmPlayer.getInstance().restart();
				PairRegistry.register("MusicViewLock", "SingleMusicView");

				ShopPreloader.preload(getApplication());

				initViews();

				webViewCache = new WebViewCache(getApplicationContext(), (RelativeLayout)findViewById(R.id.MusicSelectTop));

				uiHandler = new SingleMusicUpdateHandler(this);
				dataHandler = new HtmlReloadHandler(this);
				tickHandler = new SelectMusicHandler(this);

				loadThread = new SingleMusicLoadThread(this);
				loadThread.setDaemon(true);
				loadThread.start();

				applyCategoryTheme();

				ProgressBar pb = (ProgressBar)findViewById(R.id.SingleMusicProgress);
				pb.setVisibility(View.VISIBLE);
				
				System.gc();				
			}

			// The banner is not recreated on this path; only its points are refreshed.
			bannerView.updatePoints();
			// The premiumShopTiid extra put by the buy_premium callback is taken here and its
			// value dropped.
			IntentManager.getInstance().takeExtra("premiumShopTiid");
		}
		else if (requestCode == 4) {
			switch (resultCode) {
			case RESULT_OK: 
				{
					ChallengeManager manager = ChallengeManager.getInstance();
					manager.markFinished();

					MusicListBuilder songList = songRepository;
					int tiid = manager.pickPrize(songList.allItems());

					prepareSong(tiid);
				}
				break;
				
			case 1: 
				{
					bannerView.updatePoints();

					// The shop opens only when PairRegistry.register returns true.
					if (PairRegistry.register("OpenShop", "SingleMusicView")) {
						IntentManager.getInstance().startActivityByNameForResult(this, "PopupShopView", 12288);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Navigation back happens only while no MusicViewLock entry is registered. It plays sound
		// 2, passes the lane count as the LineView extra and opens SingleLineView.
		PairRegistry.Entry lockValue = PairRegistry.getEntry("MusicViewLock");
		if (lockValue == null) {
			SoundEffectPlayer.getInstance(getApplication()).playSound(2);

			IntentManager.getInstance().putIntExtra("LineView", GameState.laneCount);
			IntentManager.getInstance().startActivityByName(this, "SingleLineView");
			IntentManager.getInstance().finishWithFade(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A ShowShop extra of "YES" opens the shop with request code 12288 before the rest of the
		// setup runs.
		String showShopValue = (String)IntentManager.getInstance().takeExtra("ShowShop");
		if ((showShopValue == "YES") && PairRegistry.register("OpenShop", "SingleMusicView")) {
			IntentManager.getInstance().startActivityByNameForResult(this, "PopupShopView", 12288);
		}

		songRepository = new MusicListBuilder(getApplicationContext());

		BgmPlayer.getInstance().play(getApplication(), R.raw.bgm);
		PairRegistry.register("MusicViewLock", "SingleMusicView");

		// The layout must be set before initViews and the findViewById calls that follow.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_music_view);

		ShopPreloader.preload(getApplication());

		initViews();
		
		webViewCache = new WebViewCache(getApplicationContext(), (RelativeLayout)findViewById(R.id.MusicSelectTop));

		uiHandler = new SingleMusicRedrawHandler(this);
		dataHandler = new HtmlLoadHandler(this);
		tickHandler = new SelectMusicHandler(this);

		loadThread = new MusicLoadThread(this);
		loadThread.setDaemon(true);
		loadThread.start();

		RelativeLayout parent = (RelativeLayout)findViewById(R.id.CommonTopViewParent);
		// The banner is added after initViews, so its points are first drawn by the banner itself.
		bannerView = new TopBarLayout(this.getApplicationContext(), TopBarLayout.TopBarStyle.FullSize);

		parent.addView(bannerView);

		applyCategoryTheme();

		ProgressBar pb = (ProgressBar)findViewById(R.id.SingleMusicProgress);
		pb.setVisibility(View.VISIBLE);

		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		// The web view is detached and stopped before the base class tears the activity down.
		if (currentWebView != null) {
			RelativeLayout scroll = (RelativeLayout)findViewById(R.id.MusicSelectTop);
			scroll.removeView(currentWebView);

			currentWebView.stopLoading();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// plusOpened makes the music restart once after that screen returns, and is then cleared.
		if (bannerView.plusOpened) {
			BgmPlayer.getInstance().restart();
			bannerView.plusOpened = false;
		}

		// Speed values 0 to 3 map to x1 to x4 (2 gives ef_speed_x3), and any other value shows x1.
		// Random and fade use the same fallback to ef_off.
		switch(GameState.speedType) {
			case 0: speedIcon.setImageResource(R.drawable.ef_speed_x1); break;
			case 1: speedIcon.setImageResource(R.drawable.ef_speed_x2); break;
			case 2: speedIcon.setImageResource(R.drawable.ef_speed_x3); break;
			case 3: speedIcon.setImageResource(R.drawable.ef_speed_x4); break;
			default: speedIcon.setImageResource(R.drawable.ef_speed_x1); break;
		}
		
		switch(GameState.randomType) {
			case 0: randomIcon.setImageResource(R.drawable.ef_off); break;
			case 1: randomIcon.setImageResource(R.drawable.ef_random_m); break;
			case 2: randomIcon.setImageResource(R.drawable.ef_random_r); break;
			default: randomIcon.setImageResource(R.drawable.ef_off); break;
		}
		
		fadeIcon = (ImageView)findViewById(R.id.GameOptionFade);
		switch(GameState.fadeType) {
			case 0: fadeIcon.setImageResource(R.drawable.ef_off); break;
			case 1: fadeIcon.setImageResource(R.drawable.ef_fade_in); break;
			case 2: fadeIcon.setImageResource(R.drawable.ef_fade_out); break;
			case 3: fadeIcon.setImageResource(R.drawable.ef_fade_b); break;
			default: fadeIcon.setImageResource(R.drawable.ef_off); break;
		}

		busy = false;
	}

	/**
	 * Holds the MusicSelectTop layout, the id of the view whose size new web views copy, the
	 * context, and the position-to-WebView map that lets revisited categories skip reloading.
	 */
	final class WebViewCache {
		RelativeLayout layout;
		int layoutId;
		Context context;
		HashMap<Integer, WebView> webViews;

		public WebViewCache(Context ctx, RelativeLayout layout) {
			this.layout = null;
			this.layoutId = 0;
			this.webViews = null;

			this.layout = layout;
			this.layoutId = R.id.ListContentSizeView;
			this.context = ctx;
			this.webViews = new HashMap<Integer, WebView>();
		}
	}

	/**
	 * Claims every URL whose scheme is the app's custom scheme, returning true even for an unknown
	 * path; any other URL returns false, and the WebView loads it itself.
	 */
	private final class MusicWebViewClient extends WebViewClient {

		private SingleMusicView activity;

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ok = false;

			UrlParser parser = UrlParser.parse(url);
			String scheme = parser.getScheme();

			if (scheme.equalsIgnoreCase("tapsonicapp")) {
				ok = true;

				String path = parser.getPath();

				// Clearing the "new" tag stops showCategory from hiding and reloading this page
				// the next time it is shown.
				if (path.equals("ready")) {
					view.setTag("");
				}
				else if (path.equals("select")) {
					// The piid parameter is parsed to an int and passed straight to prepareSong.
					Map<String, String> params = parser.getParams();
					String tiid = params.get("piid");
					int tiidInt = new Integer(tiid);

					activity.prepareSong(tiidInt);
				}
				else if (path.equals("buy_premium")) {

					Map<String, String> params = parser.getParams();
					String tiid = params.get("tiid");
					int tiidInt = new Integer(tiid);

					TrackInfo track = activity.songRepository.findTrackByTiid(tiidInt);
					// An unknown tiid ends the callback with no effect; a known one becomes
					// GameState.engine before the shop opens with premiumShopTiid and ShopView=1.
					if (track == null) {
						return true;
					}
					else {
						GameState.engine = track;
					}

					if (PairRegistry.register("OpenShop", "SingleMusicView")) {
						IntentManager.getInstance().putIntExtra("premiumShopTiid", tiidInt);
						IntentManager.getInstance().putIntExtra("ShopView", 1);
						IntentManager.getInstance().startActivityByNameForResult(activity, "PopupShopView", 12288);
					}
				}
				else if (path.equals("more_start")) {	
					// The spinner is moved into MusicSelectTop at a fixed 40x40 box at (310,148),
					// and the web view is disabled while the page loads more items. Position 3
					// calls "javascript:viewMoreApp(3)".
					ProgressBar pb = (ProgressBar)activity.findViewById(R.id.SingleMusicProgress);
					RelativeLayout scroll = (RelativeLayout)activity.findViewById(R.id.MusicSelectTop);
					scroll.removeView(pb);

					pb.setVisibility(View.VISIBLE);
					pb.layout(310, 148, 310 + 40, 148 + 40);
					scroll.addView(pb);

					Map<String, String> params = parser.getParams();
					String iid = params.get("position");
					int position = new Integer(iid);

					String format = String.format("javascript:viewMoreApp(%d)", position);
					activity.currentWebView.loadUrl(format);
					activity.currentWebView.setEnabled(false);
				}
				else if (path.equals("more_end")) {
					// Ends the load-more state started by more_start.
					ProgressBar pb = (ProgressBar)activity.findViewById(R.id.SingleMusicProgress);
					pb.setVisibility(View.INVISIBLE);

					activity.currentWebView.setEnabled(true);
				}
				else if (path.equals("open_category")) {
					// The name is matched case-insensitively against the Category constants, and
					// the matching ordinal is used as the list position; a name with no match does
					// nothing.
					Map<String, String> params = parser.getParams();
					String category = params.get("name");

					CategoryHelper.Category[] categories = CategoryHelper.Category.values();
					for (int i = 0;i < categories.length;++i) {

						String categoryName = CategoryHelper.Category.values()[i].name();
						if (category.equalsIgnoreCase(categoryName)) {
							activity.selectCategory(i);
							break;
						}
					}
				}
			}

			return ok;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			if (GameState.lastIndex != 0) {
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);

				ProgressBar pb = (ProgressBar)activity.findViewById(R.id.SingleMusicProgress);
				pb.setVisibility(View.INVISIBLE);
			}
		}

		MusicWebViewClient() {
			activity = SingleMusicView.this;
		}
	}

	/**
	 * Shows each JavaScript alert as a non-cancelable native dialog, passing the JsResult to
	 * JsConfirmListener. Returning true tells the WebView the alert was handled.
	 */
	final class MusicChromeClient extends WebChromeClient {

		private SingleMusicView activity;

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmListener(this, result))
				.setCancelable(false)
				.create()
				.show();

			return true;
		}

		MusicChromeClient() {
			activity = SingleMusicView.this;
		}
	}


	/**
	 * Row count comes from CategoryHelper, and the row id is the position. A new CategoryItemView
	 * is built when there is nothing to recycle; otherwise the recycled row is rebound.
	 */
	private final class CategoryAdapter extends BaseAdapter {

		private Context context;
		private SingleMusicView owner;

		@Override
		public final int getCount() {
			return CategoryHelper.getCategoryCount();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			CategoryItemView itemView = (CategoryItemView)convertView;

			if (convertView == null) {
				convertView = new CategoryItemView(context, GameState.difficulty, position);
			}
			else {
				itemView.bind(owner.scrollPosition, GameState.difficulty, position);
			}

			return convertView;
		}

		public CategoryAdapter(Context context) {
			owner = SingleMusicView.this;
			this.context = null;
			this.context = context;
		}
	}

	/**
	 * Reads the activity's songs field on every call, so it always reflects the latest list
	 * assigned in showCategory or setupSongList.
	 */
	final class SongListAdapter extends BaseAdapter {
		private Context context;
		final SingleMusicView musicView = SingleMusicView.this;

		@Override
		public final int getCount() {
			return songs.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			MusicListBuilder.SongItem item = songs.get(position);

			// Affordability is computed again for every row, so rows update when the coupon count
			// changes and the list redraws.
			int coupon = ApiClient.getInstance().getCouponCapped();
			boolean gotPoints = coupon >= item.coupon;

			MusicListItemView itemView = null;
			if (convertView == null) {
				itemView = new MusicListItemView(context, SingleMusicView.this.getAssets());
			}
			else {
				itemView = (MusicListItemView)convertView;
			}

			// The difficulty is passed shifted down by one, so difficulty 1 is passed as 0.
			itemView.bind(item, GameState.difficulty - 1, gotPoints);

			// A new listener is set on both buy buttons each time a row is bound, including
			// recycled rows.
			ShopItemClickListener listener = new ShopItemClickListener(this);
			itemView.buyButtonSale.setOnClickListener(listener);
			itemView.buyButton.setOnClickListener(listener);

			return itemView;
		}

		public SongListAdapter(Context context) {
			this.context = null;
			this.context = context;
		}
	}
}
