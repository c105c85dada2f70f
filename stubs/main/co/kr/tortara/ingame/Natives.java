package co.kr.tortara.ingame;

import android.app.Application;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Stand-in for the Java side of the native engine library (libwrapper), whose JNI methods can't be
 * had. The strings the library holds come from settings (Java system properties), never from
 * decoding anything: tapsonic.server (game API host, default http://127.0.0.1:18080), tapsonic.sid,
 * tapsonic.pakdate, tapsonic.pp.id / tapsonic.pp.key / tapsonic.pp.secret. The download check and
 * the pattern buy ask the game server and return its answer.
 */
public final class Natives {
	public static String NativeGetHostAdderss() {
		return System.getProperty("tapsonic.server", "http://127.0.0.1:18080");
	}

	public static String NativeGetSID() {
		return System.getProperty("tapsonic.sid", "141");
	}

	public static String GetUserAgent() {
		return "RhythmGame/1.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String NativeGetPPID() {
		return System.getProperty("tapsonic.pp.id", "1");
	}

	public static String NativeGetPPKey() {
		return System.getProperty("tapsonic.pp.key", "");
	}

	public static String NativeGetPPSecret() {
		return System.getProperty("tapsonic.pp.secret", "");
	}

	/** Data version stamp (ms) that downloaded files are checked against. */
	public static long NativeGetPakDate() {
		return Long.parseLong(System.getProperty("tapsonic.pakdate", "1325376000000"));
	}

	/** 32 lower-case hex digits of the MD5 of the string's UTF-8 bytes. */
	public static String getMd5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean NativeInitPattern(Application application, String sinfo) {
		return sinfo != null;
	}

	public static boolean NativeDownloadCheck(String sinfo, int piid, boolean buyable) {
		return post("pattern/check", sinfo, piid, buyable);
	}

	public static boolean NativeBuyPattern(String sinfo, int piid, boolean buyable) {
		return post("pattern/buy", sinfo, piid, buyable);
	}

	/** POSTs to {host}/game/{endPoint}; true when the server answers result_code 1000. */
	private static boolean post(String endPoint, String sinfo, int piid, boolean buyable) {
		if (sinfo == null)
			return false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NativeGetHostAdderss() + "/game/" + endPoint).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("User-Agent", GetUserAgent());
			String body = "sid=" + URLEncoder.encode(NativeGetSID(), "UTF-8") + "&sinfo=" + URLEncoder.encode(sinfo, "UTF-8")
					+ "&piid=" + piid + "&buyable=" + buyable;
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() / 100 != 2)
				return false;
			byte[] reply = readAll(conn.getInputStream());
			JSONObject result = new JSONObject(new String(reply, "UTF-8").replace("\uFEFF", ""));
			return result.getJSONObject("api").getJSONObject("common").getInt("result_code") == 1000;
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
