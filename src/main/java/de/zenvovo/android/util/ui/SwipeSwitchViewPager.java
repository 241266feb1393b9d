/*
 * A ViewPager whose swipe paging starts off and is switched by setSwipeEnabled. While off, both
 * onInterceptTouchEvent and onTouchEvent return false without calling the pager. Touches then go
 * to the pages' own views, and pages change only through code.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeSwitchViewPager extends ViewPager {

    private boolean swipeEnabled;

    public SwipeSwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(swipeEnabled)
            return super.onTouchEvent(event);

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(swipeEnabled)
            return super.onInterceptTouchEvent(event);

        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

}
