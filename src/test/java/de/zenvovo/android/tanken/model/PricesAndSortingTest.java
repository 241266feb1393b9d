/*
 * Checks FuelPrice's text forms and the four PetrolStation comparators, using stations built from
 * JSON shaped as the server sends it. station() assembles that JSON and Gson turns it into a
 * PetrolStation, with a registered adapter converting the coordinate array into a Location through
 * TestSupport.fix. sorted() sorts a copy of the stations and returns their ids, so each order
 * compares as a plain list.
 */
package de.zenvovo.android.tanken.model;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;

import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.model.comparator.PetrolStationAddedDateComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationDirectionWeightComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationDistanceComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationPriceComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Price texts (truncated to cents plus the third digit) and the station orders: price, distance,
 * direction weight and the date favourites were added.
 */
@RunWith(RobolectricTestRunner.class)
public class PricesAndSortingTest {

	/** Reads stations as the server sends them; locations come as [longitude, latitude]. */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Location.class,
			(JsonDeserializer<Location>) (json, type, context) -> {
				// The server lists longitude first, so index 1 is passed as fix's latitude
				// argument.
				JsonArray coordinates = json.getAsJsonArray();
				return TestSupport.fix(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
			}).create();

	private static PetrolStation station(String id, double latitude, double longitude, String prices) {
		// prices is inserted raw into latest_fuel_prices; passing "" gives an empty object.
		return GSON.fromJson("{\"_id\": \"" + id + "\", \"location\": [" + longitude + ", " + latitude
				+ "], \"latest_fuel_prices\": {" + prices + "}}", PetrolStation.class);
	}

	private static List<String> sorted(Comparator<PetrolStation> order, PetrolStation... stations) {
		// Copied because Arrays.asList returns a fixed-size view. Collections.sort is stable, so
		// stations that compare equal keep their input order.
		List<PetrolStation> list = new ArrayList<PetrolStation>(Arrays.asList(stations));
		Collections.sort(list, order);
		List<String> ids = new ArrayList<String>();
		for (PetrolStation station : list) {
			ids.add(station.get_id());
		}
		return ids;
	}

	@Test
	public void priceIsTruncatedToCentsWithTheThirdDigitApart() {
		// Each case gives the input, the shown price and the third digit. 1.999 is cut to 1,99
		// rather than rounded to 2,00, with the 9 shown apart; an input without a third digit
		// gives an empty digit text.
		String[][] cases = {{"1.999", "1,99", "9"}, {"1.5", "1,50", ""}, {"1.45", "1,45", ""}, {"2", "2,00", ""}};
		for (String[] c : cases) {
			FuelPrice price = GSON.fromJson("{\"price\": " + c[0] + "}", FuelPrice.class);
			// The input value is the assertion message, so a failing case names itself.
			assertEquals(c[0], c[2], price.getFormattedDigit());
			assertEquals(c[0], c[1], price.getFormattedPrice());
		}
	}

	@Test
	public void priceOrderPutsStationsWithoutTheFuelFirst() {
		PetrolStation dear = station("dear", 48.55, 12.15, "\"E5\": {\"price\": 1.789}");
		PetrolStation cheap = station("cheap", 48.55, 12.15, "\"E5\": {\"price\": 1.749}");
		PetrolStation noE5 = station("noE5", 48.55, 12.15, "\"Diesel\": {\"price\": 1.599}");
		// A station without the chosen fuel sorts before even the cheapest one that sells it; the
		// rest go by ascending price.
		assertEquals(Arrays.asList("noE5", "cheap", "dear"), sorted(new PetrolStationPriceComparator("E5"), dear, cheap, noE5));
	}

	@Test
	public void distanceOrderKeepsTheOrderWithoutALocation() {
		PetrolStation far = station("far", 48.60, 12.15, "");
		PetrolStation near = station("near", 48.54, 12.15, "");
		Location here = TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE);
		// Only the latitude differs: 48.54 is about 0.003° from the fix and 48.60 about 0.063°, so
		// the near station comes first.
		assertEquals(Arrays.asList("near", "far"), sorted(new PetrolStationDistanceComparator(here), far, near));
		// With no location the test expects the input order, which the stable sort keeps when all
		// stations compare equal.
		assertEquals(Arrays.asList("far", "near"), sorted(new PetrolStationDistanceComparator(null), far, near));
	}

	@Test
	public void directionOrderByWeightThenDistance() {
		PetrolStation heavy = station("heavy", 48.54, 12.15, "");
		heavy.setDirectionWeight(3);
		PetrolStation far = station("far", 48.60, 12.15, "");
		far.setDirectionWeight(1);
		PetrolStation near = station("near", 48.55, 12.15, "");
		near.setDirectionWeight(1);
		Location here = TestSupport.fix(TestSupport.LATITUDE, TestSupport.LONGITUDE);
		// Lower weight comes first. The two stations with weight 1 are split by distance, and the
		// station with weight 3 comes last even though it is nearest.
		assertEquals(Arrays.asList("near", "far", "heavy"),
				sorted(new PetrolStationDirectionWeightComparator(here), heavy, far, near));
	}

	@Test
	public void addedDateOrderFollowsTheFavouritesWithOthersFirst() {
		PetrolStation first = station("first", 48.55, 12.15, "");
		PetrolStation second = station("second", 48.55, 12.15, "");
		PetrolStation other = station("other", 48.55, 12.15, "");
		// Ids missing from the list come first; listed ids follow in list order, whatever order
		// they were passed in.
		assertEquals(Arrays.asList("other", "first", "second"), sorted(
				new PetrolStationAddedDateComparator(new ArrayList<String>(Arrays.asList("first", "second"))),
				second, first, other));
	}
}
