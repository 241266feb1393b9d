/*
 * Hosts an InfoFragment as the only fragment of this activity.
 */
package de.zenvovo.android.tanken.view.info;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class InfoActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new InfoFragment();
	}
}
