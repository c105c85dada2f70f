package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

public class NonSpaceInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder builder = new StringBuilder();

		for (int i = start; i < end; i++) {
			if (Character.isWhitespace(source.charAt(i))) { // 사용된 기호가 Whitespace일 경우. ex) line break, space, tab, form feed, verticla tab, tab...
				// On the first whitespace, keep only the characters before it and drop it and
				// everything after.
				return builder.toString();
			} else {
				builder.append(source.charAt(i));
			}
		}

		// 따로 필터링 할 것이 없으므로 null return
		return null;
	}
}
