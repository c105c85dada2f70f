/*
 * Maintains a file cache and a scratch directory in app storage, guarded by per-file-name
 * read/write locks. Each directory getter resolves its folder lazily and rebuilds it when the
 * folder no longer exists. The SDK level chooses between the context cache dir and a root under
 * external or internal storage. saveFile writes under a write lock, and checkAndGetFileStream
 * opens under a read lock. cleanup deletes the roots and nulls the cached paths, so the next
 * getter call recreates them.
 */
package com.brareno.core.internal.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Cache {

	/**
	 * 1024 * 1024 * 10 is 10,485,760 bytes.
	 */
	private static long maxCacheSize = 1024 * 1024 * 10;
	private static String cacheDirName = ".cache";
	private static String rootDirName = "brareno";
	private static String tmpDirName = ".tmp";

	/**
	 * Maps one lock object per cache file name; saveFile removes an entry when it finishes, and
	 * acquireLock re-checks the mapping.
	 */
	private static ConcurrentHashMap<String, ReentrantReadWriteLock> fileLocks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

	private static File cachedDir = null;
	private static File tmpDir = null;
	private static File extStorageRoot = null;

	private static Object dirLock = new Object();

	public static FileInputStream checkAndGetFileStream(String fileName) {

		FileInputStream retStream = null;
		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus_cache", "finding cached file " + fileName);

		// The read lock covers only the existence check and the open. The returned stream is read
		// after the lock is released.
		ReentrantReadWriteLock lock = acquireLock(fileName, false);
		File f = new File(Cache.getCacheDir(), fileName);
		if (f.exists()) {

			if (PPCore.isLoggable(LogLevel.DEBUG))
				Log.d("pplus_cache", "cached target file found: " + f.getAbsolutePath());

			// Bumps the modification time on a hit, which marks recent use.
			f.setLastModified(System.currentTimeMillis());
			try {
				retStream = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				Log.w("pplus_cache", "cache file not found", e);
			}
			lock.readLock().unlock();
		} else {
			if (PPCore.isLoggable(LogLevel.DEBUG))
				Log.d("pplus_cache", "cached target file not found: " + f.getAbsolutePath());
			lock.readLock().unlock();
		}

		// Null both when the file is missing and when opening it fails.
		return retStream;

	}

	/**
	 * The size sum covers top-level entries only; a directory's own length is not its contents.
	 * The value feeds just the debug log before everything is deleted.
	 */
	public static void cleanup() {

		File root = getExtStoreRoot();
		File[] files = root.listFiles();
		long usedSpace = 0;
		if (files != null)
			for (File file : files) {
				usedSpace += file.length();
			}

		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus_cache", "cache size:" + usedSpace / 1024.0f / 1024.0f + "M");

		deleteDir(root);
		deleteDir(getTmpDir());
	}

	private static void deleteDir(File dir) {

		// Recurses depth-first so each directory is empty before its own delete.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
			dir.delete();
		}

		// Runs on every call, including recursive ones and a missing dir, so each cached path is
		// resolved afresh later.
		resetExtStoreRoot();

	}

	public static File getCacheDir() {

		// Also re-resolves if the folder was deleted underneath. The check sits outside the lock,
		// so two threads may both resolve, landing on the same path.
		if (cachedDir == null || !cachedDir.exists()) {
			synchronized (dirLock) {
				// SDK 14 and above uses the context cache dir; older devices use ".cache" under
				// the storage root.
				if (Build.VERSION.SDK_INT >= 14) {
					cachedDir = PPCore.getInstance().getCtx().getCacheDir();
				} else {
					cachedDir = new File(getExtStoreRoot(), cacheDirName);
					cachedDir.mkdirs();
				}
			}
		}

		return cachedDir;
	}

	public static String getCacheFileName(String url) {
		return Util.encodeUrlInUTF8(url);
	}

	public static File getExtStoreRoot() {
		if (extStorageRoot == null || !extStorageRoot.exists()) {
			synchronized (dirLock) {
				// Uses "brareno" on external storage when it is mounted, and otherwise under the
				// context cache dir.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					extStorageRoot = new File(Environment.getExternalStorageDirectory(), rootDirName);
					extStorageRoot.mkdirs();
				} else {
					extStorageRoot = new File(PPCore.getInstance().getCtx().getCacheDir(), rootDirName);
					extStorageRoot.mkdirs();
				}
			}
		}
		return extStorageRoot;
	}

	public static File getTmpDir() {
		if (tmpDir == null || !tmpDir.exists()) {
			synchronized (dirLock) {

				// The tmp folder follows the same split: under the cache dir on SDK 14+, otherwise
				// under the storage root.
				if (Build.VERSION.SDK_INT >= 14) {
					tmpDir = new File(getCacheDir(), tmpDirName);
				} else {
					tmpDir = new File(getExtStoreRoot(), tmpDirName);
				}
				tmpDir.mkdirs();
			}
		}

		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus", "tmp Dir:" + tmpDir);
		}
		return tmpDir;
	}

	/**
	 * Inserts a lock if none exists, then locks whichever object the map holds. It keeps that lock
	 * only if the map still points to it afterward. saveFile removes the entry just before
	 * unlocking, so a waiter may wake holding a stale lock. It then releases and loops, and all
	 * holders converge on a single lock object.
	 */
	private static ReentrantReadWriteLock acquireLock(String fileName, boolean write) {
		while (true) {
			ReentrantReadWriteLock created = new ReentrantReadWriteLock();
			ReentrantReadWriteLock lock = fileLocks.putIfAbsent(fileName, created);
			if (lock == null) {
				lock = created;
			}
			if (write) {
				lock.writeLock().lock();
			} else {
				lock.readLock().lock();
			}
			if (fileLocks.get(fileName) == lock) {
				return lock;
			}
			if (write) {
				lock.writeLock().unlock();
			} else {
				lock.readLock().unlock();
			}
		}
	}

	/**
	 * Synchronizes on the Cache class, not dirLock, so it doesn't exclude a getter that is in the
	 * middle of resolving.
	 */
	public static synchronized void resetExtStoreRoot() {
		extStorageRoot = null;
		tmpDir = null;
		cachedDir = null;
	}

	/**
	 * Copies the file's bytes into the cache; returns null if inFile can't be opened or the write
	 * fails.
	 */
	public static File saveFile(String fileName, File inFile) {
		File cacheFile = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(inFile);
			cacheFile = saveFile(fileName, fileIn);
			if (cacheFile != null && PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus_cache", "create cached image in" + cacheFile.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			Log.w("pplus_cache", "copy temp file to new cache file failed", e);
		} finally {
			Util.closeQuietly(fileIn);
		}

		return cacheFile;
	}

	public static File saveFile(String fileName, InputStream input) {
		File cacheFile = null;

		// A null name returns null before any lock is taken.
		if (fileName == null)
			return cacheFile;

		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus_cache", "enter save cache");

		ReentrantReadWriteLock lock = acquireLock(fileName, true);

		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus_cache", "get initLock");

		cacheFile = new File(Cache.getCacheDir(), fileName);
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			cacheFile.createNewFile();
			// append=false truncates any older content of the same name.
			fos = new FileOutputStream(cacheFile, false);

			byte[] bytes = new byte[2048];
			int len;
			bis = new BufferedInputStream(input);

			// read returns -1 at end of stream, which stops the loop.
			while ((len = bis.read(bytes)) > 0) {
				fos.write(bytes, 0, len);
			}

			fos.flush();

		} catch (Exception e) {
			Log.e("pplus_cache", "failed to write cache file", e);
			Util.closeQuietly(fos);
			// A partial file is deleted and null is returned, so readers never see half a copy.
			cacheFile.delete();
			cacheFile = null;
		} finally {

			Util.closeQuietly(bis);
			Util.closeQuietly(fos);
		}

		// Removing the entry before unlocking makes threads blocked on this lock retry in
		// acquireLock with a fresh one.
		fileLocks.remove(fileName, lock);
		lock.writeLock().unlock();

		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus_cache", "release initLock");

		return cacheFile;
	}

}
