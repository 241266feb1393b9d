/*
 * Tests GeoUtil's distance and direction results by placing points about 1 km from a fixed origin
 * at multiples of 45 degrees. One test checks the sector names, and another checks four direction
 * weightings whose rankings are written out per compass point.
 */
package de.zenvovo.android.util.geo;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import de.zenvovo.android.tanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Distance and direction texts and the direction weights that the station list sorts by.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

	private static final Location ORIGIN = TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE);

	/** A point about 1 km from the origin in the direction of the bearing (degrees). */
	private static Location towards(double bearing) {
		// A longitude degree shrinks by cos(latitude), so dividing the east offset by it keeps
		// both offsets near 0.01 degrees of arc, about 1.1 km, and the bearing true.
		double b = Math.toRadians(bearing);
		return TestSupport.fix(TestSupport.LATITUDE + 0.01 * Math.cos(b),
				TestSupport.LONGITUDE + 0.01 * Math.sin(b) / Math.cos(Math.toRadians(TestSupport.LATITUDE)));
	}

	@Test
	public void distanceInKilometres() {
		// Equal points give "0 km" with no decimal; the other distance shows one decimal with a
		// point as separator.
		assertEquals("0 km", GeoUtil.getFormattedDistanceInKm(ORIGIN, ORIGIN));
		assertEquals("1.8 km", GeoUtil.getFormattedDistanceInKm(ORIGIN, TestSupport.fix(48.553, 12.158)));
	}

	@Test
	public void directionInEightSectors() {
		// The labels are German abbreviations, so east is "O" and south-east "SO".
		String[] expected = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};
		for (int i = 0; i < 8; i++) {
			assertEquals(expected[i], GeoUtil.getDirection(ORIGIN, towards(i * 45), TestSupport.context()));
		}
		// 350 degrees still counts as N, so the north sector reaches past 0 degrees and wraps
		// around 360.
		assertEquals("N", GeoUtil.getDirection(ORIGIN, towards(350), TestSupport.context()));
		// A missing end gives an empty text, not an exception.
		assertEquals("", GeoUtil.getDirection(null, ORIGIN, TestSupport.context()));
		assertEquals("", GeoUtil.getDirection(ORIGIN, null, TestSupport.context()));
	}

	/**
	 * Each row ranks the sectors outward from its own compass point: 0 for that sector, then the
	 * clockwise neighbour before the counter-clockwise one, up to 7 for the opposite sector
	 * (north: NE 1, NW 2, E 3, W 4).
	 */
	@Test
	public void directionWeightsRankBySectorFromEachCompassPoint() {
		// sectors N, NE, E, SE, S, SW, W, NW
		int[] north = {0, 1, 3, 5, 7, 6, 4, 2};
		int[] east = {4, 2, 0, 1, 3, 5, 7, 6};
		int[] south = {7, 6, 4, 2, 0, 1, 3, 5};
		int[] west = {3, 5, 7, 6, 4, 2, 0, 1};
		for (int i = 0; i < 8; i++) {
			Location to = towards(i * 45);
			assertEquals("north " + i, north[i], GeoUtil.getDirectionWeightedByNorth(ORIGIN, to));
			assertEquals("east " + i, east[i], GeoUtil.getDirectionWeightedByEast(ORIGIN, to));
			assertEquals("south " + i, south[i], GeoUtil.getDirectionWeightedBySouth(ORIGIN, to));
			assertEquals("west " + i, west[i], GeoUtil.getDirectionWeightedByWest(ORIGIN, to));
		}
	}
}
