// Stand-in for the Leanplum SDK's com.leanplum.Var: file variables are recorded, not synced.
package com.leanplum;

import java.util.LinkedHashMap;
import java.util.Map;

public class Var {
	/** Variable name -> default file name. */
	public static final Map<String, String> files = new LinkedHashMap<String, String>();

	public static void defineFile(String name, String defaultFilename) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Empty name parameter provided.");
		}
		files.put(name, defaultFilename);
		Leanplum.record("defineFile", name, defaultFilename);
	}
}
