/*
 * Runs TankenManager's station search against the local fuel-price server after a full start-up,
 * and checks filtering, price order and the limit on the loaded list. A throwaway JDK HttpServer
 * that answers with an empty object drives the error path. The private name-cleaning method is
 * called through reflection on stations whose private fields are set the same way. The search
 * reads its settings from the encrypted store, so each test writes them before the answer is
 * handled.
 */
package de.zenvovo.android.tanken.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.PetrolStation;

import com.sun.net.httpserver.HttpServer;

import fuelserver.FuelPriceServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The station search's rules in TankenManager: only open stations selling the chosen fuel,
 * cheapest first, cut to the limit keeping the cheapest; and the name cleaning (place and brand
 * taken out of the name, capitalisation at spaces and hyphens, a one-letter brand kept, the
 * display name and street).
 */
@RunWith(RobolectricTestRunner.class)
public class StationRulesTest {

	private FuelPriceServer mServer;
	private Activity mActivity;
	private TankenManager mManager;
	/**
	 * JUnit builds a new instance for every test, so mLoaded always starts out false.
	 */
	private TestSupport.LoadCallback mCallback = new TestSupport.LoadCallback();

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.freshApp();
		// startUp leaves behind the session and location fix that the searches rely on.
		TestSupport.startUp();
		// A plain Activity is enough as the context and as the argument of the search.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mManager = TankenManager.getInstance(mActivity);
	}

	/** Starts a search at the start-up fix; the answer is handled when the main looper runs. */
	private void startSearch() {
		mManager.loadPetrolStationWithParameters(mCallback, mActivity, null, null);
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (PetrolStation station : mManager.getPetrolStations()) {
			ids.add(station.get_id());
		}
		return ids;
	}

	@Test
	public void keepsOpenStationsSellingTheFuelCheapestFirst() throws Exception {
		// Written before the search, so the search runs for Diesel.
		TestSupport.prefs().edit().putString("petrol", "Diesel").commit();
		startSearch();
		TestSupport.idleUntil(() -> mCallback.mLoaded);
		List<String> ids = ids();
		// closed all day, and no Diesel
		assertFalse(ids.contains("kumhausen-bft"));
		assertFalse(ids.contains("ls-star-witt"));
		// Checks every neighbouring pair; price(i) reads the Diesel price, so it relies on every
		// kept station selling Diesel.
		for (int i = 1; i < ids.size(); i++) {
			assertTrue(price(i - 1) <= price(i));
		}
		// the stations open by day come and go with the clock
		ids.removeAll(Arrays.asList("ls-avia-laendgasse", "altdorf-raiffeisen"));
		// With the stations that open only by day removed, what remains has an order that holds at
		// any time of day.
		assertEquals(Arrays.asList("ls-jet-altdorfer", "ls-total-schoenau", "ls-esso-podewils", "ls-aral-nord",
				"ls-shell-luitpold"), ids);
	}

	private double price(int index) {
		// A station without a Diesel entry would give null from the map, and getPrice would then
		// throw, failing the test.
		return mManager.getPetrolStations().get(index).getLatest_fuel_prices().get("Diesel").getPrice();
	}

	@Test
	public void limitKeepsTheCheapest() throws Exception {
		// within 3 km: seven stations, the dearest (Avia) the only one open by day
		TestSupport.prefs().edit().putInt("max_distance", 3).commit();
		startSearch();
		// the server answers for the default limit of 20; the app then cuts to a limit of 2
		TestSupport.prefs().edit().putInt("limit", 2).commit();
		TestSupport.idleUntil(() -> mCallback.mLoaded);
		// The two cheapest stations of the answer, cheapest first.
		assertEquals(Arrays.asList("ls-jet-altdorfer", "ls-star-witt"), ids());
	}

	@Test
	public void answerWithoutAStationListIsAServiceError() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A content length of 2 matches the two bytes of "{}".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		// A one-element array, so the anonymous callback can store a value that the lambda below
		// reads.
		final String[] error = new String[1];
		try {
			// Requests go to this server until the finally block puts the fuel-price server back,
			// so later tests are not affected.
			TankenRestAPI.setBASE_URL("http://127.0.0.1:" + server.getAddress().getPort() + "/1/");
			mManager.loadPetrolStationWithParameters(new ITankenCallback() {
				@Override
				public void callbackPetrolStations() {
				}

				@Override
				public void callbackServiceError(String request, Exception e) {
					error[0] = request;
				}
			}, mActivity, null, null);
			// Ends as soon as any error is reported; the test fails only if none arrives within
			// idleUntil's rounds.
			TestSupport.idleUntil(() -> error[0] != null);
		} finally {
			server.stop(0);
			TankenRestAPI.setBASE_URL(mServer.getBaseUrl());
		}
	}

	/** A station as the server sends it: name, brand, place, street, house number. */
	private static PetrolStation station(String... values) throws Exception {
		PetrolStation station = new PetrolStation();
		// The field names follow the order of the varargs; fewer than five values would throw
		// ArrayIndexOutOfBoundsException.
		String[] fields = {"name", "brand", "place", "street", "house_number"};
		for (int i = 0; i < fields.length; i++) {
			Field field = PetrolStation.class.getDeclaredField(fields[i]);
			field.setAccessible(true);
			// Set through reflection because the fields are private; null values are allowed, as
			// the second station's house number shows.
			field.set(station, values[i]);
		}
		return station;
	}

	@Test
	public void namesAreCleaned() throws Exception {
		ArrayList<PetrolStation> stations = new ArrayList<PetrolStation>(Arrays.asList(
				station("ARAL TANKSTELLE LANDSHUT NORD", "ARAL", "LANDSHUT", "NIEDERMAYERSTR.", "54"),
				station("bft Musterstadt, NORD-WEST", "BFT", "MUSTERSTADT", "AM OBEREN-TOR", null),
				station("T TESTDORF TANKSTELLE", "T", "Testdorf", "DORFSTR.", "1a")));
		// The stations are read back from the same list afterwards, so the cleaning is expected to
		// change them in place.
		Method correct = TankenManager.class.getDeclaredMethod("correctPetrolStationData", Activity.class, ArrayList.class);
		correct.setAccessible(true);
		correct.invoke(mManager, mActivity, stations);

		// Columns are name, display name, place and display street. Place and brand words are
		// dropped from the name and the rest is capitalised after spaces and hyphens; the display
		// name puts the brand in front. A one-letter brand stays in the name, and a null house
		// number leaves the street on its own.
		String[][] expected = {
				{"Tankstelle Nord", "ARAL Tankstelle Nord", "Landshut", "Niedermayerstr. 54"},
				{"Nord-West", "BFT Nord-West", "Musterstadt", "Am Oberen-Tor"},
				{"T Tankstelle", "T T Tankstelle", "Testdorf", "Dorfstr. 1a"}};
		for (int i = 0; i < expected.length; i++) {
			PetrolStation station = stations.get(i);
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(station.getName(), station.getDisplayName(),
					station.getPlace(), station.getDisplayStreet()));
		}
	}
}
