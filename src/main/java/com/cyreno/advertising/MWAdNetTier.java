/*
 * Builds one ad tier from a JSON config and runs ad requests and displays for it. The constructor
 * reads limits, a single ad type, geo rules, weighted sources and an ordered backfill list,
 * marking the tier unusable on bad config, and restores the persisted daily display count.
 * startRequests picks a source by weighted random draw, and if that fails it walks the backfill
 * list. Adapters report back through requestError, requestSuccess and adExpired, which move the
 * backfill walk on or tell the controller the tier is finished. display and displayRewardedAd show
 * the ready ad and count it against the session and daily caps, while banners and natives keep
 * their own current source.
 */
package com.cyreno.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MWAdNetTier {
	private static final int MAXLEVEL = 2; // highest supported tier level

	protected String name;
	protected int priority;
	protected int sessionCap;
	protected int dailyCap;
	/**
	 * Uptime in milliseconds of the last successful display(); it stays 0 until then, and
	 * startRequests uses it for the minAdTime gate.
	 */
	protected long lastAdTime;
	/**
	 * Held in milliseconds once processParams has scaled the configured seconds.
	 */
	protected int minAdTime;
	/**
	 * Displays this session; displays + savedDailyDisplays is the count checked against dailyCap.
	 */
	protected int displays;
	/**
	 * Count stored earlier today, loaded once in the constructor and not changed afterwards.
	 */
	protected int savedDailyDisplays;
	/**
	 * Only sources with weight > 0, each holding the cumulative limit used by findSourceByWeight.
	 */
	protected ArrayList<MWTierSource> sources;
	/**
	 * Tried in list order by requestNextBackfill.
	 */
	protected ArrayList<MWAdNetAdapter> backfill;
	protected MWAdNetAdapter currentAdapter;
	protected MWAdNetAdapter currentBannerSource;
	protected MWAdNetAdapter currentNativeSource;
	/**
	 * Source picked by weight in the current round; the backfill walk skips it once so it is not
	 * requested twice.
	 */
	protected MWAdNetAdapter weightAdapter;
	protected int index;
	public boolean unusable;
	protected boolean inGeo;
	protected boolean rewarded;
	protected boolean banners;
	protected boolean nativeAds;
	protected boolean bidder;
	protected boolean selectedByBackfill;
	/**
	 * Index of the last backfill entry that accepted a request; -1 makes the next walk start at
	 * entry 0.
	 */
	protected int backfillPosition;
	/**
	 * True while requestNextBackfill loops, so requestError and adExpired don't start a nested
	 * walk.
	 */
	protected boolean iteratingBackfill;
	/**
	 * True only inside startRequests, so errors reported there don't start the backfill walk;
	 * startRequests does that itself.
	 */
	protected boolean noBackfillOnError;
	/**
	 * Sum of source weights; during parsing it is the running limit given to each new entry.
	 */
	protected int totalWeight;
	protected boolean requestInProgress;
	private double thresholdPrice;
	protected Random rand;
	protected String select;

	protected MWAdNetController controller;

	/**
	 * A missing or non-string name throws before anything else is parsed.
	 */
	public MWAdNetTier(MWAdNetController controller, JSONObject doc) {
		this.controller = controller;
		rand = new Random();

		try {
			this.name = doc.getString("name");
		} catch (Throwable t) {
			throw new RuntimeException("Exception getting Tier name");
		}

		if (name == null) {
			throw new RuntimeException("Missing Tier name");
		}

		processParams(doc);

		// Counts are stored under name + "TDailyDisplays", so tiers with the same name share one
		// count; any failure here leaves savedDailyDisplays at 0.
		if (dailyCap > 0) {
			try {
				SharedPreferences prefs = controller.getActivity()
						.getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
				if (controller.getNewDay()) {
					// new day, starting with 0 displays
					savedDailyDisplays = 0;

					// clear last days displays
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(name + "TDailyDisplays", 0);
					editor.commit();
				} else
					savedDailyDisplays = prefs.getInt(name + "TDailyDisplays",
							0);
			} catch (Throwable t1) {
			}
		}
	}

	private void log(String msg) {
		if (MWAdNetController.logging) {
			Log.e("MWAdNetTier", name + ": " + msg);
		}
	}

	/**
	 * Returns def when the key is missing or not an int. Negative values are logged but still
	 * returned: "priority": -1 logs and then comes back as -1.
	 */
	private int getPositiveIntParam(JSONObject doc, String key, int def) {
		int ret = def;

		try {
			ret = doc.getInt(key);
			if (ret < 0) {
				controller
						.logConfigError("negative value for " + key
								+ " in Tier:" + name);
			}
		} catch (Throwable t) {
		}

		return ret;
	}

	/**
	 * Each failed check sets unusable and returns at once, so fields after it keep their defaults.
	 */
	protected final void processParams(JSONObject doc) {
		int maxtypes = 0;

		int level = getPositiveIntParam(doc, "level", 0);
		if (level > MAXLEVEL) {
			log("level > max level supported, Tier will not be used");
			unusable = true;
			return;
		}

		if (getPositiveIntParam(doc, "special", 0) > 0) {
			log("Tier does not support special value");
			unusable = true;
			return;
		}

		priority = getPositiveIntParam(doc, "priority", -1);
		if (priority == -1) {
			controller.logConfigError("Missing priority for Tier: " + name);
			unusable = true;
			return;
		}

		sessionCap = getPositiveIntParam(doc, "sessioncap", 0);
		dailyCap = getPositiveIntParam(doc, "dailycap", 0);
		minAdTime = getPositiveIntParam(doc, "minadtime", 0);
		minAdTime *= 1000; // convert seconds to milliseconds

		// Only rewarded rejects values other than 0 and 1; for banner, native and bidder any value
		// but 1 is ignored.
		int flag = getPositiveIntParam(doc, "rewarded", 0);
		if (flag == 1) {
			rewarded = true;
			maxtypes++;
		} else if (flag != 0) {
			controller.logConfigError("Invalid rewarded param for Tier: "
					+ name);
			unusable = true;
			return;
		}

		flag = getPositiveIntParam(doc, "banner", 0);
		if (flag == 1) {
			banners = true;
			maxtypes++;
		}

		flag = getPositiveIntParam(doc, "native", 0);
		if (flag == 1) {
			nativeAds = true;
			maxtypes++;
		}

		flag = getPositiveIntParam(doc, "bidder", 0);
		if (flag == 1) {
			bidder = true;
			maxtypes++;
		}

		// At most one type flag may be set; rewarded=1 with banner=1 gives maxtypes 2 and the tier
		// is unusable.
		if (maxtypes > 1) {
			unusable = true;
			controller
					.logConfigError("Tier can only have 1 type (rewarded, banner, native, bidder in Tier: "
							+ name);
			return;
		}

		// An absent or unparseable thresholdprice leaves 0.0.
		thresholdPrice = 0.0;
		try {
			String s = doc.getString("thresholdprice");
			if (s != null) {
				thresholdPrice = Double.parseDouble(s);
			}
		} catch (Throwable t2) {
		}

		// ingeo runs before exgeo, so processExGeo can see inGeo; geo results don't stop source
		// and backfill parsing.
		JSONArray a = null;
		try {
			a = doc.getJSONArray("ingeo");
		} catch (Throwable t) {
		}
		if (a != null) {
			processInGeo(a);
		}

		a = null;
		try {
			a = doc.getJSONArray("exgeo");
		} catch (Throwable t) {
		}
		if (a != null) {
			processExGeo(a);
		}

		a = null;
		try {
			a = doc.getJSONArray("sources");
		} catch (Throwable t) {
		}
		if (a != null) {
			processSources(a);
		}

		a = null;
		try {
			a = doc.getJSONArray("backfill");
		} catch (Throwable t) {
		}
		if (a != null) {
			processBackfill(a);
		}
	}

	/**
	 * When the country is unknown, no geo rule is applied. A case-insensitive match in the list
	 * makes the tier unusable.
	 */
	protected final void processExGeo(JSONArray a) {
		String country = controller.getAdParams().getCountry();
		if (country == null) {
			return;
		}
		if (inGeo) {
			controller
					.logConfigError("cannot have exgeo with ingeo for Tier: "
							+ name);
			return;
		}

		for (int i = 0; i < a.length(); i++) {
			try {
				String c = a.getString(i);
				if (c.equalsIgnoreCase(country)) {
					unusable = true;
					log("exgeo: unusable in current country: " + country);
					break;
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * The tier starts unusable and is cleared only when the country matches an entry, so an empty
	 * list leaves it unusable.
	 */
	protected final void processInGeo(JSONArray a) {
		String country = controller.getAdParams().getCountry();
		if (country == null) {
			return;
		}
		inGeo = true;
		unusable = true;
		if (a.length() == 0) {
			controller.logConfigError("ingeo contains no countries in Tier:"
					+ name);
			return;
		}

		for (int i = 0; i < a.length(); i++) {
			try {
				String c = a.getString(i);
				if (c.equalsIgnoreCase(country)) {
					unusable = false;
					break;
				}
			} catch (Throwable t) {
			}
		}

		if (unusable) {
			log("ingeo: not useable in current country: " + country);
		}
	}

	/**
	 * Only logs; the caller adds the entry anyway, so a repeated source gets two ranges in the
	 * weighted draw.
	 */
	private void checkForDuplicateSource(MWAdNetAdapter adapter) {
		for (MWTierSource ts : this.sources) {
			if (ts.adapter == adapter) {
				// found a duplicate
				controller.logConfigError("Tier " + name + " duplicate source: "
						+ adapter.sourceName);
				break;
			}
		}
	}

	/**
	 * Entries must be objects with a name known to the controller; a non-object gives a null doc,
	 * whose getString throws and is logged. Unusable adapters are skipped silently.
	 */
	private void processSources(JSONArray a) {
		sources = new ArrayList<MWTierSource>();
		MWAdNetAdapter adapter;

		for (int i = 0; i < a.length(); i++) {
			JSONObject doc = a.optJSONObject(i);
			String sourceName;
			try {
				sourceName = doc.getString("name");
			} catch (Throwable t) {
				controller.logConfigError("Exception processing sources for Tier: " + name);
				continue;
			}
			adapter = controller.getSourcesByName().get(sourceName);
			if (adapter == null) {
				controller.logConfigError("Tier: " + name + " cannot find source: " + sourceName);
			} else if (!adapter.unusable) {
				if (banners && !adapter.supportsBanners())
					controller.logConfigError("Tier " + name
							+ " source does not support banners: "
							+ adapter.sourceName);
				else if (nativeAds && !adapter.supportsNative())
					controller.logConfigError("Tier " + name
							+ " source does not support native: "
							+ adapter.sourceName);
				else if (bidder && !adapter.supportsBidder())
					controller.logConfigError("Tier " + name
							+ " source does not support bidder: "
							+ adapter.sourceName);
				else {
					// The adapter gets this tier's type flags, so an adapter listed in several
					// tiers keeps the flags of the last tier parsed.
					adapter.addTier(this);
					adapter.rewarded = rewarded;
					adapter.banners = banners;
					adapter.nativeAds = nativeAds;
					adapter.bidder = bidder;

					// A missing or zero weight still registers the tier with the adapter, but the
					// adapter is left out of the draw. Weights 30 and 70 give limits 30 and 100
					// with totalWeight 100.
					int w = getPositiveIntParam(doc, "weight", 0);
					if (w > 0) {
						if (w > 100) {
							controller.logConfigError("Tier " + name + " source " +
						adapter.sourceName + " weight > 100");
						}
						totalWeight += w;
						MWTierSource ts = new MWTierSource(adapter, w, totalWeight);
						checkForDuplicateSource(adapter);
						sources.add(ts);
					}
				}
			}
		}

		// Only logged; the weights still act as relative shares of the draw.
		if (totalWeight > 130)
			controller.logConfigError("Tier " + name + " weight=" + totalWeight);
	}

	/**
	 * Entries are plain name strings. Any exception stops the rest of the list, unlike sources,
	 * which skip the bad entry and go on.
	 */
	private void processBackfill(JSONArray a) {
		backfill = new ArrayList<MWAdNetAdapter>();
		MWAdNetAdapter adapter;

		for (int i = 0; i < a.length(); i++) {
			try {
				String sourceName = a.getString(i);
				adapter = controller.getSourcesByName().get(sourceName);
				if (adapter == null) {
					controller.logConfigError("Tier: " + name + " cannot find source: " + sourceName);
				} else if (!adapter.unusable) {
					if (banners && !adapter.supportsBanners())
						controller.logConfigError("Tier " + name + " source does not support banners: " + adapter.sourceName);
					else if (nativeAds && !adapter.supportsNative())
						controller.logConfigError("Tier " + name + " source does not support native: " + adapter.sourceName);
					else if (bidder && !adapter.supportsBidder())
						controller.logConfigError("Tier " + name + " source does not support bidder: " + adapter.sourceName);
					else {
						adapter.addTier(this);
						adapter.rewarded = rewarded;
						adapter.banners = banners;
						adapter.nativeAds = nativeAds;
						adapter.bidder = bidder;
						backfill.add(adapter);

						if (rewarded)
							adapter.rewarded = true;
						else
							adapter.rewarded = false;
					}
				}
			} catch (Throwable t) {
				controller.logConfigError("Exception processing backfill for Tier: " + name);
				break;
			}
		}
	}

	/**
	 * Removes the adapter from both lists and unregisters this tier from it.
	 */
	protected void removeAdapter(MWAdNetAdapter adapter) {
		log("removeAdapter - " + adapter.sourceName);
		if (sources != null) {
			MWTierSource ts;
			for (int i = 0; i < sources.size(); i++) {
				ts = sources.get(i);
				if (ts.adapter == adapter) {
					sources.remove(ts);
					break;
				}
			}
			// renormalize the weight limit of the sources
			totalWeight = 0;
			for (MWTierSource a : sources) {
				totalWeight += a.weight;
				a.weightLimit = totalWeight;
			}
		}
		if (backfill != null) {
			// the entries after it move up, so the walk's position moves with them
			int i = backfill.indexOf(adapter);
			if (i >= 0 && i <= backfillPosition)
				backfillPosition--;
			backfill.remove(adapter);
		}
		adapter.removeTier(this);
	}

	/**
	 * Writes savedDailyDisplays + displays, because savedDailyDisplays stays at the value loaded
	 * at start; commit writes synchronously.
	 */
	private void updateDailyDisplays() {
		try {
			SharedPreferences prefs = controller.getActivity()
					.getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(name + "TDailyDisplays", savedDailyDisplays
					+ displays);
			editor.commit();
		} catch (Throwable t) {
		}
	}

	protected void clearAdapterState(MWAdNetAdapter adapter) {
		if (currentAdapter == adapter)
			currentAdapter = null;
	}

	///////////////////////////////////////////////////////////////////
	public boolean display() {
		boolean success = false;

		// Only a successful preDisplay sets lastAdTime, clears currentAdapter and counts a
		// display.
		if (currentAdapter != null) {
			success = currentAdapter.preDisplay(this);
			if (success) {
				lastAdTime = SystemClock.uptimeMillis(); // record last ad time
				if (success || !requestInProgress) {
					currentAdapter = null;
				}
				displays++;
				if (dailyCap > 0)
					updateDailyDisplays();
			}
		}
		return success;
	}

	/**
	 * Uses the adapter's price when it is positive, otherwise thresholdPrice: an adapter price of
	 * 0.0 with threshold 1.5 returns 1.5.
	 */
	protected double getAdPrice() {
		double price = thresholdPrice;
		if (currentAdapter != null) {
			price = currentAdapter.getAdPrice();
			if (price > 0.0)
				return price;
			else
				return thresholdPrice;
		}

		return price;
	}

	/**
	 * Caps are checked first. With no backfill list, the loop throws and the catch returns false
	 * unless the current adapter was ready.
	 */
	protected boolean isRewardedAdAvailable() {
		try {
			if (sessionCap > 0 && displays >= sessionCap)
				return false;
			if (dailyCap > 0 && (displays + savedDailyDisplays) >= dailyCap)
				return false;

			if (currentAdapter != null) {
				if (currentAdapter.isAdReady())
					return true;
			}

			for (int i = 0; i < backfill.size(); i++) {
				MWAdNetAdapter adapter = backfill.get(i);
				if (adapter.isAdReady()) {
					return true;
				}
			}
		} catch (Throwable t) {
			return false;
		}

		return false;
	}

	protected boolean displayRewardedAd() {
		if (sessionCap > 0 && displays >= sessionCap)
			return false;

		if (dailyCap > 0 && (displays + savedDailyDisplays) >= dailyCap)
			return false;

		// currentAdapter is dropped whether or not it shows, so the backfill is tried next.
		if (currentAdapter != null) {
			if (currentAdapter.preDisplay(this)) {
				++displays;
				if (dailyCap > 0)
					updateDailyDisplays();
				currentAdapter = null;
				return true;
			} else {
				currentAdapter = null;
			}
		}

		// The first backfill adapter whose preDisplay succeeds is counted; the order is the config
		// order.
		for (int i = 0; backfill != null && i < backfill.size(); i++) {
			MWAdNetAdapter adapter = backfill.get(i);
			if (adapter.preDisplay(this)) {
				++displays;
				if (dailyCap > 0)
					updateDailyDisplays();
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when there are no sources. select is reset to "U" and becomes "W" only when a
	 * source is drawn.
	 */
	private MWAdNetAdapter findSourceByWeight() {
		MWAdNetAdapter adapter = null;
		select = "U";

		if (sources == null || sources.size() == 0) {
			log("no weighted sources available");
			return adapter;
		}

		if (totalWeight > 0) {
			// rnd is in 0..totalWeight-1. Each source takes limit-weight up to, not including,
			// its limit, e.g. rnd 30 with limits 30/100 picks the second source.
			int rnd = rand.nextInt(totalWeight);

			for (MWTierSource a : sources) {
				if (rnd < a.weightLimit &&
						rnd >= (a.weightLimit - a.weight)) {
					log("findSourceByWeight rnd=" + rnd + " tw=" + totalWeight
							+ " a.w=" + a.weight + " a.wl=" + a.weightLimit
							+ " name=" + a.adapter.sourceName);
					select = "W";
					adapter = a.adapter;
					break;
				}
			}
			if (adapter == null) {
				log("no weighted source found");
			}
		}

		return adapter;
	}

	/**
	 * Resumes after backfillPosition and records the position only for an adapter that accepts, so
	 * a later requestError resumes after it. Returns null when the list is exhausted.
	 */
	private MWAdNetAdapter requestNextBackfill() {
		select = "U";
		if (backfill == null || backfill.size() == 0) {
			return null;
		}
		MWAdNetAdapter bfillAdapter = null;
		if (iteratingBackfill)
			log("interatingBackfill is true");
		if (requestInProgress)
			log("requestInProgress is true");
		iteratingBackfill = true;

		log("requestNextBackfill position=" + backfillPosition);
		for (int i = backfillPosition + 1; i < backfill.size(); i++) {
			bfillAdapter = backfill.get(i);

			if (bfillAdapter == weightAdapter && backfill.size() > 1) {
				// skip the adapter just selected by weight, unless it is the
				// only backfill source
				weightAdapter = null;
				continue;
			}

			// Set before preRequest, since the adapter may report success or error back during
			// that call.
			requestInProgress = true;
			if (bfillAdapter.preRequest(this)) {
				if (bfillAdapter.enabled) {
					backfillPosition = i;
					selectedByBackfill = true;
					log("backfill selected: " + bfillAdapter.sourceName);
					iteratingBackfill = false;
					select = "B";
					return bfillAdapter;
				} else {
					log("adapter disabled after good preRequest");
					requestInProgress = false;
				}
			}
		}

		iteratingBackfill = false;
		return null;
	}

	/**
	 * Returns true when a weighted or backfill source took the request; it returns false when
	 * gated by time or caps, or when no source accepts.
	 */
	public boolean startRequests() {
		boolean success = false;

		log("startRequests");

		if (minAdTime > 0 && lastAdTime > 0) {
			// if not 2 seconds or more too soon gate the request
			if ((SystemClock.uptimeMillis() - lastAdTime) < (minAdTime - 2000)) {
				log("Too soon to do another request");
				return success;
			}
		}

		if (sessionCap > 0 && displays >= sessionCap)
			return success;

		if (dailyCap > 0 && (displays + savedDailyDisplays) >= dailyCap)
			return success;

		// Resets the backfill walk for a fresh round.
		selectedByBackfill = false;
		backfillPosition = -1;
		noBackfillOnError = true;

		try {
			currentAdapter = findSourceByWeight();
			weightAdapter = currentAdapter;
			if (currentAdapter != null) {
				requestInProgress = true;
				if (currentAdapter.preRequest(this)) {
					if (currentAdapter.enabled) {
						// continue processing the async request to finish
						// whichever source is processing the request
						success = true;
					} else {
						log("adapter disabled after good preRequest");
						requestInProgress = false;
					}
				} else
					requestInProgress = false;
			}

			if (success)
				return success;

			// This can differ from -1 only if a callback during the weighted preRequest already
			// ran the backfill walk.
			if (backfillPosition == -1)
				currentAdapter = requestNextBackfill();
			else {
				log("backfill processing already started");
				success = true;
			}

			if (currentAdapter != null) {
				success = true;
			}
		} finally {
			noBackfillOnError = false;
		}

		return success;
	}

	/**
	 * Drops the failing adapter and continues the walk. When nothing is left, a non-rewarded tier
	 * reports to the controller that it is finished.
	 */
	protected void requestError(MWAdNetAdapter adapter) {
		log("requestError source=" + adapter.sourceName);
		requestInProgress = false;

		if (currentAdapter == adapter)
			currentAdapter = null;

		if (iteratingBackfill || noBackfillOnError)
			return;

		currentAdapter = requestNextBackfill();
		if (currentAdapter == null) {
			if (!rewarded) {
				controller.tierFinished(this);
			}
		}
	}

	///////////////////////////////////////////////////////////////
	void requestSuccess(MWAdNetAdapter adapter) {
		// currentAdapter is kept so display() can show the loaded ad.
		log("requestSuccess source=" + adapter.sourceName);

		requestInProgress = false;
	}

	/**
	 * Keeps the current banner source while it returns a view; otherwise it draws a new source.
	 * That source is kept even if it returns null.
	 */
	protected View getBanner(Activity activity) {
		View view = null;

		if (currentBannerSource != null) {
			view = currentBannerSource.getBanner(activity);
			if (view != null) {
				return view;
			}
		}

		currentBannerSource = findSourceByWeight();
		if (currentBannerSource != null) {
			view = currentBannerSource.getBanner(activity);
			if (view != null) {
				return view;
			}
		}

		return null;
	}

	protected void clearBanner() {
		if (currentBannerSource != null) {
			currentBannerSource.clearBanner();
			currentBannerSource = null;
		}
	}

	/**
	 * An existing native source's result is returned as is, with no redraw on failure, unlike
	 * getBanner.
	 */
	public boolean getNative(Activity activity, ACNativeAdRequest request) {
		boolean success = false;

		if (currentNativeSource != null) {
			request.activity = activity;
			success = currentNativeSource.getNative(request);
			return success;
		}

		currentNativeSource = findSourceByWeight();
		if (currentNativeSource != null) {
			request.activity = activity;
			success = currentNativeSource.getNative(request);
			if (success) {
				return success;
			}
		}

		return success;
	}

	/**
	 * Applies only to the current adapter, and restarts the backfill walk from entry 0 unless a
	 * walk is already running.
	 */
	public void adExpired(MWAdNetAdapter adapter) {
		log("Ad expired");
		if (currentAdapter == adapter) {
			currentAdapter = null;

			if (iteratingBackfill) {
				return;
			}

			backfillPosition = -1;

			currentAdapter = requestNextBackfill();
			if (currentAdapter == null) {
				if (!rewarded) {
					controller.tierFinished(this);
				}
			}
		}
	}
}
