/*
 * Drives the in-game bridge screen by msg.what: 0 shows a network-failure toast, 1 reveals the
 * game-over panel and 2 reveals the preview-charge panel. Cases 1 and 2 both hide the loading
 * progress indicator. All text comes from the cipher string table. A JSONException skips that
 * case's remaining text updates, but in case 1 the panel and buttons are still shown afterwards.
 * GameState.paused decides whether the retry or the shop controls appear.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;

final class GameOverHandler extends Handler {
	
	private InGameBridgeView view;
	
	GameOverHandler (InGameBridgeView bridgeView) {

		view = bridgeView;
		
	} // GameOverHandler
	

	
	public final void handleMessage (Message msg) {
		
		super.handleMessage(msg);
		
		// Any what value other than 0, 1 or 2 matches no case and does nothing.
		switch (msg.what) {
		
		case 0:
			
			GameOverHandler bridge = this;

			try {
				
				// NETWORK_REQUEST_FAIL_TITLE
				String message = AppSettings.getInstance().cipher
					.getString("NETWORK_REQUEST_FAIL_TITLE");
				
				Toast.makeText(bridge.view.getApplication(), message,
					Toast.LENGTH_LONG).show();
			}
			catch (JSONException jsonExc) {
				// nothing to do
			}

			break;
		
		case 1:	// Show game over UI
			
			bridge = this;
			
			try {
	
				TextView txt = (TextView) bridge.view
						.findViewById(R.id.GameOverRetryText);
				
				txt.setText(AppSettings.getInstance().cipher
						.getString("GAME_OVER_RETRY"));
				// Retry and shop are exclusive: paused true shows shop text and button, paused
				// false shows retry; music select is shown in both cases.
				txt.setVisibility(GameState.paused == true ? View.INVISIBLE
					: View.VISIBLE);
	
				txt = (TextView) bridge.view
						.findViewById(R.id.GameOverShopText);
				txt.setText(AppSettings.getInstance().cipher
						.getString("GAME_OVER_STORE"));
				txt.setVisibility(GameState.paused == true ? View.VISIBLE
					: View.INVISIBLE);
	
				txt = (TextView) bridge.view
						.findViewById(R.id.GameOverMusicSelectText);
				txt.setText(AppSettings.getInstance().cipher
						.getString("RESULT_GO_NEXT_BUTTON"));
				txt.setVisibility(View.VISIBLE);
			}
			catch (JSONException jsonExc) {
				// nothing to do
			}
	
			// Hide loading ui
			bridge.view.findViewById(R.id.InGameBridgeProgress)
					.setVisibility(View.INVISIBLE);
	
			// Show
			bridge.view.findViewById(R.id.GameOverBG).setVisibility(
				View.VISIBLE);
			// These button visibilities repeat the paused rule used for the texts above, so each
			// text and its button stay in step.
			bridge.view.findViewById(R.id.GameOverRetryBtn)
					.setVisibility(
						GameState.paused == true ? View.INVISIBLE
							: View.VISIBLE);
			bridge.view.findViewById(R.id.GameOverShopBtn)
					.setVisibility(
						GameState.paused == true ? View.VISIBLE
							: View.INVISIBLE);
			bridge.view.findViewById(R.id.GameOverMusicSelectBtn)
					.setVisibility(View.VISIBLE);
			bridge.view.findViewById(R.id.GameOverArrowImage)
					.setVisibility(View.VISIBLE);
			bridge.view.findViewById(R.id.GameOverEmphasisImage)
					.setVisibility(View.VISIBLE);
	
			break;
			
		case 2: // going to pay preview!
			
			bridge = this;
			
			// In case 2 the progress indicator, background and button are shown or hidden before
			// any lookup, so they change even if a text lookup fails.
			bridge.view.findViewById(R.id.InGameBridgeProgress)
					.setVisibility(View.INVISIBLE);
			
			bridge.view.findViewById(R.id.PreviewChargeBG).setVisibility(
				View.VISIBLE);
			bridge.view.findViewById(R.id.PreviewChargeBtn)
					.setVisibility(View.VISIBLE);
			
			try {
			
				TextView textView = (TextView) bridge.view
						.findViewById(R.id.PreviewChargeText);
				
				textView.setText(AppSettings.getInstance().cipher.getString("PREVIEW_RESULT_MSG"));
				textView.setVisibility(View.VISIBLE);
	
				textView = (TextView) bridge.view
						.findViewById(R.id.PreviewChargeLabel);
				
				textView.setText(AppSettings.getInstance().cipher.getString("PREVIEW_RESULT_GO_SHOP_BUTTON"));
				textView.setVisibility(View.VISIBLE);
			}
			catch (JSONException jsonExc) {
				// nothing to do
			}
	
			break;
		
		} // f
		
	} // handleMessage
	
} // GameOverHandler
