package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Result of an image load through ImageGetter.
 */
public interface ImageCallback {

	void onPrepare();

	void onLoad(Bitmap bitmap);

	void onError(Throwable t);
}
