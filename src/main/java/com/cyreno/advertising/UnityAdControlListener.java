/*
 * Callbacks that UnityAdControl uses to report ad readiness, results, timeouts and data back to
 * Unity.
 */
package com.cyreno.advertising;

public interface UnityAdControlListener {
	public void adParamsReady();
	public void adRewarded();
	public void adCrashData( String category, String msg);
	public void logAdData( String eventData);
	public void requestError();
	public void requestSuccess();
	public void adDisplayTimeout();
	public void adDismissed();
}
