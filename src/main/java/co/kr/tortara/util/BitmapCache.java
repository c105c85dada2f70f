package co.kr.tortara.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images by URL into ImageViews off the UI thread: memory (LRU, then soft references),
 * then the disk cache (ImageDiskCache), then the network, which fills the disk cache. The memory
 * caches are flushed after a while without loads.
 */
public final class BitmapCache {
	/**
	 * Static: shared by every BitmapCache, and flush() on any instance clears it. A concurrent map
	 * because worker threads read it.
	 */
	static Map<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private final BitmapLruCache hardCache = new BitmapLruCache(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CacheFlushTask flushTask = new CacheFlushTask(this);

	public void flush() {
		// Every access to hardCache locks on it, because fetch runs on worker threads.
		synchronized (hardCache) {
			hardCache.clear();
		}
		softCache.clear();
	}

	private Bitmap fromMemory(String url) {
		synchronized (hardCache) {
			Bitmap bitmap = hardCache.get(url);
			if (bitmap != null)
				return bitmap;
		}
		SoftReference<Bitmap> ref = softCache.get(url);
		return ref == null ? null : ref.get();
	}

	private Bitmap fetch(String url) {
		Bitmap bitmap = null;
		String path = ImageDiskCache.getInstance().getCachePath(url);
		// Disk first. A missing or unreadable file falls through to the network, and an image from
		// the network is written to disk.
		if (path != null)
			bitmap = StorageCache.getInstance().loadBitmapFromFile(path);
		if (bitmap == null) {
			bitmap = StorageCache.getInstance().loadBitmapFromUrl(url);
			if (bitmap != null)
				ImageDiskCache.getInstance().putBitmap(url, bitmap);
		}
		if (bitmap != null) {
			synchronized (hardCache) {
				hardCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/** Shows the image of url in view (made visible once the bitmap is there). */
	public void loadImage(final String url, final ImageView view) {
		// A null or empty url leaves the view as it was, including its old image.
		if (url == null || view == null || url.length() == 0)
			return;
		// Each load pushes the flush back, so memory is cleared 10000 ms after the last loadImage
		// call.
		handler.removeCallbacks(flushTask);
		handler.postDelayed(flushTask, 10000);
		// The tag records the URL the view wants now, so a late result for an earlier URL is
		// dropped below.
		view.setTag(url);
		Bitmap cached = fromMemory(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			view.setVisibility(View.VISIBLE);
			return;
		}
		// One new thread per memory miss.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				// On failure the view keeps its old image and visibility.
				if (bitmap == null)
					return;
				view.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
							view.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}
}
