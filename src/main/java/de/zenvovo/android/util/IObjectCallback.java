package de.zenvovo.android.util;

/**
 * This interface provides an object-based callback.
 */
public interface IObjectCallback {

	/**
	 * This method is called when the task was successful.
	 * 
	 * @param object
	 *            of any type
	 */
	public void onCallbackSuccess(Object object);

	/**
	 * This method is called when the task was not successful.
	 * 
	 * @param object
	 *            of any type
	 */
	public void onCallbackFault(Object object);

}
