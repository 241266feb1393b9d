/*
 * Drives a PullTriggerListView laid out at 480x800 in a Robolectric activity, sending raw touch
 * events and counting the listener's onPulling, onPullTrigger and onHeaderClick calls. Time-based
 * behaviour is checked by stepping the paused main looper's clock by hand. Because of that, the
 * delayed header reset only happens when a test advances it.
 */
package de.zenvovo.android.util.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pull trigger of the station list: a pull down at the top beyond 5 % of the list's height
 * (finger travel damped by 1.8) fires on release, then the list ignores touches for 500 ms;
 * a tap on the header spacer counts as one header click.
 */
@RunWith(RobolectricTestRunner.class)
public class PullTriggerListViewTest {

	private PullTriggerListView mList;
	/**
	 * These counters are bumped by the listener registered in setUp; JUnit makes a new instance
	 * per test, so each test starts them at zero.
	 */
	private int mPulling;
	private int mTriggers;
	private int mHeaderClicks;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new PullTriggerListView(activity);
		mList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		mList.setPullTriggerListener(new PullTriggerListView.PullTriggerListener() {
			@Override
			public void onHeaderClick() {
				mHeaderClicks++;
			}

			@Override
			public void onPulling() {
				mPulling++;
			}

			@Override
			public void onPullTrigger() {
				mTriggers++;
			}
		});
		mList.setupSpacer(300, null);
		// 800 px high: the trigger needs a margin above 40 px
		activity.setContentView(mList, new ViewGroup.LayoutParams(480, 800));
		// Running the queued main-looper work lays the list out, so getHeight is 800 rather than 0
		// when the threshold, 5 % of the height, is used.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(800, mList.getHeight());
	}

	/** A finger put down at y 100, moved down by the distance and lifted. */
	private void pull(float distance) {
		// The events go straight to onTouchEvent, so no parent interception or dispatch is
		// involved.
		mList.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		mList.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100 + distance, 0));
		mList.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 100 + distance, 0));
	}

	@Test
	public void pullBeyondTheThresholdTriggersOnRelease() {
		// 70 px travel is a 39 px margin, 80 px a 44 px one
		pull(70);
		// 70 / 1.8 is about 38.9, which stays under 40 (5 % of 800), so the release does not fire.
		assertEquals(0, mTriggers);
		pull(80);
		// The count stays at one after both pulls, so the 39 px pull never reported pulling
		// either.
		assertEquals(1, mPulling);
		assertEquals(1, mTriggers);

		// pulled: touches are ignored until the header resets after 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		pull(200);
		assertEquals(1, mTriggers);
		// One more millisecond reaches 500 ms and lets the delayed reset run, after which the same
		// pull fires again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		pull(200);
		assertEquals(2, mTriggers);
	}

	@Test
	public void tapOnTheHeaderSpacerIsOneHeaderClick() {
		// The first laid-out row is the header, and the spacer is its first child.
		View spacer = ((ViewGroup) mList.getChildAt(0)).getChildAt(0);
		spacer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 1 px drift between down and up still counts as a tap.
		spacer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 11, 10, 0));
		spacer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 11, 10, 0));
		assertEquals(1, mHeaderClicks);
		assertEquals(0, mTriggers);
	}
}
