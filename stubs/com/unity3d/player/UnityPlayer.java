// Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine is not rebuilt here. It holds
// the activity the game runs in and records each message sent back to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every UnitySendMessage call, as "object.method(message)", in order. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		// Only logs and records the call; no game object receives it.
		String call = object + "." + method + "(" + message + ")";
		Log.i("UnityPlayer", call);
		synchronized (messages) {
			messages.add(call);
		}
	}
}
