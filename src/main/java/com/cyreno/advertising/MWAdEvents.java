package com.cyreno.advertising;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the library's named events and the data of each ad display.
 */
public interface MWAdEvents {
	public void logAdEvent(String eventName, HashMap eventData);
	/**
	 * Sent once for each dismissed display of a net's ad; internal ads are not sent.
	 */
	public void logAdData(Map<String, Object> eventData);
}
