// Stand-in for the MediaBrix SDK's com.mediabrix.android.service.MediaBrixService: only the keywords
// map that MWMediaBrixAdapter reads its SDK version ("sdk") from.
package com.mediabrix.android.service;

import java.util.HashMap;

public class MediaBrixService {
	public static Object getKeywords() {
		HashMap<String, String> keywords = new HashMap<String, String>();
		keywords.put("sdk", "stand-in");
		return keywords;
	}
}
