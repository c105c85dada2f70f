/*
 * Shows a popup for three play options: speed with four states, mirror/random with three, and fade
 * with four. The options start from GameState.speedType, randomType and fadeType. Each cycle
 * method advances its mode, wraps it back to 0 and refreshes the matching label.
 * GameOptionClickListener and GameOptionTouchListener, both built around this activity, are shared
 * by every button. The chosen modes live in the package-visible speedMode, mirrorMode and fadeMode
 * fields; this class never writes them back to GameState.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.IntentManager;

/*
 * Summary: GameOptionPopup generates the UI for in-game options.
 */
public class GameOptionPopup extends BaseActivity
{
    private ImageButton optionBtn1;
    private ImageButton optionBtn2;
    private ImageButton optionBtn3;
    private ImageButton closeBtn;
    private ImageButton okBtn;
    private ImageButton checkBtn;
    private TextView speedText, mirrorText, fadeText;
    ImageView logoImage;
    
    /**
     * Mode values index the label switches: 0 is the plain or off setting shown in white, and
     * higher values are shown in orange-yellow.
     */
    int speedMode = 0;
    int mirrorMode = 0;
    int fadeMode = 0;

    /**
     * One listener instance of each kind serves all buttons, so the listeners must tell buttons
     * apart by the view they receive.
     */
    private View.OnTouchListener touchListener = new GameOptionTouchListener(this);
    private View.OnClickListener clickListener = new GameOptionClickListener(this);

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This is assigned before super.onCreate, so the value is already 1 for anything that
		// reads it during the base class's creation.
		launchMode = 1;
		
		super.onCreate(savedInstanceState);
		
		// Display our layout view.
		setContentView(R.layout.game_option_popup);

		// load current settings
		speedMode		= GameState.speedType;
		// Values copied from GameState are not range-checked here; an out-of-range value falls
		// into each label switch's default branch.
		mirrorMode		= GameState.randomType;
		fadeMode		= GameState.fadeType;
        optionBtn1 = (ImageButton)findViewById(R.id.GameOptionBtn1);
        optionBtn1.setOnClickListener(clickListener);
        optionBtn1.setOnTouchListener(touchListener);
        optionBtn2 = (ImageButton)findViewById(R.id.GameOptionBtn2);
        optionBtn2.setOnClickListener(clickListener);
        optionBtn2.setOnTouchListener(touchListener);
        optionBtn3 = (ImageButton)findViewById(R.id.GameOptionBtn3);
        optionBtn3.setOnClickListener(clickListener);
        optionBtn3.setOnTouchListener(touchListener);
        okBtn = (ImageButton)findViewById(R.id.GameOptionOKBtn);
        okBtn.setOnClickListener(clickListener);
        okBtn.setOnTouchListener(touchListener);
        closeBtn = (ImageButton)findViewById(R.id.GameOptionCloseBtn);
        closeBtn.setOnClickListener(clickListener);
        closeBtn.setOnTouchListener(touchListener);
        // The check button gets only a click listener, and the logo gets no listener at all.
        checkBtn = (ImageButton)findViewById(R.id.GameOptionCheckBtn);
        checkBtn.setOnClickListener(clickListener);
        logoImage = (ImageView)findViewById(R.id.GameOptionLogo);
        
        speedText	= (TextView)findViewById(R.id.GameOptionSpeed);
        mirrorText	= (TextView)findViewById(R.id.GameOptionRandom);
        fadeText	= (TextView)findViewById(R.id.GameOptionFade);
        
