// Stand-in for the Leanplum SDK's com.leanplum.ActionContext: one showing of an action, with the
// values of its arguments. A run or test plays Leanplum's server by building one from the action's
// ActionArgs and overriding the values the server would send.
package com.leanplum;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionContext {
	private final String name;
	private final Map<String, Object> values;

	public ActionContext(String name, ActionArgs args) {
		this.name = name;
		this.values = new LinkedHashMap<String, Object>(args.values);
	}

	/** Overrides the value of one argument, as the server would. */
	public ActionContext set(String argName, Object value) {
		values.put(argName, value);
		return this;
	}

	public String actionName() {
		return name;
	}

	public Number numberNamed(String argName) {
		Object value = values.get(argName);
		if (value == null || value instanceof Number) {
			return (Number) value;
		}
		return Double.valueOf(value.toString());
	}

	public String stringNamed(String argName) {
		Object value = values.get(argName);
		return value == null ? null : value.toString();
	}

	public Boolean booleanNamed(String argName) {
		Object value = values.get(argName);
		return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value));
	}

	public Object objectNamed(String argName) {
		return values.get(argName);
	}
}
