/*
 * Checks how the settings layer stores and reads back data, using a fresh app and a live test
 * activity. It covers the background check driven by the saved leave time, string arrays kept as
 * one joined string, favourites toggled on and off, and the encrypted settings file with its
 * defaults. Every test starts from TestSupport.freshApp, which drops the cached singletons and the
 * secure store. Some tests call it again partway through, to show that values are read back from
 * storage by a new store and not from a cached one.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.view.test.TestActivity;
import de.zenvovo.android.util.BackgroundTracker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored settings the jobs rest on: the 3-minute background rule, string arrays and
 * favourites in the settings, and the encrypted settings store with its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

	/**
	 * 3 * 60 * 1000 = 180000 ms, the threshold that the background check is tested on both sides
	 * of.
	 */
	private static final long THREE_MINUTES = 3 * 60 * 1000;

	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// setup() takes the activity through create, start and resume, so it is a live context for
		// every call below.
		mActivity = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@Test
	public void backgroundMeansAwayForMoreThanThreeMinutes() {
		BackgroundTracker tracker = BackgroundTracker.getInstance(mActivity);
		// 0: never left.
		assertFalse(tracker.checkWasInBackground(mActivity));
		// The two saved times sit 5 s inside and 5 s outside the threshold: now - 175000 ms reads
		// as not backgrounded, and now - 185000 ms reads as backgrounded.
		long now = System.currentTimeMillis();
		Preferences.saveActivityLeftTime(mActivity, now - THREE_MINUTES + 5000);
		assertFalse(tracker.checkWasInBackground(mActivity));
		Preferences.saveActivityLeftTime(mActivity, now - THREE_MINUTES - 5000);
		assertTrue(tracker.checkWasInBackground(mActivity));
		// Recording a leave time of now resets the check, so an activity that has only just been
		// left does not count as away.
		tracker.setActivityLeaveTime(mActivity);
		assertFalse(tracker.checkWasInBackground(mActivity));
	}

	@Test
	public void stringArraysAreJoinedWithSectionSigns() {
		// With nothing saved, the read gives a one-element array holding "", not an empty array.
		// Saving an empty array below gives the same shape back.
		assertArrayEquals(new String[] {""}, Preferences.getSearchPreferenceBrands(mActivity));
		Preferences.saveSearchPreferenceBrands(mActivity, new String[] {"ARAL", "Shell", "JET"});
		// The raw value under the "brands" key is the items joined by the section sign U+00A7,
		// with no sign before the first item or after the last.
		assertEquals("ARAL\u00a7Shell\u00a7JET", TestSupport.prefs().getString("brands", null));
		assertArrayEquals(new String[] {"ARAL", "Shell", "JET"}, Preferences.getSearchPreferenceBrands(mActivity));
		Preferences.saveSearchPreferenceBrands(mActivity, new String[0]);
		assertArrayEquals(new String[] {""}, Preferences.getSearchPreferenceBrands(mActivity));
		Preferences.saveDisplayedMessageIds(mActivity, new String[] {"msg-2026-01-willkommen"});
		assertArrayEquals(new String[] {"msg-2026-01-willkommen"}, Preferences.getDisplayedMessageIds(mActivity));
	}

	@Test
	public void favouritesToggleAndReadBack() throws Exception {
		assertTrue(Preferences.getPetrolStationFavorites(mActivity).isEmpty());
		// The toggle returns true when it adds an id and false when it removes one, as the fourth
		// call shows for the first id.
		assertTrue(Preferences.togglePetrolStationFavorite(mActivity, "ls-aral-nord"));
		assertTrue(Preferences.togglePetrolStationFavorite(mActivity, "kumhausen-bft"));
		assertTrue(Preferences.togglePetrolStationFavorite(mActivity, "ls-star-witt"));
		assertFalse(Preferences.togglePetrolStationFavorite(mActivity, "ls-aral-nord"));
		assertFalse(Preferences.getPetrolStationIsFavorites(mActivity, "ls-aral-nord"));
		assertTrue(Preferences.getPetrolStationIsFavorites(mActivity, "kumhausen-bft"));

		// A new settings store reads them back, in the order added.
		TestSupport.freshApp();
		// freshApp cleared the cached secure store, so this read comes from storage: the removed
		// id stays gone and the others keep the order they were added in.
		assertEquals(Arrays.asList("kumhausen-bft", "ls-star-witt"), Preferences.getPetrolStationFavorites(mActivity));
	}

	@Test
	public void settingsAreStoredEncryptedAndDefaultsHold() throws Exception {
		// The server setting was written by freshApp as the local fuel-price server's base URL.
		String server = Preferences.getPreferenceServer(mActivity);
		// The server string is the assertion message, so a failure shows the value that was
		// actually read.
		assertTrue(server, server.startsWith("http://127.0.0.1:"));
		Preferences.saveSearchPreferenceMaxDistance(mActivity, 12);

		// The backing store's name is the package name plus a fixed suffix; reading it through
		// plain SharedPreferences shows the form in which values are kept.
		String name = mActivity.getPackageName() + "_secure_prefs";
		Map<String, ?> raw = mActivity.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
		// Exactly two entries, the server and the distance saved above; neither the key names nor
		// the values may show the plain setting names or the server address.
		assertEquals(2, raw.size());
		for (Map.Entry<String, ?> entry : raw.entrySet()) {
			assertFalse(entry.getKey().contains("server") || entry.getKey().contains("max_distance"));
			assertFalse(entry.getValue().toString().contains("127.0.0.1"));
		}
		// The XML file on disk is checked as well, so the address must not appear anywhere in the
		// written file.
		File file = new File(mActivity.getDataDir(), "shared_prefs/" + name + ".xml");
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("127.0.0.1"));

		TestSupport.freshApp();
		// After a new store, the saved distance reads back and every setting never written falls
		// back to the default its getter supplies.
		assertEquals(12, Preferences.getSearchPreferenceMaxDistance(mActivity));
		assertEquals(-1, Preferences.getPreferenceStartView(mActivity));
		assertEquals("E5", Preferences.getSearchPreferencePetrol(mActivity));
		assertEquals("currentlocation", Preferences.getSearchPreferenceType(mActivity));
		assertEquals(20, Preferences.getSearchPreferenceLimit(mActivity));
		// getBoolean returns the given default true only when no "unset" entry exists, so this
		// checks that nothing was stored under that key.
		assertTrue(TestSupport.prefs().getBoolean("unset", true));
	}
}
