// Stand-in for the Millennial Media SDK's com.millennialmedia.CreativeInfo: what a loaded ad is.
package com.millennialmedia;

public class CreativeInfo {
	private final String creativeId;
	private final String demandSource;

	CreativeInfo(String creativeId, String demandSource) {
		this.creativeId = creativeId;
		this.demandSource = demandSource;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getDemandSource() {
		return demandSource;
	}
}
