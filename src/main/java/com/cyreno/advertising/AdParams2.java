package com.cyreno.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad parameters: a JSON asset read on a background thread. Once it is read, ready is set and
 * the listeners are told on the main thread, so a listener added on the main thread either sees
 * ready already set or is told later, never both. An asset read before in this process is ready
 * at once.
 */
public class AdParams2 {
	public boolean ready;
	protected JSONObject params;
	private Context context;
	private Handler handler;
	private ArrayList<ParamListener> listeners = new ArrayList<ParamListener>();
	/**
	 * The cache is keyed by asset name and shared by all instances. It is guarded by its own lock
	 * because the reader thread writes it.
	 */
	private static HashMap<String, JSONObject> read = new HashMap<String, JSONObject>();

	public AdParams2(Context context, final String name) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		synchronized (read) {
			params = read.get(name);
		}
		// A cached read is ready at once; listeners are not told, since none can have been added
		// yet.
		if (params != null) {
			ready = true;
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = AdParams2.this.context.getAssets().open(name);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// Stops at -1, the end of the stream.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					// The asset is decoded as UTF-8.
					final JSONObject jo = new JSONObject(out.toString("UTF-8"));
					synchronized (read) {
						read.put(name, jo);
					}
					// Posted, so params and ready only change on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setParams(jo);
						}
					});
				} catch (Throwable t) {
					// Params stay not ready; listeners only hear of the listener timeout.
					Log.e("AdParams2", "cannot read ad params " + name + ": " + t);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread.
	 */
	void setParams(JSONObject jo) {
		params = jo;
		ready = true;
		notifyListeners();
	}

	private void notifyListeners() {
		// Iterates over a copy, so a listener that adds a listener does not break the loop.
		for (ParamListener l : new ArrayList<ParamListener>(listeners)) {
			l.paramsChanged();
		}
	}

	public void addListener(ParamListener l) {
		// A listener added twice is still told only once per notify.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Listeners still waiting when the timeout passes are told anyway, with ready not set.
	 */
	public void setListenerTimeout(int ms) {
		// Each call posts its own check; one that runs after ready is set does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					Log.e("AdParams2", "listener timeout, params not ready");
					notifyListeners();
				}
			}
		}, ms);
	}

	public String getString(String key, String def) {
		// Before the params are ready, every getter returns its default.
		return params == null ? def : params.optString(key, def);
	}

	public int getInt(String key, int def) {
		return params == null ? def : params.optInt(key, def);
	}

	public boolean getBool(String key, boolean def) {
		return params == null ? def : params.optBoolean(key, def);
	}

	public ArrayList<String> getArray(String key) {
		JSONArray a = params == null ? null : params.optJSONArray(key);
		if (a == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	/**
	 * The SIM's country, else the network's, else the locale's, as an upper case ISO code.
	 */
	public String getCountry() {
		String c = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			c = tm.getSimCountryIso();
			if (c == null || c.length() == 0) {
				c = tm.getNetworkCountryIso();
			}
		} catch (Throwable t) {
		}
		if (c == null || c.length() == 0) {
			c = Locale.getDefault().getCountry();
		}
		// Uses Locale.US, so the result does not depend on the device locale: "us" becomes "US".
		return (c == null || c.length() == 0) ? null : c.toUpperCase(Locale.US);
	}
}
