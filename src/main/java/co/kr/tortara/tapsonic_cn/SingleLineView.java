/*
 * Runs the single-mode setup screen, where the player first picks a lane count with the 4, 5 and 6
 * buttons and then a difficulty with Basic, Pro and Legend. The field mainMenuMode records which
 * step is showing: true for the lane step and false for the difficulty step. After it changes,
 * applyModeVisibility and applyNavVisibility must both run so the buttons, prompts, locks and nav
 * buttons match. Every button sends clicks and touches to the two listeners built in the
 * constructor. Back goes from the difficulty step to the lane step, and from the lane step out to
 * MainView.
 */
package co.kr.tortara.tapsonic_cn;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

public class SingleLineView extends BaseActivity {
	private View.OnClickListener buttonClickListener;
	private View.OnTouchListener buttonListener;
	/**
	 * True while the lane-count step is shown; onCreate sets it, and applyModeAction and
	 * onBackPressed flip it.
	 */
	boolean mainMenuMode;

	/** A lane button was chosen: go on to the difficulty step. */
	final void applyModeAction() {
		// Only the flag changes here; the views stay as they are until applyModeVisibility and
		// applyNavVisibility are called.
		mainMenuMode = false;
	}

	public SingleLineView() {
		// Built in the constructor, so both listeners already exist when onCreate attaches them to
		// the buttons.
		buttonClickListener = new SingleLineClickListener(this);
		buttonListener = new SingleLineTouchListener(this);
	}

