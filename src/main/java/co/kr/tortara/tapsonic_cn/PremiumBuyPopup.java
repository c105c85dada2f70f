/*
 * Popup screen that offers to buy the track currently in the game. onCreate fills the album art,
 * title and artist from GameState.engine. It takes the description and button text by key from the
 * JSON text table held in AppSettings.cipher, then attaches shared listeners to the exit and shop
 * buttons. Back records result code 0 and closes with a fade.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;

public class PremiumBuyPopup extends BaseActivity
{
	private View.OnClickListener clickListener = new PremiumBuyClickListener(this);

	@Override
	public void onBackPressed()
	{
		// Result code 0 is recorded before the fade-out finish, so it is already in place when the
		// popup closes on Back.
		IntentManager.getInstance().setResultCode(this, 0);
		IntentManager.getInstance();
		IntentManager.finishWithFade((Activity) this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// launchMode is a BaseActivity field and is assigned before super.onCreate runs the base
		// setup.
		launchMode = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.premium_buy_popup);

		// getString throws JSONException when a key such as PREMIUM_POPUP_DESC is missing from the
		// text table, which ends the remaining view setup early.
		try {
			ImageView imageView = (ImageView)findViewById(R.id.Album);
			GlobalHolder.getInstance().state.loadImage(GameState.engine.imageUrl, imageView);
			((TextView)findViewById(R.id.Title)).setText(GameState.engine.trackName);
			((TextView)findViewById(R.id.Artist)).setText(GameState.engine.artistName);

			((TextView)findViewById(R.id.Description)).setText(
					AppSettings.getInstance().cipher.getString("PREMIUM_POPUP_DESC"));
			((TextView)findViewById(R.id.ShopText)).setText(
					AppSettings.getInstance().cipher.getString("PREMIUM_BUY_BUTTON"));

			((ImageButton)findViewById(R.id.ExitBtn)).setOnClickListener(clickListener);

			// The shop button gets both the shared click listener and its own touch listener,
			// while the exit button gets only the click listener.
			ImageButton shopButton = (ImageButton)findViewById(R.id.ShopBtn);

			shopButton.setOnClickListener(clickListener);
			shopButton.setOnTouchListener(new PremiumBuyTouchListener(this));
		}
		catch (JSONException e) {}
		catch (Exception e) {}
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}
}
