/*
 * Input filter guarding the first tweetText.length() characters of the field. Edits that start
 * inside that prefix are undone, while edits after it, or into an empty field, pass through
 * because null is returned.
 */
package co.kr.tortara.tapsonic_cn;

import android.text.InputFilter;
import android.text.Spanned;

final class TweetPrefixFilter implements InputFilter {
	private TwitterPopup popup;
	
	TweetPrefixFilter(final TwitterPopup popup) {
		this.popup = popup;
	}

	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		if (dest.length() != 0) {
			if (dstart < popup.tweetText.length()) {
				if (dstart < dend) {
					// A replacement inside the prefix returns the replaced text itself. With a
					// prefix of 10, replacing positions 3 to 5 puts those same characters back,
					// and a plain insertion there adds nothing.
					return dest.subSequence(dstart, dend);
				}
				else {
					return "";
				}
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
}
