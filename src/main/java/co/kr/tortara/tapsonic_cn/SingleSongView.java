/*
 * Runs the loading screen that prepares one song before play. It works out the pak and song file
 * paths, checks date meta files against the native pak date to decide whether either file must be
 * downloaded, and downloads what is needed while posting progress to handlers. Unless in preview
 * mode it then sends a play request and leaves with a result. The handlers are created in onCreate
 * and are used by prepareSong, whose sleeps and handler messages keep its work off the main
 * thread. The static activityDone flag is cleared in onCreate and set in finish; once it is set,
 * late results from prepareSong are dropped.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.audioplayer.BgmPlayer;
import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.music.NewMusicChecker;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.ConfigLoader;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.FileDownloader;
import co.kr.tortara.util.EncryptedDataStore;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.KeepAliveLocks;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SingleSongView
extends BaseActivity {
	/**
	 * Shared by every instance: onCreate sets it false and finish sets it true, and
	 * openNextScreen, notifyFailure and the final wait in prepareSong act only while it is false.
	 */
	public static boolean activityDone = true;
	public AlertDialog errorDialog = null;
	String appPath = null;
	String songPath = null;
	String pakPath = null;
	PatternInfo track = null;
	/**
	 * Both flags start true, and prepareSong overwrites them from the date checks before any
	 * download starts.
	 */
	boolean needsPakDownload = true;
	boolean needsSecondDownload = true;
	/**
	 * Starts at 1 and gains one for each download needed, so it ends at 1, 2 or 3; above 1,
	 * combineHandler is signalled.
	 */
	int downloadCount = 1;
	Handler combineHandler;
	TextView downloadedText;
	ProgressBar downloadBar;
	TextView infoText;
	Handler downloadHandler;
	private Handler stepHandler;
	private Handler failureHandler;
	private boolean hideLoadingUi = false;
	/**
	 * Sends message 100 to downloadHandler and then blocks the calling thread; an interrupt only
	 * ends the sleep early.
	 */
	private void pauseWithProgress(int millis) {
		if (downloadHandler != null)
			downloadHandler.sendEmptyMessage(100);

		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

    /**
     * Sends 0 to downloadHandler and the step number to stepHandler, then sleeps; either handler
     * may be null and is then skipped.
     */
    private void sendStepAndSleep(int what, int millis) {
        if (downloadHandler != null)
            downloadHandler.sendEmptyMessage(0);

        Message message = new Message();
        message.what = what;
        if (stepHandler != null) {
            stepHandler.sendMessage(message);
        }
        try {
            Thread.sleep(millis);
            return;
        } catch (InterruptedException e) {
            return;
        }
    }
	private BgmPlayer audioPlayer = null;

	/**
	 * Polls every 100 ms until the dialog reports it is no longer showing, then sets result code 1
	 * for resultOk or 0 otherwise and finishes with a fade.
	 */
	static void dismissErrorDialogAndFinish(SingleSongView view, boolean resultOk) {
		view.errorDialog.dismiss();
		// wait until the dialog is gone before leaving the screen
		while (view.errorDialog.isShowing()) {
			try {
				Thread.sleep(100L, 0);
			} catch (InterruptedException e) {
			}
		}
		IntentManager intentManager = IntentManager.getInstance();
		intentManager.setResultCode(view, resultOk ? 1 : 0);
		IntentManager.getInstance();
		IntentManager.finishWithFade((Activity) view);
	}

	/**
	 * Does nothing if output already exists. Otherwise it finds the first track_map entry whose
	 * track_code equals trackCode and renames root + its tiid_141 + SUFFIX_EDATA to output. No
	 * match, a missing source file or any exception ends the method quietly, and the renameTo
	 * result is not checked.
	 */
	final void extractSongFile(String output, String root, String trackCode) {
		File existingFile = new File(output);
		if (existingFile.exists())
			;
		else {
			try {
				ConfigLoader configLoader = ConfigLoader.getInstance();
				Application application = getApplication();
				int listId = R.raw.track_map;
                JSONObject configData = configLoader.load(application, listId);
                JSONArray maps = configData.getJSONArray("maps");
				int index = 0;
				while (true) {
					if (index >= maps.length()) {
						return;
					}
					JSONObject map = maps.getJSONObject(index);
					String requestedCode = map.getString("track_code");
					boolean isMatch = requestedCode.equals(trackCode);
					if (isMatch) {
						String tiid = map.getString("tiid_141");
						String path = root + tiid + GameState.SUFFIX_EDATA;
						File file = new File(path);
						if (file.exists()) {
							File outputFile = new File(output);
							file.renameTo(outputFile);
						}

						return;
					}
					index++;
				}

			} catch (Exception e) {

				return;
			}

		}
	}

	/**
	 * For example, 5000 and 5900 differ by 900 and give true, while 5000 and 6001 differ by 1001
	 * and give false; the order of the arguments does not matter.
	 */
	private static boolean isWithinOneSecond(long date1, long date2) {
		long absDiff = Math.abs(date1 - date2);
		return absDiff <= 1000L;
	}

	/**
	 * Reads at most three bytes; a shorter file leaves zeros in the buffer and so fails the check,
	 * and any IOException also yields false.
	 */
	private static boolean hasId3Header(String file) {
		File filePath = new File(file);
		try {
			FileInputStream fileInputStream = new FileInputStream(filePath);
			byte[] bytes = new byte[3];
			try {
				fileInputStream.read(bytes);
			} finally {
				try {
					fileInputStream.close();
				} catch (IOException ignored) {
				}
			}
			// "ID3" tag marker
			byte key = bytes[0];
			if (key == 73) {
				byte key2 = bytes[1];
				if (key2 == 68) {
					byte key3 = bytes[2];
					if (key3 == 51) {
						return true;
					}
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * True only when both the file and its meta file exist and the date stored in the meta file is
	 * within one second of pakModifiedDate.
	 */
	private static boolean isPakUpToDate(String pakPath, long pakModifiedDate) {
		boolean result = false;

		StorageCache cache = StorageCache.getInstance();
		boolean pakExists = cache.isRegularFile(pakPath);
		if (pakExists) {
			String metaPath = pakPath + GameState.SUFFIX_META;
			cache = StorageCache.getInstance();
			boolean metaExists = cache.isRegularFile(metaPath);
			if (metaExists) {
				long metaDate = FileDownloader.readPakDateFile(metaPath);
				boolean isUpToDate = isWithinOneSecond(metaDate, pakModifiedDate);
				if (isUpToDate)
					result = true;
			}
		}
		return result;

	}

	final void openNextScreen() {
		if (!activityDone) {
			IntentManager intentManager = IntentManager.getInstance();
			Activity activity = this;
			intentManager.setResultOk(activity);
			IntentManager.getInstance();
			IntentManager.finishWithFade(activity);
		}
	}

	/**
	 * Posts message 0 to failureHandler so the failure is handled on that handler's thread rather
	 * than the caller's.
	 */
	final void notifyFailure() {
		if (!activityDone) {
			Handler failureHandler = this.failureHandler;
			failureHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs the whole preparation in order: step 1, the entitlement and directory checks, the pak
	 * check, the song check, the downloads, the play request, and the minimum display time. Every
	 * failure calls notifyFailure and returns at once.
	 */
	static void prepareSong(SingleSongView view) {
		long startTime = System.currentTimeMillis();
		ApiClient.getInstance().initPattern(view.getApplication());
		GameState.bgSoundPath = "Res/song/" + GameState.engine.trackCode + "/bg/default.vce";
		view.sendStepAndSleep(1, 0);
		view.track = GameState.engine.patterns.get(GameState.trackIndex);
		// Short-circuits, so the directories are created only after checkDownload succeeds, and
		// the song directory only after the app directory.
		boolean canStart = ApiClient.getInstance().checkDownload(view.track.piid, GameState.paused)
				&& StorageCache.getInstance().makeExternalDir(view.appPath)
				&& StorageCache.getInstance().makeExternalDir(view.appPath + File.separator + view.songPath);
		if (!canStart) {
			view.notifyFailure();
			return;
		}
		view.pauseWithProgress(100);
		// For example, a tiid of 1234 gives dataDir + pakPath + "/1234.pak".
		GameState.pakFile = StorageCache.getInstance().getDataDir() + view.pakPath + File.separator
				+ Integer.toString(GameState.engine.tiid) + ".pak";

		// the pak is current when its meta file holds the native pak date
		boolean pakOutdated = true;
		StorageCache.getInstance();
		if (StorageCache.isRegularFile(GameState.pakFile)) {
			String metaPath = GameState.pakFile + GameState.SUFFIX_META;
			long pakDate = Natives.NativeGetPakDate();
			StorageCache.getInstance();
			if (StorageCache.isRegularFile(metaPath)
					&& isWithinOneSecond(FileDownloader.readPakDateFile(metaPath), pakDate)) {
				pakOutdated = false;
			}
		}
		view.needsPakDownload = pakOutdated;

		String songDir = StorageCache.getInstance().getExternalDir() + view.appPath + File.separator
				+ view.songPath + File.separator;
		// In preview mode ".prv" is appended, so tiid 1234 uses songDir/1234.prv + SUFFIX_EDATA
		// instead of songDir/1234 + SUFFIX_EDATA.
		String songBase = songDir + Integer.toString(GameState.engine.tiid);
		if (GameState.paused) {
			songBase = songBase + ".prv";
		}
		String songFilePath = songBase + GameState.SUFFIX_EDATA;
		String mp3Path = songBase + GameState.SUFFIX_MP3;
		GameState.songFile = songFilePath;
		// A song file stored under the mapped name is moved into place before its date is checked,
		// so it can count as current.
		view.extractSongFile(songFilePath, songDir, GameState.engine.trackCode);
		long pakDate = Natives.NativeGetPakDate();
		StorageCache.getInstance();
		boolean songOutdated;
		// The mp3 file is deleted in both inner branches, so it never survives this check.
		if (StorageCache.isRegularFile(mp3Path)) {
			// a valid mp3 is encoded into the song file, anything else is discarded
			if (hasId3Header(mp3Path)) {
				EncryptedDataStore.getInstance();
				EncryptedDataStore.saveEncrypted(mp3Path, songFilePath);
				if (new File(songFilePath).exists()) {
					FileDownloader.writePakDateFile(songFilePath);
					File mp3File = new File(mp3Path);
					if (mp3File.exists()) {
						mp3File.delete();
					}
					songOutdated = false;
				} else {
					songOutdated = true;
				}
			} else {
				File mp3File = new File(mp3Path);
				if (mp3File.exists()) {
					mp3File.delete();
				}
				songOutdated = true;
			}
		} else {
			// a current copy stored without suffix is encoded into the song file
			boolean converted = true;
			if (isPakUpToDate(songBase, pakDate)) {
				EncryptedDataStore.getInstance();
				EncryptedDataStore.saveEncrypted(songBase, songFilePath);
				if (new File(songFilePath).exists()) {
					FileDownloader.writePakDateFile(songFilePath);
				} else {
					converted = false;
				}
			}
			// converted stays true when there is no current plain copy, and the song file is then
			// judged only by its own meta date.
			if (converted) {
				File oldFile = new File(songBase);
				if (oldFile.exists()) {
					oldFile.delete();
				}
				songOutdated = !isPakUpToDate(songFilePath, pakDate);
			} else {
				songOutdated = true;
			}
		}
		view.needsSecondDownload = songOutdated;

		// For example, when both files are needed downloadCount goes from 1 to 3.
		if (view.needsPakDownload) {
			view.downloadCount++;
		}
		if (view.needsSecondDownload) {
			view.downloadCount++;
		}
		if (view.downloadCount > 1) {
			view.combineHandler.sendEmptyMessage(0);
		}
		// Step 1 was sent earlier, so the pak download is step 2 and the song download is step 2
		// when no pak is needed or step 3 when one is.
		int step;
		if (view.needsPakDownload) {
			view.sendStepAndSleep(2, 100);
			boolean pakDownloaded = true;
			if (view.needsPakDownload) {
				StorageCache.getInstance();
				// Any old pak is deleted before downloading, so a failed download leaves no stale
				// pak at that path.
				if (StorageCache.isRegularFile(GameState.pakFile)) {
					StorageCache.getInstance();
					StorageCache.deleteFile(GameState.pakFile);
				}
				pakDownloaded = FileDownloader.downloadBg(GameState.pakFile, view.downloadHandler);
			}
			if (!pakDownloaded) {
				view.notifyFailure();
				return;
			}
			view.pauseWithProgress(100);
			step = 2;
		} else {
			step = 1;
		}
		if (view.needsSecondDownload) {
			step++;
			view.sendStepAndSleep(step, 100);
			boolean songDownloaded = true;
			if (view.needsSecondDownload) {
				StorageCache.getInstance();
				// Any old song file is removed first, as with the pak above.
				if (StorageCache.isRegularFile(GameState.songFile)) {
					StorageCache.getInstance();
					StorageCache.deleteFile(GameState.songFile);
				}
				songDownloaded = FileDownloader.downloadBgm(GameState.songFile, view.downloadHandler);
			}
			if (!songDownloaded) {
				view.notifyFailure();
				return;
			}
			view.pauseWithProgress(0);
		}
		// Preview mode skips the play request and the new-music mark; commitRequests runs only
		// after a successful buyPattern.
		if (!GameState.paused) {
			boolean requested = false;
			// the play request is tried up to ten times
			for (int attempt = 0; attempt < 10; attempt++) {
				requested = ApiClient.getInstance().buyPattern(view.track.piid, true);
				if (requested) {
					ApiClient.getInstance().commitRequests();
					break;
				}
			}
			if (!requested) {
				view.notifyFailure();
				return;
			}
			NewMusicChecker.getInstance(view.getApplicationContext()).markAsRead(GameState.engine.tiid);
		}
		// For example, if 300 ms have passed since startTime, the thread sleeps 700 ms; an
		// interrupt here ends the process through System.exit.
		if (!activityDone) {
			// the loading screen stays at least one second
			long remaining = 1000 - (int) (System.currentTimeMillis() - startTime);
			if (remaining > 0L) {
				try {
					Thread.sleep(remaining);
				} catch (InterruptedException e) {
					System.exit(0);
				}
			}
			// When the activity is stopped, the RequestDirectStart extra is stored instead, and
			// cancelTimeout opens the next screen once it sees that extra.
			if (!view.isActivityStopped()) {
				view.openNextScreen();
			} else {
				IntentManager.getInstance().putIntExtra("RequestDirectStart", 1);
			}
		}
	}

	@Override
	public final void cancelTimeout(boolean forcePause) {
		super.cancelTimeout(forcePause);
		IntentManager intentManager = IntentManager.getInstance();
		String requestExtraKey = "RequestDirectStart";
		Object intentExtra = intentManager.getExtra(requestExtraKey);
		boolean requestDirectStart = intentExtra != null;
		if (requestDirectStart)
			openNextScreen();
	}

	@Override
	public void finish() {
		super.finish();
		IntentManager intentManager = IntentManager.getInstance();
		String requestKey = "RequestDirectStart";
		intentManager.removeExtra(requestKey);
		KeepAliveLocks instance = KeepAliveLocks.getInstance();
		instance.release();
		boolean activityDoneNow = true;
		activityDone = activityDoneNow;
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activityDone is cleared before anything else, so openNextScreen and notifyFailure can
		// act for this instance.
		activityDone = false;
		timeoutEnabled = false;
		boolean fciTransition = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_song_view);
		String extraKey = "HideSongLoadingUI";
		IntentManager intentManager = IntentManager.getInstance();
		// Only the presence of the extra matters; its value is never read, and takeExtra is used
		// to read it.
		Object intentExtra = intentManager.takeExtra(extraKey);
		boolean hideLoadingUi = intentExtra != null;
		if (hideLoadingUi)
			this.hideLoadingUi = fciTransition;
		Application app = getApplication();
		KeepAliveLocks keepAliveLocks = KeepAliveLocks.getInstance();
		keepAliveLocks.acquire(app);
		int special = R.string.sd_app_path;
		String appPath = getResources().getString(special);
		this.appPath = appPath;
		special = R.string.sd_song_path;
		String songPath = getResources().getString(special);
		this.songPath = songPath;
		special = R.string.pak_path;
		String pakPath = getResources().getString(special);
		this.pakPath = pakPath;
		SoundEffectPlayer soundEffectPlayer = SoundEffectPlayer.getInstance(getApplication());
		soundEffectPlayer.playSound(10);
		// If a string is missing, the JSONException is swallowed and errorDialog stays null.
		try {
			JSONObject cipher = AppSettings.getInstance().cipher;
			String errorMessage = cipher.getString("DOWNLOAD_CONNECT_FAIL");
			AppSettings instance = AppSettings.getInstance();
			JSONObject cipher2 = instance.cipher;
			String retryText = cipher2.getString("DOWNLOAD_RETRY");
			String cancelText = instance.cipher.getString("DOWNLOAD_CANCEL");
			errorDialog = DialogHelper.createDialog(this, "", errorMessage, retryText, cancelText, new ConfirmClickListener(this), new CancelClickListener(this));
			errorDialog.setCancelable(false);

		} catch (JSONException e) {
		}
		try {

			TextView tipText = (TextView)findViewById(R.id.SingleTip);
			AppSettings instance = AppSettings.getInstance();
			JSONArray databaseTips = instance.database;

			// Math.random is in [0, 1), so the index is in [0, count − 1]; for example, 5 tips and
			// 0.73 give 3.65 and then 3. An empty array throws here, and the catch skips every
			// later step of this block.
			int tipCount = databaseTips.length();
			double random = Math.random();
			double tipCountValue = (double)tipCount;
			double scaled = tipCountValue * random;
			int randomTipIndex = (int)scaled;
			String randomTip = databaseTips.getString(randomTipIndex);

			tipText.setText(randomTip);

			TextView trackText = (TextView)findViewById(R.id.SingleSongTrack);
			String trackName = GameState.engine.trackName;
			trackText.setText(trackName);
			TextView artistText = (TextView)findViewById(R.id.SingleSongArtist);
			String artistName = GameState.engine.artistName;
			artistText.setText(artistName);
			TextView loadingText = (TextView)findViewById(R.id.SingleSongLoading);
			AppSettings loadingInstance = AppSettings.getInstance();
			JSONObject loadingCipher = loadingInstance.cipher;
			String loadingMessage = loadingCipher.getString("DOWNLOAD_MUSIC_MSG");
			loadingText.setText(loadingMessage);
			ImageView albumView = (ImageView)findViewById(R.id.SingleSongAlbum);
			GlobalHolder albumGlobalHolder = GlobalHolder.getInstance();
			String albumUrl = GameState.engine.imageUrl;
			albumGlobalHolder.state.loadImage(albumUrl, albumView);
			ImageView patternView = (ImageView)findViewById(R.id.SingleSongPattern);
			// Values 1 to 3 pick the basic, pro or legend image; any other value keeps the
			// layout's image, and the view is still made visible.
			switch (GameState.comboCount) {
				case 1:
					int basicResId = R.drawable.song_pattern_basic;
					patternView.setImageResource(basicResId);
					break;
				case 2:
					int proResId = R.drawable.song_pattern_pro;
					patternView.setImageResource(proResId);
					break;
				case 3:
					int legendResId = R.drawable.song_pattern_legend;
					patternView.setImageResource(legendResId);
					break;
			}
			patternView.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
		}

		ProgressBar loadingBar = (ProgressBar)findViewById(R.id.SingleSongBar);
		loadingBar.setVisibility(View.VISIBLE);

		TextView infoText = (TextView)findViewById(R.id.SingleSongInfo);
		this.infoText = infoText;
		boolean hVisibility = this.hideLoadingUi;

		if (hVisibility)
			infoText.setVisibility(View.INVISIBLE);

		Handler stepHandler = new ProgressTextHandler(this);
		this.stepHandler = stepHandler;
		// infoText ends invisible whatever hideLoadingUi is, and downloadBar and downloadedText
		// also start hidden.
		infoText.setVisibility(View.INVISIBLE);
		ProgressBar downloadBar = (ProgressBar)findViewById(R.id.SingleSongDown);
		this.downloadBar = downloadBar;
		downloadBar.setVisibility(View.INVISIBLE);
		TextView downloadedText = (TextView)findViewById(R.id.SingleSongDowned);
		this.downloadedText = downloadedText;
		downloadedText.setVisibility(View.INVISIBLE);
		Handler combineHandler = new ShowViewsHandler(this);
		this.combineHandler = combineHandler;
		if (hVisibility) {
			downloadBar.setVisibility(View.INVISIBLE);
			downloadedText.setVisibility(View.INVISIBLE);
		}
		Handler downloadHandler = new ProgressUpdateHandler(this);
		this.downloadHandler = downloadHandler;
		Handler failureHandler = new DialogShowHandler(this);
		this.failureHandler = failureHandler;
		// Started last, after every handler field is set; as a daemon it does not keep the VM
		// alive by itself.
		Thread gcThread = new GcThread(this);
		gcThread.setDaemon(true);
		gcThread.start();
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
	}
}
