// Stand-in for the Leanplum SDK's com.leanplum.Leanplum: no Leanplum server is reached. Defined
// actions are kept so that a run or test can play the server and call their responders.
package com.leanplum;

import android.util.Log;

import com.leanplum.callbacks.ActionCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {
	/** A defined action: its kind, arguments and responder. */
	public static class Action {
		public final int kind;
		public final ActionArgs args;
		public final ActionCallback responder;

		Action(int kind, ActionArgs args, ActionCallback responder) {
			this.kind = kind;
			this.args = args;
			this.responder = responder;
		}
	}

	/** Action name -> definition. */
	public static final Map<String, Action> actions = new LinkedHashMap<String, Action>();

	/** Every call that reached the SDK, as "method(arg, ...)", in order. */
	public static final List<String> calls = new ArrayList<String>();

	public static void defineAction(String name, int kind, ActionArgs args, ActionCallback responder) {
		actions.put(name, new Action(kind, args, responder));
		record("defineAction", name, kind);
	}

	public static void trackGooglePlayPurchase(String item, long priceMicros, String currencyCode,
			String purchaseData, String dataSignature) {
		record("trackGooglePlayPurchase", item, priceMicros, currencyCode, purchaseData, dataSignature);
	}

	static void record(String method, Object... args) {
		StringBuilder call = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		String text = call.append(')').toString();
		Log.i("Leanplum", text);
		synchronized (calls) {
			calls.add(text);
		}
	}
}
