// Stand-in for the Leanplum SDK's com.leanplum.UnityBridge, the calls Leanplum's Unity plug-in
// makes: each is recorded with its arguments in Leanplum.calls. No Leanplum server stands behind
// them, so what would come from it answers null or false; JSON arguments are parsed as the SDK
// would, so bad JSON throws.
package com.leanplum;

import com.leanplum.json.JsonConverter;

public class UnityBridge {
	private static boolean started;

	public static void registerVarCallback(String name) {
		Leanplum.record("registerVarCallback", name);
	}

	public static String varNameComponents(String name) {
		Leanplum.record("varNameComponents", name);
		return null;
	}

	public static String fileValue(String name) {
		Leanplum.record("fileValue", name);
		return null;
	}

	public static String varValue(String name) {
		Leanplum.record("varValue", name);
		return null;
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

	public static void defineVar(String name, String kind, String jsonValue) {
		Leanplum.record("defineVar", name, kind, jsonValue);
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

	public static String objectForKeyPath(String jsonKeyPath) {
		Leanplum.record("objectForKeyPath", jsonKeyPath);
		return null;
	}

	public static String objectForKeyPathComponents(String jsonPathComponents) {
		Leanplum.record("objectForKeyPathComponents", jsonPathComponents);
		return null;
	}
}
