package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A row of PPCommonAdapter: an icon, a top line and an optional bottom line.
 */
public interface PPCommonBaseItem {

	CharSequence getTopString();

	/**
	 * The Context is passed on each call, so an item need not keep one.
	 */
	CharSequence getBottomString(Context context);

	PPImage getIcon();
}
