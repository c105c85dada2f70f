/*
 * Shows the result screen after a nonstop run: the three queued tracks with their pattern badges,
 * a lane image, four counters, a seven-digit score, the stored per-lane high score, a rank image,
 * an SP value and the speed, random and fade effect icons. onCreate builds the layout and top bar,
 * installs a refresh handler, starts a daemon message thread and may show a warning dialog.
 * refreshResultViews fills every view from the static GameState and GameConfig fields and wires
 * the three buttons to one shared click listener and one shared touch listener. Background music
 * is reset and paused when the screen goes to the background and restarted in cancelTimeout. Back
 * returns to NonstopMusicView with a NonstopClear flag.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.RankSoundPlayer;
import co.kr.tortara.util.SoundEffectPlayer;

public class NonstopResultView extends BaseActivity
{
   Handler handler;
   private TopBarLayout topBar;
   /**
    * Number of one-digit score labels, ResultScore0 to ResultScore6; the switch in
    * refreshResultViews maps only these seven, so this value has to stay 7.
    */
   private int scoreSlots = 7;
   private int lastIndex = -1;

   /**
    * One instance of each listener is shared by the next button and both share buttons wired at
    * the end of refreshResultViews.
    */
   private View.OnTouchListener touchListener = new NonstopResultTouchListener(this);
   private View.OnClickListener clickListener = new NonstopResultClickListener(this);

   @Override
   public final void onFirstFocus()
   {
      super.onFirstFocus();
      // The cast below requires the background set from led_green to be an AnimationDrawable;
      // start() begins the LED animation once the window first has focus.
      ImageView led = (ImageView)findViewById(R.id.common_led);
      led.setBackgroundResource(R.anim.led_green);
      AnimationDrawable ledanim = (AnimationDrawable)led.getBackground();
      ledanim.start();
      new ResultBgmThread(this).start();
   }

   @Override
   public final void onBackgrounded(boolean bOut)
   {
      super.onBackgrounded(bOut);
      // Resets and pauses the shared BGM player whenever the screen leaves the foreground;
      // cancelTimeout restarts it.
      BgmPlayer.getInstance().resetAndPause();
   }

   public final void refreshResultViews()
   {
      try
      {
         TextView snstext = (TextView)findViewById(R.id.NonstopResultSNSText);
         // Label text is looked up by key; a JSONException leaves both labels with their layout
         // text, and the rest of the refresh still runs.
         snstext.setText(AppSettings.getInstance().cipher.getString("RESULT_SNS_LABEL"));
         TextView nextText = (TextView)findViewById(R.id.NonstopNextText);
         nextText.setText(AppSettings.getInstance().cipher.getString("NONSTOP_RESULT_SELECT"));
      }
      catch (JSONException e) {}

      // The queue must hold at least three entries, because indices 0 to 2 are read without a size
      // check.
      GameState.QueueEntry entry = GameState.queue.get(0);
      GameState.QueueEntry entry2 = GameState.queue.get(1);
      GameState.QueueEntry entry3 = GameState.queue.get(2);
      ImageView track = (ImageView)findViewById(R.id.NonstopTrack0);
      GlobalHolder.getInstance().state.loadImage(entry.track.imageUrl, track);
      ImageView track2 = (ImageView)findViewById(R.id.NonstopTrack1);
       GlobalHolder.getInstance().state.loadImage(entry2.track.imageUrl, track2);
      ImageView track3 = (ImageView)findViewById(R.id.NonstopTrack2);
       GlobalHolder.getInstance().state.loadImage(entry3.track.imageUrl, track3);
      ImageView pImage = (ImageView)findViewById(R.id.NonstopLine);

      // Lane counts other than 4, 5 or 6 keep whatever image the layout set.
      switch (GameState.laneCount)
      {
         case 4:  pImage.setImageResource(R.drawable.result_4lines); break;
         case 5:  pImage.setImageResource(R.drawable.result_5lines); break;
         case 6:  pImage.setImageResource(R.drawable.result_6lines); break;
      }

      ImageView pImage2 = (ImageView)findViewById(R.id.NonstopListPattern0);

      // itemId 1, 2 and 3 pick the basic, pro and legend badge, and other ids keep the layout
      // image; the same mapping is repeated for the second and third entries.
      switch(entry.itemId)
      {
         case 1:
            pImage2.setImageResource(R.drawable.common_pattern_basic);
            break;
         case 2:
            pImage2.setImageResource(R.drawable.common_pattern_pro);
            break;
         case 3:
            pImage2.setImageResource(R.drawable.common_pattern_legend);

         default:
            break;
      }
      ImageView pImage3 = (ImageView)findViewById(R.id.NonstopListPattern1);

      switch(entry2.itemId)
      {
         case 1:
            pImage3.setImageResource(R.drawable.common_pattern_basic);
            break;
         case 2:
            pImage3.setImageResource(R.drawable.common_pattern_pro);
            break;
         case 3:
            pImage3.setImageResource(R.drawable.common_pattern_legend);

         default:
            break;
      }

      ImageView pImage4 = (ImageView)findViewById(R.id.NonstopListPattern2);

      switch(entry3.itemId)
      {
         case 1:
            pImage4.setImageResource(R.drawable.common_pattern_basic);
            break;
         case 2:
            pImage4.setImageResource(R.drawable.common_pattern_pro);
            break;
         case 3:
            pImage4.setImageResource(R.drawable.common_pattern_legend);

         default:
            break;
      }




      // The awesome counter shows the sum of four GameConfig fields, e.g. stageIndex 2, difficulty
      // 1, speed 3 and laneCount 5 give 11.
      int totalAwes = GameConfig.stageIndex + GameConfig.difficulty + GameConfig.speed;
      totalAwes += GameConfig.laneCount;
      TextView awest = (TextView)findViewById(R.id.ResultAwesomeCount);
      awest.setText(Integer.toString(totalAwes));

      TextView goodt = (TextView)findViewById(R.id.ResultGoodCount);
      goodt.setText(Integer.toString(GameConfig.noteWidth));

      TextView breakt = (TextView)findViewById(R.id.ResultBreakCount);
      breakt.setText(Integer.toString(GameConfig.noteHeight));

      TextView maxt = (TextView)findViewById(R.id.ResultMAXCount);
      maxt.setText(Integer.toString(GameConfig.colorIndex));



      // The score comes from GameConfig.extraCount and fills seven one-digit labels.
      String digits = Integer.toString(GameConfig.extraCount);
      String num = new String();

      // reversed digits, so index 0 is the ones place
      for (int i = digits.length() - 1; i >= 0; i--)
      {
         num = num.concat(Character.toString(digits.charAt(i)));
      }

      TextView label = null;

      // Slot index runs backwards, so the ones digit lands in ResultScore6; e.g. 1234 reversed is
      // 4321, giving Score6 4, Score5 3, Score4 2, Score3 1, and Score2 to Score0 blank.
      for (int i = 0 ; i < scoreSlots ; i++)
      {
         switch (scoreSlots - 1 - i)
         {
            case 0: label = (TextView)findViewById(R.id.ResultScore0); break;
            case 1: label = (TextView)findViewById(R.id.ResultScore1); break;
            case 2: label = (TextView)findViewById(R.id.ResultScore2); break;
            case 3: label = (TextView)findViewById(R.id.ResultScore3); break;
            case 4: label = (TextView)findViewById(R.id.ResultScore4); break;
            case 5: label = (TextView)findViewById(R.id.ResultScore5); break;
            case 6: label = (TextView)findViewById(R.id.ResultScore6); break;
         }

         // Places beyond the score's length are blanked, so leading places stay empty rather than
         // showing zeros.
         if (i < digits.length())
         {
            label.setText(Character.toString(num.charAt(i)));
         }
         else
         {
            label.setText("");
         }
      }

      // The high score is kept per lane count, e.g. key HighScore_Nonstop5 for five lanes; the
      // stored string has to parse as an int.
      String key = "HighScore_Nonstop" + Integer.toString(GameState.laneCount);
      String highScore = AppPrefs.getInstance().getString2(this.getApplication(), key);
      int highScoreNum = Integer.parseInt(highScore);

      // Only a strictly greater score is a new record: stored 900 and score 1234 show +334,
      // overwrite the stored value, reveal NewRecord and play effect 8. An equal score takes the
      // else branch.
      if (highScoreNum < GameConfig.extraCount)
      {
         int plus = GameConfig.extraCount - highScoreNum;
         TextView pluslabel = (TextView)findViewById(R.id.ResultHighScorePlus);
         pluslabel.setText("+" + Integer.toString(plus));
         AppPrefs.getInstance().putString(this.getApplication(), key, Integer.toString(GameConfig.extraCount));
         TextView scorelabel = (TextView)findViewById(R.id.ResultHighScore);

         // The label shows the new score, whatever the old high score was.
         scorelabel.setText(Integer.toString(GameConfig.extraCount));

         ImageView record = (ImageView)findViewById(R.id.NewRecord);
         record.setVisibility(View.VISIBLE);

         SoundEffectPlayer.getInstance(getApplication()).playSound(8);
      }
      else
      {
         // Otherwise the plus label is cleared, the stored string is shown as read, and the
         // NewRecord marker is hidden.
         TextView scorePluslabel = (TextView)findViewById(R.id.ResultHighScorePlus);
         scorePluslabel.setText("");
         TextView scorelabel = (TextView)findViewById(R.id.ResultHighScore);
         scorelabel.setText(highScore);

         ImageView record = (ImageView)findViewById(R.id.NewRecord);
         record.setVisibility(View.INVISIBLE);

      }

      ImageView result = (ImageView)findViewById(R.id.NonstopResultGrade);

      // judgeOffset 0 to 5 maps to ranks F, D, C, B, A and S; any other value keeps the layout
      // image, which is still made visible.
      switch (GameConfig.judgeOffset)
      {
         case 0:  result.setImageResource(R.drawable.result_rank_f); break;
         case 1:  result.setImageResource(R.drawable.result_rank_d); break;
         case 2:  result.setImageResource(R.drawable.result_rank_c); break;
         case 3:  result.setImageResource(R.drawable.result_rank_b); break;
         case 4:  result.setImageResource(R.drawable.result_rank_a); break;
         case 5:  result.setImageResource(R.drawable.result_rank_s); break;
      }
       result.setVisibility(View.VISIBLE);

      // SP is the queueIds value at judgeOffset times the speedValues value at combo, truncated
      // toward zero, e.g. 3 × 1.5 = 4.5 shows 4; both lists must be long enough for these indices.
      float power = (float)GameState.queueIds.get(GameConfig.judgeOffset).intValue() * GameState.speedValues.get(GameState.combo).floatValue();
      TextView spt = (TextView)findViewById(R.id.ResultSPCount);
      spt.setText(Integer.toString((int)power));
      ImageView speedImage = (ImageView)findViewById(R.id.NonstopSpeed);

      // Unknown speed, random and fade types fall back to the x1 and off images.
      switch (GameState.speedType)
      {
         case 0:  speedImage.setImageResource(R.drawable.ef_speed_x1); break;
         case 1:  speedImage.setImageResource(R.drawable.ef_speed_x2); break;
         case 2:  speedImage.setImageResource(R.drawable.ef_speed_x3); break;
         case 3:  speedImage.setImageResource(R.drawable.ef_speed_x4); break;
         default: speedImage.setImageResource(R.drawable.ef_speed_x1); break;
      }

      ImageView pImage5 = (ImageView)findViewById(R.id.NonstopRandom);
      switch (GameState.randomType)
      {
         case 0:  pImage5.setImageResource(R.drawable.ef_off); break;
         case 1:  pImage5.setImageResource(R.drawable.ef_random_m); break;
         case 2:  pImage5.setImageResource(R.drawable.ef_random_r); break;
         default: pImage5.setImageResource(R.drawable.ef_off); break;
      }

      ImageView pImage6 = (ImageView)findViewById(R.id.NonstopFade);
      switch (GameState.fadeType)
      {
         case 0:  pImage6.setImageResource(R.drawable.ef_off); break;
         case 1:  pImage6.setImageResource(R.drawable.ef_fade_in); break;
         case 2:  pImage6.setImageResource(R.drawable.ef_fade_out); break;
         case 3:  pImage6.setImageResource(R.drawable.ef_fade_b); break;
         default: pImage6.setImageResource(R.drawable.ef_off); break;
      }

      // topBar is created in onCreate, so this method can only run after onCreate.
      topBar.updatePoints();
      ImageButton nextBtn = (ImageButton)findViewById(R.id.NonstopNextBtn);
      nextBtn.setOnClickListener(clickListener);
      nextBtn.setOnTouchListener(touchListener);

      ImageButton twtBtn = (ImageButton)findViewById(R.id.NonstopTwtBtn);
      twtBtn.setOnClickListener(clickListener);
      twtBtn.setOnTouchListener(touchListener);

      ImageButton fbBtn = (ImageButton)findViewById(R.id.NonstopFBBtn);
      fbBtn.setOnClickListener(clickListener);
      fbBtn.setOnTouchListener(touchListener);
   }

   @Override
   public final void cancelTimeout(boolean bOut)
   {
      super.cancelTimeout(bOut);
      // Restarts the BGM that onBackgrounded reset and paused.
      BgmPlayer.getInstance().restart();
   }

   @Override
   public void finish()
   {
      super.finish();
      BgmPlayer.getInstance().scheduleIdleCheck();
   }

   @Override
   public void onBackPressed()
   {
      // Back releases the rank sound player, plays effect 2 and opens NonstopMusicView with extra
      // NonstopClear set to 1 before fading this screen out.
      RankSoundPlayer.getInstance(this.getApplication()).release();
      SoundEffectPlayer.getInstance(this.getApplication()).playSound(2);
      IntentManager.getInstance().putIntExtra("NonstopClear", 1);
      IntentManager.getInstance().startActivityByName(this, "NonstopMusicView");
      IntentManager.getInstance();
      IntentManager.finishWithFade(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Clears the shared new-record flag at the start of each result screen.
      GameState.hasNewRecord = false;
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.nonstop_result_view);
      RelativeLayout ll=(RelativeLayout)findViewById(R.id.CommonTopViewParent);
      // The top bar is built with the application context and attached to the layout's top parent;
      // refreshResultViews later calls updatePoints on it.
      this.topBar = new TopBarLayout(this.getApplicationContext(), TopBarLayout.TopBarStyle.FullSize);
      ll.addView(this.topBar);
      handler = new ResultRefreshHandler(this);
      Thread messageThread = new ResultMessageThread(this);
      // As a daemon thread it does not keep the process alive on its own.
      messageThread.setDaemon(true);
      messageThread.start();
      ApiClient api = ApiClient.getInstance();
      String badge = api.getWarningMessage();

      // A non-empty warning from the API client is shown in a dialog, whose text reads the warning
      // again.
      if (badge.length() > 0)
      {
         new AlertDialog.Builder(this)
            .setTitle("알림")
            .setMessage(ApiClient.getInstance().getWarningMessage())
            .setPositiveButton("OK", new DismissClickListener(this)).show();
      }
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
