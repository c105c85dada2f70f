/*
 * LinkedHashMap in access order (third constructor argument true) that holds at most 40 bitmaps; a
 * put that reaches 41 moves the least recently used entry into BitmapCache.softCache as a
 * SoftReference and then evicts it.
 */
package co.kr.tortara.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruCache extends LinkedHashMap<String, Bitmap> {
    private BitmapCache mOuter;

    BitmapLruCache(BitmapCache outer) {
        super(20, 0.75F, true);
        mOuter = outer;
    }

    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > 40) {
            BitmapCache.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
