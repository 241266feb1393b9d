/*
 * Checks the rating prompt by launching TankenActivity repeatedly and rewriting the stored
 * "ratemyapp_first_launch" and "ratemyapp_alert_enabled" preferences between launches. The dialog
 * is found as the fragment tagged "ratemyapp". click opens it from the menu and presses a button,
 * running the main looper before and after so that the dialog is shown and then dismissed.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rating prompt: shown on the third launch once two days have passed since the first,
 * at once through "rate" in the menu, and what each of its buttons does.
 */
@RunWith(RobolectricTestRunner.class)
public class RateMyAppTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
	}

	@Test
	public void dialogComesOnTheThirdLaunchTwoDaysOn() {
		assertNull(dialog(launch()));
		// Moves the first launch back by two days and one minute, 172,860,000 ms, so the time
		// condition is met; the second launch still gets no dialog because of the launch count.
		mPrefs.edit().putLong("ratemyapp_first_launch", System.currentTimeMillis() - 2 * DAY - 60000).commit();
		assertNull(dialog(launch()));

		// The third launch meets both conditions, and the shown dialog carries the rate_title
		// string.
		assertNotNull(dialog(launch()));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals(TestSupport.context().getString(R.string.rate_title), shadowOf(shown).getTitle().toString());
	}

	@Test
	public void eachButtonLeadsToItsIntentOrSetting() {
		Activity main = launch();
		// The first launch shows no dialog, so each button is reached through the menu instead.
		assertNull(dialog(main));

		click(main, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the app's market page and turns the prompt off.
		assertEquals("market://details?id=de.zenvovo.android.tanken", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(mPrefs.getBoolean("ratemyapp_alert_enabled", true));

		// Setting the first launch to 0 makes the neutral button's reset visible: afterwards the
		// value must lie within the last 60 s, and no activity may be started.
		mPrefs.edit().putLong("ratemyapp_first_launch", 0).commit();
		click(main, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(System.currentTimeMillis() - mPrefs.getLong("ratemyapp_first_launch", 0) < 60000);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The prompt is switched back on so that the negative button's effect can be seen: it
		// opens a mail to app_email and turns the prompt off again.
		mPrefs.edit().putBoolean("ratemyapp_alert_enabled", true).commit();
		click(main, DialogInterface.BUTTON_NEGATIVE);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + main.getString(R.string.app_email), mail.getDataString());
		assertFalse(mPrefs.getBoolean("ratemyapp_alert_enabled", true));
	}

	private static Activity launch() {
		return Robolectric.buildActivity(TankenActivity.class).setup().get();
	}

	private static Object dialog(Activity activity) {
		return activity.getFragmentManager().findFragmentByTag("ratemyapp");
	}

	/** "Rate" in the menu shows the dialog at once; then the button is pressed. */
	private static void click(Activity main, int button) {
		shadowOf(main).clickMenuItem(R.id.action_rate);
		// Running the looper carries out the posted work that shows the dialog before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		shown.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
	}
}
