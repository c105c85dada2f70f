/*
 * Runs the main menu. It plays the menu BGM through the shared BgmPlayer, wires six buttons to one
 * click listener and one touch listener, and shows an error toast passed in through the
 * IntentManager extra "MainView". It can also open the shop popup. Back needs two presses: the
 * first shows a toast and arms exitPending, the second ends the process, and onPause disarms it.
 * Shop results come back through onActivityResult; a purchase result starts SingleLoadingView and
 * closes the menu.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

public class MainView extends BaseActivity {
    /**
     * Armed by the first back press and cleared by onPause, so only two presses without leaving
     * the screen exit.
     */
    private boolean exitPending = false;
    /**
     * Top bar added in onCreate; onResume reads and clears its plusOpened flag.
     */
    private TopBarLayout mainAnimView = null;

    @Override
    public final void onBackgrounded(boolean y) {
        // Cleared before the superclass handles backgrounding; the menu BGM is then paused.
        timeoutEnabled = false;
        super.onBackgrounded(y);
        BgmPlayer bgm = BgmPlayer.getInstance();
        bgm.resetAndPause();
    }

    @Override
    public final void cancelTimeout(boolean z) {
        super.cancelTimeout(z);
        BgmPlayer bgm = BgmPlayer.getInstance();
        bgm.restart();
    }

    @Override
    public void finish() {
        // Schedules the BGM idle check after the activity finishes.
        super.finish();
        BgmPlayer bgm = BgmPlayer.getInstance();
        bgm.scheduleIdleCheck();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super
                .onActivityResult(requestCode, resultCode, data);
        // Request 100 may chain into the shop popup under request code 12288. That popup's result
        // is handled by the next branch. A purchase with result code 1000 plays sound 4, resets
        // combo to 0, starts SingleLoadingView and finishes this menu.
        if (requestCode == 100) {
            if ((String) IntentManager.getInstance().takeExtra("ShowShop") == "YES") {
                IntentManager.getInstance().startActivityByNameForResult(this, "PopupShopView", 12288);
            }
        } else if (12288 == requestCode
                && (String) IntentManager.getInstance().takeExtra("purchased") == "YES"
                && 1000 == resultCode) {        
            SoundEffectPlayer sePlayer = SoundEffectPlayer
                    .getInstance(getApplication());
            sePlayer.playSound(4);
            GameState.combo = 0;
            IntentManager.getInstance().startActivityByName(this, "SingleLoadingView");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        SoundEffectPlayer sePlayer = SoundEffectPlayer
                .getInstance(getApplication());
        sePlayer.playSound(2);
        // On the second press, the whole process exits rather than just this activity.
        if (exitPending) {
            System.exit(0);
        } else {
            try {
                // The exit hint text comes from the cipher; if it can't be read, no toast is
                // shown, but the press still arms exit.
                Toast.makeText(getApplication(),
                        AppSettings.getInstance().cipher.getString("MAIN_EXIT"),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            exitPending = true;
        }
    }

    /**
     * The listeners are created here because onCreate attaches them to every button.
     */
    public MainView() {
        menuClickListener = new MainMenuClickListener(this);
        menuTouchListener = new MainMenuTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);
       
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.adview);
        // The ad view is only added when GameState.hasSavedState is true.
        if (GameState.hasSavedState) {
           rootLayout.addView(AdViewFactory.createAdView(this));
        } 
        
        BgmPlayer bgm = BgmPlayer.getInstance();
        bgm.play(getApplication(), R.raw.bgm);
        
        // A non-null extra is used as a cipher key for a long toast; a JSONException from a
        // missing key is ignored, and no toast appears.
        Object errMsg = IntentManager.getInstance().takeExtra("MainView");
        if (errMsg != null) {
            try {
                Toast.makeText(getApplication(),
                        AppSettings.getInstance().cipher.getString((String)errMsg),
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
            }
        }
        
        // All six buttons share the same listeners, which tell them apart by the view they
        // receive.
        ImageButton button = (ImageButton) findViewById(R.id.SingleGame);
        button.setImageResource(R.drawable.mainmenu_main_btn01_nm);
        button.setOnClickListener(menuClickListener);
        button.setOnTouchListener(menuTouchListener);
     
        button = (ImageButton) findViewById(R.id.NonstopGame);
        button.setImageResource(R.drawable.mainmenu_main_btn02_nm);
        button.setOnClickListener(menuClickListener);
        button.setOnTouchListener(menuTouchListener);
     
        ImageButton shopButton = (ImageButton) findViewById(R.id.Shop);
        shopButton.setImageResource(R.drawable.mainmenu_main_btn03_nm);     
        shopButton.setOnClickListener(menuClickListener);
        shopButton.setOnTouchListener(menuTouchListener);
     
        button = (ImageButton) findViewById(R.id.Tutorial);
        button.setImageResource(R.drawable.mainmenu_sub_btn01_nm);      
        button.setOnClickListener(menuClickListener);
        button.setOnTouchListener(menuTouchListener);
     
        button = (ImageButton) findViewById(R.id.MyPage);
        button.setImageResource(R.drawable.mainmenu_sub_btn02_nm);
        button.setOnClickListener(menuClickListener);
        button.setOnTouchListener(menuTouchListener);
     
        button = (ImageButton) findViewById(R.id.More);
        button.setImageResource(R.drawable.mainmenu_sub_btn03_nm);
        button.setOnClickListener(menuClickListener);
        button.setOnTouchListener(menuTouchListener);

        SoundEffectPlayer sePlayer = SoundEffectPlayer
                .getInstance(getApplication());
        sePlayer.playSound(3);        

        ApiClient.getInstance().initPattern(this.getApplication());
        
        // apply auto play
        GameState.autoPlay = AppSettings.getInstance().isPushAlertOn(
                getApplication());
        
        // The shop can also be opened on create; its result returns under 12288, like the chained
        // case above.
        if ((String) IntentManager.getInstance().takeExtra("ShowShop") == "YES") {
            IntentManager.getInstance().startActivityByNameForResult(this, "PopupShopView", 12288);
        }
        
        RelativeLayout mainView = (RelativeLayout)this.findViewById(R.id.mainView);        
        // Built with the application context and added over the main layout.
        mainAnimView = new TopBarLayout(this.getApplicationContext(), TopBarLayout.TopBarStyle.Simple);
        mainView.addView(mainAnimView);                
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disarms the pending exit so that, after the screen returns, back shows the hint again.
        exitPending = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();  
        // Puts every button back to the image first set in onCreate when the activity comes back
        // from being stopped.
        ImageButton button = (ImageButton) findViewById(R.id.SingleGame);
        button.setImageResource(R.drawable.mainmenu_main_btn01_nm);
        button = (ImageButton) findViewById(R.id.NonstopGame);
        button.setImageResource(R.drawable.mainmenu_main_btn02_nm);
        ImageButton shopButton = (ImageButton) findViewById(R.id.Shop);
        shopButton.setImageResource(R.drawable.mainmenu_main_btn03_nm);     
        button = (ImageButton) findViewById(R.id.Tutorial);
        button.setImageResource(R.drawable.mainmenu_sub_btn01_nm);
        button = (ImageButton) findViewById(R.id.MyPage);
        button.setImageResource(R.drawable.mainmenu_sub_btn02_nm);
        button = (ImageButton) findViewById(R.id.More);
        button.setImageResource(R.drawable.mainmenu_sub_btn03_nm);      
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the top bar has set plusOpened, the BGM is restarted once and the flag is cleared.
        if (mainAnimView.plusOpened) {
            BgmPlayer bgm = BgmPlayer.getInstance();
            bgm.restart();
            mainAnimView.plusOpened = false;
        }  
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Assigned in the constructor and attached to every menu button in onCreate.
     */
    private android.view.View.OnClickListener menuClickListener;
    private android.view.View.OnTouchListener menuTouchListener;
}
