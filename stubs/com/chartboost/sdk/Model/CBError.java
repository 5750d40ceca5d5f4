// Stand-in for the Chartboost SDK's com.chartboost.sdk.Model.CBError: the error values its
// delegate callbacks carry.
package com.chartboost.sdk.Model;

public class CBError {
	/** Why a cache or show failed; the stand-in only fails for want of an ad. */
	public enum CBImpressionError { NO_AD_FOUND }

	/** Named by ChartboostDelegate.didFailToRecordClick; the stand-in records no clicks. */
	public enum CBClickError { }
}
