package com.cyreno.MatchAndRescue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyreno.filemanager.FileManagerBridge;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Unity engine's part and no more. It gives UnityPlayer a real activity,
 * calls the bridge the way the game does, and prints every message that goes back to Unity.
 * Run it with: mvn -B -ntp test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private int printed;

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		step("MainActivity.onCreate");
		MainActivity.onCreate(null);
		System.out.println("  requested orientation: " + activity.getRequestedOrientation());

		step("focus lost, then regained");
		MainActivity.onWindowFocusChanged(false);
		MainActivity.onWindowFocusChanged(true);

		step("permissions (runtime requests: " + MainActivity.checkBuildVersion() + ")");
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
		MainActivity.AskPermissionandCheckGrant("android.permission.INTERNET", 1, true);
		MainActivity.AskPermissionandCheckGrant("android.permission.CAMERA", 2, true);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment request = activity.getFragmentManager().getFragments().get(0);
		request.onRequestPermissionsResult(2, new String[] { "android.permission.CAMERA" },
				new int[] { PackageManager.PERMISSION_DENIED });

		step("in-app message template, then Leanplum's server shows it");
		MainActivity.InitializeIAMTemplate("Offer",
				"{\"Title\":\"Hi\",\"Count\":3,\"Show\":\"true\",\"Bg\":\"FF112233\",\"Group\":{\"a\":\"1\"}}",
				"{\"Show\":\"Bool\",\"Bg\":\"Color\"}", 3);
		Leanplum.Action offer = Leanplum.actions.get("Offer");
		offer.responder.onResponse(new ActionContext("Offer", offer.args).set("Title", "Welcome back"));

		step("Leanplum bridge");
		MainActivity.setAppIdForProductionMode("app", "key");
		MainActivity.start("cb", "{\"level\":1}");
		MainActivity.track("Purchase", 2.5, "info", "not json");
		MainActivity.LeanPlumTrackGooglePlayPurchase("coins", 990000, "USD", "data", "sig");
		MainActivity.defineFile("Splash", "splash.png");
		System.out.println("  hasStarted: " + MainActivity.hasStarted() + ", device id: " + MainActivity.getDeviceId_2()
				+ ", GCM sender: " + MainActivity.getGcmSenderId());
		for (String call : Leanplum.calls) {
			System.out.println("  SDK <- " + call);
		}

		step("FileManagerBridge");
		System.out.println("  documents: " + FileManagerBridge.GetExternalStorageDocumentDirectory());
		step("done");
	}

	/** Prints the messages sent to Unity since the last step, then the next step's title. */
	private void step(String title) {
		for (; printed < UnityPlayer.messages.size(); printed++) {
			System.out.println("  Unity <- " + UnityPlayer.messages.get(printed));
		}
		System.out.println("== " + title);
	}
}
