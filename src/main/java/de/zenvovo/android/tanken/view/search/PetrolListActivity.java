/*
 * Hosts a PetrolListFragment as the only fragment of this activity, for picking one petrol type.
 */
package de.zenvovo.android.tanken.view.search;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class PetrolListActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PetrolListFragment();
	}

}
