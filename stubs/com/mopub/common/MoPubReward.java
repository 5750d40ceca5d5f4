// Stand-in for the MoPub SDK's com.mopub.common.MoPubReward: the reward handed over when a
// rewarded video completes. The project reads nothing from it.
package com.mopub.common;

public class MoPubReward {
}
