/*
 * Handles the Twitter popup's buttons. Login authorizes the entered id and password through
 * TwitterClient and saves both in AppSettings on success. Then, if GameState.lastMessage is
 * MyPageView, it shows a toast and calls openTwitter; otherwise it switches the popup into tweet
 * mode. A failed login shows an error toast. Tweet posts the message text, shows a toast for the
 * outcome and calls openTwitter. Both cancel buttons only call openTwitter.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import co.kr.tortara.twitter.TwitterClient;

final class TwitterPopupClickListener implements View.OnClickListener {
	private TwitterPopup popup;
	
	TwitterPopupClickListener(final TwitterPopup popup) {
		super();
		this.popup = popup;
	}
	public final void onClick(final View v) {
		switch (v.getId()) {
			case R.id.TwitterLoginBtn:
				final String accountId = ((EditText) popup.findViewById(R.id.TwitterLoginIDText)).getText().toString();
				final String accountPw = ((EditText) popup.findViewById(R.id.TwitterLoginPWText)).getText().toString();
				boolean authorized = false;
				try {
					// An empty id or password skips the request and is handled as a failed login.
					if (accountId.length() != 0 && accountPw.length() != 0) {
						authorized = TwitterClient.authorize(accountId, accountPw);
					}
					if (authorized == true) {
						// Credentials are stored only after authorize returns true.
						AppSettings.getInstance().setTwitterId(popup.getApplication(), accountId);
						AppSettings.getInstance().setTwitterPw(popup.getApplication(), accountPw);
						if (GameState.lastMessage == "MyPageView") {
							Toast.makeText(
								popup.getApplication(),
								AppSettings.getInstance().cipher.getString("SNS_LOGIN_SUCCESS_MSG"),
								Toast.LENGTH_SHORT
							).show();
							popup.openTwitter();
						}
						else {
							//flips screen to tweet mode
							popup.tweetMode = true;
							popup.updateViews();
							popup.fillTweetMessage();
						}
					}
					else {
						Toast.makeText(
							popup.getApplication(),
							AppSettings.getInstance().cipher.getString("LOGIN_ACCOUNT_FAILURE_NOT_EXIST_EMAIL_OR_WRONG_PASSWORD"),
							Toast.LENGTH_SHORT
						).show();			
					}
				} catch (Exception exc_ignore) {}
				break;

			case R.id.TwitterTweetBtn:
				//send twitter message
				final String message = ((EditText) popup.findViewById(R.id.TwitterMessageText)).getText().toString();
				try {
					if ( TwitterClient.postStatus(message) == true ) {
						Toast.makeText(
							popup.getApplication(),
							AppSettings.getInstance().cipher.getString("SNS_FEED_SUCCESS_MSG"),
							Toast.LENGTH_SHORT
						).show();			
					}
					else {
						Toast.makeText(
							popup.getApplication(),
							AppSettings.getInstance().cipher.getString("SNS_FEED_FAIL_MSG"),
							Toast.LENGTH_SHORT
						).show();
					}
				} catch (JSONException exc) {}
				// Runs after the post whether it succeeded, failed or threw JSONException.
				popup.openTwitter();
				break;
				
			case R.id.TwitterCancelBtn:
			case R.id.TwitterTweetCancelBtn:
				popup.openTwitter();
				break;
				
			default:
				break;
		}
	}
}
