/*
 * Static helpers shared by the Robolectric tests. freshApp clears app singletons through
 * reflection, installs an HTTP client that keeps its response handlers, and points the server
 * setting at a local fuel-price server that is started once. fix and simulateFix feed locations to
 * the device, and startUp drives the splash screen until it starts the next screen. idleUntil and
 * idleAWhile pump the paused main looper so that HTTP answers posted there get handled, while
 * LoadCallback records the end of a station load for idleUntil to poll. Tests call freshApp before
 * any app code runs.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.model.search.SearchTypes;
import de.zenvovo.android.tanken.service.ITankenCallback;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.service.TankenRestAPI;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;
import de.zenvovo.android.util.BackgroundTracker;
import de.zenvovo.android.util.SecurePreferences;
import de.zenvovo.android.util.ads.AdmobManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import fuelserver.FuelPriceServer;
import io.nlopez.smartlocation.SmartLocation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the tests: a fresh app pointed at the local fuel-price server, a location fix
 * in the middle of the server's town, and waiting on the paused main looper.
 */
public final class TestSupport {

	/** Landshut's old town, amid the server's stations. */
	public static final double LATITUDE = 48.537;
	public static final double LONGITUDE = 12.152;

	/**
	 * Static so that the server outlives a single test and keeps the stations the tests rely on.
	 */
	private static FuelPriceServer sServer;

	private TestSupport() {
	}

	/**
	 * Resets the app's static singletons, starts the server once per sandbox and saves it as the
	 * server setting (the fallback of the init look-up).
	 */
	public static FuelPriceServer freshApp() throws Exception {
		// Each pair names a class and one of its static fields; nulling them drops any instance
		// cached by an earlier test in the same sandbox.
		for (Object[] field : new Object[][] {
				{TankenManager.class, "sTankenManager"}, {Preferences.class, "sSecurePreferences"},
				{AdmobManager.class, "sAdmobManager"}, {AdmobManager.class, "adView"},
				{BackgroundTracker.class, "sBackgroundTracker"}, {SearchTypes.class, "sSearchTypes"},
				{SmartLocation.class, "sInstance"}}) {
			// getDeclaredField throws NoSuchFieldException for a name that does not exist, which
			// fails the calling test at set-up.
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			// A null target is enough because every listed field is static.
			f.set(null, null);
		}
		// The REST client is replaced rather than cleared, so every request made through
		// TankenRestAPI goes through HandlerKeepingClient.
		Field client = TankenRestAPI.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(null, new HandlerKeepingClient());
		Preferences.noa = false;
		// Started only on first use; later calls reuse the running server and its base URL.
		if (sServer == null) {
			sServer = FuelPriceServer.start(0);
		}
		// Written through the encrypted store, the same way the app keeps its own settings.
		prefs().edit().putString("server", sServer.getBaseUrl()).commit();
		return sServer;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's own settings store. */
	public static SecurePreferences prefs() {
		// A new wrapper on each call, over the store the app itself reads; tests write settings
		// such as petrol, limit or max_distance through it.
		return new SecurePreferences(context());
	}

	public static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		// Stamped with the current time, so the fix is recent when the app reads it.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Hands a fix to the device's location manager, as the GPS would. */
	public static void simulateFix(Location location) {
		// The shadow location manager hands the fix to registered listeners; idling the main
		// looper then runs the work they posted.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and the HTTP callbacks that land on it) until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Robolectric's clock stands still while the test sleeps, so the wait counts its rounds.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			// At most 2000 rounds with about 10 ms of sleep each, roughly 20 s of wall time. The
			// condition is tested first, so a condition that already holds ends the wait at once.
			// The sleep gives background HTTP threads time to post their results to the looper.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked again after the loop, so running out of rounds fails the test with this message.
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** Runs the main looper for about a second, so that an answer still on its way comes in. */
	public static void idleAWhile() throws InterruptedException {
		// 100 rounds of 10 ms, about one second of wall time, with no condition that could end the
		// wait early.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Runs start-up from the launcher with a fix in the town and returns the screen it opens.
	 */
	public static Intent startUp() throws InterruptedException {
		final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		simulateFix(fix(LATITUDE, LONGITUDE));
		// idleFor moves Robolectric's clock forward by one second, so tasks the splash screen
		// delayed can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The texts of the visible text views below the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is hidden, or has a hidden ancestor, adds nothing, and neither do its
		// children.
		if (!view.isShown()) {
			return texts;
		}
		// Empty texts are skipped; TextView subclasses such as buttons count too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child index order, which gives the layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * The app's HTTP client as TankenRestAPI makes it (40 s timeout), keeping the response handlers
	 * of the test's requests: the library's main-thread handler refers to them only weakly, and
	 * while a test sleeps with the main looper paused a garbage collection could drop a response.
	 */
	private static class HandlerKeepingClient extends AsyncHttpClient {

		/**
		 * Every handler ever sent is held here and never cleared, so each one lives as long as the
		 * client.
		 */
		private final List<ResponseHandlerInterface> mHandlers = new ArrayList<ResponseHandlerInterface>();

		HandlerKeepingClient() {
			setTimeout(40000);
		}

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			// The handler is stored before the request is handed on, so it stays held even if
			// sending fails.
			mHandlers.add(handler);
			return super.sendRequest(client, httpContext, request, contentType, handler, context);
		}
	}

	/** Notes that a load of stations ended; a service error fails the test. */
	public static class LoadCallback implements ITankenCallback {

		/**
		 * volatile, so that a write from a thread other than the polling one is seen by
		 * idleUntil's loop.
		 */
		public volatile boolean mLoaded;

		@Override
		public void callbackPetrolStations() {
			mLoaded = true;
		}

		@Override
		public void callbackServiceError(String request, Exception e) {
			// Throwing fails the test at once, with the request as message, instead of leaving
			// idleUntil to time out.
			throw new AssertionError(request);
		}
	}
}
