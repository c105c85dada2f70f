package co.kr.tortara.util;

import android.util.Base64;

/**
 * Plain Base64 (no line breaks) for the lists and score data sent to and from the game server.
 */
public final class Base64Util {
	public static byte[] decode(String text) {
		// DEFAULT decoding accepts line breaks, so wrapped input decodes too. Malformed input
		// throws IllegalArgumentException.
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
