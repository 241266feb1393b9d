/*
 * Sorts fling gestures into left, right, up or down swipes and passes each to an abstract callback
 * for subclasses. A fling counts as a swipe only when it travels far enough, fast enough and close
 * enough to one axis.
 */
package de.zenvovo.android.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class AbstractSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Minimum travel in pixels along the swipe axis. swipeMaxOfPath limits the drift along the
	 * other axis.
	 */
	private int swipeMinDistance = 150;
	private int swipeMaxOfPath = 100; /* Default */
	private int swipeThresholdVelocity = 100; /* Default */

	public AbstractSwipeGestureListener() {
		super();
	}

	public void setSwipeMinDistance(final int swipeMinDistance) {
		this.swipeMinDistance = swipeMinDistance;
	}

	/**
	 * The implementation code for different actions.
	 */
	protected abstract void onSwipeLeft();

	/**
	 * Each of these callbacks runs at most once per fling, and only when onFling accepts the
	 * gesture.
	 */
	protected abstract void onSwipeRight();

	protected abstract void onSwipeUp();

	protected abstract void onSwipeDown();

	public void setSwipeThresholdVelocity(final int swipeThresholdVelocity) {
		this.swipeThresholdVelocity = swipeThresholdVelocity;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		boolean result = true;

		final float diffAbsX = e2.getX() - e1.getX();
		final float diffAbsY = e1.getY() - e2.getY();

		if (Math.abs(diffAbsY) < AbstractSwipeGestureListener.this.swipeMaxOfPath
				&& Math.abs(velocityX) >= AbstractSwipeGestureListener.this.swipeThresholdVelocity
				&& Math.abs(diffAbsX) >= AbstractSwipeGestureListener.this.swipeMinDistance) {
			if (diffAbsX > 0) {
				onSwipeRight();
			} else {
				onSwipeLeft();
			}
		} else if (Math.abs(diffAbsX) < AbstractSwipeGestureListener.this.swipeMaxOfPath
				&& Math.abs(velocityY) >= AbstractSwipeGestureListener.this.swipeThresholdVelocity
				&& Math.abs(diffAbsY) >= AbstractSwipeGestureListener.this.swipeMinDistance) {
			if (diffAbsY > 0) {
				onSwipeUp();
			} else {
				onSwipeDown();
			}
		} else {
			result = false;
		}

		return result;
	}

}
