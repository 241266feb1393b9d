/*
 * Checks the main screen's search page. The fuel, brand and search type pickers are started for a
 * result, driven under Robolectric, and their result is delivered back by hand. The postcode
 * field, radius seek bar and search button are driven through their views and checked against the
 * stored preferences. Each test starts from freshApp and opens the main screen on page 0. Where a
 * test needs a given search type or postcode, the preferences are set before the start. A Geocoder
 * shadow gives the location lookup a fixed postcode to answer with.
 */
package de.zenvovo.android.tanken.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zenvovo.android.tanken.MainScreen;
import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.Preferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The search page: the fuel, brand and search type pickers hand their choice back to the
 * page, which stores and shows it; the postcode rule, the radius seek bar and the search button;
 * the postcode looked up from the location when the postcode search has none.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set by startSearchPage; pick pauses and resumes it around each delivered result.
	 */
	private ActivityController<TankenActivity> mController;
	private TankenActivity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	private void startSearchPage() throws Exception {
		mController = MainScreen.start(0);
		mActivity = mController.get();
	}

	/**
	 * Reads a TextView's current text as a String, for comparing the labels the page shows.
	 */
	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the row that opens a picker, clicks the picker's list row and hands its result back
	 * to the main screen while it is paused, as the system does; returns the picker.
	 */
	private FragmentActivity pick(int rowId, Class<? extends FragmentActivity> pickerClass, int position) {
		// The row click starts the picker for a result; Robolectric only queues it, so the intent
		// is read from the shadow.
		mActivity.findViewById(rowId).performClick();
		IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
		// setup runs the picker through resume so that its list fragment exists.
		FragmentActivity picker = Robolectric.buildActivity(pickerClass, started.intent).setup().get();
		ListFragment list = (ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// Clicking a row sets the picker's result and finishes it, which the next line checks.
		shadowOf(list.getListView()).performItemClick(position);
		assertTrue(picker.isFinishing());
		mController.pause();
		// receiveResult hands the picker's code and data to the main screen's onActivityResult
		// while it is paused; the labels are checked after the resume.
		shadowOf(mActivity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		mController.resume();
		return picker;
	}

	@Test
	public void pickersHandTheirChoiceToTheSearchPage() throws Exception {
		startSearchPage();
		// After freshApp the defaults are E5, all brands and the current location, and that search
		// type hides the postcode row.
		assertEquals(Arrays.asList("Super E5", "Alle", "Aktueller Standort"),
				Arrays.asList(text(R.id.tvSearchGas), text(R.id.tvSearchBrand), text(R.id.tvSearchType)));
		assertEquals(View.GONE, mActivity.findViewById(R.id.tableRowPlz).getVisibility());

		// Fuel position 2 is Diesel; the result both updates the label and stores the preference.
		Intent fuel = shadowOf(pick(R.id.tableRowGas, PetrolListActivity.class, 2)).getResultIntent();
		assertEquals("Diesel", fuel.getStringExtra("EXTRA_PETROLTYPE"));
		assertEquals("Diesel", text(R.id.tvSearchGas));
		assertEquals("Diesel", Preferences.getSearchPreferencePetrol(mActivity));

		Intent brand = shadowOf(pick(R.id.tableRowBrand, BrandListActivity.class, 1)).getResultIntent();
		// Brand position 1 yields a one-element array; the extra holds the upper-case name while
		// the label shows it in mixed case.
		assertEquals(Arrays.asList("ARAL"), Arrays.asList(brand.getStringArrayExtra("EXTRA_BRANDNAMES")));
		assertEquals("Aral", text(R.id.tvSearchBrand));

		Intent type = shadowOf(pick(R.id.tableRowType, TypeListActivity.class, 1)).getResultIntent();
		// The extra carries the short key plz while the label shows the long name; choosing it
		// makes the postcode row visible.
		assertEquals("plz", type.getStringExtra("EXTRA_SEARCHTYPENAME"));
		assertEquals("Postleitzahl", text(R.id.tvSearchType));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tableRowPlz).getVisibility());
	}

	@Test
	public void postcodeRadiusAndSearchButton() throws Exception {
		// The plz type shows the postcode row, and the stored postcode is what the field starts
		// with.
		TestSupport.prefs().edit().putString("type", "plz").putString("postcode", "84036").commit();
		startSearchPage();
		EditText postcode = (EditText) mActivity.findViewById(R.id.SearchEtPlz);
		assertEquals("84036", postcode.getText().toString());

		int error = mActivity.getResources().getColor(R.color.text_error);
		// Four digits, a code starting with 00 and six digits all turn the text to the error
		// colour; the message argument names the failing input.
		for (String wrong : new String[] {"8403", "00999", "840361"}) {
			postcode.setText(wrong);
			assertEquals(wrong, error, postcode.getCurrentTextColor());
		}
		// Invalid input is never stored, so the last valid postcode remains.
		assertEquals("84036", Preferences.getSearchPreferencePostcode(mActivity));
		// "Suchen" with an invalid postcode stays on the search page, not on the saved postcode.
		mActivity.findViewById(R.id.btnSearch).performClick();
		// Page 0 is still the current pager page.
		assertEquals(0, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(error, postcode.getCurrentTextColor());
		// A valid five-digit code restores the normal colour and is stored at once, without a
		// search click.
		postcode.setText("01234");
		assertEquals(mActivity.getResources().getColor(R.color.text_important_dark), postcode.getCurrentTextColor());
		assertEquals("01234", Preferences.getSearchPreferencePostcode(mActivity));

		SeekBar radius = (SeekBar) mActivity.findViewById(R.id.sbRadius);
		assertEquals("5km", text(R.id.tvSearchKm));
		// A touch on the last pixel moves the bar to its maximum, shown as 15km and stored as 15;
		// the far left stores 1, so the range is 1 to 15 km.
		touch(radius, radius.getWidth() - 1);
		assertEquals("15km", text(R.id.tvSearchKm));
		assertEquals(15, Preferences.getSearchPreferenceMaxDistance(mActivity));
		touch(radius, 0);
		assertEquals(1, Preferences.getSearchPreferenceMaxDistance(mActivity));

		mActivity.findViewById(R.id.btnSearch).performClick();
		// With a valid postcode, the search moves the pager to page 1, the station list.
		assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
	}

	/** A tap (down and up) at x on the view. */
	private static void touch(View view, float x) {
		// Both events carry the same down time, as one gesture needs, with the up 50 ms after the
		// down.
		long now = SystemClock.uptimeMillis();
		// The vertical middle, so that the touch falls on the bar's track.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The device's geocoder: Robolectric's own answers only the instance a test holds, and the
	 * app makes its own, so this one knows the postcode of every place in town.
	 */
	@Implements(Geocoder.class)
	public static class TownGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.GERMANY);
			address.setPostalCode("84028");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = TownGeocoder.class)
	public void postcodeSearchWithoutPostcodeLooksItUpFromTheLocation() throws Exception {
		// A plz search with no stored postcode, so the page looks one up from the location when it
		// starts.
		TestSupport.prefs().edit().putString("type", "plz").commit();
		startSearchPage();
		final EditText postcode = (EditText) mActivity.findViewById(R.id.SearchEtPlz);
		// The lookup finishes after start, so the test idles until the field shows the shadow's
		// postcode; the postcode found is also stored.
		TestSupport.idleUntil(() -> postcode.getText().toString().equals("84028"));
		assertEquals("84028", Preferences.getSearchPreferencePostcode(mActivity));
	}
}
