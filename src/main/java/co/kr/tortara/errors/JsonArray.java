package co.kr.tortara.errors;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array (org.json JSONArray underneath); the tips table and list scripts use it.
 */
public class JsonArray {
	final JSONArray json;

	public JsonArray() {
		json = new JSONArray();
	}

	public JsonArray(String source) throws JsonException {
		try {
			json = new JSONArray(source);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray(Collection<?> items) {
		json = new JSONArray();
		for (Object item : items)
			json.put(ConfigData.unwrap(item));
	}

	JsonArray(JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public int size() {
		return json.length();
	}

	public int getCount() {
		return json.length();
	}

	public int getTipCount() {
		return json.length();
	}

	public Object get(int index) throws JsonException {
		try {
			Object value = json.get(index);
			if (value instanceof org.json.JSONObject)
				return new ConfigData((org.json.JSONObject) value);
			if (value instanceof JSONArray)
				return new JsonArray((JSONArray) value);
			return value;
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(int index) throws JsonException {
		try {
			return json.getString(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getTip(int index) throws JsonException {
		return getString(index);
	}

	public int getInt(int index) throws JsonException {
		try {
			return json.getInt(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public ConfigData getObject(int index) throws JsonException {
		try {
			return new ConfigData(json.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray put(Object value) {
		json.put(ConfigData.unwrap(value));
		return this;
	}

	public JsonArray putInt(int value) {
		json.put(value);
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
