package co.kr.tortara.errors;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object (org.json JSONObject underneath). Text tables, raw resources and the scripts
 * built for the shop pages are read and written through it.
 */
public class ConfigData {
	final JSONObject json;

	public ConfigData() {
		json = new JSONObject();
	}

	public ConfigData(String source) throws JsonException {
		try {
			json = new JSONObject(source);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public ConfigData(Map<String, ?> map) {
		json = new JSONObject(map);
	}

	ConfigData(JSONObject json) {
		this.json = json;
	}

	/** Turns this package's wrappers into their org.json values, others through JSONObject.wrap. */
	static Object unwrap(Object value) {
		if (value instanceof ConfigData)
			return ((ConfigData) value).json;
		if (value instanceof JsonArray)
			return ((JsonArray) value).json;
		return JSONObject.wrap(value);
	}

	public Object get(String key) throws JsonException {
		try {
			return json.get(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(String key) throws JsonException {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getText(String key) throws JsonException {
		return getString(key);
	}

	public String findString(String key) throws JsonException {
		return getString(key);
	}

	public int getInt(String key) throws JsonException {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean getBoolean(String key) throws JsonException {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public ConfigData getObject(String key) throws JsonException {
		try {
			return new ConfigData(json.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public ConfigData getTexts(String key) throws JsonException {
		return getObject(key);
	}

	public JsonArray getArray(String key) throws JsonException {
		try {
			return new JsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray getTips(String key) throws JsonException {
		return getArray(key);
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public ConfigData put(String key, Object value) throws JsonException {
		try {
			json.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	public ConfigData putInt(String key, int value) throws JsonException {
		return put(key, Integer.valueOf(value));
	}

	public ConfigData accumulate(String key, Object value) throws JsonException {
		try {
			json.accumulate(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
