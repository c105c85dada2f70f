/*
 * Shared helpers used across the core. They cover URL path templating, quiet closing of streams
 * and readers, list and map builders, a lazily built shared Gson, device model and player-id
 * checks, and a set of sensitive attribute names. The Gson instance is built once under the class
 * lock and then reused. The stream helpers swallow and log close failures so callers can put them
 * in finally blocks.
 */
package com.brareno.core.internal.util;

import android.os.Build;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.model.LocalCd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Compared with Build.MODEL by exact, case-sensitive equality.
	 */
	static final String MODEL_GALAXYS = "SHW-M110S";
	static final String MODEL_GALAXYS2 = "SHW-M250K";

	private static Gson gson = null;
	/**
	 * The non-greedy group makes "{a}/{b}" yield two names, "a" and "b", instead of one.
	 */
	public static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

	@SuppressWarnings("unchecked")
	public static String applyPathParam(String urlPath, Map<String, ?> params, boolean remove) {
		if (params != null) {
			String rUrlPath = urlPath;
			List<String> usedPathPlaceholder = newList();
			StringBuffer u = new StringBuffer(urlPath);
			Matcher matcher = PATH_VAR_PATTERN.matcher(u.toString());

			while (matcher.find()) {
				u = new StringBuffer();
				String param = matcher.group(1);
				usedPathPlaceholder.add(param);
				matcher.appendReplacement(u, params.get(param).toString());
				matcher.appendTail(u);
				matcher.reset(u.toString());
			}
			rUrlPath = u.toString();

			if (remove) {
				// remove all the params used in path.
				for (String pp : usedPathPlaceholder) {
					// This mutates the caller's map, so later query building no longer sees the
					// values consumed by the path.
					params.remove(pp);
				}
			}

			return rUrlPath;
		} else {
			return urlPath;
		}

	}

	/**
	 * A null argument is ignored, and close failures are logged rather than thrown; the same holds
	 * for the three overloads below.
	 */
	public static void closeQuietly(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
			Log.w("pplus", "close input stream failed", e);
		}
	}

	public static void closeQuietly(OutputStream out) {
		try {
			if (out != null)
				out.close();
		} catch (Exception e) {
			Log.w("pplus", "close output stream failed", e);
		}
	}

	public static void closeQuietly(Reader r) {
		try {
			if (r != null)
				r.close();
		} catch (Exception e) {
			Log.w("pplus", "close reader failed", e);
		}
	}

	public static void closeQuietly(Writer w) {
		try {
			if (w != null)
				w.close();
		} catch (Exception e) {
			Log.w("pplus", "close writer failed", e);
		}
	}

	/**
	 * Makes a shallow copy into a new HashMap; keys and values are shared with src.
	 */
	public static Map<String, Object> copyMap(Map<String, Object> src) {
		Map<String, Object> cpMap = Util.newMap();
		cpMap.putAll(src);
		return cpMap;
	}

	/**
	 * Copies the file into the default system temp dir, not Cache's tmp dir. The copy is deleted
	 * on VM exit. Any failure propagates after all four streams are closed.
	 */
	public static File createTempFile(File file) throws IOException {

		byte[] buffer = new byte[4096];
		int count = 0;
		File outFile = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;

		try {
			outFile = File.createTempFile("pp_img_tmp", "tmp");
			fos = new FileOutputStream(outFile);
			fis = new FileInputStream(file);
			bos = new BufferedOutputStream(fos);
			bis = new BufferedInputStream(fis);

			while ((count = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}

			bos.flush();

		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(fos);
			closeQuietly(fis);
			closeQuietly(bos);
			closeQuietly(bis);
		}

		outFile.deleteOnExit();
		return outFile;
	}

	/**
	 * On an encoding failure, the input is returned unchanged.
	 */
	public static String encodeUrlInUTF8(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (Exception e) {
			Log.w("pplus", "url encode failed", e);
		}
		return url;
	}

	/**
	 * Builds the Gson on first use and reuses it afterward; synchronized so that only one instance
	 * is created.
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			initGsonBuilder();
		}
		return gson;
	}

	public static LocalCd getLocaleCode() {
		Locale curLocale = Locale.getDefault();

		// Maps the language code through LocalCd; KOR is returned only when the language is null.
		if (curLocale.getLanguage() != null) {
			LocalCd localCd = LocalCd.getLocalCdByLangCd(curLocale.getLanguage());
			return localCd;

		} else {
			return LocalCd.KOR;
		}
	}

	private static synchronized void initGsonBuilder() {
		if (gson == null) {
			// Maps a field such as localPlayerId to the JSON key local_player_id. It writes null
			// fields explicitly and leaves <, > and & unescaped.
			GsonBuilder gb = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().disableHtmlEscaping();
			gb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				// dates arrive as epoch milliseconds
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					return new Date(json.getAsJsonPrimitive().getAsLong());
				}
			}).setExclusionStrategies(new AnnotationExclusionStrategy());
			gson = gb.create();
		}
	}

	public static boolean isGalaxyS() {
		return (Build.MODEL.equals(MODEL_GALAXYS));
	}

	public static boolean isGalaxyS2() {
		return (Build.MODEL.equals(MODEL_GALAXYS2));

	}

	/**
	 * Matching is exact and case-sensitive, so "Passwd" does not count as secure.
	 */
	private final static String[] secureAttributes = { "check_token", "access_token", "app_secret", "app_key", "udid", "x_auth_password", "x_auth_username",
			"passwd", "ssn2" };

	public static boolean isSecureAttribute(String attrName) {
		boolean secure = false;
		for (String a : secureAttributes) {
			if (attrName.equals(a)) {
				secure = true;
				break;
			}
		}

		return secure;
	}

	final static List<Long> tabsonicId = Arrays.asList(101L, 206L, 208L, 209L);

	/**
	 * apiServer is not consulted; only the player ids 101, 206, 208 and 209 return true.
	 */
	public static boolean isTabSonic(PPConfig.ApiServer apiServer, long localPlayerId) {
		return tabsonicId.contains(localPlayerId);
	}

	public static <T> List<T> newList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> newList(int size) {
		return new ArrayList<T>(size);
	}

	public static <T> List<T> newList(T... values) {
		List<T> l = Util.newList();
		for (T t : values) {
			l.add(t);
		}
		return l;
	}

	public static <K, V> Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	/**
	 * Reads arguments as key/value pairs and converts keys with toString. A trailing odd value is
	 * dropped; for example, ("a",1,"b") gives {a=1}. A null key throws inside the loop, which is
	 * caught and logged, and the pairs stored so far are returned.
	 */
	public static Map<String, Object> newMap(Object... values) {

		Map<String, Object> result = newMap();
		try {
			int i = 0;
			while (i <= values.length - 2) {
				result.put(values[i++].toString(), values[i++]);
			}

		} catch (Throwable e) {
			Log.w("pplus", "Util.newMap failed: wrong argument number?");
		}
		return result;
	};
}
