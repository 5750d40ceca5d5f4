// Stand-in for the Leanplum SDK's com.leanplum.UnityBridge, the calls Leanplum's Unity plug-in
// makes: each is recorded with its arguments in Leanplum.calls. Variables are kept as they are
// defined on the device and answer their defaults; no Leanplum server stands behind them, so what
// only it would change or answer answers null or false. JSON arguments are parsed as the SDK
// would, so bad JSON throws.
package com.leanplum;

import com.leanplum.json.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityBridge {
	private static boolean started;

	/** The defined variables, nested by the parts of their dotted names. */
	private static final JSONObject vars = new JSONObject();

	public static void registerVarCallback(String name) {
		Leanplum.record("registerVarCallback", name);
	}

	public static String varNameComponents(String name) {
		Leanplum.record("varNameComponents", name);
		List<String> parts = Arrays.asList(name.split("\\."));
		return valueAt(parts) == null ? null : new JSONArray(parts).toString();
	}

	public static String fileValue(String name) {
		Leanplum.record("fileValue", name);
		return Var.files.get(name);
	}

	public static String varValue(String name) {
		Leanplum.record("varValue", name);
		return valueAt(Arrays.asList(name.split("\\.")));
	}

	public static void setApiConnectionSettings(String hostName, String servletName, boolean sslEnabled) {
		Leanplum.record("setApiConnectionSettings", hostName, servletName, sslEnabled);
	}

	public static void setSocketConnectionSettings(String hostName, int port) {
		Leanplum.record("setSocketConnectionSettings", hostName, port);
	}

	public static void setNetworkTimeout(int seconds, int downloadSeconds) {
		Leanplum.record("setNetworkTimeout", seconds, downloadSeconds);
	}

	public static void setAppIdForDevelopmentMode(String appId, String accessKey) {
		Leanplum.record("setAppIdForDevelopmentMode", appId, accessKey);
	}

	public static void setAppIdForProductionMode(String appId, String accessKey) {
		Leanplum.record("setAppIdForProductionMode", appId, accessKey);
	}

	public static void setDeviceId(String deviceId) {
		Leanplum.record("setDeviceId", deviceId);
	}

	public static void setTestModeEnabled(boolean testModeEnabled) {
		Leanplum.record("setTestModeEnabled", testModeEnabled);
	}

	public static void setFileUploadingEnabledInDevelopmentMode(boolean enabled) {
		Leanplum.record("setFileUploadingEnabledInDevelopmentMode", enabled);
	}

	public static void setGcmSenderId(String senderId) {
		Leanplum.record("setGcmSenderId", senderId);
	}

	public static void setGcmSenderIds(String senderIds) {
		Leanplum.record("setGcmSenderIds", senderIds);
	}

	public static void initialize(String gameObject, String sdkVersion, String defaultDeviceId) {
		Leanplum.record("initialize", gameObject, sdkVersion, defaultDeviceId);
	}

	public static void start(String requestId, String jsonAttributes) {
		Leanplum.record("start", requestId, JsonConverter.fromJson(jsonAttributes));
		// started is set at once, with no server answer and no callback to the Unity game object.
		started = true;
	}

	public static void track(String event, double value, String info, String jsonParameters) {
		Leanplum.record("track", event, value, info, JsonConverter.fromJson(jsonParameters));
	}

	public static void advanceTo(String state, String info, String jsonParameters) {
		Leanplum.record("advanceTo", state, info, JsonConverter.fromJson(jsonParameters));
	}

	public static void setUserAttributes(String newUserId, String jsonAttributes) {
		Leanplum.record("setUserAttributes", newUserId, JsonConverter.fromJson(jsonAttributes));
	}

	public static void pauseState() {
		Leanplum.record("pauseState");
	}

	public static void resumeState() {
		Leanplum.record("resumeState");
	}

	public static void forceContentUpdate() {
		Leanplum.record("forceContentUpdate");
	}

	public static void forceContentUpdateWithCallback(int key) {
		Leanplum.record("forceContentUpdateWithCallback", key);
	}

	public static void defineVar(String name, String kind, String jsonValue) throws JSONException {
		Leanplum.record("defineVar", name, kind, jsonValue);
		Object value = new JSONTokener(jsonValue).nextValue();
		define(name, value);
		if ("file".equals(kind)) {
			Var.files.put(name, String.valueOf(value));
		}
	}

	/** Keeps a variable's value under its dotted name; the parts before the last are groups. */
	static void define(String name, Object value) throws JSONException {
		String[] parts = name.split("\\.");
		JSONObject group = vars;
		for (int i = 0; i < parts.length - 1; i++) {
			if (group.optJSONObject(parts[i]) == null) {
				group.put(parts[i], new JSONObject());
			}
			group = group.getJSONObject(parts[i]);
		}
		group.put(parts[parts.length - 1], value);
	}

	/** The value at this path among the defined variables, as JSON; null where none is defined. */
	private static String valueAt(List<?> path) {
		Object value = vars;
		for (Object part : path) {
			value = value instanceof JSONObject ? ((JSONObject) value).opt(String.valueOf(part)) : null;
		}
		if (value == null) {
			return null;
		}
		return value instanceof String ? JSONObject.quote((String) value) : value.toString();
	}

	public static boolean hasStarted() {
		return started;
	}

	public static boolean hasStartedAndRegisteredAsDeveloper() {
		return false;
	}

	public static boolean isDeveloperModeEnabled() {
		return false;
	}

	/** The key path is dotted, like a variable's name, and may reach into a group. */
	public static String objectForKeyPath(String keyPath) {
		Leanplum.record("objectForKeyPath", keyPath);
		return valueAt(Arrays.asList(keyPath.split("\\.")));
	}

	/** The path's components come as a JSON array, e.g. ["Shop","Coins"]. */
	public static String objectForKeyPathComponents(String jsonPathComponents) throws JSONException {
		Leanplum.record("objectForKeyPathComponents", jsonPathComponents);
		JSONArray components = new JSONArray(jsonPathComponents);
		List<Object> path = new ArrayList<Object>();
		for (int i = 0; i < components.length(); i++) {
			path.add(components.get(i));
		}
		return valueAt(path);
	}
}
