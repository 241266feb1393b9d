package de.zenvovo.android.tanken.view.splash;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

/**
 * The launcher: hosts the SplashscreenFragment, which runs the start-up.
 */
public class SplashscreenActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SplashscreenFragment();
	}
}
