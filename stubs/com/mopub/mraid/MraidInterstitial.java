// Stand-in for the MoPub SDK's com.mopub.mraid.MraidInterstitial: the interstitial custom event
// for an MRAID creative. The stand-in has no MRAID bridge: it loads (extractExtras, then
// preRenderHtml) and shows (showInterstitial) the creative as HtmlInterstitial does.
package com.mopub.mraid;

import com.mopub.mobileads.HtmlInterstitial;

public class MraidInterstitial extends HtmlInterstitial {
}
