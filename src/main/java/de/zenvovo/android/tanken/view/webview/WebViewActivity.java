/*
 * Builds a WebViewFragment from the uri and title extras of the launching intent. If the uri is
 * absent, the activity finishes and returns no fragment. The title may be null.
 */
package de.zenvovo.android.tanken.view.webview;

import android.support.v4.app.Fragment;

import de.zenvovo.android.tanken.SingleFragmentActivity;

public class WebViewActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		final String uri = getIntent().getStringExtra("de.zenvovo.android.tanken.view.webview.uri");
		final String title = getIntent().getStringExtra("de.zenvovo.android.tanken.view.webview.title");
		if (uri != null) {
			return WebViewFragment.newInstance(uri, title);
		} else {
			finish();
			return null;
		}
	}

}
