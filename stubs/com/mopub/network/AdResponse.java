// Stand-in for the MoPub SDK's com.mopub.network.AdResponse: one answer of the ad server, built
// with its Builder (by the stand-in's AdViewController, or by the project's custom events).
package com.mopub.network;

import java.util.HashMap;
import java.util.Map;

public class AdResponse {
	private String adUnitId;
	private String adType;
	private String fullAdType;
	private String networkType;
	private String dspCreativeId;
	private String impressionTrackingUrl;
	private String clickTrackingUrl;
	private String customEventClassName;
	private String responseBody;
	private Map<String, String> serverExtras = new HashMap<String, String>();

	private AdResponse() {
	}

	public String getAdUnitId() { return adUnitId; }
	public String getAdType() { return adType; }
	public String getFullAdType() { return fullAdType; }
	public String getNetworkType() { return networkType; }
	public String getDspCreativeId() { return dspCreativeId; }
	public String getImpressionTrackingUrl() { return impressionTrackingUrl; }
	public String getClickTrackingUrl() { return clickTrackingUrl; }
	public String getCustomEventClassName() { return customEventClassName; }
	public Map<String, String> getServerExtras() { return serverExtras; }

	public static class Builder {
		private final AdResponse response = new AdResponse();

		public Builder setAdUnitId(String v) { response.adUnitId = v; return this; }
		public Builder setAdType(String v) { response.adType = v; return this; }
		public Builder setFullAdType(String v) { response.fullAdType = v; return this; }
		public Builder setNetworkType(String v) { response.networkType = v; return this; }
		public Builder setDspCreativeId(String v) { response.dspCreativeId = v; return this; }
		public Builder setImpressionTrackingUrl(String v) { response.impressionTrackingUrl = v; return this; }
		public Builder setClickTrackingUrl(String v) { response.clickTrackingUrl = v; return this; }
		public Builder setCustomEventClassName(String v) { response.customEventClassName = v; return this; }
		public Builder setResponseBody(String v) { response.responseBody = v; return this; }
		public Builder setServerExtras(Map<String, String> v) { response.serverExtras = v; return this; }

		public AdResponse build() { return response; }
	}
}
