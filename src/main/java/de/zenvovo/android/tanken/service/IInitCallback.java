/*
 * Reports that initialization finished, or that it failed with an exception tagged by origin.
 */
package de.zenvovo.android.tanken.service;

public interface IInitCallback {

	public void callbackInitDone();

	public void callbackInitDoneError(String origin, Exception e);
}
