package com.cyreno.advertising;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The host of the ad library: its activity, sound and start/stop handling, the internal ads it
 * carries, and the callbacks of each ad display.
 */
public interface MWActivity {
	public Activity getActivity();
	public void setNoStartStop();
	public boolean isSoundOn();
	public int getInternalAdLayoutId();
	public int getInternalAdLayout();
	public int getInternalAdButton();
	public void internalAdSkipAction(View v);
	public void setCrashString(String crashCategory, String crashMessage);
	public void adWasDisplayed();
	public void adDismissed();
	public void adRewarded();
	/**
	 * num runs from 0 to getMaxInternalAds() - 1. The list holds the creative, the click url, then
	 * an optional alternate click url and Kochava url. With fewer than two entries the ad is
	 * skipped.
	 */
	public ArrayList<String> getInternalAdInfo(int num);
	/**
	 * 0 or less turns internal ads off.
	 */
	public int getMaxInternalAds();
	public void adClick(String adNet, String adType, String adURL);
}
