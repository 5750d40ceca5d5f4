package com.cyreno.advertising;

/**
 * Told when the ad parameters are loaded, or when the listener timeout passes first.
 */
public interface ParamListener {
	/**
	 * After a timeout the parameters may still be unset when this runs.
	 */
	public void paramsChanged();
}
