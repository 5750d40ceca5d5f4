// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the ad type its listener callbacks
// carry.
package com.facebook.ads;

public interface Ad {
}
