/*
 * Runs SplashscreenActivity and InfoActivity against the local server, with Robolectric shadows
 * standing in for connectivity, location and the main looper's clock. Each test starts from a
 * fresh app. Failures are caused by removing the network, withholding the location fix, or
 * pointing the "server" preference at a closed port, and the tests then read back the texts and
 * buttons. Retries are made by clicking the retry button and delivering a fix again.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import de.zenvovo.android.tanken.model.InfoMessage;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.info.InfoActivity;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start-up from the launcher and the server's message screen: the message, then the
 * main screen, and no second showing of a seen message; the errors for no network, no location
 * fix (with the last-known fallback) and an unreachable server, each with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		mContext = TestSupport.context();
	}

	@Test
	public void startUpShowsTheMessageOnceThenTheMainScreen() throws Exception {
		// With the server's message not yet seen, start-up leads to the message screen first.
		Intent next = TestSupport.startUp();
		assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());

		// A plain notice without a link waits behind the server's message.
		InfoMessage notice = new InfoMessage();
		notice.setSubject("Hinweis");
		notice.setBody("Ohne Link");
		notice.setUrl("null");
		// The notice is added to the manager's messages before the info screen is built, so it
		// comes after the server's message.
		TankenManager.getInstance(mContext).getAppMessages().add(notice);
		Activity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
		List<String> texts = TestSupport.visibleTexts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Willkommen bei Tanken"));
		// The body must come right after the subject among the visible texts; texts.toString() is
		// the failure message, so a failure shows what was on screen.
		assertTrue(texts.toString(), texts.get(texts.indexOf("Willkommen bei Tanken") + 1).startsWith("Die Preise werden"));
		// The first OK moves on to the notice, and the second goes to the main screen and finishes
		// the message screen.
		info.findViewById(R.id.info_btn_ok).performClick();
		assertTrue(TestSupport.visibleTexts(info.getWindow().getDecorView()).contains("Hinweis"));
		assertTrue(info.findViewById(R.id.info_btn_ok).isShown());
		info.findViewById(R.id.info_btn_ok).performClick();
		assertEquals(TankenActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());

		// The next start-up skips the message: its id was stored.
		assertEquals(TankenActivity.class.getName(), TestSupport.startUp().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkStartUpOffersRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();

		assertTrue(info(splash).contains(mContext.getString(R.string.splash_error_network)));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_btn_retry).getVisibility());
		// Without a network only retry is offered, and the settings button stays hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.splash_btn_settings).getVisibility());
	}

	@Test
	public void withoutFixStartUpOffersSettingsAndRetry() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// No fix is delivered, so advancing the looper's clock by 10 s lets the splash screen stop
		// waiting for one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertTrue(info(splash).contains(mContext.getString(R.string.splash_error_location)));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_btn_settings).getVisibility());
		splash.findViewById(R.id.splash_btn_settings).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
		// Opening the location settings leaves the splash screen open, so a retry can follow.
		assertFalse(splash.isFinishing());

		// Retry with a last-known fix on the device: after another 10 s start-up goes on with it.
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE));
		splash.findViewById(R.id.splash_btn_retry).performClick();
		// Retry hides its own button while the new attempt runs.
		assertEquals(View.GONE, splash.findViewById(R.id.splash_btn_retry).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(InfoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerGivesSessionErrorAndRetry() throws Exception {
		int closedPort;
		// Port 0 lets the system pick a free port; the socket is closed again, leaving nothing
		// listening there, so connections to that port fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The actual server address is saved here so it can be put back for the retry.
		String server = TestSupport.prefs().getString("server", "");
		TestSupport.prefs().edit().putString("server", "http://127.0.0.1:" + closedPort + "/1/").commit();
		final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		TestSupport.simulateFix(TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE));
		// The session request fails after the fix, and the error is checked once retry has become
		// visible.
		TestSupport.idleUntil(() -> splash.findViewById(R.id.splash_btn_retry).getVisibility() == View.VISIBLE);
		assertTrue(info(splash).contains(mContext.getString(R.string.splash_error_session)));

		// With the server back, retry and a fix finish start-up.
		TestSupport.prefs().edit().putString("server", server).commit();
		splash.findViewById(R.id.splash_btn_retry).performClick();
		// A second fix, 0.001° of latitude away from the first, drives the retried start-up.
		TestSupport.simulateFix(TestSupport.fix(TestSupport.LATITUDE + 0.001, TestSupport.LONGITUDE));
		TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(InfoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sessionErrorAfterTheSplashScreenIsClosedIsDropped() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		TestSupport.prefs().edit().putString("server", "http://127.0.0.1:" + closedPort + "/1/").commit();
		ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		TestSupport.simulateFix(TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE));
		// The splash screen is torn down before the failing session request returns, and
		// idleAWhile then lets that result arrive. The test has no assertion and passes if
		// handling the late error throws nothing.
		splash.pause().stop().destroy();
		TestSupport.idleAWhile();
	}

	/**
	 * Joins the visible texts of the info view into one string, so contains can find a message
	 * inside it.
	 */
	private static String info(Activity splash) {
		return TestSupport.visibleTexts(splash.findViewById(R.id.splash_tv_info)).toString();
	}
}
