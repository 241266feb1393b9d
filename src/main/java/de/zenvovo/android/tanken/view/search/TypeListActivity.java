/*
 * Hosts a TypeListFragment as the only fragment of this activity, for picking the search type.
 */
package de.zenvovo.android.tanken.view.search;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class TypeListActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment createFragment() {
		return new TypeListFragment();
	}

}
