package co.kr.tortara.util;

import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.GameState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Native file downloader with progress callback support via Handler messages.
 */
public class FileDownloader {
	/**
	 * Ids increase from 0 and are never reused; the static map is not synchronized, so concurrent
	 * downloads need outside locking.
	 */
	private static long nextRequestId = 0L;
	private static HashMap<Long, android.os.Handler> pendingHandlers = new HashMap<Long, android.os.Handler>();
	
	/**
	 * Writes current package date to metadata file for version tracking.
	 * @param outputPath destination file path
	 * @return true if write succeeded
	 */
	public static boolean writePakDateFile(String outputPath) {
		String metaPath = outputPath + GameState.SUFFIX_META;
		
		boolean result = false;
		
		try {
			FileOutputStream outputStream = new FileOutputStream(metaPath);
			outputStream.write(String.valueOf(Natives.NativeGetPakDate()).getBytes());
			outputStream.close();
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}
	
	private static native boolean NativeDownloadBGM(String destPath, long requestId);
	
	/**
	 * Downloads BGM file with progress callback via Handler.
	 * @param bgmId destination file path
	 * @param progressHandler handler receiving progress percentages
	 * @return true if download succeeded
	 */
	public static boolean downloadBgm(String bgmId, android.os.Handler progressHandler) {
		long requestId = FileDownloader.nextRequestId;
		FileDownloader.pendingHandlers.put(requestId, progressHandler);
		
		FileDownloader.nextRequestId += 1;
		
		// Blocks until native code finishes; progress arrives via invokeHandler while the id is
		// registered.
		boolean result = NativeDownloadBGM(bgmId, requestId);
        if (result) {
        	File outputFile = new File(bgmId);
    		// The file time and the .meta sidecar both record the package date, so readPakDateFile
    		// can later compare them.
    		outputFile.setLastModified(Natives.NativeGetPakDate());
    		
			writePakDateFile(bgmId);
        }
		
        // Removed after completion, so later native callbacks for this id are dropped.
        FileDownloader.pendingHandlers.remove(requestId);
        return result;
	}
	
	/**
	 * Reads package date from metadata file.
	 * @param metaPath metadata file path
	 * @return stored package date, or 0 on error
	 */
	public static long readPakDateFile(String metaPath) {
		long result = 0L;
		
		try {
			File inputFile = new File(metaPath);
			FileInputStream inputStream = new FileInputStream(inputFile);
			
			// Sized from available(), which assumes the whole small file can be read at once.
			byte[] buffer = new byte[inputStream.available()];
			while (inputStream.read(buffer) > 0)
				;
			
			// Returns 0 when the file is missing or its contents are not a number.
			result = (new Long(new String(buffer))).longValue();
		} catch (Exception e) {
		}
		
		return result;
	}
	
	private static native boolean NativeDownloadBG(String bgmId, long requestId);
	
	/**
	 * Downloads background file with progress callback via Handler.
	 * @param bgFilePath destination file path
	 * @param progressHandler handler receiving progress percentages
	 * @return true if download succeeded
	 */
	public static boolean downloadBg(String bgFilePath, android.os.Handler progressHandler) {
		long requestId = FileDownloader.nextRequestId;
		FileDownloader.pendingHandlers.put(requestId, progressHandler);
		FileDownloader.nextRequestId += 1;
		
		boolean result = NativeDownloadBG(bgFilePath, requestId);
        if (result) {
        	File outputFile = new File(bgFilePath);
    		outputFile.setLastModified(Natives.NativeGetPakDate());

    		writePakDateFile(bgFilePath);
        }
		
        FileDownloader.pendingHandlers.remove(Long.valueOf(requestId));
        return result;
	}
	
	/**
	 * Called from native code to update download progress via Handler.
	 * @param progress progress value in range [0, 1]
	 * @param requestId identifier of download request
	 */
	public static void invokeHandler(float progress, long requestId) {
		android.os.Handler handler = pendingHandlers.get(requestId);
		if (handler != null) {
			// A progress of 0.0 to 1.0 becomes a message code 0 to 100; 0.42 sends 42.
			handler.sendEmptyMessage((int)(progress * 100.0f));
		}
	}
}
