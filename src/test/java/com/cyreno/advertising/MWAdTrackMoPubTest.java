/*
 * Checks that MWAdTrackMoPub keeps the auction details of an ad response only while its static
 * TrackMoPub flag is on and the network type is marketplace in any letter case. It also checks
 * that getResponse hands each kept entry out once.
 */
package com.cyreno.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mopub.network.AdResponse;

import org.junit.After;
import org.junit.Test;

public class MWAdTrackMoPubTest {
	/**
	 * The impression URL's query carries the auction fields, and the percent-encoded bidder name
	 * is expected back decoded as "bid co".
	 */
	private static AdResponse response(String unit, String net) {
		return new AdResponse.Builder().setAdUnitId(unit).setNetworkType(net).setAdType("html")
				.setImpressionTrackingUrl("https://imp.example/i?ad_domain=shop.example&bidder_name=bid%20co"
						+ "&bid_price=1.50&charge_price=1.25&auction_time=120&creative_id=cr7").build();
	}

	@After
	public void trackingOff() {
		// The flag is static, so it is cleared after each test.
		MWAdTrackMoPub.TrackMoPub = false;
	}

	@Test
	public void keepsMarketplaceDetailsOnlyWhenTrackingAndHandsThemOutOnce() {
		MWAdTrackMoPub.trackResponse(response("u1", "marketplace"));
		assertNull(MWAdTrackMoPub.getResponse("u1"));

		MWAdTrackMoPub.TrackMoPub = true;
		MWAdTrackMoPub.trackResponse(response("u2", "admob"));
		assertNull(MWAdTrackMoPub.getResponse("u2"));
		MWAdTrackMoPub.trackResponse(response("u1", "MarketPlace"));
		MWMoPubAdInfo info = MWAdTrackMoPub.getResponse("u1");
		assertEquals("adType=html\nfullAdType=null\nnetworkType=MarketPlace\ndspCreativeID=null\nadDomain=shop.example"
				+ "\nbidderName=bid co\nbidPrice=1.50\nchargePrice=1.25\nauctionTime=120\ncreateiveID=cr7", info.toString());
		assertNull(MWAdTrackMoPub.getResponse("u1"));
	}
}
