/*
 * Supplies a lasting identifier for the device. getUuid first reads it from this app's private
 * file, then looks for a file of the same name in other installed apps' data folders, and only
 * then creates a random UUID. A value found elsewhere or newly created is written back to the
 * local file, so later calls take the first path. Every read and write catches and logs its own
 * errors, so a failure shows up as null from the readers and, at worst, as a freshly generated
 * UUID.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

final class UuidStore {

	/**
	 * Name of the file in the app's private files directory; the same name is searched for under
	 * other apps' data folders.
	 */
	private static final String UUID_FILE = "brareno.uuid";

	private static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	static String getUuid(Context context) {
		String uuid = readLocalUuid(context);
		if (uuid == null) {
			uuid = readUuidFromOtherApps(context);
		}

		if (uuid == null) {
			// generate new one.
			uuid = UUID.randomUUID().toString();
			// A failed write is only logged, so the returned value may not persist and a later
			// call could generate a different one.
			writeUuid(context, uuid);

			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "generate new uuid");
			}
		}

		return uuid;
	}

	/**
	 * Returns only the first line, or null for an empty stream. Closing the readers in the finally
	 * block also closes the wrapped stream, and errors are logged before being rethrown.
	 */
	private static String readUuid(InputStream in) throws IOException {

		InputStreamReader r = null;
		BufferedReader br = null;
		try {
			r = new InputStreamReader(in);
			br = new BufferedReader(r);
			return br.readLine();
		} catch (Exception e) {
			Log.w("pplus", "falied to read uuid content from input stream" + e);
			throw e;
		} finally {
			Util.closeQuietly(br);
			Util.closeQuietly(r);
		}
	}

	/**
	 * Writes the UUID as UTF-8 text without a trailing newline, replacing any earlier content; any
	 * failure is logged and swallowed.
	 */
	private static void writeUuid(Context context, String uuid) {
		FileOutputStream out = null;
		OutputStreamWriter w = null;
		BufferedWriter bw = null;
		try {
			out = context.openFileOutput(UUID_FILE, Context.MODE_PRIVATE); // world-readable files are refused since API 24
			w = new OutputStreamWriter(out, "utf-8");
			bw = new BufferedWriter(w);
			bw.write(uuid);
		} catch (Exception e) {
			Log.w("pplus", "failed to write uuid to file:" + e);
		} finally {
			// Closed from the outermost wrapper inward, so the buffered writer flushes its content
			// before the underlying stream closes.
			Util.closeQuietly(bw);
			Util.closeQuietly(w);
			Util.closeQuietly(out);
		}
	}

	@SuppressWarnings("unused")
	private static File findUuidFile(Context context, String filename) {
		File result = null;
		String relativeFilePath = context.getFilesDir().getAbsolutePath()
				.substring(context.getApplicationInfo().dataDir.length());

		List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(
				PackageManager.GET_META_DATA);
		for (ApplicationInfo info : infos) {
			String dataDir = info.dataDir;
			File f = new File(dataDir + relativeFilePath, filename);
			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "search file in " + dataDir);
			}

			if (f.exists()) {
				result = f;
				break;
			}
		}

		return result;
	}

	private static String readUuidFromOtherApps(Context context) {
		FileInputStream in = null;
		String uuid = null;

		// context.getFilesDir()의 모양을 보면 다음과 같다.
		// /data/data/(package이름)/files
		// 이때 files 부분의 디렉토리이름은 변경될 수 없다.
		// 하지만 dataDir은 /data/data/(package이름) 이 나온다.
		// 따라서 files부분의 디렉토리 이름은 가져와서 직접만들어
		// 다른 app들이 설치된 dataDir 밑을 뒤져서 uuid 파일을 찾아볼 것이다.
		String relativeFilePath = context.getFilesDir().getAbsolutePath()
				.substring(context.getApplicationInfo().dataDir.length());

		File f = null;
		List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(
				PackageManager.GET_META_DATA);
		// Stops at the first installed application whose folder holds the file; which copy wins
		// depends on the order the package manager returns.
		for (ApplicationInfo info : infos) {
			String dataDir = info.dataDir;
			File candidate = new File(dataDir + relativeFilePath, UUID_FILE);
			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "search file in " + dataDir);
			}
			if (candidate.exists()) {
				f = candidate;
				break;
			}
		}

		// Any read error, such as a file this process may not open, is logged and leaves uuid
		// null, so getUuid falls back to generating a new value.
		try {
			if (f != null) {
				in = new FileInputStream(f);
				uuid = readUuid(in);
				if (PPCore.isLoggable(LogLevel.DEBUG)) {
					Log.d("pplus", "got uuid from other app " + f.getAbsolutePath());
				}
			}
		} catch (Throwable e) {
			Log.w("pplus", e);
		} finally {
			Util.closeQuietly(in);
		}

		// Copying the found value into the local file lets the next getUuid call find it among
		// this app's own files.
		if (uuid != null) {
			// save it.
			writeUuid(context, uuid);
		}

		return uuid;
	}

	/**
	 * Checks the app's file list first, so a missing file returns null without an open attempt;
	 * any thrown error is logged and also yields null.
	 */
	private static String readLocalUuid(Context context) {
		String uuid = null;
		FileInputStream in = null;
		try {

			String[] fileList = context.fileList();
			if (fileList == null) {
				return null;
			}

			boolean exist = false;
			for (String name : fileList) {
				if (name.equals(UUID_FILE)) {
					exist = true;
					break;
				}
			}
			if (exist) {
				in = context.openFileInput(UUID_FILE);
				uuid = readUuid(in);
				if (PPCore.isLoggable(LogLevel.DEBUG)) {
					Log.d("pplus", "got uuid from app local");
				}
			}
		} catch (Throwable e) {
			Log.w("pplus", e);
		} finally {
			Util.closeQuietly(in);
		}
		return uuid;
	}
}
