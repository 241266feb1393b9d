/*
 * Hosts a complaints fragment and passes it the petrol station id from the launching intent when
 * one is present.
 */
package de.zenvovo.android.tanken.view.complaints;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class ComplaintsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		
		String petrolStationId = getIntent().getStringExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id");
		
		ComplaintsFragment fragment;
		// Without the extra, the fragment is created with no station id.
		if (petrolStationId != null) {
			fragment = ComplaintsFragment.newInstance(petrolStationId);
		} else {
			fragment = new ComplaintsFragment();
			
		}
		
		return fragment;
	}
}
