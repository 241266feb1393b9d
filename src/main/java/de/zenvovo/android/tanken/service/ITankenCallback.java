/*
 * Reports that petrol stations are ready, or that a named request failed with an exception.
 */
package de.zenvovo.android.tanken.service;

public interface ITankenCallback {
	
	public void callbackPetrolStations();
	
	public void callbackServiceError(String request, Exception e);
}
