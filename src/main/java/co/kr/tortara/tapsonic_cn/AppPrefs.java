/*
 * Reads and writes string values in the private "TapSonic" shared preferences file. Each static
 * method opens that file through the given Context on every call, so the lazily created singleton
 * holds no state of its own.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs
{
	private static AppPrefs instance = null;
	
	public static AppPrefs getInstance()
	{
		if(instance == null)
			instance = new AppPrefs();
		
		return instance;
	}
	
	/**
	 * A key that was never stored comes back as the string "0", which callers in AppSettings treat
	 * as "not set".
	 */
	public static String getString2(final Context context, final String key)
	{
		String result = null;
		
		SharedPreferences settings = context.getSharedPreferences("TapSonic", Context.MODE_PRIVATE);		
		result = settings.getString(key, "0");
		
		return result;
	}
	
	/**
	 * Same lookup as getString2, but the caller chooses what a missing key returns.
	 */
	public static String getStringOrDefault(final Context context, final String key, final String defaultValue)
	{
		String result = null;
		
		SharedPreferences settings = context.getSharedPreferences("TapSonic", Context.MODE_PRIVATE);		
		result = settings.getString(key, defaultValue);
		
		return result;
	}
	
	/**
	 * commit() writes before returning, so a read made right after this call sees the new value.
	 */
	public static void putString(final Context context, final String key, final String value)
	{
		SharedPreferences settings = context.getSharedPreferences("TapSonic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		
		editor.commit();		
	}	
}
