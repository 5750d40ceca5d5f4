// Stand-in for the RhythmOne SDK's com.rhythmone.ad.sdk.RhythmEventListener.
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {
	void onEvent(RhythmEvent event, HashMap<String, String> info);
}
