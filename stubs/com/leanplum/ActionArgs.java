// Stand-in for the Leanplum SDK's com.leanplum.ActionArgs: the arguments of an action, each a
// name with its default value, in the order they were defined.
package com.leanplum;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionArgs {
	/** Argument name -> default value. */
	public final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public <T> ActionArgs with(String name, T defaultValue) {
		values.put(name, defaultValue);
		return this;
	}

	public ActionArgs withAction(String name, String defaultValue) {
		return with(name, defaultValue);
	}

	public ActionArgs withFile(String name, String defaultFilename) {
		return with(name, defaultFilename);
	}

	public ActionArgs withColor(String name, int defaultValue) {
		return with(name, defaultValue);
	}
}
