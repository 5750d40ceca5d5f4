/*
 * Drives MainActivity's static bridge under Robolectric and checks what it sends back: each
 * outgoing message is read from UnityPlayer.messages as "Object.Method(arg)", each Leanplum SDK
 * call from Leanplum.calls and each defined action from Leanplum.actions. The tests cover
 * orientation and locale at creation, focus and audio reports, permission requests made through a
 * fragment added to the activity, in-app message templates built from JSON, and the Leanplum
 * forwarding calls. setUp must run first, because those recorders are static and the bridge acts
 * on UnityPlayer.currentActivity.
 */
package com.cyreno.MatchAndRescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.Var;
import com.leanplum.json.JsonConverter;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<Activity> host;
	private Activity activity;

	/**
	 * The recorders are static, so they keep entries from earlier tests unless cleared here;
	 * setup() creates, starts and resumes the activity, and making it current sends the bridge's
	 * calls to it.
	 */
	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		Leanplum.calls.clear();
		Leanplum.actions.clear();
		host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void onCreateLocksOrientationAndSendsVersionAndLocale() {
		// A 411x731 dp screen gives portrait and the later 800x1280 dp screen gives landscape, so
		// the orientation follows the screen size in effect at each onCreate call.
		RuntimeEnvironment.setQualifiers("w411dp-h731dp");
		MainActivity.onCreate(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// The country, currency and language strings are those of Robolectric's default en_US
		// locale, and the bundle version sent is 1.
		assertEquals(Arrays.asList("SocialKinesis.setAPPBundleVersion(1)",
				"SoundManager.CountryCode(United States)", "SoundManager.CurrencyCode(US Dollar)",
				"SoundManager.LocaleLanguageCode(en)", "SoundManager.LocaleLanguage(en_US)"), UnityPlayer.messages);

		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		MainActivity.onCreate(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void focusSendsThePauseFlagAndWhetherMusicPlays() {
		// Losing focus sends the pause flag true; gaining it sends false and then reports whether
		// music plays, false here because no running service has been set yet.
		MainActivity.onWindowFocusChanged(false);
		MainActivity.onWindowFocusChanged(true);
		assertEquals(Arrays.asList("SocialKinesis.checkNotificationDragPause(true)",
				"SocialKinesis.checkNotificationDragPause(false)", "SoundManager.setAudioStateByNative(false)"),
				UnityPlayer.messages);

		UnityPlayer.messages.clear();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Arrays.asList(service("com.other.MusicPlayService", false),
				service("com.player.MusicPlayService", true)));
		MainActivity.checkAudioIsPlaying("SoundManager", "setAudioStateByNative");
		// A background player is not counted; the foreground one answers once.
		assertEquals(Collections.singletonList("SoundManager.setAudioStateByNative(true)"), UnityPlayer.messages);

		UnityPlayer.messages.clear();
		MainActivity.checkAudioIsPlaying("log", "dump");
		assertEquals(Arrays.asList("log.dump(true)", "log.dump(false)"), UnityPlayer.messages);
	}

	/**
	 * Both entries share the package, so only the class name and the foreground flag tell them
	 * apart in the audio check.
	 */
	private static ActivityManager.RunningServiceInfo service(String className, boolean foreground) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName("com.player", className);
		info.foreground = foreground;
		return info;
	}

	@Test
	public void permissionsAnswerGrantedOrAskThroughTheHeadlessFragment() {
		String camera = "android.permission.CAMERA";
		// checkBuildVersion is true at this test's SDK level, so the runtime-permission path is
		// taken; with the permission already granted the answer comes at once and no fragment is
		// needed.
		assertTrue(MainActivity.checkBuildVersion());
		shadowOf(activity.getApplication()).grantPermissions(camera);
		MainActivity.AskPermissionandCheckGrant(camera, 1, true);
		assertEquals(Collections.singletonList("SocialKinesis.PermissionRequestCallBack(Granted)"), UnityPlayer.messages);

		// From here the permission is denied and each ask goes through a request: granted gives
		// "Granted", a denied optional permission gives "trueDenied", a denied mandatory one gives
		// "falseDenied" unless a rationale should be shown, which gives "trueDenied".
		shadowOf(activity.getApplication()).denyPermissions(camera);
		assertEquals("Granted", ask(camera, 2, false, PackageManager.PERMISSION_GRANTED, 2));
		assertEquals("trueDenied", ask(camera, 3, false, PackageManager.PERMISSION_DENIED, 3));
		assertEquals("falseDenied", ask(camera, 4, true, PackageManager.PERMISSION_DENIED, 4));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
		assertEquals("trueDenied", ask(camera, 5, true, PackageManager.PERMISSION_DENIED, 5));
		// An answer for another request code is ignored and leaves the fragment waiting.
		assertNull(ask(camera, 6, false, PackageManager.PERMISSION_GRANTED, 7));

		// The activity is recreated while the dialog is up: the fragment comes back and answers.
		activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().getFragments().get(0)).commitNow();
		MainActivity.AskPermissionandCheckGrant(camera, 8, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the recorded request off the started-activity queue here lets the null check
		// after recreate show that no new request was started.
		shadowOf(activity).getNextStartedActivity();
		UnityPlayer.messages.clear();
		// The bridge has to be pointed at the new instance; the request fragment is then found on
		// the new activity's fragment manager, so it outlives the old activity.
		UnityPlayer.currentActivity = activity = host.recreate().get();
		// the pending request is not made again
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Answering the restored fragment with the pending code 8 delivers the result and removes
		// the fragment.
		activity.getFragmentManager().getFragments().get(0)
				.onRequestPermissionsResult(8, new String[] { camera }, new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("SocialKinesis.PermissionRequestCallBack(Granted)"), UnityPlayer.messages);
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
	}

	/**
	 * Makes one request and answers it with the given result under answeredCode, which may differ
	 * from code; returns the argument of the first callback message, or null when none was sent.
	 */
	private String ask(String permission, int code, boolean mandatory, int result, int answeredCode) {
		UnityPlayer.messages.clear();
		MainActivity.AskPermissionandCheckGrant(permission, code, mandatory);
		// Runs the fragment commit and its permission request; Robolectric records the request as
		// a started activity whose extra holds the permission names.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(permission, shadowOf(activity).getNextStartedActivity()
				.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
		// The only fragment present is the one added for this request, since each answered request
		// removes its own.
		Fragment request = activity.getFragmentManager().getFragments().get(0);
		request.onRequestPermissionsResult(answeredCode, new String[] { permission }, new int[] { result });
		shadowOf(Looper.getMainLooper()).idle();
		// No message means the answer was ignored and the fragment is still there; the caller
		// removes it before asking again.
		if (UnityPlayer.messages.isEmpty()) {
			return null;
		}
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
		// Keeps the text between the last '(' and the closing ')', e.g.
		// "SocialKinesis.PermissionRequestCallBack(trueDenied)" gives "trueDenied".
		return UnityPlayer.messages.get(0).replaceAll(".*\\((.*)\\)", "$1");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void inAppMessageTemplateDefinesTypedArgsAndSendsTheDecodedResponse() {
		// The types dict names the keys to convert as Bool, Color, File or Action; keys absent
		// from it keep their JSON type, so Count stays an int and Ratio a double.
		String data = "{\"Title\":\"Hi\",\"Count\":3,\"Ratio\":1.5,\"Show\":\"true\",\"Bg\":\"FF112233\","
				+ "\"Img\":\"a.png\",\"Open\":\"\",\"Group\":{\"a\":\"1\",\"b\":\"x\"}}";
		String types = "{\"Show\":\"Bool\",\"Bg\":\"Color\",\"Img\":\"File\",\"Open\":\"Action\"}";
		MainActivity.InitializeIAMTemplate("Offer", data, types, 3);

		// Each defined action is stored under its name, and the last argument of
		// InitializeIAMTemplate becomes its kind.
		Leanplum.Action action = Leanplum.actions.get("Offer");
		assertEquals(3, action.kind);
		Map<String, Object> args = action.args.values;
		assertEquals("Hi", args.get("Title"));
		assertEquals(3, args.get("Count"));
		assertEquals(1.5, args.get("Ratio"));
		// Typed keys are converted at definition: the string "true" becomes a boolean and the
		// color string "FF112233" the int 0xFF112233, while the nested Group is flattened into
		// dotted keys, its "1" read as the number 1 and its "x" kept as a string.
		assertEquals(true, args.get("Show"));
		assertEquals(0xFF112233, args.get("Bg"));
		assertEquals(1, args.get("Group.a"));
		assertEquals("x", args.get("Group.b"));

		// Values set on the context override the defaults: the title is sent trimmed, the dotted
		// key comes back inside a nested Group map, and the set color is sent as lowercase hex.
		ActionContext context = new ActionContext("Offer", action.args).set("Title", " Bye ").set("Group.a", 7)
				.set("Bg", 0x00ABCDEF);
		assertTrue(action.responder.onResponse(context));
		String message = UnityPlayer.messages.get(0);
		assertTrue(message.startsWith("MWLeanplumManager.MessageArrived("));
		// The message argument is the JSON between the first '(' and the final ')'; besides the
		// arguments it carries the template name under MW_IAM_Name.
		Map<String, Object> sent = JsonConverter.fromJson(message.substring(message.indexOf('(') + 1, message.length() - 1));
		assertEquals("Bye", sent.get("Title"));
		assertEquals(3, sent.get("Count"));
		assertEquals(1.5, sent.get("Ratio"));
		assertEquals(true, sent.get("Show"));
		assertEquals("00abcdef", sent.get("Bg"));
		assertEquals("a.png", sent.get("Img"));
		assertEquals("", sent.get("Open"));
		assertEquals(7, ((Map<String, Object>) sent.get("Group")).get("a"));
		assertEquals("x", ((Map<String, Object>) sent.get("Group")).get("b"));
		assertEquals("Offer", sent.get("MW_IAM_Name"));

		UnityPlayer.messages.clear();
		// A context without overrides sends the defined defaults, so the color here is the one
		// from the data string.
		action.responder.onResponse(new ActionContext("Offer", action.args));
		assertTrue(UnityPlayer.messages.get(0).contains("\"Bg\":\"112233ff\""));

		// Bad input is handled: a null value leaves the action without args, a type dict that is
		// not JSON defines nothing; neither throws.
		MainActivity.InitializeIAMTemplate("Nulls", "{\"Title\":null}", "{}", 0);
		assertNull(Leanplum.actions.get("Nulls").args);
		MainActivity.InitializeIAMTemplate("Bad", "{}", "not json", 0);
		assertFalse(Leanplum.actions.containsKey("Bad"));
	}

	@Test
	public void leanplumBridgeForwardsToTheSdkAndCatchesItsExceptions() {
		// The SDK records each forwarded call in order; JSON parameter strings are passed on as
		// maps, which print as {level=1} and {item=coins}.
		MainActivity.setAppIdForProductionMode("app", "key");
		MainActivity.initialize("LeanplumUnity", "1.0", "dev");
		MainActivity.start("cb", "{\"level\":1}");
		MainActivity.track("Purchase", 2.5, "info", "{\"item\":\"coins\"}");
		MainActivity.LeanPlumTrackGooglePlayPurchase("coins", 990000, "USD", "data", "sig");
		MainActivity.defineFile("Splash", "splash.png");
		assertTrue(MainActivity.hasStarted());
		assertEquals(Arrays.asList("setAppIdForProductionMode(app, key)", "initialize(LeanplumUnity, 1.0, dev)",
				"start(cb, {level=1})", "track(Purchase, 2.5, info, {item=coins})",
				"trackGooglePlayPurchase(coins, 990000, USD, data, sig)", "defineFile(Splash, splash.png)"),
				Leanplum.calls);
		// defineFile also registers the file's default under its name in Var.files.
		assertEquals("splash.png", Var.files.get("Splash"));
		assertEquals("YOUR_GCM_SENDER_ID", MainActivity.getGcmSenderId());

		Leanplum.calls.clear();
		// A parameter string that is not JSON and an empty file name each keep the call from
		// reaching the SDK, and neither throws.
		MainActivity.track("Purchase", 1, "info", "not json");
		MainActivity.defineFile("", "x.png");
		assertTrue(Leanplum.calls.isEmpty());

		// varValue returns the defined default as a string, although the type given to defineVar
		// is integer.
		MainActivity.defineVar("Shop.Coins", "integer", "100");
		assertEquals("100", MainActivity.varValue("Shop.Coins"));

		// getDeviceId_2 returns the id reported by the TelephonyManager, here set on its shadow.
		shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		assertEquals("356938035643809", MainActivity.getDeviceId_2());
	}
}
