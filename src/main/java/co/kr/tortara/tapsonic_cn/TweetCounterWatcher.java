/*
 * Updates the Twitter popup's remaining-characters label on every text change as 140 minus the
 * current length. For example, 120 characters show 20, and 150 show -10.
 */
package co.kr.tortara.tapsonic_cn;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class TweetCounterWatcher implements TextWatcher {
	private TwitterPopup popup;
	
	TweetCounterWatcher(final TwitterPopup popup) {
		this.popup = popup;
	}
	public final void afterTextChanged(final Editable str) {
	}
	public final void beforeTextChanged(final CharSequence str, final int start, final int count, final int after) {}
	public final void onTextChanged(final CharSequence str, final int start, final int before, final int count) {
		//shows how many of the 140 characters are left
		((TextView) popup.findViewById(R.id.TwitterTextLength)).setText(Integer.toString(140 - str.length()));
	}
}
