/*
 * Opens DetailActivity under Robolectric after loading the list it reads from, then checks its
 * text rows, prices, map and buttons. openDetails runs start-up and builds the controller, so that
 * its activity can serve as context. It then loads stations through TankenManager, either near the
 * location or by the stored favourite ids, and waits for the load callback. Only then does it run
 * setup, because the screen looks its station up in the manager's loaded list and leaves for the
 * splash screen when the station isn't there. setUp fixes the Joda-Time clock and tearDown resets
 * it.
 */
package de.zenvovo.android.tanken.view.stationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.FuelPrice;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.complaints.ComplaintsActivity;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Station details: a station of the loaded list with its address, open state, distance and
 * direction, the three prices, the map marker, and the favourite, navigation and report buttons;
 * a station that isn't in the list goes back to the splash screen. The app's clock stands at a
 * Wednesday noon, so the opening hours are fixed.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Intent extra keys that the details screen reads; the list pages put the same strings on
	 * their intents.
	 */
	private static final String EXTRA_ID = "de.zenvovo.android.tanken.view.stationlist.petrol_station_id";
	private static final String EXTRA_SENDER = "de.zenvovo.android.tanken.view.stationlist.sender_name";

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// Only the Joda-Time clock is fixed; the server's prices carry their own timestamp, which
		// is why the update date below is read from the model.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 1, 8, 12, 0).getMillis());
	}

	@After
	public void tearDown() {
		// The Joda-Time clock is static, so it is reset to keep the fixed time out of later tests.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Opens the details of the station as the sender's list holds it: after start-up the list is
	 * loaded (station list: near the fix; favourites: by the stored ids) with the details screen
	 * as the loading activity, then the screen is shown.
	 */
	private static Activity openDetails(String id, String sender, boolean load) throws Exception {
		TestSupport.startUp();
		Intent intent = new Intent(TestSupport.context(), DetailActivity.class)
				.putExtra(EXTRA_ID, id).putExtra(EXTRA_SENDER, sender);
		// buildActivity creates the instance without running its lifecycle, so controller.get()
		// can serve as the context for the load before onCreate.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent);
		TestSupport.LoadCallback callback = new TestSupport.LoadCallback();
		TankenManager manager = TankenManager.getInstance(controller.get());
		// For the favourites sender the id is starred first, because that load fetches only the
		// stored ids; the call must return true.
		if (load && sender.equals("FavoritesFragment")) {
			Preferences.togglePetrolStationFavorite(controller.get(), id);
			assertTrue(manager.loadPetrolStationsById(callback, controller.get()));
		} else if (load) {
			manager.loadPetrolStationWithParameters(callback, controller.get(), null, null);
		}
		// With load false the manager holds no list, which the splash-screen test relies on.
		if (load) {
			TestSupport.idleUntil(() -> callback.mLoaded);
		}
		// The create-to-resume lifecycle runs only now, once the list is in place.
		return controller.setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the manager's loaded list in order and throws AssertionError with the id, so a
	 * missing station fails the test by name.
	 */
	private static PetrolStation station(String id) {
		for (PetrolStation station : TankenManager.getInstance(TestSupport.context()).getPetrolStations()) {
			if (station.get_id().equals(id)) {
				return station;
			}
		}
		throw new AssertionError(id);
	}

	/** The resource of the star drawn in front of the favourite button's text. */
	private static int starOf(Activity activity) {
		TextView button = (TextView) activity.findViewById(R.id.details_btn_favorite);
		// The star is an ImageSpan over the first character of the laid-out text; getSpans(0, 1)
		// finds it, and the shadow reports the drawable resource it was made from.
		ImageSpan[] icons = ((Spanned) button.getLayout().getText()).getSpans(0, 1, ImageSpan.class);
		return shadowOf(icons[0].getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheStationOfTheList() throws Exception {
		Activity details = openDetails("ls-avia-laendgasse", "StationListFragment", true);

		assertEquals("AVIA Tankstelle Altstadt", text(details, R.id.details_tv_row1));
		assertEquals("Ländgasse 88", text(details, R.id.details_tv_row2));
		assertEquals("84028 Landshut", text(details, R.id.details_tv_row3));
		// Row 4 joins the open state, the distance with one decimal and the compass direction in
		// one string.
		assertEquals("Geöffnet bis 22:00 Entfernung: 0.8 km SW", text(details, R.id.details_tv_row4));

		// E5 (the default fuel) is highlighted, the others are not
		assertEquals("Super E5", text(details, R.id.details_tvPetrolType1));
		assertEquals("1,80", text(details, R.id.details_tvPetrolValue1));
		// A price is split into the value with two decimals and its last digit in its own view, so
		// 1,80 and 9 show 1,809.
		assertEquals("9", text(details, R.id.details_tvPetrolDigit1));
		assertEquals("1,74", text(details, R.id.details_tvPetrolValue2));
		assertEquals("1,67", text(details, R.id.details_tvPetrolValue3));
		int highlight = details.getResources().getColor(R.color.highlight_mid);
		// The chosen fuel's price takes the highlight colour; the third price keeps the normal
		// dark text.
		assertEquals(highlight, ((TextView) details.findViewById(R.id.details_tvPetrolValue1)).getCurrentTextColor());
		assertEquals(details.getResources().getColor(R.color.text_important_dark),
				((TextView) details.findViewById(R.id.details_tvPetrolValue3)).getCurrentTextColor());
		// the prices are from the server's "now", another day than the app's clock
		FuelPrice e10 = station("ls-avia-laendgasse").getLatest_fuel_prices().get("E10");
		// The expected text is formatted from the model's price, so the check holds whatever time
		// the server stamps.
		assertEquals("Aktualisiert: " + e10.getDate().toString("dd.MM. HH:mm"), text(details, R.id.details_tvPetrolDate2));

		// one price marker; the camera shows the station and the own position
		SupportMapFragment map = (SupportMapFragment) ((DetailActivity) details).getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer).getChildFragmentManager()
				.findFragmentById(R.id.details_map_container);
		// The map fragment's view has one child per drawn marker.
		ViewGroup markers = (ViewGroup) map.getView();
		assertEquals(1, markers.getChildCount());
		// A positive intrinsic width shows that the marker's image was actually made.
		assertTrue(((ImageView) markers.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
		LatLng centre = map.getMap().getCameraPosition().target;
		// The camera centre is the midpoint of the test location and the station's coordinates, to
		// within 1e-6 degrees.
		assertEquals((TestSupport.LATITUDE + 48.5338) / 2, centre.latitude, 1e-6);
		assertEquals((TestSupport.LONGITUDE + 12.1421) / 2, centre.longitude, 1e-6);
	}

	@Test
	public void showsOpenAllDayAndClosedFromTheFavourites() throws Exception {
		Activity allDay = openDetails("ls-aral-nord", "StationListFragment", true);
		assertTrue(text(allDay, R.id.details_tv_row4).startsWith("24 Stunden geöffnet Entfernung: 1.8 km N"));

		// closed stations are only in the favourites (the station list keeps open ones)
		TestSupport.freshApp();
		Activity closed = openDetails("kumhausen-bft", "FavoritesFragment", true);
		assertTrue(text(closed, R.id.details_tv_row4).startsWith("Geschlossen Entfernung:"));
		// from the favourites, the star also takes the station out of their list and back
		List<PetrolStation> favourites = TankenManager.getInstance(closed).getPetrolStationFavorites();
		closed.findViewById(R.id.details_btn_favorite).performClick();
		// The first click removes the station from that list, and the second puts it back.
		assertTrue(favourites.isEmpty());
		closed.findViewById(R.id.details_btn_favorite).performClick();
		assertEquals("kumhausen-bft", favourites.get(0).get_id());
	}

	@Test
	public void buttonsToggleTheFavouriteNavigateAndReport() throws Exception {
		Activity details = openDetails("ls-aral-nord", "StationListFragment", true);
		// The star is off before any click, since freshApp leaves no favourites.
		assertEquals(R.drawable.ic_star_off, starOf(details));

		details.findViewById(R.id.details_btn_favorite).performClick();
		assertTrue(Preferences.getPetrolStationIsFavorites(details, "ls-aral-nord"));
		assertEquals(R.drawable.ic_star_on, starOf(details));
		details.findViewById(R.id.details_btn_favorite).performClick();
		assertFalse(Preferences.getPetrolStationIsFavorites(details, "ls-aral-nord"));
		assertEquals(R.drawable.ic_star_off, starOf(details));

		details.findViewById(R.id.details_btn_navigation).performClick();
		Intent navigation = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The navigation URI puts the street, the postcode and town, and the country after daddr,
		// with the spaces unencoded.
		assertEquals("http://maps.google.com/maps?daddr=Niedermayerstr. 54,84036 Landshut,Deutschland",
				navigation.getDataString());

		details.findViewById(R.id.details_btnError).performClick();
		Intent report = shadowOf(details).getNextStartedActivity();
		assertEquals(ComplaintsActivity.class.getName(), report.getComponent().getClassName());
		// The report screen receives the same id extra key as the details screen.
		assertEquals("ls-aral-nord", report.getStringExtra(EXTRA_ID));
	}

	@Test
	public void unknownStationOrNoListGoesBackToTheSplashScreen() throws Exception {
		// An id that is not in the loaded list starts the splash screen and finishes the details
		// screen.
		Activity unknown = openDetails("no-such-station", "StationListFragment", true);
		assertEquals(SplashscreenActivity.class.getName(),
				shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
		assertTrue(unknown.isFinishing());

		TestSupport.freshApp();
		// With load false nothing is loaded, so even a station that exists goes back to the splash
		// screen.
		Activity notLoaded = openDetails("ls-aral-nord", "StationListFragment", false);
		assertEquals(SplashscreenActivity.class.getName(),
				shadowOf(notLoaded).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notLoaded.isFinishing());
	}
}
