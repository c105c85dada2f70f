/*
 * Both entry points share download, which holds the whole response in memory before writing,
 * reports progress only when the server sends a content length, and returns false on a non-200
 * answer or any exception.
 */
package co.kr.tortara.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import co.kr.tortara.ingame.Natives;

/**
 * Robolectric shadow standing in for the native side (libwrapper) of FileDownloader: fetches the
 * destination's file name from the game server ({tapsonic.server}/game/download/<name>),
 * reporting progress through FileDownloader.invokeHandler, and writes it to the destination; a
 * song (NativeDownloadBGM) is stored encrypted in ShadowFileEncrypt's format.
 */
@Implements(FileDownloader.class)
public class ShadowFileDownloader {
	@Implementation
	protected static boolean NativeDownloadBG(String destPath, long requestId) {
		return download(destPath, requestId, false);
	}

	@Implementation
	protected static boolean NativeDownloadBGM(String destPath, long requestId) {
		return download(destPath, requestId, true);
	}

	private static boolean download(String destPath, long requestId, boolean encrypt) {
		try {
			File dest = new File(destPath);
			HttpURLConnection conn = (HttpURLConnection) new URL(
					Natives.NativeGetHostAdderss() + "/game/download/" + dest.getName()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("User-Agent", Natives.GetUserAgent());
			if (conn.getResponseCode() != 200)
				return false;
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
				if (length > 0)
					FileDownloader.invokeHandler(data.size() / (float) length, requestId);
			}
			in.close();
			byte[] bytes = data.toByteArray();
			if (encrypt) {
				CRC32 crc = new CRC32();
				crc.update(bytes);
				bytes = ShadowFileEncrypt.encrypt(bytes, (int) crc.getValue());
			}
			FileOutputStream out = new FileOutputStream(dest);
			out.write(bytes);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
