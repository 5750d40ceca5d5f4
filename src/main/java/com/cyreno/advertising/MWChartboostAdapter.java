/*
 * Adapts the Chartboost SDK, which is a process-wide singleton, to the MWAdNetAdapter lifecycle,
 * with one adapter instance per Chartboost location, keyed by netID. adapterInit checks the config
 * and registers the instance in the static chartboostAdapters map. The first startNet starts the
 * SDK and installs its own delegate, which makes that instance primary. Since only that delegate
 * receives SDK callbacks, each callback compares the location with its own netID and forwards to
 * the owning adapter's delegate; it handles the event locally only on a match, a null location or
 * an unknown location. request is refused until the SDK reports didInitialize.
 */
package com.cyreno.advertising;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;

import org.json.JSONObject;

public class MWChartboostAdapter extends MWAdNetAdapter {

	private String appID;
	private String appSignature;
	/**
	 * Set when the reward-completion callback arrives before dismissal, so the dismissal handler
	 * can grant the reward.
	 */
	private boolean needReward;
	/**
	 * Set when dismissal arrives first, so the later completion callback grants the reward
	 * directly.
	 */
	private boolean rewardDismissed;
	private boolean adShowing;
	/**
	 * One-shot permission consumed by the shouldDisplay callbacks, so only a show started by
	 * display() is let through.
	 */
	private boolean chartboostShouldShow;
	private ChartboostDelegate cbDelegate;
	/**
	 * True only on the instance whose startNet started the SDK; it gates lifecycle forwarding so
	 * the SDK gets each event once.
	 */
	private boolean primary;
	/**
	 * Static and shared by all instances; set by didInitialize and checked in request.
	 */
	private static boolean initialized;
	private static boolean started;
	/**
	 * Maps netID (the Chartboost location) to its adapter, so the delegate can route callbacks; a
	 * later adapter with the same netID replaces the earlier one.
	 */
	private static HashMap<String, MWChartboostAdapter> chartboostAdapters;

	public void adapterInit(JSONObject jParams) {
		
		netName = "Chartboost";

		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source="+sourceName);
			return;
		}
		
		// getString throws when the key is absent, which leaves appID null; the null check below
		// then marks the adapter unusable.
		try {
			appID = jParams.getString("appid");
		} catch (Throwable e) {} // it's ok
		if (appID == null) {
			unusable = true;
			controller.logConfigError("appid is missing for source="+sourceName);
			return;
		}
		
		try {
			appSignature = jParams.getString("appsignature");
		} catch (Throwable e) {} // it's ok
		if (appSignature == null) {
			unusable = true;
			controller.logConfigError("appsignature is missing for source="+sourceName);
			return;
		}
		
