// Stand-in for the Leanplum SDK's com.leanplum.Var: file variables are recorded and defined with
// UnityBridge's variables, not synced.
package com.leanplum;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class Var {
	/** Variable name -> default file name. */
	public static final Map<String, String> files = new LinkedHashMap<String, String>();

	/**
	 * Returns nothing here; Leanplum's returns the new Var.
	 */
	public static void defineFile(String name, String defaultFilename) throws JSONException {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Empty name parameter provided.");
		}
		files.put(name, defaultFilename);
		UnityBridge.define(name, defaultFilename);
		Leanplum.record("defineFile", name, defaultFilename);
	}
}
