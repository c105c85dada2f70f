/*
 * Loads images from a file cache or by download, and decodes, resizes and saves bitmaps. getImage
 * queues an ImageLoadTask on a shared 20-thread pool; the task reads the cache or fetches the URL,
 * then posts the outcome to PPCore's Handler, where ImageApiCallback decodes the download,
 * delivers the bitmap and may save it to the cache. URLs that failed other than by timeout are
 * kept in a static set and rejected at once until resetNotExistUrlSet clears it.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageGetter {
	private static final int IMAGE_MAX_SIZE = 108;

	/**
	 * URLs whose download failed other than by timeout; getImage rejects them without a request
	 * while they are listed.
	 */
	private static HashSet<String> notExistFileSet = new HashSet<String>();

	private static ExecutorService exec = null;

	static {
		resetExecutor();
	}

	static RequestProcessor procssor = new RequestProcessor(PPConfig.ApiServer.REAL);

	/**
	 * Writes the bitmap to a new upload_img*.png file in the cache temp dir. On failure it only
	 * logs, so the result is null if the file could not be created, or an incomplete file if
	 * writing failed later.
	 */
	public static File createTempPngFile(Bitmap bitmap) {
		FileOutputStream os = null;
		File tmpFile = null;
		BufferedOutputStream bos = null;
		try {
			tmpFile = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
			os = new FileOutputStream(tmpFile);
			bos = new BufferedOutputStream(os);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();

		} catch (Exception e) {
			Log.w("pplus", "create resized temp image file failed", e);
		} finally {
			Util.closeQuietly(bos);
			Util.closeQuietly(os);
		}
		return tmpFile;
	}

	private static final int[] DEFAULT_COOR = new int[] {IMAGE_MAX_SIZE, IMAGE_MAX_SIZE};
	private static final int[] DEFAULT_PROCESS_COOR = new int[] {IMAGE_MAX_SIZE * 9, IMAGE_MAX_SIZE * 9};

	public static Bitmap decodeFile(File f) {
		InputStream inputStream = null;
		InputStream inputStream2 = null;

		try {
			inputStream = new FileInputStream(f);
			// Two separate streams over the same file, because decodeStream reads the first one
			// only to get the dimensions.
			inputStream2 = new FileInputStream(f);
			return decodeStream(inputStream, inputStream2);
		} catch (Exception e) {
			throw rethrowUnchecked(e);
		} finally {
			Util.closeQuietly(inputStream);
			Util.closeQuietly(inputStream2);
		}
	}

	public static Bitmap decodeStream(InputStream inputStream, InputStream inputStream2) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_ui", "decodeFile before:" + options.outWidth + "," + options.outHeight);
		}

		// sampling
		int scale = 1;
		if (options.outHeight > DEFAULT_PROCESS_COOR[1] || options.outWidth > DEFAULT_PROCESS_COOR[0]) {
			// Picks the power of two nearest the ratio of the largest side to 972, via log base
			// 0.5. Example: a 3888-pixel side gives 972/3888 = 0.25, exponent 2, scale 4; a
			// 1500-pixel side gives 0.648, exponent 0.63 rounding to 1, scale 2.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(DEFAULT_PROCESS_COOR[0] / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		Bitmap image = BitmapFactory.decodeStream(inputStream2, null, o2);
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_ui", "on decodeFile, image:" + image.getWidth() + "," + image.getHeight() + ",scale?" + scale);
		}

		return image;

	}

	/**
	 * A null URL returns without calling the callback. Known-failing URLs get onError at once on
	 * the calling thread; others are queued and report back through PPCore's Handler.
	 */
	public static void getImage(ImageCallback callback, String urlStr, boolean cache) {
		if (urlStr != null) {
			if (notExistFileSet.contains(urlStr)) {
				callback.onError(new PPException("not exist url:" + urlStr));
				return;
			}

			ImageApiCallback imgApiCallback = new ImageApiCallback(callback, urlStr, cache);

			Runnable imageRunnable = new ImageLoadTask(urlStr, cache, imgApiCallback, PPCore.getInstance().getHandler());
			exec.execute(imageRunnable);
		}
	}

	/**
	 * Stores the file under the same cache name getImage looks up for this URL, so a later cached
	 * load skips the download; a null URL is ignored.
	 */
	public static void putProfileImage(File imgFile, String url) {
		if (url != null) {
			Cache.saveFile(Cache.getCacheFileName(url), imgFile);
		}
	}

	/**
	 * Synchronized so concurrent resets replace the pool one at a time; shutdownNow drops queued
	 * loads without running them.
	 */
	public synchronized static void resetExecutor() {
		if (exec != null && !exec.isShutdown()) {
			exec.shutdownNow();
		}
		exec = Executors.newFixedThreadPool(20);
	}

	public static void resetNotExistUrlSet() {
		notExistFileSet.clear();
	}

	/**
	 * Scales and, where needed, center-crops img to target (default 108x108), then rotates by the
	 * given degrees; null image gives null, null rotation counts as 0.
	 */
	public static Bitmap resize(Bitmap img, Integer rotation, int[] target) {
		if (img == null) {
			return null;
		}

		if (rotation == null) {
			rotation = 0;
		}

		int width = img.getWidth();
		int height = img.getHeight();

		if (target == null) target = DEFAULT_COOR;

		int nextWidth = target[0];
		int nextHeight = target[1];

		// Cross products compare aspect ratios without division: they are equal exactly when
		// width/height equals nextWidth/nextHeight.
		int w_v_nh = width * nextHeight;
		int h_v_nw = height * nextWidth;

		Bitmap result = null;

		if (rotation == 0) {
			// Without rotation, the same size returns the input object itself, and equal or
			// near-equal ratios (difference under 1% of height*nextHeight) are scaled straight to
			// target without cropping.
			if (width == nextWidth && height == nextHeight) {
				return img;
			} else if (w_v_nh == h_v_nw) {
				result = Bitmap.createScaledBitmap(img, nextWidth, nextHeight, false);
				return result;
			} else if (Math.abs(h_v_nw - w_v_nh) < height * nextHeight * 0.01) {
				result = Bitmap.createScaledBitmap(img, nextWidth, nextHeight, false);
				return result;
			}
		}

		Matrix matrix = new Matrix();
		float dx = 0f, dy = 0f;
		float scaleX = 0f, scaleY = 0f;
		// Otherwise the image is scaled to cover the target and the overflow is cut evenly from
		// both ends. Example: 200x400 to 108x108 gives h_v_nw 43200 > w_v_nh 21600, so scale 0.54
		// by width and dy = (400 - 108/0.54)/2 = 100, keeping the middle 200x200 square.
		if (h_v_nw > w_v_nh) {
			// width 기준 리사이즈
			scaleX = nextWidth / (float) width;
			scaleY = scaleX;
			dy = (height - nextHeight / scaleY) * 0.5f;
		} else {
			// height 기준 리사이즈
			scaleX = nextHeight / (float) height;
			scaleY = scaleX;
			dx = (width - nextWidth / scaleX) * 0.5f;
		}

		matrix.setScale(scaleX, scaleY);
		// Rotation follows scaling, so a non-square target comes out with its sides swapped for 90
		// or 270 degrees.
		matrix.postRotate((float) rotation);

		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_ui", "ImageGetter.resize: orig coor:" + width + "," + height + " ==> target coor:" + nextWidth + "," + nextHeight);
		}
		result = Bitmap.createBitmap(img, (int) (0.4f + dx), (int) (0.4f + dy), (int) (width - dx * 2), (int) (height - dy * 2), matrix, false);

		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_ui", "ImageGetter.resize result: coor:" + result.getWidth() + "," + result.getHeight() + "");
		}

		return result;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original exception is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrowUnchecked(e).
		throw (T) thrown;
	}

	static class ImageApiCallback implements ApiCallback<UrlFile> {
		ImageCallback callback;
		final String url;
		final boolean cacheable;

		ImageApiCallback(ImageCallback callback, String url, boolean cacheable) {
			this.callback = callback;
			this.url = url;
			this.cacheable = cacheable;
		}

		@Override
		public void onAlreadyRunning() {

		}

		@Override
		public void onError(Throwable e) {
			// Timeouts are left out of the failure set so the URL can be tried again; any other
			// error blocks it until reset.
			if (! (e instanceof TimeoutException)) {
				notExistFileSet.add(url);
			}
			callback.onError(e);
		}

		@Override
		public void onPrepare() {
			callback.onPrepare();
		}

		@Override
		public void onSuccess(final UrlFile file) {
			Bitmap btm;
			try {
				btm = decodeFile(file.getTempFile());
				callback.onLoad(btm);
				// Saving runs on its own thread so the Handler thread is not held by the copy, and
				// the temp file is deleted only after it is saved.
				if (cacheable) {
					new Thread(new Runnable() {
						@Override
						public final void run() {
							Cache.saveFile(file.getFileName(), file.getTempFile());
							if (PPCore.isLoggable(LogLevel.DEBUG)) {
								Log.d("pplus_ui", "delete temp file after save file");
							}
							file.getTempFile().delete();
						}
					}).start();
				}
			} catch (Exception e) {
				callback.onError(e);
				file.getTempFile().delete();
			}
		}
	}

	final static class ImageLoadTask implements Runnable {

		private String url;
		private boolean cacheable;
		final ImageApiCallback callback;
		private Handler handler;

		public ImageLoadTask(String url, boolean cacheable, ImageApiCallback cb, Handler handler) {
			this.url = url;
			this.cacheable = cacheable;
			this.callback = cb;
			this.handler = handler;
		}

		@Override
		public final void run() {

			try {
				// A cache hit skips the download and ImageApiCallback, handing the unsampled
				// decode straight to onLoad; a missing or undecodable cache file falls through to
				// a download.
				if (cacheable) {
					InputStream is = null;
					is = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
					if (is != null) {
						final Bitmap bitmap = BitmapFactory.decodeStream(is);
						Util.closeQuietly(is);
						if (bitmap != null) {
							handler.post(new Runnable() {

								@Override
								public final void run() {
									callback.callback.onLoad(bitmap);
								}
							});
							return;
						}
					}
				}

				final UrlFile file = procssor.exec(new UrlFileGetRequest(url.toString()), null);

				handler.post(new Runnable() {
					@Override
					public final void run() {
						callback.onSuccess(file);
					}
				});

			} catch (final Throwable e) {
				// For RequestFailException the log line also carries its message, labelled as the
				// status line.
				StringBuilder errorConstByStatusLine = new StringBuilder();
				if (e instanceof RequestFailException) {
					errorConstByStatusLine.append(",").append("status line:").append(((RequestFailException) e).getMessage());
				}
				if (PPCore.isLoggable(LogLevel.WARN)) {
					Log.w("pplus_ui", "get image error. url:" + url + errorConstByStatusLine.toString());
				}
				handler.post(new Runnable() {
					@Override
					public final void run() {
						callback.onError(e);
					}

				});
			}
		}
	}
}