		// Created lazily for the first fully configured adapter; adapters that fail any check
		// above are never registered, so they get no routed callbacks.
		if (chartboostAdapters == null)
			chartboostAdapters = new HashMap<String, MWChartboostAdapter> ();
		chartboostAdapters.put(netID, this);
	}

	public String getSDKVersion() {
		return Chartboost.getSDKVersion();
	}

	public boolean startNet() {
		
		// Every instance builds a delegate, including non-primary ones, because forwarded
		// callbacks are dispatched to adapter.cbDelegate.
		cbDelegate = new chartBoostDelegate();
		
		// started is static, so only the first adapter to start configures and starts the SDK,
		// with its own appID and signature, and its delegate receives all callbacks.
		if (!started) {
			started = true;
			primary = true;
			Chartboost.setAutoCacheAds(false);
			Chartboost.setShouldPrefetchVideoContent(false);
			Chartboost.startWithAppId(activity, appID, appSignature);
			Chartboost.setDelegate(cbDelegate);
			Chartboost.setAutoCacheAds(false);
			Chartboost.onCreate(activity);
			Chartboost.onStart(activity);
		}
		
		return true;
	}
	
	public boolean doesNotifyOfReward() {
		return true;
	}
	
	public boolean request() {

		// Caching before didInitialize has set the static flag is refused with false.
		if (!initialized) {
			log("Not initialized");
			return false;
		}
		
		if (rewarded)
			Chartboost.cacheRewardedVideo(netID);
		else
			Chartboost.cacheInterstitial(netID);

		return true;
	}

	public boolean isAdReady() {
		if (rewarded)
			return Chartboost.hasRewardedVideo(netID);
		else
			return Chartboost.hasInterstitial(netID);
	}
	
	public boolean display() {

		// Clears the reward handshake left by any earlier show before a new one begins.
		needReward = false;
		rewardDismissed = false;

		if (!isAdReady()) {
			return false;
		}
		
		// adShowing lets onBackPressed forward to the SDK and makes load failures count as display
		// failures.
		adShowing = true;	
		chartboostShouldShow = true;
		
		controller.setNoStartStop();
		
		if (rewarded)
			Chartboost.showRewardedVideo(netID);
		else
			Chartboost.showInterstitial(netID);

		return true;
	}

	public void onPause() {

		// Only the primary forwards lifecycle events, matching the single onCreate and onStart it
		// issued.
		if (enabled && primary)
			Chartboost.onPause(activity);
	}

	public void onResume() {

		if (enabled && primary)
			Chartboost.onResume(activity);
	}

	public void onStart() {
		
		if (enabled && primary)
			Chartboost.onStart(activity);
	}

	public void onStop() {
		
		if (enabled && primary)
			Chartboost.onStop(activity);
	}

	public boolean onBackPressed() {
		
		boolean result = false;
		// Returns false without consulting the SDK when no ad of this adapter is showing, so the
		// host handles the back press.
		if (enabled && adShowing)
			result = Chartboost.onBackPressed();	
		return result;
	}
	
	
	private class chartBoostDelegate extends ChartboostDelegate
	{

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		public boolean shouldDisplayInterstitial(String location) {
			
			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			// Forwards to the adapter that owns this location; if none is registered or it has no
			// delegate, control falls through and the event is handled here.
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					return d.shouldDisplayInterstitial(location);
				
			}
			
			// Grants permission once. For example, display() sets the flag, the SDK asks, true is
			// returned and the flag is cleared, so a second ask, or an ask without display(), gets
			// false.
			if (chartboostShouldShow) {
				chartboostShouldShow = false;
				return true;
			}
			return false;
		}

		public boolean shouldDisplayRewardedVideo(String location) {
			
			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					return d.shouldDisplayRewardedVideo(location);
				
			}
			if (chartboostShouldShow) {
				chartboostShouldShow = false;
				return true;
			}
			return false;
		}

		@Override
		public void didCacheInterstitial(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null) {
					d.didCacheInterstitial(location);
					return;
				}			
			}
			
			requestSuccess();		
		}

		@Override
		public void didCacheRewardedVideo(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID) && chartboostAdapters != null) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null) {
					d.didCacheRewardedVideo(location);
					return;
				}
			}
			
			requestSuccess();
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			
			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didFailToLoadInterstitial(location, error); return; }
				
			}
			// A failure while showing is treated as the end of the show: the ad is reported
			// dismissed and the adapter is disabled. Otherwise the failure counts as a failed
			// request.
			if (adShowing) {
				log("error while displaying ad: "+error.toString());
				adShowing = false;
				adDismissed();
				disableAdapter();
			}
			else
				requestError();
			
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			
			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didFailToLoadRewardedVideo(location, error); return; }
				
			}
			if (adShowing) {
				log("error while displaying rewarded ad: "+error.toString());
				adShowing = false;
				adDismissed();
				disableAdapter();
			}
			else
				requestError();
		}

		@Override
		public void didDismissInterstitial(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didDismissInterstitial(location); return; }
				
			}
			adShowing = false;
			adDismissed();
		}

		@Override
		public void didDismissRewardedVideo(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didDismissRewardedVideo(location); return; }
				
			}
			adShowing = false;
			adDismissed();
			// Grants the reward once both completion and dismissal have arrived. If completion
			// came first, needReward is set and the reward is given here; otherwise
			// rewardDismissed is recorded for didCompleteRewardedVideo.
			if (rewarded) {
				if (needReward)
					adRewarded();
				else
					rewardDismissed = true;
			}
		}

		@Override
		public void didCloseInterstitial(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didCloseInterstitial(location); return; }
				
			}
			// Closing only clears the showing flag; dismissal is reported in
			// didDismissInterstitial.
			adShowing = false;		
		}

		@Override
		public void didCloseRewardedVideo(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didCloseRewardedVideo(location); return; }
				
			}
			adShowing = false;
		}

		@Override
		public void didClickInterstitial(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didClickInterstitial(location); return; }
				
			}
			reportClick();
		}

		@Override
		public void didClickRewardedVideo(String location) {

			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null)
					{ d.didClickRewardedVideo(location); return; }
				
			}		
			reportClick();
		}

		@Override
		public void didDisplayInterstitial(String location) {
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			
			MWChartboostAdapter adapter;
			ChartboostDelegate d;
			
			if (location != null && ! location.equals(netID)) { // someone else

				adapter = chartboostAdapters.get(location);
				if (adapter != null && (d = adapter.cbDelegate) != null) {
					d.didCompleteRewardedVideo(location, reward);
					return;
				}
			}
			
			// Mirrors the dismiss handler: whichever of the two callbacks arrives second calls
			// adRewarded, so it fires once per show. The reward amount is not used.
			if (rewarded) {
				if (rewardDismissed)
					adRewarded();
				else
					needReward = true;
			}	
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
		}

		@Override
		public void willDisplayVideo(String location) {
		}

		public void didInitialize() {
			log("didInitialize");
			initialized = true;
		}
	}
}
