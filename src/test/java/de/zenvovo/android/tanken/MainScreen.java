/*
 * Helpers for tests: start runs start-up and stores a start page before the main activity is
 * created, and rowTexts reads the row texts back out of a station list's adapter.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.zenvovo.android.tanken.view.stationlist.PetrolStationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the search, station list and favourites tests: a started app on a chosen page
 * of the main screen, and the station rows a list shows.
 */
public final class MainScreen {

	private MainScreen() {
	}

	/**
	 * Runs start-up against the local server (session, fix in town), then opens the main screen
	 * on the page (0 search, 1 station list, 2 favourites) as the stored start page.
	 */
	public static ActivityController<TankenActivity> start(int page) throws Exception {
		assertNotNull(TestSupport.startUp());
		// commit writes synchronously, so the value is already stored when setup creates the
		// activity and reads it.
		TestSupport.prefs().edit().putInt("startview", page).commit();
		return Robolectric.buildActivity(TankenActivity.class).setup();
	}

	/** The station names (display names) of a list's rows, in list order. */
	public static List<String> names(ListView list) {
		return rowTexts(list, R.id.rowPetrolStationRow2);
	}

	/** One text view's text of each row of a list of stations, in list order. */
	public static List<String> rowTexts(ListView list, int textViewId) {
		List<String> texts = new ArrayList<String>();
		Object adapter = list.getAdapter();
		// A ListView with headers or footers wraps its adapter; unwrapping reaches the
		// PetrolStationAdapter, and any other adapter type makes the cast below throw.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null) {
			return texts;
		}
		PetrolStationAdapter stations = (PetrolStationAdapter) adapter;
		for (int i = 0; i < stations.getCount(); i++) {
			// Passing no view to recycle makes the adapter build a fresh row for each position, so
			// rows outside the visible area are read too.
			View row = stations.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textViewId)).getText().toString());
		}
		return texts;
	}
}