	final void applyModeVisibility() {
		if (mainMenuMode) {
			findViewById(R.id.SingleLine4Btn).setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLine5Btn).setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLine6Btn).setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLineBasic).setVisibility(View.GONE);
			findViewById(R.id.SingleLinePro).setVisibility(View.GONE);
			findViewById(R.id.SingleLineLegend).setVisibility(View.GONE);
			findViewById(R.id.SingleLineSelectLineText).setVisibility(
					View.VISIBLE);
			findViewById(R.id.SingleLineSelectDiffText).setVisibility(
					View.GONE);
			// Lock overlays are only switched on in this branch: with GameState.columns at 4 both
			// the 5- and 6-lane locks show, at 5 only the 6-lane lock, and at 6 or more neither is
			// touched here; the difficulty branch below hides both.
			if (GameState.columns < 5)
				findViewById(R.id.SingleLine5Lock)
						.setVisibility(View.VISIBLE);
			if (GameState.columns < 6)
				findViewById(R.id.SingleLine6Lock)
						.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.SingleLine4Btn).setVisibility(View.GONE);
			findViewById(R.id.SingleLine5Btn).setVisibility(View.GONE);
			findViewById(R.id.SingleLine6Btn).setVisibility(View.GONE);
			findViewById(R.id.SingleLineBasic).setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLinePro)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLineLegend).setVisibility(
					View.VISIBLE);
			findViewById(R.id.SingleLineSelectLineText).setVisibility(
					View.GONE);
			findViewById(R.id.SingleLineSelectDiffText).setVisibility(
					View.VISIBLE);
			findViewById(R.id.SingleLine5Lock)
					.setVisibility(View.GONE);
			findViewById(R.id.SingleLine6Lock)
					.setVisibility(View.GONE);
		}
	}

	final void applyNavVisibility() {
		// In the difficulty step only the option strip for the chosen lane count shows, e.g.
		// laneCount 5 shows GameOptionLine5 and hides 4 and 6; a laneCount outside 4 to 6 hides
		// all three.
		if (!mainMenuMode) {
			findViewById(R.id.SingleLineHomeBtn).setVisibility(View.GONE);
			findViewById(R.id.SingleLineBackBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.GameOptionLine4)
					.setVisibility(
							(GameState.laneCount == 4) ? View.VISIBLE
									: View.GONE);
			findViewById(R.id.GameOptionLine5)
					.setVisibility(
							(GameState.laneCount == 5) ? View.VISIBLE
									: View.GONE);
			findViewById(R.id.GameOptionLine6)
					.setVisibility(
							(GameState.laneCount == 6) ? View.VISIBLE
									: View.GONE);
		} else {
			findViewById(R.id.SingleLineHomeBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.SingleLineBackBtn).setVisibility(View.GONE);
			findViewById(R.id.GameOptionLine4)
					.setVisibility(View.GONE);
			findViewById(R.id.GameOptionLine5)
					.setVisibility(View.GONE);
			findViewById(R.id.GameOptionLine6)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onFirstFocus()
    {
        super.onFirstFocus();
        // The cast holds only because the LED background was just set to the green frame
        // animation, which is then started.
        ImageView iv = (ImageView)findViewById(R.id.common_led);
        iv.setBackgroundResource(R.anim.led_green);
        AnimationDrawable frame = (AnimationDrawable)iv.getBackground();
        frame.start();
    }
	
	@Override
	public final void onBackgrounded(boolean willGoBackground) {
		// The flag is cleared before the base class handles backgrounding, so that handling
		// already sees it off; the music is reset and paused, and cancelTimeout restarts it.
		timeoutEnabled = false;
		super.onBackgrounded(willGoBackground);
		BgmPlayer.getInstance().resetAndPause();
	}
	
	@Override
	public final void cancelTimeout(boolean isForegrounded) {
		super.cancelTimeout(isForegrounded);
		BgmPlayer.getInstance().restart();
	}
	
	@Override
	public void finish() {
		super.finish();
		BgmPlayer.getInstance().scheduleIdleCheck();
	}
	
	public void onBackPressed()
	{
		SoundEffectPlayer.getInstance(getApplication()).playSound(2);
		// On the lane step back leaves for MainView with a fade; on the difficulty step it only
		// returns to the lane step and reapplies both visibility sets.
		if (mainMenuMode) {
			IntentManager.getInstance().startActivityByName(this, "MainView");
			IntentManager.getInstance().finishWithFade(this);
		} else {
			mainMenuMode = true;
			applyModeVisibility();
			applyNavVisibility();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		BgmPlayer.getInstance().restart();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_line_view);

		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adview);
		// The ad view is added only when GameState.hasSavedState is true.
		if (GameState.hasSavedState)
			adLayout.addView(AdViewFactory.createAdView(this));
		
		mainMenuMode = true;
		// A caller can skip the lane step by passing an Integer under "LineView": e.g. 6 opens
		// straight on the difficulty step with GameState.laneCount set to 6, while any other value
		// or none keeps the lane step.
		Object laneCount = IntentManager.getInstance().takeExtra("LineView");
		if (laneCount != null && laneCount instanceof Integer) {
			mainMenuMode = false;
			GameState.laneCount = (Integer) laneCount;
		}

		ImageButton singleLineHomeBtn = (ImageButton) findViewById(R.id.SingleLineHomeBtn);
		singleLineHomeBtn.setOnClickListener(buttonClickListener);
		singleLineHomeBtn.setOnTouchListener(buttonListener);
		ImageButton singleLineBackBtn = (ImageButton) findViewById(R.id.SingleLineBackBtn);
		singleLineBackBtn.setOnClickListener(buttonClickListener);
		singleLineBackBtn.setOnTouchListener(buttonListener);
		ImageButton singleLine4Btn = (ImageButton) findViewById(R.id.SingleLine4Btn);
		singleLine4Btn.setOnClickListener(buttonClickListener);
		singleLine4Btn.setOnTouchListener(buttonListener);
		ImageButton singleLine5Btn = (ImageButton) findViewById(R.id.SingleLine5Btn);
		singleLine5Btn.setOnClickListener(buttonClickListener);
		singleLine5Btn.setOnTouchListener(buttonListener);
		ImageButton singleLine6Btn = (ImageButton) findViewById(R.id.SingleLine6Btn);
		singleLine6Btn.setOnClickListener(buttonClickListener);
		singleLine6Btn.setOnTouchListener(buttonListener);
		ImageButton singleLineBasic = (ImageButton) findViewById(R.id.SingleLineBasic);
		singleLineBasic.setOnClickListener(buttonClickListener);
		singleLineBasic.setOnTouchListener(buttonListener);
		ImageButton singleLinePro = (ImageButton) findViewById(R.id.SingleLinePro);
		singleLinePro.setOnClickListener(buttonClickListener);
		singleLinePro.setOnTouchListener(buttonListener);
		ImageButton singleLineLegend = (ImageButton) findViewById(R.id.SingleLineLegend);
		singleLineLegend.setOnClickListener(buttonClickListener);
		singleLineLegend.setOnTouchListener(buttonListener);

		// Run only after mainMenuMode and laneCount are settled above, since both methods read
		// them.
		applyModeVisibility();
		applyNavVisibility();
		// Selection state from an earlier visit is reset: rank to 0, lastIndex to -1,
		// selectedMusic to 0, and WebRowReloader is detached.
		GameState.rank = 0;
		GameState.lastIndex = -1;
		GameState.selectedMusic = 0;
		WebRowReloader.getInstance().detach();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}
