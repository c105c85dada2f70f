package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An icon that may load later: getIcon returns the drawable to show now and reports a later
 * load through the callback.
 */
public interface PPImage {
	/**
	 * The returned drawable is what to show until the callback delivers another.
	 */
	BitmapDrawable getIcon(PPImageCallback callback);
}
