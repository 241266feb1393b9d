/*
 * Exercises the main screen's station list page under Robolectric against the local fuel price
 * server. The list is opened on pager page 1 and waited on until rows appear; its rows are then
 * read by view id and checked for order, price, distance and direction. The map fragment's view
 * has one child per marker, which the map and markers helpers read for marker counts and clicks.
 * Preferences set before the start choose the fuel, radius and brands. The error test switches the
 * static REST base URL to a second server and restores it in finally.
 */
package de.zenvovo.android.tanken.view.stationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.zenvovo.android.tanken.MainScreen;
import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.TankenRestAPI;

import fuelserver.FuelPriceServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The station list page: rows from the local server for the fix, the sort spinner, the
 * server error and no-results states, details from a row or a marker, hiding and showing the
 * list over the map, and the reload at the map position.
 */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	/**
	 * Returned by freshApp; its base URL is put back after the error test.
	 */
	private FuelPriceServer mServer;
	private TankenActivity mActivity;
	/**
	 * Set by showList, and looked up again where a test reloads the list after a retry or a new
	 * search.
	 */
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.freshApp();
	}

	/** Starts the main screen on the station list and waits for its rows. */
	private void showList() throws Exception {
		// Page 1 of the pager is the station list.
		mActivity = MainScreen.start(1).get();
		mList = (ListView) mActivity.findViewById(R.id.stationlist_lvPetrolStations);
		TestSupport.idleUntil(() -> !MainScreen.names(mList).isEmpty());
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	/** The map fragment on the station list page. */
	private SupportMapFragment map() {
		// The map lives in the station list fragment's child manager, so the top-level fragments
		// are searched for that page.
		for (Fragment page : mActivity.getSupportFragmentManager().getFragments()) {
			if (page instanceof StationListFragment) {
				return (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.stationlist_map_placeholder);
			}
		}
		throw new AssertionError("no station list page");
	}

	/** The map stand-in's marker icons. */
	private ViewGroup markers() {
		return (ViewGroup) map().getView();
	}

	/** The row texts without the two stations open only by day, which come and go with the clock. */
	private static List<String> allDay(List<String> names) {
		List<String> kept = new ArrayList<String>();
		// A name is dropped when it starts with either prefix plus a space; all other names keep
		// their order.
		for (String name : names) {
			if (!name.startsWith("AVIA ") && !name.startsWith("Raiffeisen ")) {
				kept.add(name);
			}
		}
		return kept;
	}

	@Test
	public void listsOpenStationsWithTheFuelCheapestFirst() throws Exception {
		// Diesel is both the filter and the sort key, so stations without it are left out.
		TestSupport.prefs().edit().putString("petrol", "Diesel").commit();
		showList();
		// not the closed Kumhausen station nor the star station without Diesel
		assertEquals(Arrays.asList("JET Altdorfer Str.", "Total Tankstelle Schoenauer Str.", "ESSO Station Podewilsstr.",
				"ARAL Tankstelle Nord", "Shell Luitpoldstr."), allDay(MainScreen.names(mList)));
		List<String> prices = MainScreen.rowTexts(mList, R.id.rowPetrolStationPrice);
		List<String> digits = MainScreen.rowTexts(mList, R.id.rowPetrolStationDigit);
		// Price and digit strings are joined and compared as text, which orders correctly while
		// every price has the same shape, such as 1,619.
		for (int i = 1; i < prices.size(); i++) {
			assertTrue((prices.get(i - 1) + digits.get(i - 1)).compareTo(prices.get(i) + digits.get(i)) <= 0);
		}
		// The index comes from the unfiltered names, because the price, digit and address lists
		// are unfiltered too.
		int jet = MainScreen.names(mList).indexOf("JET Altdorfer Str.");
		assertEquals("1,619", prices.get(jet) + digits.get(jet));
		assertEquals("Altdorfer Str. 20", MainScreen.rowTexts(mList, R.id.rowPetrolStationRow3).get(jet));
		assertEquals("1.5 km", MainScreen.rowTexts(mList, R.id.rowPetrolStationDistance).get(jet));
		// The first row text holds the compass direction.
		assertEquals("NW", MainScreen.rowTexts(mList, R.id.rowPetrolStationRow1).get(jet));
		// the map shows the first three stations' price markers
		assertEquals(3, markers().getChildCount());
	}

	@Test
	public void distanceSortReordersAndIsStored() throws Exception {
		// A 3 km radius, so that the first row by price is always the same.
		TestSupport.prefs().edit().putInt("max_distance", 3).commit();
		showList();
		assertEquals("JET Altdorfer Str.", MainScreen.names(mList).get(0));
		Spinner sort = (Spinner) view(R.id.stationlist_sp_sort);
		// The spinner offers six sort choices, and index 1 stores sortByDistance.
		assertEquals(6, sort.getAdapter().getCount());
		sort.setSelection(1);
		// Idled so that the spinner's selection callback runs before the preference and the rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sortByDistance", Preferences.getStationListSortType(mActivity));
		assertEquals("ESSO Station Podewilsstr.", MainScreen.names(mList).get(0));
		List<String> distances = MainScreen.rowTexts(mList, R.id.rowPetrolStationDistance);
		for (int i = 1; i < distances.size(); i++) {
			// Distances are parsed from their "x.y km" texts, and each must be no less than the
			// one before; the row texts are the failure message.
			assertTrue(distances.toString(), Double.parseDouble(distances.get(i - 1).replace(" km", ""))
					<= Double.parseDouble(distances.get(i).replace(" km", "")));
		}
	}

	@Test
	public void serverErrorOffersRetry() throws Exception {
		// Starts on the search page, so the list's first load happens only through the list
		// button, after the URL is switched.
		mActivity = MainScreen.start(0).get();
		FuelPriceServer other = FuelPriceServer.start(0);
		try {
			// a server that does not know the app's session
			TankenRestAPI.setBASE_URL(other.getBaseUrl());
			view(R.id.action_bar_btn_list).performClick();
			TestSupport.idleUntil(() -> view(R.id.stationlist_btn_retry_serverproblem).isShown());
			assertEquals(mActivity.getString(R.string.stationlist_server_error),
					((TextView) view(R.id.stationlist_tv_listview_empty)).getText().toString());
		} finally {
			other.stop();
			TankenRestAPI.setBASE_URL(mServer.getBaseUrl());
		}
		view(R.id.stationlist_btn_retry_serverproblem).performClick();
		mList = (ListView) view(R.id.stationlist_lvPetrolStations);
		TestSupport.idleUntil(() -> !MainScreen.names(mList).isEmpty());
		// After a successful retry, the retry button is hidden.
		assertTrue(!view(R.id.stationlist_btn_retry_serverproblem).isShown());
	}

	@Test
	public void noResultsOffersANewSearchAndTheBrandFilterApplies() throws Exception {
		// the only HEM station is 10 km away
		TestSupport.prefs().edit().putString("brands", "HEM").commit();
		// Page 1 loads at once with the brand filter, so the empty state shows without any click.
		mActivity = MainScreen.start(1).get();
		TestSupport.idleUntil(() -> view(R.id.stationlist_btn_no_result).isShown());
		assertEquals(mActivity.getString(R.string.stationlist_no_results),
				((TextView) view(R.id.stationlist_tv_listview_empty)).getText().toString());
		// The new-search button takes the pager back to page 0.
		view(R.id.stationlist_btn_no_result).performClick();
		assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());

		// a brand with one station nearby
		Preferences.saveSearchPreferenceBrands(mActivity, new String[] {"ARAL"});
		view(R.id.btnSearch).performClick();
		mList = (ListView) view(R.id.stationlist_lvPetrolStations);
		TestSupport.idleUntil(() -> !MainScreen.names(mList).isEmpty());
		assertEquals(Arrays.asList("ARAL Tankstelle Nord"), MainScreen.names(mList));
	}

	@Test
	public void rowAndMarkerOpenTheStationsDetails() throws Exception {
		// within 3 km every station but one is open all day, so the three cheapest are fixed
		TestSupport.prefs().edit().putInt("max_distance", 3).commit();
		showList();
		// position 0 is the list's header spacer
		mList.performItemClick(null, 1, 1);
		assertDetails("ls-jet-altdorfer");
		// markers are drawn from the third station to the first
		markers().getChildAt(0).performClick();
		assertDetails("ls-total-schoenau");
	}

	private void assertDetails(String id) {
		// Takes the next started intent off the queue, so each assertDetails call checks the next
		// activity.
		Intent details = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(id, details.getStringExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id"));
		assertEquals("StationListFragment", details.getStringExtra("de.zenvovo.android.tanken.view.stationlist.sender_name"));
	}

	@Test
	public void headerTapShowsTheMapAndBackToListBringsTheListBack() throws Exception {
		showList();
		// The number of rows with a name, which is the number of stations.
		int stations = MainScreen.names(mList).size();
		// The list's first visible child is the header row, and its first child is the spacer that
		// the tap goes to.
		View spacer = ((ViewGroup) mList.getChildAt(0)).getChildAt(0);
		tap(spacer);
		// idleFor moves the main looper's clock ahead by 600 ms, so the list's slide animation
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Moved down by its own height, the list is fully off the map, which then shows a marker
		// for every station.
		assertEquals(mList.getHeight(), mList.getTranslationY(), 0.5f);
		assertEquals(stations, markers().getChildCount());

		tap(view(R.id.stationlist_btnBackToList));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, mList.getTranslationY(), 0.5f);
		// Back at the list, only the first three markers are drawn.
		assertEquals(3, markers().getChildCount());
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events touch (5, 5) in the view's own coordinates, near its top-left corner.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void reloadSearchesAtTheMapPosition() throws Exception {
		showList();
		// the user pans the map to Ergolding and Essenbach, 6 and 10 km away
		map().getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(
				new LatLngBounds(new LatLng(48.56, 12.19), new LatLng(48.63, 12.235)), 0));
		// The reload searches around the camera position that was just set, not around the
		// location.
		view(R.id.stationlist_btnReload).performClick();
		// Waits for exactly two rows, since a wait for any row would already pass on the old list.
		TestSupport.idleUntil(() -> MainScreen.names(mList).size() == 2);
		// These rows carry surrounding spaces, so the names are trimmed before they are compared.
		assertEquals(Arrays.asList("HEM Tankstelle", "OMV Tankstelle"), trimmed(MainScreen.names(mList)));
	}

	private static List<String> trimmed(List<String> texts) {
		List<String> result = new ArrayList<String>();
		for (String text : texts) {
			result.add(text.trim());
		}
		return result;
	}

	@Test
	public void answerAfterTheMainScreenIsClosedIsDropped() throws Exception {
		// Destroyed right after start, while the first load is still running; the test passes as
		// long as the late answer throws nothing during idleAWhile.
		MainScreen.start(1).pause().stop().destroy();
		TestSupport.idleAWhile();
	}
}
