/*
 * Loading screen that prepares every queued nonstop track before play: it checks each pattern with
 * the API client, requires the track's data file, downloads the .pak pack when it is not stored,
 * confirms each pattern purchase and commits the requests. prepareSongs does this work and reports
 * any failure through postRetry, which sends a message to finishHandler. The static finished flag,
 * cleared in onCreate and set in finish, lets prepareSongs stop between steps once the screen has
 * closed. On success the first entry's values are copied into GameState and the screen finishes
 * through setResultOk, or, if it was stopped, sets RequestDirectStart so cancelTimeout launches
 * later.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PatternInfo;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.FileDownloader;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.KeepAliveLocks;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.io.File;

public class NonstopSongView extends BaseActivity
{
   /**
    * Static, so it is shared by all instances; it is false only between onCreate and finish.
    */
   public static boolean finished = true;
   String sdAppPath;
   String sdSongPath;
   public AlertDialog downloadDialog;
   /**
    * Pattern of the entry most recently checked in prepareSongs.
    */
   PatternInfo currentSongInfo;
   private Handler finishHandler;
   Handler progressHandler;

   static void closeDialogAndFinish(NonstopSongView view, boolean success)
   {
      view.downloadDialog.dismiss();

      // wait until the dialog is really gone before leaving
      while (view.downloadDialog.isShowing())
      {
         try
         {
            Thread.sleep(100L, 0);
         }
         catch (InterruptedException e) {}
      }

      // The caller receives result code 100 on success and 101 on failure.
      IntentManager.getInstance().setResultCode(view, success ? 100 : 101);
      IntentManager.getInstance();
      IntentManager.finishWithFade(view);
   }

   final void launchNextScreen()
   {
      // Does nothing once finish has run, so a late call cannot finish the screen twice.
      if (!finished)
      {
         IntentManager.getInstance().setResultOk(this);
         IntentManager.getInstance();
         IntentManager.finishWithFade(this);
      }
   }

   static void prepareSongs(NonstopSongView view)
   {
      // Always starts from the first queue entry; the GameState copy at the end reads the entry at
      // this index.
      GameState.queueIndex = 0;
      ApiClient.getInstance().initPattern(view.getApplication());

      for (int i = 0; i < GameState.queue.size(); i++)
      {
         GameState.QueueEntry entry = GameState.queue.get(i);
         // e.g. trackCode abc gives Res/song/abc/bg/default.vce.
         entry.title = "Res/song/" + entry.track.trackCode + "/bg/default.vce";
         view.currentSongInfo = entry.track.patterns.get(entry.patternIndex);

         // Each failure posts a retry and returns, leaving later entries unprocessed.
         if (!ApiClient.getInstance().checkDownload(view.currentSongInfo.piid, GameState.paused))
         {
            view.postRetry();
            return;
         }

         // finished is rechecked after each slow step, so work stops soon after the screen is
         // closed.
         if (finished) return;

         // Per-track location under external storage, named by tiid, e.g. tiid 42 ends in
         // sdSongPath/42; the data file with SUFFIX_EDATA must already exist as a regular file.
         String songDir = StorageCache.getInstance().getExternalDir() + view.sdAppPath + File.separator + view.sdSongPath + File.separator
            + Integer.toString(entry.track.tiid);
         entry.path = songDir + GameState.SUFFIX_EDATA;
         StorageCache.getInstance();

         if (!StorageCache.isRegularFile(entry.path))
         {
            view.postRetry();
            return;
         }

         if (finished) return;

         // e.g. tiid 42 gives a pack path ending in 42.pak.
         entry.trackId = StorageCache.getInstance().getExternalDir() + view.sdAppPath + File.separator + view.sdSongPath + File.separator
            + Integer.toString(entry.track.tiid) + ".pak";
         StorageCache.getInstance();

         // download the pack only when it is not stored yet
         if (!StorageCache.isRegularFile(entry.trackId) && !FileDownloader.downloadBg(entry.trackId, view.progressHandler))
         {
            view.postRetry();
            return;
         }

         if (finished) return;
      }

      // Purchases are confirmed only after the files of every entry are in place.
      for (int i = 0; i < GameState.queue.size(); i++)
      {
         GameState.QueueEntry entry = GameState.queue.get(i);
         PatternInfo pattern = entry.track.patterns.get(entry.patternIndex);
         boolean confirmed = false;

         // up to 10 attempts per pattern
         for (int attempt = 0; attempt < 10; attempt++)
         {
            confirmed = ApiClient.getInstance().buyPattern(pattern.piid, false);

            if (confirmed) break;
         }

         if (!confirmed)
         {
            view.postRetry();
            return;
         }
      }

      ApiClient.getInstance().commitRequests();

      if (!finished)
      {
         // queueIndex is still 0, so the first entry's fields are copied into GameState, paired
         // exactly as written below.
         GameState.QueueEntry entry = GameState.queue.get(GameState.queueIndex);
         GameState.artistName = entry.title;
         GameState.genre = entry.artist;
         GameState.difficultyText = entry.album;
         GameState.resultText = entry.genre;
         GameState.imageUrl = entry.duration;
         GameState.albumName = entry.path;
         GameState.label = entry.trackId;

         // isActivityStopped decides between launching now and deferring to cancelTimeout.
         if (!view.isActivityStopped())
         {
            view.launchNextScreen();
            return;
         }

         // started later, once the activity is back in front
         IntentManager.getInstance().putIntExtra("RequestDirectStart", 1);
      }
   }

   final void postRetry()
   {
      // Message 0 goes to finishHandler only while the screen is open; after finish a failure is
      // dropped.
      if (!finished)
      {
         finishHandler.sendEmptyMessage(0);
      }
   }

   @Override
   public final void cancelTimeout(boolean bOut)
   {
      super.cancelTimeout(bOut);
      // Only the presence of the extra matters, not its value; finish removes it.
      boolean redirect = IntentManager.getInstance().getExtra("RequestDirectStart") != null;

      if (redirect) this.launchNextScreen();
   }

   @Override
   public void finish()
   {
      // finished is set last, after the extra is removed and the keep-alive locks taken in
      // onCreate are released.
      super.finish();
      IntentManager.getInstance().removeExtra("RequestDirectStart");
      KeepAliveLocks.getInstance().release();
      finished = true;
   }

   /**
    * Back is ignored while tracks load.
    */
   @Override
   public void onBackPressed()
   {}

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Cleared before anything else so the checks in prepareSongs let work proceed for this
      // instance.
      finished = false;
      this.timeoutEnabled = false;
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.nonstop_song_view);
      // Held until finish releases it.
      KeepAliveLocks.getInstance().acquire(this.getApplication());
      SoundEffectPlayer.getInstance(getApplication()).playSound(10);
      Resources res = this.getResources();
      sdAppPath = res.getString(R.string.sd_app_path);
      sdSongPath = res.getString(R.string.sd_song_path);

      try
      {
         // Retry and cancel buttons go to the two listeners; if a string lookup throws,
         // downloadDialog stays null.
         downloadDialog = DialogHelper.createDialog(this, "", AppSettings.getInstance().cipher.getString("DOWNLOAD_CONNECT_FAIL"),
         AppSettings.getInstance().cipher.getString("DOWNLOAD_RETRY"), AppSettings.getInstance().cipher.getString("DOWNLOAD_CANCEL"), new NonstopSongEnableListener(this), new NonstopSongDisableListener

         (this));
         // Not cancelable, so the dialog closes only through its buttons or dismiss.
         downloadDialog.setCancelable(false);
      }
      catch (JSONException e) {}

      try
      {
         GameState.QueueEntry entry = GameState.queue.get(GameState.queueIndex);
         TextView tipLabel = (TextView)this.findViewById(R.id.NonstopTip);
         // Random index from 0 to length - 1: e.g. 0.73 × 5 tips = 3.65, cast to 3.
         long randTip = (long)(Math.random() * (AppSettings.getInstance().database.length()));
         tipLabel.setText(AppSettings.getInstance().database.get((int)randTip).toString());
         TextView nameLabel = (TextView)this.findViewById(R.id.NonstopSongTrack);
         nameLabel.setText(entry.track.trackName);
         TextView artistLabel = (TextView)this.findViewById(R.id.NonstopSongArtist);
         artistLabel.setText(entry.track.artistName);
         TextView mLabel = (TextView)findViewById(R.id.NonstopSongLoading);
         mLabel.setText(AppSettings.getInstance().cipher.getString("DOWNLOAD_MUSIC_MSG"));
         ImageView artImage = (ImageView)this.findViewById(R.id.NonstopSongAlbum);
         Bitmap bitmap = StorageCache.getInstance().loadBitmapFromUrl(entry.track.imageUrl);
         artImage.setImageBitmap(bitmap);
         ImageView pattern = (ImageView)this.findViewById(R.id.NonstopSongPattern);

         // itemId 1 to 3 pick the org, pro and lgd image, and other ids keep the layout image,
         // which is still made visible; any exception in this block is swallowed and leaves the
         // remaining labels as laid out.
         switch (entry.itemId)
         {
            case 1:  pattern.setImageResource(R.drawable.popup_track_org);break;
            case 2:  pattern.setImageResource(R.drawable.popup_track_pro);break;
            case 3:  pattern.setImageResource(R.drawable.popup_track_lgd);break;
         }

         pattern.setVisibility(View.VISIBLE);
      }
      catch (java.lang.Exception e) {}

      ProgressBar bar = (ProgressBar)this.findViewById(R.id.NonstopSongBar);
      bar.setVisibility(View.VISIBLE);
      // postRetry sends to finishHandler, so it is assigned before the threads start.
      finishHandler = new NonstopSongHandler(this);
      Thread messageThread = new NonstopSongMessageThread(this);
      messageThread.setDaemon(true);
      messageThread.start();
      Thread gcThread = new NonstopSongGcThread(this);
      gcThread.setDaemon(true);
      gcThread.start();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }
}
