// Stand-in for the MoPub SDK's com.mopub.mraid.MraidBanner: the banner custom event for an MRAID
// creative. The stand-in has no MRAID bridge: it renders the creative as HtmlBanner does.
package com.mopub.mraid;

import com.mopub.mobileads.HtmlBanner;

public class MraidBanner extends HtmlBanner {
}
