/*
 * Opens the test activity and expects the caption to be the only visible, non-empty text under its
 * fragment container, as gathered by TestSupport.visibleTexts.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import de.zenvovo.android.tanken.view.test.TestActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The test screen opens and shows its text.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

	@Test
	public void showsItsText() {
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals(Arrays.asList("Testansicht"), TestSupport.visibleTexts(test.findViewById(R.id.fragmentContainer)));
	}
}
