package de.zenvovo.android.tanken.view;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's fragments: a titled action bar with the up arrow, which closes the screen
 * (SingleFragmentActivity).
 */
public class TankenFragment extends Fragment {

	protected void setupActionBar(String title) {
		setupActionBar(this, title);
	}

	/**
	 * Shows the title on the hosting activity's support action bar with the up arrow.
	 */
	static void setupActionBar(Fragment fragment, String title) {
		ActionBar actionBar = ((ActionBarActivity) fragment.getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
