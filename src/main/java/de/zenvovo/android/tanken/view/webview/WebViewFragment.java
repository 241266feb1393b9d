package de.zenvovo.android.tanken.view.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.view.TankenFragment;

/**
 * Shows the page at a uri (such as the imprint in the app's assets) with its title in the action
 * bar.
 */
public class WebViewFragment extends TankenFragment {

	public static WebViewFragment newInstance(String uri, String title) {
		Bundle args = new Bundle();
		args.putString("URI", uri);
		args.putString("TITLE", title);

		WebViewFragment f = new WebViewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar(getArguments().getString("TITLE"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		WebView webView = (WebView) v.findViewById(R.id.webview_wv);
		webView.loadUrl(getArguments().getString("URI"));
		return v;
	}
}
