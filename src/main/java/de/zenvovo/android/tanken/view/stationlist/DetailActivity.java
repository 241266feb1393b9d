/*
 * Builds the single DetailFragment this activity hosts, using two string extras from the launching
 * intent.
 */
package de.zenvovo.android.tanken.view.stationlist;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

/**
 * Activity hosting {@link DetailFragment} for a selected petrol station.
 */
public class DetailActivity extends SingleFragmentActivity {

	/** {@inheritDoc}
	 * @see de.zenvovo.android.tanken.SingleFragmentActivity#createFragment()
	 */

	@Override
	protected Fragment createFragment() {
		DetailFragment fragment = null;
		String petrolStationId = getIntent().getStringExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id");
		String senderName = getIntent().getStringExtra("de.zenvovo.android.tanken.view.stationlist.sender_name");
		// With a station id, the factory gets the id and the sender name, which may be null.
		// Without an id, the plain constructor is used.
		if (petrolStationId != null) {
			fragment = DetailFragment.newInstance(senderName, petrolStationId);
		} else {
			fragment = new DetailFragment();
		}		
		return fragment;
	}
}
