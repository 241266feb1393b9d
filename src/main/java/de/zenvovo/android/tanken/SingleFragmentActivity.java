package de.zenvovo.android.tanken;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Shows the one fragment that createFragment supplies in the container of its own layout.
 */
public abstract class SingleFragmentActivity extends ActionBarActivity {

	/**
	 * May return null, then no fragment is added.
	 */
	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// A fragment restored with the instance state stays; a new one is added only to an empty
		// container.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragmentContainer) == null) {
			Fragment fragment = createFragment();
			if (fragment != null) {
				fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
			}
		}
	}

	/**
	 * The up arrow that the fragments show closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
