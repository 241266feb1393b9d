/*
 * Static helpers for activities and views: hiding the soft keyboard, choosing between the pre- and
 * post-Jelly Bean names for removing a global-layout listener, and converting dp to pixels. They
 * share no state, so they can be called in any order.
 */
package de.zenvovo.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class UiUtil {

	/**
	 * Hides the soft keyboard shown for the given view.
	 */
	public static void hideKeyboard(Activity activity, View view) {
		// A null activity or view makes the call do nothing instead of throwing a
		// NullPointerException.
		if (activity == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Whether the device runs Jelly Bean (API 16) or later.
	 */
	public static boolean isMinJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Removes the listener from the view's tree observer; below API 16 only the deprecated
	 * method name exists.
	 */
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Converts dp to whole pixels for the device's density.
	 */
	public static int convertDpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest whole pixel with halves going up: 3 dp at density 1.5 is 4.5 and
		// so 5 px, and 16 dp at density 2.0 is 32 px.
		return Math.round(dp * density);
	}
}
