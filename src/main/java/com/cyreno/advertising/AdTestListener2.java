package com.cyreno.advertising;

/**
 * In test mode, told of each source's request result.
 */
public interface AdTestListener2 {
	/**
	 * Called with the source's name.
	 */
	public void requestSuccessfull(String interstitialName);
	public void requestFailed(String interstitialName, String error);
}
