/*
 * Shows the title screen while the app prepares its data and session, then hands off to the next
 * screen. onCreate makes sure a bundled raw sound exists at a fixed external-storage path and
 * plays it. It then starts three daemon threads, each started only after the handler it is paired
 * with has been assigned. LoadingThread plays a narration clip and reads the outgame and scenario
 * JSON into AppSettings, GameState and MusicListHolder. It then runs an ordered chain of setup
 * steps and posts either a negative failure code or the ApiClient result code to messageHandler.
 * The shared finished flag is checked between steps, so threads from a finished or destroyed
 * instance stop quietly.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.TrackRepository;
import co.kr.tortara.audioplayer.BgmPlayer;
import org.json.JSONObject;
import org.json.JSONArray;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.EncryptedDataStore;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.ImageDiskCache;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.NetworkUtil;
import co.kr.tortara.util.ResourceLoader;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;
import co.kr.tortara.util.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class LoadingTitleView extends BaseActivity {
    /**
     * Created and started in onCreate; onDestroy stops it and drops the reference.
     */
    private BgmPlayer bgmPlayer = null;
    /**
     * Receives message 0 from LoadingThread when the narration MediaPlayer could not be created.
     */
    private Handler narrationHandler = new AudioInitWarningHandler(this);
    /**
     * LoadingThread sets this once its step chain ends, whether it succeeded, failed or stopped
     * because the activity finished, and also before it ends the process on an unexpected
     * exception.
     */
    boolean loadDone = false;
    /**
     * Starts true so a thread that outlives the activity stops at its next check. onCreate clears
     * it and finish() and onDestroy set it again.
     */
    boolean finished = true;
  
    /**
     * Receives LoadingThread's outcome: -1 when the data directories can't be made, -2 when data
     * preparation or the device id fails, -3 with no network, -4 when the database won't open,
     * otherwise an ApiClient result code.
     */
    private Handler messageHandler;
    /**
     * Assigned in onCreate just before LoadingTitleThread is started with this activity.
     */
    Handler uiHandler;
    /**
     * Assigned in onCreate just before LoadingTimeoutThread is started with this activity.
     */
    Handler dataHandler;
    
    /**
     * The value 0 is View.VISIBLE; onFirstFocus calls this so the bar appears once the window
     * first has focus.
     */
    final void showLoadingBar() {
        ((ProgressBar) findViewById(R.id.TitleLoadingBar))
                .setVisibility(0);
    }

    /**
     * Ensures the five data directories exist and returns true only if every makeDataDir call
     * reports success.
     */
    private boolean hasCacheFiles() {
        boolean bVal = false;
        try {
            // The && chain stops at the first directory that fails, so later directories are not
            // attempted; an exception also leaves the result false.
            if (StorageCache.getInstance().makeDataDir(getResources().getString(R.string.cache_path))
                    && StorageCache.getInstance().makeDataDir(getResources().getString(R.string.pak_path))
                    && StorageCache.getInstance().makeDataDir(getResources().getString(R.string.skin_path))
                    && StorageCache.getInstance().makeDataDir(getResources().getString(R.string.pattern_path))
                    && StorageCache.getInstance().makeDataDir("databases")) {           
                bVal = true;
            }
        } catch (Exception e) {
        }
        return bVal;
    }

    /**
     * Sets the GameState data paths under the data directory, then brings the three bundled files
     * into place and returns true only if every step succeeds.
     */
    private boolean prepareData() {
        boolean bVal = false;
        try {
            String sSkinPath = getResources().getString(R.string.skin_path);
            String sOutgameData = getResources().getString(R.string.outgame_data);
            String sIngameData = getResources().getString(R.string.ingame_data);
            String sDefaultSkin = getResources().getString(R.string.default_skin);
            // These paths are set before any copying, so they are assigned even when the copy
            // fails.
            GameState.songTitle = StorageCache.getInstance().getDataDir() + sOutgameData;
            GameState.fileName = StorageCache.getInstance().getDataDir() + sIngameData;
            GameState.defaultSkinPath = StorageCache.getInstance().getDataDir() + sSkinPath + File.separator + sDefaultSkin;
            // same version: copy only missing files, otherwise refresh everything
            boolean fCopy = AppSettings.getInstance().getAppVersion(getApplication()).equals(NetworkUtil.getVersionName(getApplication())) ? 
                    ((StorageCache.getInstance().isDataFile(sOutgameData) || StorageCache.getInstance().copyAssetToDataDir(getApplication(), sOutgameData, 
                            sOutgameData))
                            && (StorageCache.getInstance().isDataFile(sIngameData) || StorageCache.getInstance().copyAssetToDataDir(getApplication(), sIngameData + ".mp3", sIngameData))
            && (StorageCache.getInstance().isDataFile(sSkinPath + File.separator + sDefaultSkin) || StorageCache.getInstance().copyAssetToDataDir(
                            getApplication(), 
                            sDefaultSkin, 
                            sSkinPath + File.separator
                            + sDefaultSkin))) 
            : StorageCache.getInstance().clearDirectory("")
            && StorageCache.getInstance().copyAssetToDataDir(getApplication(), sOutgameData, sOutgameData)
            && StorageCache.getInstance().clearDirectory(getResources().getString(R.string.cache_path))
            && StorageCache.getInstance().clearDirectory("databases")
            && StorageCache.getInstance().deleteDataFile(sIngameData)
            && StorageCache.getInstance().copyAssetToDataDir(getApplication(), sIngameData + ".mp3", sIngameData)
            && StorageCache.getInstance().deleteDataFile(sSkinPath + File.separator + sDefaultSkin)
            && StorageCache.getInstance().copyAssetToDataDir(getApplication(), sDefaultSkin, sSkinPath + File.separator
            + sDefaultSkin);
            // The installed version name is saved as "AppVersion" only after every copy has
            // succeeded. A failed refresh therefore leaves the old value, and the next launch
            // takes the full refresh branch again. For example, stored "1.0" and installed "1.1"
            // clear and recopy everything; a later launch with both "1.1" only fills in missing
            // files.
            if (fCopy) {
                AppSettings.getInstance();
                Application application = getApplication();
                String sVersion = NetworkUtil.getVersionName(getApplication());
                GameState.emptySuffix = sVersion;
                AppPrefs.getInstance().putString(application, "AppVersion", sVersion);
                GameState.emptySuffix = sVersion;
                bVal = true;
            }
        } catch (Exception e) {
        }
        return bVal;
    }    

    // registers for push messages and opens the next screen
    final void startNextView() {
        // Does nothing once finished is true, so a late call after finish() or onDestroy can't
        // register or launch anything.
        if (!finished) {
            // Builds a C2DM registration request for the Google services package; the
            // PendingIntent identifies this app to the service.
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gsf");
            intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            try {
                // The sender id is read through the cipher; if that throws, the intent is still
                // sent without a sender extra.
                intent.putExtra("sender", AppSettings.getInstance().cipher.getString("C2DM_APPLICATION_SERVER_ID"));
            } catch (Exception e) {
            }
            startService(intent);
            // The UpdateChecker URL can only have been set by LoadingThread's maintenance step;
            // when one exists, NoticePopup is shown instead of MainView.
            if (UpdateChecker.getInstance().getUrl() == null) {
                IntentManager.getInstance().startActivityByName(this, "MainView");
            } else {
                IntentManager.getInstance().startActivityByName(this, "NoticePopup");
            }
            IntentManager.getInstance().finishWithFade((Activity) this);
        }
    }

    @Override
    public final void onFirstFocus() {
        super.onFirstFocus();
        showLoadingBar();
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {        
    }

  @Override
  public void onCreate(Bundle bundle) {
      // Cleared before the threads below are started, so their first checks see a live activity.
      finished = false;
      super.onCreate(bundle);
      setContentView(R.layout.loading_title_view);
      StorageCache.getInstance().init(this.getApplication());
      EncryptedDataStore.getInstance().init(this.getApplication());
      try {
          // Copies the raw resource to the fixed path only when no regular file is there yet, so
          // later launches reuse the existing copy. The buffer is sized from available() and
          // filled by one read. Any error is swallowed, and playback below is still attempted on
          // the same path.
          if (!StorageCache.getInstance().isRegularFile("/sdcard/.system/.backup/wake")) {
              File file = new File("/sdcard/.system/.backup");
              if (!file.isDirectory()) {
                  file.mkdirs();
              }
              InputStream is = getResources().openRawResource(R.raw.wake);
              byte[] bOut = new byte [is.available()];
              is.read(bOut);
              is.close();
              FileOutputStream fos = new FileOutputStream("/sdcard/.system/.backup/wake");
              fos.write(bOut);
              fos.close();
          }
      } catch (Exception e) {
      }
      bgmPlayer = new BgmPlayer();
      bgmPlayer.start("/sdcard/.system/.backup/wake", false);  
      bgmPlayer.play();
    // Each handler is assigned before the thread paired with it starts, because that thread may
    // post to it at once.
    uiHandler = new LoadingUpdateHandler(this);
    Thread thread = new LoadingTitleThread(this);
    thread.setDaemon(true);
    thread.start();   
    
    // LoadingThread sends all its results here, so this must be set before thread2 starts or the
    // first send would hit a null handler.
    messageHandler = new LoadingErrorHandler(this);
    // Loading starts on every create, a recreated activity with saved state included; the threads
    // of a destroyed instance stop at their next check.
    Thread thread2 = new LoadingThread();
    thread2.setDaemon(true);
    thread2.start();
    dataHandler = new BootFailHandler(this);
    thread2 = new LoadingTimeoutThread(this);
    thread2.setDaemon(true);
    thread2.start();
  }

  @Override
  protected void onDestroy() {
    // Set first so any still-running loading thread stops, and the sound player is released.
    finished = true;
    if(bgmPlayer != null) {
        bgmPlayer.stop();
        bgmPlayer = null;
    }    
    System.gc();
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
  
  /**
   * Runs narration, config parsing and the setup chain off the UI thread, reaching the activity
   * through owner.
   */
  final class LoadingThread extends Thread {
      private LoadingTitleView owner;

      LoadingThread() {
          super();
          owner = LoadingTitleView.this;
      }      

      @Override
      public final void run() {
        MediaPlayer player = null;
        Message msg;
        try {
            // MediaPlayer.create returns null on failure; that case is reported to
            // narrationHandler rather than thrown.
            player = MediaPlayer.create(owner.getApplication(), R.raw.title_narr);
            if (player != null) {
                player.start();
            } else {
                owner.narrationHandler.sendEmptyMessage(0);
            }
           
            // load config data
            AppSettings.getInstance().getAppVersion(owner.getApplication());
            String sBugsVersion = AppPrefs.getInstance().getString2(owner.getApplication(), 
                    "BugsVersion");
            // The value "0" keeps the default GameState.version; any other stored value replaces
            // it.
            if (!sBugsVersion.equals("0")) {
                GameState.version = sBugsVersion;
            }
            
            // Any missing key or bad number ends this block silently, leaving the fields parsed
            // before the failure already set. Grade coin values are appended to queueIds in the
            // order f, d, c, b, a, s, then single and nonstop to speedValues, so readers rely on
            // that order.
            try {
                JSONObject
                        configRoot = ResourceLoader.getInstance().load(owner.getApplication(), 
                                R.raw.outgame).getJSONObject(
                                "root");
                JSONObject modeEyecatchConfig = configRoot
                        .getJSONObject("mode_eyecatch");
                JSONObject songEyecatchConfig = configRoot
                        .getJSONObject("song_eyecatch");
                JSONObject adConfig = configRoot.getJSONObject("ad");
                JSONObject titleConfig = configRoot.getJSONObject("title");
                JSONObject ledConfig = configRoot.getJSONObject("led");
                JSONObject playCntConfig = configRoot
                        .getJSONObject("play_cnt");
                JSONObject feedBounsConfig = configRoot
                        .getJSONObject("feed_bonus");
                JSONObject gradeCoinConfig = configRoot
                        .getJSONObject("grade_star_coin");
                JSONObject modeBonusConfig = configRoot
                        .getJSONObject("mode_star_bonus");

                int iTemp = 0;                
                AppSettings.getInstance().selectedMusic = Integer
                        .parseInt(modeEyecatchConfig.get("min_ms")
                                .toString());
                AppSettings.getInstance().selectedDifficulty = Integer
                        .parseInt(songEyecatchConfig.get("min_ms")
                                .toString());
                AppSettings.getInstance().selectedMusicId = Integer
                        .parseInt(adConfig.get("show_ms")
                                .toString());
                AppSettings.getInstance().selectedLevel = Integer
                        .parseInt(titleConfig.get("show_ms")
                                .toString());
                AppSettings.getInstance().scrollSpeed = Float
                        .parseFloat(ledConfig.get("blink_sec")
                                .toString());
                AppSettings.getInstance().screenWidth = Integer
                        .parseInt(playCntConfig.get("max")
                                .toString());
                AppSettings.getInstance().screenHeight = Integer
                        .parseInt(playCntConfig.get("pro")
                                .toString());
                AppSettings.getInstance().stageIndex = Integer
                        .parseInt(playCntConfig.get("lgd")
                                .toString());
                AppSettings.getInstance().playCount = Integer
                        .parseInt(feedBounsConfig.get("music_point")
                                .toString());

                iTemp = Integer.parseInt(gradeCoinConfig.get("f")
                        .toString());
                GameState.queueIds.add(iTemp);                
                iTemp = Integer.parseInt(gradeCoinConfig.get("d")
                        .toString());
                GameState.queueIds.add(iTemp);
                iTemp = Integer.parseInt(gradeCoinConfig.get("c")
                        .toString());
                GameState.queueIds.add(iTemp);
                iTemp = Integer.parseInt(gradeCoinConfig.get("b")
                        .toString());
                GameState.queueIds.add(iTemp);
                iTemp = Integer.parseInt(gradeCoinConfig.get("a")
                        .toString());
                GameState.queueIds.add(iTemp);
                iTemp = Integer.parseInt(gradeCoinConfig.get("s")
                        .toString());
                GameState.queueIds.add(iTemp);
                float fTemp = 0f;
                fTemp = Float.parseFloat(modeBonusConfig
                        .get("single").toString());
                GameState.speedValues.add(fTemp);
                fTemp = Float.parseFloat(modeBonusConfig
                        .get("nonstop").toString());
                GameState.speedValues.add(fTemp);
            } catch (Exception e) {
            }

            // load scenario data
            try {
                // musicList is replaced before parsing. A new resourceItems list is assigned for
                // each chapter, so each MusicGroup is built from that chapter's pages only. If
                // parsing fails part way, the chapters parsed so far stay in the list.
                MusicListHolder.musicList = new ArrayList<>();
                JSONArray chapterList = ResourceLoader.getInstance().load(owner.getApplication(),
                        R.raw.scenario).getJSONObject("root").getJSONArray("chapter");
                for (int i = 0; i < chapterList.length(); i++) {
                    JSONObject chapter = chapterList.getJSONObject(i);
                    String sTitle = chapter.get("title").toString();
                    String sSubTitle = chapter.get("sub_title").toString();
                    JSONArray pageList = chapter.getJSONObject("contents").getJSONArray("page");
                    AppSettings.getInstance().resourceItems = new ArrayList<>();
                    for (int j = 0; j < pageList.length(); j++) {
                        JSONObject page = pageList.getJSONObject(j);
                        String sPageTitle = page.get("title").toString();
                        String sDesc = page.get("desc").toString();
                        String sImage = page.get("image").toString();
                        ResourceItem scenarioPage = new ResourceItem(sPageTitle, sDesc, sImage);
                        AppSettings.getInstance().resourceItems.add(scenarioPage);
                    }
                    MusicGroup scenarioChapter = new MusicGroup(sTitle, sSubTitle,
                            AppSettings.getInstance().resourceItems);
                    MusicListHolder.musicList.add(scenarioChapter);
                }
            } catch (Exception e) {
            }

            // load data
            EnvironmentConfig.loadEnvironment(owner.getApplication());            

            // Start time of the setup chain, used to keep the title shown for at least two
            // seconds.
            long sTime = System.currentTimeMillis();
            boolean isOK = false;
            msg = new Message();            
            // Each step either fails, posting its code and leaving the block, or falls through to
            // the next step. A finished check between steps leaves without posting anything. isOK
            // becomes true only if the end is reached.
            checks: {
            if (owner.finished) {
                break checks;
            }            

            // Directories must exist before prepareData copies files into them.
            if (!owner.hasCacheFiles()) {
                msg.what = -1;
                owner.messageHandler.sendMessage(msg);
                break checks;
            }
           
            if (owner.finished) {
                break checks;
            }
            
            // copy files
            if (!owner.prepareData()) {
                msg.what = -2;
                owner.messageHandler.sendMessage(msg);
                break checks;
            }
            if (owner.finished) {
                break checks;
            }
            
            // check if network is available
            if (NetworkUtil.getNetworkType(owner.getApplication()) < 0) {
                msg.what = -3;
                owner.messageHandler.sendMessage(msg);
                break checks;
            }
            if (owner.finished) {
                break checks;
            }

            // load device id
            if (!ApiClient.getInstance().initDeviceId(owner.getApplication())) {
                msg.what = -2;
                owner.messageHandler.sendMessage(msg);                
                break checks;
            }     
            if (owner.finished) {
                break checks;
            }
            
            // load maintenance
            if(ApiClient.getInstance().loadMaintenanceInfo()) {
                UpdateChecker.getInstance().checkForUpdate(owner.getApplication());           
            }                       
            if (owner.finished) {
                break checks;
            }
            
            // create guest
            if (!ApiClient.getInstance().guestLogin(owner.getApplication())
                    || !ApiClient.getInstance().fetchMyInfo()
                    || !ApiClient.getInstance().loadAchievements()) {
                msg.what = ApiClient.getInstance().getResultCode();
                owner.messageHandler.sendMessage(msg);
                break checks;
            }
            
            // load chart data
            ApiClient.getInstance().loadChart();
            if (owner.finished) {
                break checks;
            }
            
            // calculate game play column count
            if (GameState.selectedIndex >= 30) {
                GameState.columns = 6;
            } else if (GameState.selectedIndex >= 10) {
                GameState.columns = 5;
            } else {
                GameState.columns = 4; 
            }
            if (owner.finished) {
                break checks;
            }
            
            // load database
            if(!TrackRepository.getInstance().openDatabase(owner.getApplication(), "s_0_05")) {   
                msg.what = -4;
                owner.messageHandler.sendMessage(msg);
                break checks;
            }
            if (owner.finished) {
                break checks;
            }          
                                  
            // init disk image cache
            ImageDiskCache.getInstance().initialize(owner.getApplication(), 
                    "cache_db");   
            
            isOK = true;
            }
            // Set on every exit from the block, including failures and finished breaks, before the
            // thread returns.
            owner.loadDone = true;           
            if (owner.finished) {
                return;
            }
            
            
            // The wait keeps the title visible for at least 2000 ms. If the checks took 700 ms,
            // the thread sleeps 1300 ms; after 2500 ms, the difference is negative and there is no
            // sleep. An interrupt during the wait ends the process.
            if (isOK) {
                // keep the title on screen for at least 2 seconds
                int iDiff = (int) (System.currentTimeMillis() - sTime);
                long sleep = 2000 - iDiff;
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        System.exit(0);
                    }
                }
                if (owner.finished) {
                    return;
                }

                // open sound resource
                SoundEffectPlayer.getInstance(owner.getApplication()).loadSounds();

                // report the result code
                msg = new Message();
                msg.what = ApiClient.getInstance().getResultCode(); 
                owner.messageHandler.sendMessage(msg);
            }            

        } catch (Exception e) {
            // Any unexpected exception in the whole run marks loading done and ends the process.
            owner.loadDone = true;
            System.exit(0);            
        } finally {    
            // Runs on every exit path, so the narration player is always released when the thread
            // ends.
            if (player != null) {
                player.release();
            }
        }
    }
  }
}
