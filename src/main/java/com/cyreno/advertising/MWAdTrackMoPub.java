/*
 * Records details of MoPub marketplace ad responses by ad unit ID and hands each record out once.
 * When TrackMoPub is on, trackResponse copies type and creative fields and parses auction values
 * from the impression URL, or the click URL if there is none. getResponse returns the stored
 * record and removes it. The static map is created lazily, and all errors are swallowed.
 */
package com.cyreno.advertising;

import com.mopub.network.AdResponse;

import java.net.URLDecoder;
import java.util.HashMap;

public class MWAdTrackMoPub {
	public static boolean TrackMoPub = false;
	/**
	 * Holds the latest record per ad unit; a later response replaces an earlier one.
	 */
	private static HashMap<String, MWMoPubAdInfo> info;

	public static void trackResponse(AdResponse response) {
		try {
			if (!TrackMoPub)
				return;
			if (response == null)
				return;
			if (response.getAdUnitId() == null)
				return;
			String net = response.getNetworkType();
			if (net == null || !net.equalsIgnoreCase("marketplace"))
				return;

			if (info == null) info = new HashMap<String, MWMoPubAdInfo>();

			MWMoPubAdInfo adi = new MWMoPubAdInfo(response.getAdUnitId());
			adi.adType = response.getAdType();
			adi.fullAdType = response.getFullAdType();
			adi.networkType = net;
			adi.dspCreativeID = response.getDspCreativeId();
			String url = response.getImpressionTrackingUrl();
			if (url == null) url = response.getClickTrackingUrl();
			if (url != null) parse(url, adi);
			info.put(adi.adUnit, adi);
		} catch (Throwable t) {}
	}

	/**
	 * Returns the text between "key=" and the next "&", or to the end: "a=1&bid_price=2.5&c=3"
	 * with bid_price gives "2.5". The match is a substring match, so "price" would also match
	 * inside "bid_price=".
	 */
	public static String getValue(String data, String key) {
		int klen = key.length() + 1;
		int i = data.indexOf(key + "=");
		if (i < 0) return null;
		int e = data.indexOf("&", i);
		if (e < 0) return data.substring(i + klen);
		return data.substring(i + klen, e);
	}

	public static void parse(String url, MWMoPubAdInfo adi) {
		try {
			// Decodes the URL first, so values encoded inside it become readable before the key
			// search.
			String u = URLDecoder.decode(url, "UTF-8");
			adi.adDomain = getValue(u, "ad_domain");
			adi.bidderName = getValue(u, "bidder_name");
			adi.bidPrice = getValue(u, "bid_price");
			adi.chargePrice = getValue(u, "charge_price");
			adi.auctionTime = getValue(u, "auction_time");
			adi.createiveID = getValue(u, "creative_id");
		} catch (Throwable t) {}
	}

	public static MWMoPubAdInfo getResponse(String adunit) {
		try {
			if (info == null) return null;
			MWMoPubAdInfo adi = info.get(adunit);
			if (adi != null) {
				deleteResponse(adunit);
				return adi;
			}
		} catch (Throwable t) {}
		return null;
	}

	public static void deleteResponse(String adunit) {
		try { if (info != null) info.remove(adunit); } catch (Throwable t) {}
	}
}
