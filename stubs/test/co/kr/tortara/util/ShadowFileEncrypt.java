package co.kr.tortara.util;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side (libwrapper) of FileEncrypt. Its own plain
 * stand-in format, shared with the MP3 decoder and the downloader shadows: "TSE1", the CRC32 of
 * the data (4 bytes, big-endian), then the data XORed with the MD5 of the application's package
 * name (the key that ninitKey sets up).
 */
@Implements(FileEncrypt.class)
public class ShadowFileEncrypt {
	private static final byte[] MAGIC = { 'T', 'S', 'E', '1' };
	private static String keyName;

	@Implementation
	protected static void ninitKey(Application application) {
		keyName = application.getPackageName();
	}

	@Implementation
	protected static boolean saveEncryptedData(byte[] data, String destPath, int crc) {
		try {
			FileOutputStream out = new FileOutputStream(new File(destPath));
			out.write(encrypt(data, crc));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] encrypt(byte[] data, int crc) throws Exception {
		ByteBuffer out = ByteBuffer.allocate(8 + data.length);
		out.put(MAGIC).putInt(crc).put(xor(data, 0));
		return out.array();
	}

	/** The plain data of an encrypted file, or null when it isn't one or its CRC doesn't match. */
	public static byte[] decrypt(byte[] file) throws Exception {
		if (file.length < 8 || file[0] != 'T' || file[1] != 'S' || file[2] != 'E' || file[3] != '1')
			return null;
		byte[] data = xor(file, 8);
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue() == ByteBuffer.wrap(file, 4, 4).getInt() ? data : null;
	}

	private static byte[] xor(byte[] source, int from) throws Exception {
		String name = keyName != null ? keyName : RuntimeEnvironment.getApplication().getPackageName();
		byte[] key = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
		byte[] out = new byte[source.length - from];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (source[from + i] ^ key[i % key.length]);
		return out;
	}
}
