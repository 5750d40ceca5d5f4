// Stand-in for the Vungle SDK's com.vungle.publisher.AdConfig: the play settings MWVungleAdapter
// sets; the stand-in's play does not depend on them.
package com.vungle.publisher;

public class AdConfig {
	/**
	 * Both setters ignore their values, unlike Vungle's.
	 */
	public void setIncentivized(boolean incentivized) {}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {}
}
