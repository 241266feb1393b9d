package de.zenvovo.android.tanken.view;

import android.support.v4.app.ListFragment;

/**
 * Base of the app's list fragments: a titled action bar with the up arrow, as TankenFragment.
 */
public class TankenListFragment extends ListFragment {

	protected void setupActionBar(String title) {
		TankenFragment.setupActionBar(this, title);
	}
}
