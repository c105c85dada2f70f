/*
 * Immutable holder for a bitmap together with its file path and rotation value, all set once in
 * the constructor.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageLibraryItem {
    private final Bitmap bitmap;
    private final String filePath;
    private final int rotation;

    public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
        this.bitmap = bitmap;
        this.filePath = filePath;
        this.rotation = rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRotation() {
        return rotation;
    }

}
