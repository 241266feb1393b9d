/*
 * Tells a caller whether a complaint succeeded or failed with an exception.
 */
package de.zenvovo.android.tanken.service;

public interface IComplaintCallback {
	
	public void callbackComplaint();
	
	public void callbackComplaintError(Exception e);
}
