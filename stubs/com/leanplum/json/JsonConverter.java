// Stand-in for the Leanplum SDK's com.leanplum.json.JsonConverter: converts JSON text to maps and
// lists and back, on Android's org.json.
package com.leanplum.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonConverter {
	/** Objects become maps and arrays lists; null text gives null, bad JSON throws. */
	public static Map<String, Object> fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return mapFromJson(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not a JSON object: " + json, e);
		}
	}

	public static String toJson(Map<String, ?> map) {
		return map == null ? null : toJsonObject(map).toString();
	}

	private static Map<String, Object> mapFromJson(JSONObject object) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, fromJsonValue(object.get(key)));
		}
		return map;
	}

	private static Object fromJsonValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return mapFromJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJsonValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	private static JSONObject toJsonObject(Map<String, ?> map) {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			try {
				object.put(entry.getKey(), toJsonValue(entry.getValue()));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Cannot write " + entry.getKey(), e);
			}
		}
		return object;
	}

	@SuppressWarnings("unchecked")
	private static Object toJsonValue(Object value) {
		if (value instanceof Map) {
			return toJsonObject((Map<String, ?>) value);
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		return value == null ? JSONObject.NULL : value;
	}
}
