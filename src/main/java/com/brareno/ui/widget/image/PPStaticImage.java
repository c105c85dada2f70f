package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * A fixed icon; the callback is never called.
 */
public class PPStaticImage implements PPImage {
	private final BitmapDrawable icon;

	public PPStaticImage(BitmapDrawable icon) {
		this.icon = icon;
	}

	@Override
	public BitmapDrawable getIcon(PPImageCallback callback) {
		// The icon is already there, so the callback is not used and may be null.
		return icon;
	}
}
