package com.cyreno.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The survey and the internal ad screen, opened the way the library opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MWInternalAdActivityTest extends AdTestSupport {
	/**
	 * The page that the privacy button opens.
	 */
	private static final String PRIVACY = "https://www.vendor-site.example/androideulaprivacy.php";

	/** The screen the host's activity asked for, started as Robolectric would. */
	private Activity next() {
		// getNextStartedActivity consumes the intent, so each call answers a later start, or null
		// when none is left.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(MWInternalAdActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen's views exist on return.
		return Robolectric.buildActivity(MWInternalAdActivity.class, i).setup().get();
	}

	/**
	 * Parent before children, depth first, so the list keeps the order in which the views were
	 * added.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	/** The screen's buttons in the order it adds them: gender or age choices, privacy, close. */
	private static List<ImageButton> buttons(Activity a) {
		return find(a.findViewById(android.R.id.content), ImageButton.class, new ArrayList<ImageButton>());
	}

	/**
	 * A full touch, down then up at (1, 1) at the current uptime; idle then runs whatever the tap
	 * posted.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private String saved(String key) {
		// Answers live in the private "MWAds" preferences; a key never saved reads null.
		return activity.getSharedPreferences("MWAds", Activity.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Gender first, then the age range: each choice is saved once, a second tap saves nothing,
	 * the thank-you dialog closes the screen and the library reads the answer back.
	 */
	@Test
	public void surveyAsksGenderThenAgeAndSavesEachAnswerOnce() throws Exception {
		// only activities the manifest declares start
		shadowOf(activity.getApplication()).checkActivities(true);
		start("{}", false);
		String[][] answers = { { "MWGender", "M" }, { "MWGender", "F" }, { "MWAgeRange", "18-34" },
				{ "MWAgeRange", "35-44" }, { "MWAgeRange", "45-55" }, { "MWAgeRange", "56+" } };
		for (int n = 0; n < answers.length; n++) {
			// Answers 0 and 1 go to the gender screen (demoad 1, button n); 2 to 5 go to the age
			// screen (demoad 2, button n - 2). For example, n = 4 gives demoad 2 and button 2,
			// "45-55".
			int demoad = (n < 2) ? 1 : 2, index = (n < 2) ? n : n - 2;
			// allowDemographicAds asks for gender until one is saved, then for age; once both are
			// saved it opens nothing. Later answers start the screen directly.
			if (n == 0 || n == 2) {
				ac.allowDemographicAds();
				assertEquals(demoad, shadowOf(activity).peekNextStartedActivity().getIntExtra("demoad", 0));
			} else {
				activity.startActivity(new Intent(activity, MWInternalAdActivity.class).putExtra("demoad", demoad));
			}
			Activity survey = next();
			List<ImageButton> b = buttons(survey);
			// Gender has 2 choices and age has 4; privacy and close add 2 more, giving 4 and 6.
			assertEquals(demoad == 1 ? 4 : 6, b.size());
			tap(b.get(index));
			AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(thanks.isShowing());
			// index ^ 1 is the neighbouring choice (0 and 1, 2 and 3). After an answer, tapping it
			// shows no new dialog and leaves the saved value as it was.
			tap(b.get(index ^ 1));
			assertSame(thanks, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(answers[n][1], saved(answers[n][0]));
			// The screen stays open until the thank-you dialog is confirmed.
			assertFalse(survey.isFinishing());
			thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(thanks.isShowing());
			assertTrue(survey.isFinishing());
		}
		// Later answers overwrite earlier ones: the last gender is F and the last age is 56+.
		assertEquals("F", ac.getGender());
		assertEquals("56+", ac.getAgeRange());
		ac.allowDemographicAds();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Closing the survey is not an ad dismissal.
		assertFalse(host.calls.contains("dismissed"));
		// the next session's sources are chosen by the answers
		start("{'sources':[{'name':'f','net':'FAN','netid':'f','gender':['F'],'agerange':['56+']},"
				+ "{'name':'m','net':'TapSense','netid':'m','gender':['M']}]}", false);
		// Only 'f' matches both answers; 'm' needs gender M.
		assertEquals(Arrays.asList("f"), c.getSourceNames());
	}

	/** The privacy link lies inside the window and opens its page; the close button ends the survey unanswered. */
	@Test
	public void surveyPrivacyLinkAndClose() throws Exception {
		start("{}", false);
		ac.allowDemographicAds();
		Activity survey = next();
		List<ImageButton> b = buttons(survey);
		// the screen is sized to the display, so nothing may sit above it
		int[] at = new int[2];
		// Button 2 is privacy and button 3 is close, in the order the screen adds them.
		b.get(2).getLocationInWindow(at);
		assertTrue(at[1] + b.get(2).getHeight() <= survey.getWindow().getDecorView().getHeight());
		b.get(2).performClick();
		Intent i = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(PRIVACY, i.getDataString());
		assertFalse(survey.isFinishing());
		b.get(3).performClick();
		assertTrue(survey.isFinishing());
		// Closing unanswered saves no gender.
		assertNull(ac.getGender());
	}

	/**
	 * With no network ad ready the host's internal ad is shown: its creative from the assets, a
	 * click opening the click url when something handles it (the Kochava link fired when an
	 * advertising id is given), else the alternate url; back and close dismiss it.
	 */
	@Test
	public void internalAdShowsTheCreativeAndOpensItsUrls() throws Exception {
		final List<String> hits = new ArrayList<String>();
		// Port 0 picks a free port. The handler runs on the server's thread, so hits is shared
		// under a lock.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/k", x -> {
			synchronized (hits) {
				hits.add(x.getRequestURI().getQuery());
			}
			// 204 with length -1 sends no body.
			x.sendResponseHeaders(204, -1);
			x.close();
		});
		server.start();
		// The device_id value is replaced by the advertising id: with "ad-id" the server sees
		// device_id=ad-id.
		String kochava = "http://127.0.0.1:" + server.getAddress().getPort() + "/k?device_id=device_id";
		// The creative asset, the click url, the alternate url and the tracking link, in that
		// order.
		host.internalAd = new ArrayList<String>(Arrays.asList("AdMale.png", "https://click.example/ad",
				"https://alt.example/ad", kochava));
		start("{}", false);
		try {
			assertTrue(c.displayAd());
			Activity ad = next();
			ImageButton creative = buttons(ad).get(0);
			assertNotNull(creative.getDrawable());
			creative.performClick();
			// Nothing resolves the click url yet, so the alternate url opens.
			assertEquals("https://alt.example/ad", shadowOf(ad).getNextStartedActivity().getDataString());
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new android.content.pm.ActivityInfo();
			browser.activityInfo.packageName = "com.browser";
			browser.activityInfo.name = "com.browser.Browser";
			// Once a handler is registered for the click url, the next click opens it.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("https://click.example/ad")), browser);
			creative.performClick();
			assertEquals("https://click.example/ad", shadowOf(ad).getNextStartedActivity().getDataString());
			// Each click is reported, whichever url it opened.
			assertEquals(Arrays.asList("displayed", "click Internal", "click Internal"), host.calls);
			ad.onBackPressed();
			assertTrue(ad.isFinishing());
			assertEquals("dismissed", host.calls.get(3));

			assertTrue(c.displayAd());
			// The advertising id goes into the intent before the screen is built; the link fires
			// only when one is given.
			Intent i = shadowOf(activity).getNextStartedActivity().putExtra("advertisingid", "ad-id");
			ad = Robolectric.buildActivity(MWInternalAdActivity.class, i).setup().get();
			buttons(ad).get(0).performClick();
			// Waits up to 5 s (500 × 10 ms) for the request to reach the server's thread.
			for (int n = 0; n < 500 && hits.isEmpty(); n++) {
				Thread.sleep(10);
			}
			synchronized (hits) {
				assertEquals(Arrays.asList("device_id=ad-id"), hits);
			}
			// The close control is a plain Button, the first one on the screen.
			find(ad.findViewById(android.R.id.content), Button.class, new ArrayList<Button>()).get(0).performClick();
			assertTrue(ad.isFinishing());
			// The second display's events follow the first four.
			assertEquals(Arrays.asList("displayed", "click Internal", "dismissed"), host.calls.subList(4, 7));
		} finally {
			// The server stops even when an assertion fails, which frees its port.
			server.stop(0);
		}
		// no extras: the screen closes
		assertTrue(Robolectric.buildActivity(MWInternalAdActivity.class).setup().get().isFinishing());
	}
}
