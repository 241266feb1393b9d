/*
 * Checks IabResult's message. The assertions expect the bare description for a null or blank
 * message and "message (response: description)" otherwise, with the out-of-range codes 9 and -1
 * both described as "Unknown".
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zenvovo.android.util.inapppurchaseutil.IabResult;

import org.junit.Test;

/**
 * The billing result text: the message carries the response code's description, also for
 * an unknown code.
 */
public class IabResultTest {

	@Test
	public void messageCarriesTheResponseDescription() {
		IabResult ok = new IabResult(0, null);
		assertEquals("OK", ok.getMessage());
		assertTrue(ok.isSuccess());

		IabResult owned = new IabResult(7, "Kauf fehlgeschlagen");
		assertEquals("Kauf fehlgeschlagen (response: Item Already Owned)", owned.getMessage());
		assertTrue(owned.isFailure());

		assertEquals("Unknown", new IabResult(9, " ").getMessage());
		assertEquals("x (response: Unknown)", new IabResult(-1, "x").getMessage());
	}
}
