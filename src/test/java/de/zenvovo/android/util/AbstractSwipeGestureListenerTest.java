/*
 * Exercises swipe recognition by passing synthetic down/up event pairs straight to onFling of a
 * subclass that only records which swipe callback ran. The checks run once with the default limits
 * and once with the minimum distance and velocity lowered to 50. Taken together, the cases pin the
 * defaults at 150 px and 100 px/s.
 */
package de.zenvovo.android.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Swipe detection: a fling counts when it travels the minimum distance at the minimum speed
 * while drifting less than 100 px off its axis; horizontal is tried before vertical.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractSwipeGestureListenerTest {

	/** Records the last swipe it was told of. */
	private static class Recorder extends AbstractSwipeGestureListener {
		String mSwipe = "none";

		@Override
		protected void onSwipeLeft() {
			mSwipe = "left";
		}

		@Override
		protected void onSwipeRight() {
			mSwipe = "right";
		}

		@Override
		protected void onSwipeUp() {
			mSwipe = "up";
		}

		@Override
		protected void onSwipeDown() {
			mSwipe = "down";
		}
	}

	/**
	 * A fling from (300, 300) by dx to the right and dy upwards at the speed on both axes:
	 * the swipe seen, and whether the fling was taken.
	 */
	private static String fling(Recorder recorder, float dx, float dy, float speed) {
		MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0);
		// Screen y grows downwards, so 300 - dy turns a positive dy into an upward finger move.
		MotionEvent end = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300 - dy, 0);
		// The reset keeps a swipe recorded by an earlier fling from passing for this one.
		recorder.mSwipe = "none";
		boolean taken = recorder.onFling(start, end, speed, speed);
		// A rejected fling that ran no callback gives "none (not taken)".
		return recorder.mSwipe + (taken ? "" : " (not taken)");
	}

	@Test
	public void defaultsPickTheDirection() {
		Recorder swipes = new Recorder();
		assertEquals("right", fling(swipes, 200, -40, 500));
		// A speed of -100 still passes, as 100 does, so the check compares the velocity's size,
		// not its sign; a 99 px drift is still within the limit.
		assertEquals("left", fling(swipes, -150, 99, -100));
		assertEquals("up", fling(swipes, 40, 200, 500));
		assertEquals("down", fling(swipes, -99, -150, -100));
		// too short, too slow, too far off both axes
		assertEquals("none (not taken)", fling(swipes, 149, 0, 500));
		assertEquals("none (not taken)", fling(swipes, 0, 200, 99));
		// Both axes travel far enough here, but each drifts exactly 100 px off the other, so
		// neither direction is accepted.
		assertEquals("none (not taken)", fling(swipes, 200, 100, 500));
	}

	@Test
	public void thresholdsAsTheStationListSetsThem() {
		Recorder swipes = new Recorder();
		swipes.setSwipeMinDistance(50);
		swipes.setSwipeThresholdVelocity(50);
		// With both limits at 50, exactly 50 px at 50 px/s is accepted: the limits are inclusive.
		assertEquals("up", fling(swipes, 0, 50, 50));
		assertEquals("none (not taken)", fling(swipes, 0, 49, 500));
		assertEquals("none (not taken)", fling(swipes, 0, 80, 49));
	}
}
