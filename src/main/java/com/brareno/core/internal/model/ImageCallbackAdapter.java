/*
 * Implements every ImageCallback method as a no-op, so a caller can subclass it and override only
 * the events it cares about.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageCallbackAdapter implements ImageCallback {
    @Override
    public void onPrepare() {
    }

    @Override
    public void onLoad(Bitmap bitmap) {
    }

    @Override
    public void onError(Throwable t) {
        // Do nothing
    }
}
