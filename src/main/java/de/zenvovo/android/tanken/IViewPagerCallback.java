/*
 * Callback for moving a pager to a page, given by its position.
 */
package de.zenvovo.android.tanken;

public interface IViewPagerCallback {
	public void setViewPagerCurrentItem(int position);
}
