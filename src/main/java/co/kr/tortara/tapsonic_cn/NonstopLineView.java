/*
 * Drives the nonstop-mode setup screen as two steps on one layout. The lane step shows 4, 5 and 6
 * lane buttons, with lock overlays for counts above GameState.columns. The difficulty step shows
 * basic, pro and legend buttons plus the option panel for GameState.laneCount. The
 * lineSelectionMode flag decides the step, and updateLineButtons and updateOptionButtons both read
 * it, so both must run after it changes. Back goes from the difficulty step to the lane step, and
 * from the lane step to MainView.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

public class NonstopLineView extends BaseActivity {
    /**
     * True while the lane step is shown and false on the difficulty step; onCreate starts it true
     * unless an Integer lane count arrives under the "LineView" extra.
     */
    boolean lineSelectionMode;

    // A lane button was chosen: go on to the difficulty step.
    final void applyLaneCount() {
        // Only clears the flag; nothing on screen changes until updateLineButtons and
        // updateOptionButtons run.
        this.lineSelectionMode = false;
    }

    // **
    // * 레인 선택 버튼 컨트롤
    // *
    final void updateLineButtons() {
        // Lane step: the lane buttons and their heading are shown, and the difficulty buttons and
        // their heading are hidden.
        if (this.lineSelectionMode) {
            this.findViewById(R.id.NonstopLine4Btn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLine5Btn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLine6Btn).setVisibility(View.VISIBLE);

            this.findViewById(R.id.NonstopLineBasic).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLinePro).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLineLegend).setVisibility(View.GONE);

            this.findViewById(R.id.NonstopLineSelectLineText).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLineSelectDiffText).setVisibility(View.GONE);

            // This branch only ever turns locks on, never off, so a lock whose count is reachable
            // keeps its earlier visibility; with columns 5, the 6-lane lock is shown and the
            // 5-lane lock is left as it was.
            if (GameState.columns < 5) {
                this.findViewById(R.id.NonstopLine5Lock).setVisibility(View.VISIBLE);
            }
            if (GameState.columns < 6) {
                this.findViewById(R.id.NonstopLine6Lock).setVisibility(View.VISIBLE);
            }
        } else {
            // Difficulty step: the reverse of the branch above, with both lock overlays hidden as
            // well.
            this.findViewById(R.id.NonstopLine4Btn).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLine5Btn).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLine6Btn).setVisibility(View.GONE);

            this.findViewById(R.id.NonstopLineBasic).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLinePro).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLineLegend).setVisibility(View.VISIBLE);

            this.findViewById(R.id.NonstopLineSelectLineText).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLineSelectDiffText).setVisibility(View.VISIBLE);

            this.findViewById(R.id.NonstopLine5Lock).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLine6Lock).setVisibility(View.GONE);
        }
    }

    // **
    // * 옵션 버튼 노출/비노출 처리
    // *
    final void updateOptionButtons() {
        // Difficulty step: back replaces home, and only the option panel matching
        // GameState.laneCount is shown; laneCount 5 shows GameOptionLine5 alone, and a value
        // outside 4 to 6 hides all three.
        if (this.lineSelectionMode == false) {
            this.findViewById(R.id.NonstopLineHomeBtn).setVisibility(View.GONE);
            this.findViewById(R.id.NonstopLineBackBtn).setVisibility(View.VISIBLE);

            this.findViewById(R.id.GameOptionLine4).setVisibility(GameState.laneCount == 4 ? View.VISIBLE : View.GONE);
            this.findViewById(R.id.GameOptionLine5).setVisibility(GameState.laneCount == 5 ? View.VISIBLE : View.GONE);
            this.findViewById(R.id.GameOptionLine6).setVisibility(GameState.laneCount == 6 ? View.VISIBLE : View.GONE);
        } else {
            // Lane step: home replaces back and every option panel is hidden.
            this.findViewById(R.id.NonstopLineHomeBtn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.NonstopLineBackBtn).setVisibility(View.GONE);

            this.findViewById(R.id.GameOptionLine4).setVisibility(View.GONE);
            this.findViewById(R.id.GameOptionLine5).setVisibility(View.GONE);
            this.findViewById(R.id.GameOptionLine6).setVisibility(View.GONE);
        }
    }

    // *
    // * 버튼 클릭시 처리
    // *
    private View.OnClickListener clickListener = new NonstopLineClickListener(this);

    /**
     * Each of the eight buttons wired in onCreate shares this listener and the click listener
     * above, and both receive this activity.
     */
    private View.OnTouchListener touchListener = new NonstopLineTouchListener(this);

    // * 처음 한번만 실행
    @Override
    public final void onFirstFocus() {
        super.onFirstFocus();
        // LED On
        ImageView led = (ImageView) this.findViewById(R.id.common_led);
        // The cast on the next line needs R.anim.led_green to inflate to an AnimationDrawable,
        // which is then started.
        led.setBackgroundResource(R.anim.led_green);
        AnimationDrawable frame = (AnimationDrawable) led.getBackground();
        frame.start();
    }

    // * 백그라운드 처리
    @Override
    public final void onBackgrounded(boolean isTimeout) {
        // Turned off before the base handler runs; then the background music is reset and paused.
        this.timeoutEnabled = false;
        super.onBackgrounded(isTimeout);

        BgmPlayer player = BgmPlayer.getInstance();
        player.resetAndPause();
    }

    // * 백그라운드 취소 처리
    @Override
    public final void cancelTimeout(boolean invalidUI) {
        // Returning from the background restarts the music that onBackgrounded paused.
        super.cancelTimeout(invalidUI);

        BgmPlayer player = BgmPlayer.getInstance();
        player.restart();
    }

    // *  종료 처리
    @Override
    public void finish() {
        super.finish();
        BgmPlayer player = BgmPlayer.getInstance();
        // Music is handed to the idle check only after the base finish has run.
        player.scheduleIdleCheck();
    }

    // *  백 버튼 처리
    @Override
    public void onBackPressed() {
        // Sound 2 plays on every back press, whichever step is showing.
        SoundEffectPlayer.getInstance(getApplication()).playSound(2);

        if (this.lineSelectionMode) {
            // From the lane step, back opens MainView and closes this screen with a fade.
            IntentManager.getInstance().startActivityByName(this, "MainView");
            IntentManager.getInstance();
            IntentManager.finishWithFade((Activity) this);
        } else {
            // From the difficulty step, back returns to the lane step, and both groups are redrawn
            // to match.
            this.lineSelectionMode = true;
            this.updateLineButtons();
            this.updateOptionButtons();
        }
    }

    // *  화면 처리
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BgmPlayer player = BgmPlayer.getInstance();
        // Music is restarted before the base onCreate runs.
        player.restart();

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nonstop_line_view);

        // Add ad
        RelativeLayout adFrame = (RelativeLayout) this.findViewById(R.id.adview);
        // The ad view is added only when GameState.hasSavedState is true; otherwise the adview
        // frame stays empty.
        if (GameState.hasSavedState) {
            View adView = AdViewFactory.createAdView(this);
            adFrame.addView(adView);
        }

        // The lane step is the default; a handed-over Integer skips to the difficulty step with
        // that count, so 6 opens with laneCount 6 and GameOptionLine6 shown.
        this.lineSelectionMode = true;

        // Restore session if exists
        Object session = IntentManager.getInstance().takeExtra("LineView");
        if (session != null && session instanceof Integer) {
            this.lineSelectionMode = false;
            GameState.laneCount = (Integer) session;
        }

        // Button listeners
        ImageButton homeButton = (ImageButton) this.findViewById(R.id.NonstopLineHomeBtn);
        // Each button below gets the same click and touch listener pair.
        homeButton.setOnClickListener(this.clickListener);
        homeButton.setOnTouchListener(this.touchListener);

        ImageButton backButton = (ImageButton) this.findViewById(R.id.NonstopLineBackBtn);
        backButton.setOnClickListener(this.clickListener);
        backButton.setOnTouchListener(this.touchListener);

        ImageButton line4Button = (ImageButton) this.findViewById(R.id.NonstopLine4Btn);
        line4Button.setOnClickListener(this.clickListener);
        line4Button.setOnTouchListener(this.touchListener);

        ImageButton line5Button = (ImageButton) this.findViewById(R.id.NonstopLine5Btn);
        line5Button.setOnClickListener(this.clickListener);
        line5Button.setOnTouchListener(this.touchListener);

        ImageButton line6Button = (ImageButton) this.findViewById(R.id.NonstopLine6Btn);
        line6Button.setOnClickListener(this.clickListener);
        line6Button.setOnTouchListener(this.touchListener);

        ImageButton basicButton = (ImageButton) this.findViewById(R.id.NonstopLineBasic);
        basicButton.setOnClickListener(this.clickListener);
        basicButton.setOnTouchListener(this.touchListener);

        ImageButton proButton = (ImageButton) this.findViewById(R.id.NonstopLinePro);
        proButton.setOnClickListener(this.clickListener);
        proButton.setOnTouchListener(this.touchListener);

        ImageButton legendButton = (ImageButton) this.findViewById(R.id.NonstopLineLegend);
        legendButton.setOnClickListener(this.clickListener);
        legendButton.setOnTouchListener(this.touchListener);

        // Update option layouts
        this.updateLineButtons();
        // Both updates run after the mode and lane count are settled, so the first layout matches
        // the chosen step.
        this.updateOptionButtons();

        // clear rank info
        GameState.rank = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // *  화면 중단시 처리
    @Override
    protected void onPause() {
        super.onPause();
    }

    // *  화면 재시작시 처리
    @Override
    protected void onResume() {
        super.onResume();
    }
}
