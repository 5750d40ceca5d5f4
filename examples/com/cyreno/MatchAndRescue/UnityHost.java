/*
 * Drives the game's side of the native bridge in a Robolectric activity: first MainActivity's
 * static calls (orientation, focus, permissions, in-app message template, analytics, file paths),
 * then the ad flow through UnityAdControl. step() acts as a divider between phases. It first
 * prints every entry added to UnityPlayer.messages since the last divider, so each message appears
 * under the phase that produced it. The other output lines are bridge return values, recorded SDK
 * calls and the ad listener's callbacks.
 */
package com.cyreno.MatchAndRescue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyreno.advertising.MWInternalAdActivity;
import com.cyreno.advertising.UnityAdControl;
import com.cyreno.advertising.UnityAdControlListener;

import com.cyreno.filemanager.FileManagerBridge;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.mopub.mobileads.AdViewController;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the Unity engine's part and no more. It gives UnityPlayer a real activity,
 * calls the bridge the way the game does, and prints every message that goes back to Unity.
 * Run it with: mvn -B -ntp test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * How many entries of UnityPlayer.messages have already been printed; step() starts from here
	 * and moves it forward, so no message prints twice.
	 */
	private int printed;

	@Test
	public void run() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any bridge call, so that the calls below see this activity as the current
		// one.
		UnityPlayer.currentActivity = activity;

		step("MainActivity.onCreate");
		MainActivity.onCreate(null);
		System.out.println("  requested orientation: " + activity.getRequestedOrientation());

		step("focus lost, then regained");
		MainActivity.onWindowFocusChanged(false);
		MainActivity.onWindowFocusChanged(true);

		step("permissions (runtime requests: " + MainActivity.checkBuildVersion() + ")");
		// INTERNET is granted before it is asked for, so request code 1 finds it held, while
		// CAMERA (code 2) goes on to a runtime request.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
		MainActivity.AskPermissionandCheckGrant("android.permission.INTERNET", 1, true);
		MainActivity.AskPermissionandCheckGrant("android.permission.CAMERA", 2, true);
		// Runs the work the requests posted to the main looper, so the request fragment is
		// attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the activity's first fragment as the one handling the permission request.
		Fragment request = activity.getFragmentManager().getFragments().get(0);
		// Answers request code 2 with a denial, as the system would for the refused camera prompt.
		request.onRequestPermissionsResult(2, new String[] { "android.permission.CAMERA" },
				new int[] { PackageManager.PERMISSION_DENIED });

		step("in-app message template, then Leanplum's server shows it");
		MainActivity.InitializeIAMTemplate("Offer",
				"{\"Title\":\"Hi\",\"Count\":3,\"Show\":\"true\",\"Bg\":\"FF112233\",\"Group\":{\"a\":\"1\"}}",
				"{\"Show\":\"Bool\",\"Bg\":\"Color\"}", 3);
		// Looks up the action registered under "Offer" by the template call and invokes its
		// responder, with Title overridden to "Welcome back".
		Leanplum.Action offer = Leanplum.actions.get("Offer");
		offer.responder.onResponse(new ActionContext("Offer", offer.args).set("Title", "Welcome back"));

		step("Leanplum bridge");
		MainActivity.setAppIdForProductionMode("app", "key");
		MainActivity.start("cb", "{\"level\":1}");
		MainActivity.track("Purchase", 2.5, "info", "not json");
		MainActivity.LeanPlumTrackGooglePlayPurchase("coins", 990000, "USD", "data", "sig");
		MainActivity.defineFile("Splash", "splash.png");
		MainActivity.defineVar("Coins", "integer", "100");
		MainActivity.defineVar("Shop", "group", "{\"Sale\":true,\"Items\":[\"hat\",\"cape\"]}");
		System.out.println("  varValue(Coins): " + MainActivity.varValue("Coins") + ", varValue(Shop): "
				+ MainActivity.varValue("Shop") + ", objectForKeyPath(Shop.Sale): " + MainActivity.objectForKeyPath("Shop.Sale"));
		System.out.println("  hasStarted: " + MainActivity.hasStarted() + ", device id: " + MainActivity.getDeviceId_2()
				+ ", GCM sender: " + MainActivity.getGcmSenderId());
		// Leanplum.calls holds the SDK calls the bridge made, in order.
		for (String call : Leanplum.calls) {
			System.out.println("  SDK <- " + call);
		}

		step("FileManagerBridge");
		System.out.println("  documents: " + FileManagerBridge.GetExternalStorageDocumentDirectory());

		ads(activity);
		step("done");
	}

	/** The game's part with UnityAdControl on the shipped ad params and the SDK stand-ins. */
	private void ads(Activity activity) throws InterruptedException {
		step("UnityAdControl on adparams.json (the params are read on a thread)");
		// the auction that MoPub's marketplace would have run for the stand-in's own fills
		AdViewController.marketplaceAuction = "ad_domain=shop.example&bidder_name=bidco&bid_price=1.50"
				+ "&charge_price=1.25&auction_time=1700000000&creative_id=cr7";
		// A one-element array, so that the anonymous listener can set the flag from its callback.
		final boolean[] ready = { false };
		UnityAdControl ads = new UnityAdControl(activity, new UnityAdControlListener() {
			public void adParamsReady() { ready[0] = true; game("adParamsReady"); }
			public void adRewarded() { game("adRewarded"); }
			public void adCrashData(String category, String msg) { game("adCrashData " + category + " " + msg); }
			public void logAdData(String eventData) { game("logAdData " + eventData); }
			public void requestError() { game("requestError"); }
			public void requestSuccess() { game("requestSuccess"); }
			public void adDisplayTimeout() { game("adDisplayTimeout"); }
			public void adDismissed() { game("adDismissed"); }
		}, "adparams.json", false);
		// Polls at most 500 times with a 10 ms sleep, about 5 s. The looper is idled each round
		// because the params' arrival is posted to the main thread.
		for (int i = 0; i < 500 && !ready[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("  deadman: " + ads.getAdparamInt("deadman", 0) + ", sources: " + ads.getSourceNames());
		step("the nets answer the first requests");
		// Advances the main looper's clock by 500 ms so that delayed posts, such as the nets'
		// answers, run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		step("interstitial (time for ad: " + ads.isTimeForAd() + ")");
		System.out.println("  displayAd: " + ads.displayAd());
		shadowOf(Looper.getMainLooper()).idle();

		step("rewarded (available: " + ads.isRewardedAdAvailable() + ")");
		System.out.println("  displayRewardedAd: " + ads.displayRewardedAd());
		shadowOf(Looper.getMainLooper()).idle();

		step("banner at the bottom center");
		ads.showBanner(5);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The last child of the content view is the container the banner call added; its first
		// child is the banner itself.
		View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		System.out.println("  " + banner.getClass().getSimpleName() + " " + banner.getLayoutParams().width + "x"
				+ banner.getLayoutParams().height + " px");
		ads.clearBanner();
		shadowOf(Looper.getMainLooper()).idle();

		step("last ad nets: " + ads.getLastAdNets());

		// The player answers the survey: male on the first call, 35-44 on the second.
		for (int choice = 0; choice < 2; choice++) {
			ads.allowDemographicAds();
			// The survey intent that allowDemographicAds started; its "demoad" extra tells which
			// question it asks.
			Intent survey = shadowOf(activity).getNextStartedActivity();
			step("demographic survey, demoad " + survey.getIntExtra("demoad", 0));
			// Builds and sets up the survey activity from that intent so its views exist and can
			// be touched.
			ViewGroup screen = Robolectric.buildActivity(MWInternalAdActivity.class, survey).setup().get()
					.findViewById(android.R.id.content);
			// background, question, then the choices: male, female or 18-34, 35-44, ...
			View tile = ((ViewGroup) screen.getChildAt(0)).getChildAt(2 + choice);
			long t = SystemClock.uptimeMillis();
			// A down then an up at the same point make a click on the tile.
			tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  dialog: " + shadowOf(thanks).getMessage());
			// Pressing the dialog's positive button closes it before the next pass asks again.
			thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("  gender: " + ads.getGender() + ", age range: " + ads.getAgeRange());
	}

	/**
	 * Prints each callback the ad control made to the game listener, marked apart from Unity
	 * messages.
	 */
	private static void game(String callback) {
		System.out.println("  game <- " + callback);
	}

	/** Prints the messages sent to Unity since the last step, then the next step's title. */
	private void step(String title) {
		for (; printed < UnityPlayer.messages.size(); printed++) {
			System.out.println("  Unity <- " + UnityPlayer.messages.get(printed));
		}
		System.out.println("== " + title);
	}
}
