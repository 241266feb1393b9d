/*
 * Hosts a TestFragment through the createFragment hook of SingleFragmentActivity.
 */
package de.zenvovo.android.tanken.view.test;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class TestActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new TestFragment();
	}

}
