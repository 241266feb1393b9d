/*
 * Drives the main screen's favourites page under Robolectric against the local fuel price server.
 * Stars are set either through the details screen or straight in the preferences, the page is
 * opened by its action-bar button, and its rows are read back through the MainScreen helpers. Each
 * test starts from freshApp, which returns the server whose base URL the error test puts back
 * afterwards. start fills the controller and activity fields that every helper reads, so it must
 * run before any view lookup. Rows load asynchronously, so each check that needs them first idles
 * until they appear.
 */
package de.zenvovo.android.tanken.view.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenvovo.android.tanken.MainScreen;
import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.TankenRestAPI;
import de.zenvovo.android.tanken.view.stationlist.DetailActivity;

import fuelserver.FuelPriceServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The favourites page: stations starred in the details screen show on the third
 * page from the local server, in the stored sort order; the empty text; the sort choice is
 * stored; a row opens the details, and a station unstarred there is gone on return; a server
 * error offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Returned by freshApp and kept so the error test can point the REST API back at it after
	 * using a second server.
	 */
	private FuelPriceServer mServer;
	/**
	 * Set by start; the helpers below read their views from this activity, so they throw a
	 * NullPointerException if start was not called first.
	 */
	private ActivityController<TankenActivity> mController;
	private TankenActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.freshApp();
		// within 3 km all stations but one are open all day
		TestSupport.prefs().edit().putInt("max_distance", 3).commit();
	}

	/**
	 * The page is the pager index to open: 0 is the search page, 1 the station list and 2 the
	 * favourites.
	 */
	private void start(int page) throws Exception {
		mController = MainScreen.start(page);
		mActivity = mController.get();
	}

	private ListView favorites() {
		return (ListView) mActivity.findViewById(R.id.favorites_lv);
	}

	private TextView info() {
		return (TextView) mActivity.findViewById(R.id.favorites_tv_info);
	}

	/** Opens the favourites page and waits for its rows. */
	private void showFavorites() throws InterruptedException {
		// The click both switches the pager and starts the load; a favourites list that loads
		// empty can never satisfy this wait.
		mActivity.findViewById(R.id.action_bar_btn_favorites).performClick();
		TestSupport.idleUntil(() -> !MainScreen.names(favorites()).isEmpty());
	}

	/**
	 * Ids are stored in the order given, which the added-date sort in sortChoiceIsStoredAndApplied
	 * relies on.
	 */
	private void saveFavorites(String... ids) {
		for (String id : ids) {
			Preferences.togglePetrolStationFavorite(mActivity, id);
		}
	}

	/** Opens the details screen that a click on the list row started and taps its star. */
	private ActivityController<DetailActivity> tapStarInDetails(ListView list, int position) {
		// The view argument is null and the id repeats the position; a list with a header counts
		// the header as position 0.
		list.performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off the queue, so each call reads the next
		// activity the list started.
		Intent details = shadowOf(mActivity).getNextStartedActivity();
		// setup runs create through resume, so the details screen looks up the station in the list
		// the main screen has already loaded.
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, details).setup();
		detail.get().findViewById(R.id.details_btn_favorite).performClick();
		// Returned still resumed; callers decide whether and when to tear it down.
		return detail;
	}

	@Test
	public void starredStationsShowOnTheThirdPage() throws Exception {
		start(1);
		final ListView stations = (ListView) mActivity.findViewById(R.id.stationlist_lvPetrolStations);
		TestSupport.idleUntil(() -> !MainScreen.names(stations).isEmpty());
		// rows (after the header) by E5 price: Jet, Star, Total, Esso, Aral, ...
		for (int position : new int[] {5, 1, 4}) {
			// The star is stored on the click, so each details screen can be torn down before the
			// next row is tapped.
			tapStarInDetails(stations, position).pause().stop().destroy();
		}
		// Favourites are stored in tap order: positions 5, 1 and 4 are the fifth, first and fourth
		// rows by price, in that order.
		assertEquals(Arrays.asList("ls-aral-nord", "ls-jet-altdorfer", "ls-esso-podewils"),
				Preferences.getPetrolStationFavorites(mActivity));

		showFavorites();
		// The page orders the same three by price instead, 1,74 then 1,77 then 1,78, and not in
		// the stored tap order.
		assertEquals(Arrays.asList("JET Altdorfer Str.", "ESSO Station Podewilsstr.", "ARAL Tankstelle Nord"),
				MainScreen.names(favorites()));
		assertEquals(Arrays.asList("1,74", "1,77", "1,78"), MainScreen.rowTexts(favorites(), R.id.rowPetrolStationPrice));
	}

	@Test
	public void withoutFavoritesTheEmptyTextShows() throws Exception {
		// With nothing stored there are no rows to wait for, so the info text is checked right
		// after start.
		start(2);
		assertTrue(info().isShown());
		assertEquals(mActivity.getString(R.string.favorites_empty), info().getText().toString());
		assertEquals(0, MainScreen.names(favorites()).size());
	}

	@Test
	public void sortChoiceIsStoredAndApplied() throws Exception {
		// Set before start so that the page reads it when it builds the spinner.
		TestSupport.prefs().edit().putString("favoritessorttype", "sortByAddedDate").commit();
		start(0);
		saveFavorites("ls-aral-nord", "ls-jet-altdorfer", "ls-esso-podewils");
		showFavorites();
		Spinner sort = (Spinner) mActivity.findViewById(R.id.favorites_sp_sort);
		// sortByAddedDate is spinner position 2, and position 1 stores sortByDistance, as the
		// asserts below show.
		assertEquals(2, sort.getSelectedItemPosition());
		// Added-date order is the order in which saveFavorites stored the ids.
		assertEquals(Arrays.asList("ARAL Tankstelle Nord", "JET Altdorfer Str.", "ESSO Station Podewilsstr."),
				MainScreen.names(favorites()));

		sort.setSelection(1);
		// The spinner's selection callback runs only after the main looper is idled, so the
		// preference and rows are read after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sortByDistance", Preferences.getFavoritesSortType(mActivity));
		assertEquals(Arrays.asList("ESSO Station Podewilsstr.", "JET Altdorfer Str.", "ARAL Tankstelle Nord"),
				MainScreen.names(favorites()));
	}

	@Test
	public void rowOpensDetailsAndAStationUnstarredThereIsGone() throws Exception {
		start(0);
		saveFavorites("ls-aral-nord", "ls-jet-altdorfer");
		showFavorites();
		ListView list = favorites();
		// Unlike the station list, this list has no header, so position 0 is the first favourite.
		list.performItemClick(null, 0, 0);
		// peek leaves this intent queued; tapStarInDetails clicks the row again and takes the
		// first queued intent, which is for this same station.
		Intent details = shadowOf(mActivity).peekNextStartedActivity();
		assertEquals("ls-jet-altdorfer", details.getStringExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id"));
		// The sender name tells the details screen which list to look the station up in.
		assertEquals("FavoritesFragment", details.getStringExtra("de.zenvovo.android.tanken.view.stationlist.sender_name"));

		// The main screen is paused while the details are in front. The rows are checked straight
		// after resume without idling, so dropping the unstarred station needs no server round
		// trip.
		mController.pause();
		tapStarInDetails(list, 0);
		mController.resume();
		assertEquals(Arrays.asList("ARAL Tankstelle Nord"), MainScreen.names(favorites()));
		assertEquals(Arrays.asList("ls-aral-nord"), Preferences.getPetrolStationFavorites(mActivity));
	}

	@Test
	public void serverErrorOffersRetry() throws Exception {
		start(0);
		saveFavorites("ls-aral-nord");
		// A second, separate server, so the favourites request made with the app's session fails.
		FuelPriceServer other = FuelPriceServer.start(0);
		try {
			// a server that does not know the app's session
			TankenRestAPI.setBASE_URL(other.getBaseUrl());
			mActivity.findViewById(R.id.action_bar_btn_favorites).performClick();
			TestSupport.idleUntil(() -> info().isShown());
			assertEquals(mActivity.getString(R.string.stationlist_server_error), info().getText().toString());
		} finally {
			other.stop();
			TankenRestAPI.setBASE_URL(mServer.getBaseUrl());
		}
		// The retry goes to the restored server, so the same favourite now loads.
		View retry = mActivity.findViewById(R.id.favorites_btn_retry);
		assertTrue(retry.isShown());
		retry.performClick();
		TestSupport.idleUntil(() -> !MainScreen.names(favorites()).isEmpty());
		assertEquals(Arrays.asList("ARAL Tankstelle Nord"), MainScreen.names(favorites()));
		// A successful load hides both the retry button and the error text.
		assertTrue(!retry.isShown() && !info().isShown());
	}

	@Test
	public void answerAfterTheMainScreenIsClosedIsDropped() throws Exception {
		start(0);
		saveFavorites("ls-aral-nord");
		mActivity.findViewById(R.id.action_bar_btn_favorites).performClick();
		// The favourites request is still running when the activity is destroyed. The test has no
		// assertion and passes as long as the late answer throws nothing while idling.
		mController.pause().stop().destroy();
		TestSupport.idleAWhile();
	}
}