        // The text views must be looked up first, because the update methods set the colour
        // through the speedText, mirrorText and fadeText fields, not through their parameter.
        updateSpeedLabel(speedText);
        updateMirrorLabel(mirrorText);
        updateFadeLabel(fadeText);
        
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
	{
		// Back closes the popup through the fade-out finish, so nothing is saved on the way out.
		IntentManager.getInstance().finishWithFade((Activity)this);
	}
	/**
	 * Cycles 0→1→2→3→0; for example, pressing at speed x 4.0 (mode 3) goes back to x 1.0.
	 */
	public final void cycleSpeed()
	{
		if(speedMode < 3)
			speedMode++;
		else
			speedMode = 0;

		updateSpeedLabel(speedText);
	}
	/**
	 * Mirror has only three states, so it wraps after 2: Off → Mirror → Random → Off.
	 */
	public final void cycleMirror()
	{
		if(mirrorMode< 2)
			mirrorMode++;
		else
			mirrorMode = 0;

		updateMirrorLabel(mirrorText);
	}
	/**
	 * Fade cycles through four states and wraps after 3 (Blink) back to 0 (Off).
	 */
	public final void cycleFade()
	{
		if(fadeMode < 3)
			fadeMode++;
		else
			fadeMode = 0;
		
		updateFadeLabel(fadeText);
	}
	/**
	 * The parameter receives the text, while the colour is applied to the speedText field; in
	 * every call in this class the two are the same view.
	 */
	private void updateSpeedLabel(TextView mLabel)
	{
		String label;
		
		// The default branch turns an unexpected mode, such as one read from GameState, into the
		// white "x 1.0" display.
		switch(speedMode)
		{
		case 0:
			label = "x 1.0";
			speedText.setTextColor(0xFFFFFFFF);
			break;
		case 1:
			label = "x 2.0";
			speedText.setTextColor(0xFFFFBB00);
			break;
		case 2:
			label = "x 3.0";
			speedText.setTextColor(0xFFFFBB00);
			break;
		case 3:
			label = "x 4.0";
			speedText.setTextColor(0xFFFFBB00);
			break;
		default:
			label = "x 1.0";
			speedText.setTextColor(0xFFFFFFFF);
			break;
		}

		mLabel.setText(label);
	}
	
	private void updateMirrorLabel(TextView mLabel)
	{
		String label;

		// The "pp_local" config value picks the label language: exactly "CN" gives Chinese text,
		// and anything else gives English.
		if(EnvironmentConfig.getConfigValue("pp_local").equals("CN"))
		{
			switch(mirrorMode)
			{
			case 0:
				label = "关闭";
				mirrorText.setTextColor(0xFFFFFFFF);
				break;
			case 1:
				label = "镜像";
				mirrorText.setTextColor(0xFFFFBB00);
				break;
			case 2:
				label = "随机";
				mirrorText.setTextColor(0xFFFFBB00);
				break;
			default:
				label = "关闭";
				mirrorText.setTextColor(0xFFFFFFFF);
				break;
			}
			
		}
		else
		{
			switch(mirrorMode)
			{
			case 0:
				label = "Off";
				mirrorText.setTextColor(0xFFFFFFFF);
				break;
			case 1:
				label = "Mirror";
				mirrorText.setTextColor(0xFFFFBB00);
				break;
			case 2:
				label = "Random";
				mirrorText.setTextColor(0xFFFFBB00);
				break;
			default:
				label = "Off";
				mirrorText.setTextColor(0xFFFFFFFF);
				break;
			}
		}

		mLabel.setText(label);
	}
	
	/**
	 * The same language switch applies here, with four fade states instead of three.
	 */
	private void updateFadeLabel(TextView sLabel)
	{
		String label;
		
		if(EnvironmentConfig.getConfigValue("pp_local").equals("CN"))
		{
			switch(fadeMode)
			{
			case 0:
				label = "关闭";
				fadeText.setTextColor(0xFFFFFFFF);
				break;
			case 1:
				label = "淡入";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			case 2:
				label = "淡出";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			case 3:
				label = "闪烁";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			default:
				label = "关闭";
				fadeText.setTextColor(0xFFFFFFFF);
				break;
			}
		}
		else
		{
			switch(fadeMode)
			{
			case 0:
				label = "Off";
				fadeText.setTextColor(0xFFFFFFFF);
				break;
			case 1:
				label = "Fade In";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			case 2:
				label = "Fade Out";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			case 3:
				label = "Blink";
				fadeText.setTextColor(0xFFFFBB00);
				break;
			default:
				label = "Off";
				fadeText.setTextColor(0xFFFFFFFF);
				break;
			}
		}
		sLabel.setText(label);
	}
}
