/*
 * Loads the text of the environment.json asset into one shared JSONObject. Then, for each device
 * entry whose pattern matches Build.MODEL, it copies tuning numbers into GameState fields. Lookups
 * take dotted key paths walked through nested objects. If reading or parsing fails the config
 * stays null, so string lookups return an empty string and flags read as false.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Build;

import co.kr.tortara.tapsonic_cn.GameState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * environment.json 환경 설정 파일 로드
 */
public final class EnvironmentConfig {
	private JSONObject config;
	private static EnvironmentConfig instance = null;
	
	private static EnvironmentConfig getInstance()
	{
		if (instance == null) {
			instance = new EnvironmentConfig();
		}
		
		return instance;
	}
	
	public static String getConfigValue(String name) {
		return getInstance().findString(name);
	}
	
	public static void loadEnvironment(Application app)
	{
		EnvironmentConfig env = getInstance();
		AssetManager mgr = app.getAssets();
		
		try {
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			StringBuffer sb = new StringBuffer();	
			String readData = "";
			is = mgr.open("environment.json");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			
			// Lines are joined with no separator, which JSON tolerates because line breaks between
			// tokens carry no meaning.
			while (readData != null) {
				readData = br.readLine();
				sb.append(readData);
			}
		
			String jsonDocument = sb.toString();
			env.config = new JSONObject(jsonDocument);
		} catch (IOException e) {
			env.config = null;
			e.printStackTrace();
		} catch (JSONException e) {
			env.config = null;
			e.printStackTrace();
		}
		
		applyDeviceOverrides();
	}
	
	private static void applyDeviceOverrides()
	{
		EnvironmentConfig config = getInstance();
		JSONArray m = config.findArray("device");
		
		// Each device entry is an array [model pattern, noteSpeed, lineWidth, threshold]. A model
		// such as "SM-G9" becomes the regex .*SM-G9.* and so matches "SM-G930F". A later matching
		// entry overwrites an earlier one, and a malformed entry is skipped.
		for (int i = 0; m != null && i < m.length(); i++) {
			try {
				JSONArray info = m.getJSONArray(i);
				String model = String.format(".*%s.*", info.getString(0));
				
				if (Build.MODEL.matches(model)) {
					GameState.noteSpeed = info.getInt(1);
					GameState.lineWidth = info.getInt(2);
					GameState.threshold = info.getInt(3);
				}
			} catch (JSONException e) {
				
			}
		}
	}
	
	public static boolean getConfigFlag(String aName) {
		EnvironmentConfig config = getInstance();
		String flag = config.findString(aName);
		
		// Only the strings on, true and yes count, in any case. A JSON boolean is not a String, so
		// findString gives "" and the flag reads false.
		if (flag.equalsIgnoreCase("on") || flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("yes")) {
			return true;
		}

		return false;
	}

	private Object findValue(String key) {
		// A key "a.b" reads config["a"]["b"]; a missing key or a non-object along the way yields
		// null.
		String[] a = key.split("\\.");
		Object cursor = this.config;
		
		for (String k : a) {
			if (cursor instanceof JSONObject) {
				try {
					cursor = ((JSONObject)cursor).get(k);
				} catch (JSONException e) {
					cursor = null;
					e.printStackTrace();
					break;
				}
			} else {
				cursor = null;
				break;
			}
		}
		
		return cursor;
	}
	
	private JSONArray findArray(String key) {
		String[] a = key.split("\\.");
		Object cursor = this.config;
		JSONArray m = null;
		
		for (String k : a) {
			if (cursor instanceof JSONObject) {
				try {
					m = ((JSONObject)cursor).getJSONArray(k);
				} catch (JSONException e) {
					m = null;
					e.printStackTrace();
					break;
				}
			} else {
				m = null;
				break;
			}
		}
		
		return m;
	}

	private String findString(String key)
	{
		Object v = findValue(key);

		if (v instanceof String) {
			return (String)v;
		}

		return "";
	}
}
