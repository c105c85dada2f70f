/*
 * Swaps each Twitter popup button to its pressed image on touch down and back to its normal image
 * on touch up. It covers sign-in, tweet and both cancel buttons, which share one image pair.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class TwitterPopupTouchListener implements View.OnTouchListener {
	private TwitterPopup popup;
	
	TwitterPopupTouchListener(final TwitterPopup popup) {
		super();
		this.popup = popup;
	}
	public final boolean onTouch(final View target, final MotionEvent event) {
		// Only down and up are handled; any other action leaves the image as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (target.getId()) {
				case R.id.TwitterLoginBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_signin_pr);
					break;
				case R.id.TwitterCancelBtn:
				case R.id.TwitterTweetCancelBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_cancel_pr);
					break;
				case R.id.TwitterTweetBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_tweet_pr);
					break;
				default:
					break;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (target.getId()) {
				case R.id.TwitterLoginBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_signin);
					break;
				case R.id.TwitterCancelBtn:
				case R.id.TwitterTweetCancelBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_cancel);
					break;
				case R.id.TwitterTweetBtn:
					((ImageButton) popup.findViewById(target.getId())).setImageResource(R.drawable.twitter_btn_tweet);
					break;
				default:
					break;
			}
		}
		// Returning false lets the view's own touch handling run afterwards, so its click listener
		// can still fire.
		return false;
	}
}
