/*
 * Tests OpeningTimes directly by fixing Joda-Time's clock and building arrays of periods. It then
 * checks the same rules end to end through TankenManager's station search against the local
 * server, and calls the private holiday check through reflection. times() always evaluates
 * isOpenNow before returning, so every test reads the getters after that evaluation. tearDown puts
 * the system clock back, so that later tests do not run at a fixed time.
 */
package de.zenvovo.android.tanken.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.TestSupport;
import de.zenvovo.android.tanken.service.TankenManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Whether a station is open now and until when: the periods of the day (start inclusive, end
 * exclusive, "00:00" as end of day, one 00:00-00:00 period as 24 h), the public-holiday periods,
 * and the holiday calendar by state code. The app's clock is set to fixed times.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningTimesTest {

	@After
	public void tearDown() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Sets the app's clock to the time of day on Wednesday, 8 January 2020. */
	private static void at(int hour, int minute) {
		// A DateTime built without a zone uses the default time zone, so the fixed instant is that
		// wall-clock time in the local zone.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 1, 8, hour, minute).getMillis());
	}

	private static OpeningTime[] periods(String... startsAndEnds) {
		// Arguments are read as start/end pairs; no arguments give an empty array, which the tests
		// treat apart from null.
		OpeningTime[] periods = new OpeningTime[startsAndEnds.length / 2];
		for (int i = 0; i < periods.length; i++) {
			periods[i] = new OpeningTime(startsAndEnds[2 * i], startsAndEnds[2 * i + 1]);
		}
		return periods;
	}

	private static OpeningTimes times(OpeningTime[] day, OpeningTime[] holiday, boolean isHoliday) {
		OpeningTimes times = new OpeningTimes();
		times.setOpeningTimes(day);
		times.setOpeningTimesPublicHoliday(holiday);
		times.setPublicHoliday(isHoliday);
		// Evaluated once here, before any getter is read, and every test keeps that order.
		times.isOpenNow();
		return times;
	}

	/** The closing time shown, or null when closed. */
	private static String openUntil(OpeningTime[] day) {
		OpeningTimes times = times(day, null, false);
		// Every case run through openUntil must not count as 24 h, including 00:00-00:00 when it
		// is mixed with another period.
		assertFalse(times.isOpen24h());
		// Only an open station gives a closing time; a closed one gives null, which the tests
		// compare against.
		return times.isOpenNow() ? times.getClosingTimeToShow() : null;
	}

	@Test
	public void openWithinThePeriodsOfTheDay() {
		at(12, 0);
		// At noon, both a null array and an empty array mean closed.
		assertNull(openUntil(null));
		assertNull(openUntil(periods()));
		// At 12:00 a period starting at 12:00 is open, while 08:00-12:00 has just ended: the start
		// is inclusive and the end exclusive.
		assertEquals("14:00", openUntil(periods("12:00", "14:00")));
		assertNull(openUntil(periods("08:00", "12:00")));
		// Of two periods, the one that contains noon supplies the closing time.
		assertEquals("13:30", openUntil(periods("06:00", "09:00", "11:00", "13:30")));
		// one 00:00-00:00 period is open around the clock; among others it is a whole day
		OpeningTimes allDay = times(periods("00:00", "00:00"), null, false);
		assertTrue(allDay.isOpenNow());
		assertTrue(allDay.isOpen24h());
		// Mixed with another period, 00:00-00:00 still covers noon but does not count as 24 h, so
		// its end 00:00 is shown.
		assertEquals("00:00", openUntil(periods("00:00", "00:00", "13:00", "14:00")));

		// an end of 00:00 closes at 23:59
		at(23, 58);
		// At 23:58 a 20:00-00:00 period is open and shows 00:00; at 23:59 the test expects it
		// closed.
		assertEquals("00:00", openUntil(periods("20:00", "00:00")));
		at(23, 59);
		assertNull(openUntil(periods("20:00", "00:00")));
	}

	@Test
	public void holidayPeriodsOnlyOnAHolidayAndWhenGiven() {
		at(12, 0);
		OpeningTime[] day = periods("06:00", "22:00");
		// On a holiday that has holiday periods, those replace the day's periods: at noon 13-20 is
		// closed, although the day's 06-22 would be open.
		assertFalse(times(day, periods("13:00", "20:00"), true).isOpenNow());
		assertEquals("22:00", times(day, periods("13:00", "20:00"), false).getClosingTimeToShow());
		// An empty or null holiday array falls back to the day's periods, even on a holiday.
		assertEquals("22:00", times(day, periods(), true).getClosingTimeToShow());
		assertEquals("22:00", times(day, null, true).getClosingTimeToShow());
	}

	/**
	 * Through the station list: the server's stations are in Bavaria ("DEBY"), where 6 January is
	 * a holiday. Then the Avia uses its holiday hours (08-20); the Raiffeisen has none and keeps
	 * Monday's (07-19).
	 */
	@Test
	public void stationsUseTheirHolidayHoursOnAHolidayOfTheirState() throws Exception {
		// startUp gives the app the session and location fix that the search needs.
		TestSupport.freshApp();
		TestSupport.startUp();
		// The clock is fixed only after start-up, so start-up itself runs on the real clock.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 1, 6, 12, 0).getMillis());
		Map<String, String> holiday = closingTimes();
		assertEquals("20:00", holiday.get("ls-avia-laendgasse"));
		assertEquals("19:00", holiday.get("altdorf-raiffeisen"));

		// The following day is an ordinary workday, so the same station shows its normal closing
		// time.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 1, 7, 12, 0).getMillis());
		assertEquals("22:00", closingTimes().get("ls-avia-laendgasse"));
	}

	/** Loads the stations near the fix and returns their closing times by id. */
	private static Map<String, String> closingTimes() throws Exception {
		// Built without setup(), because the manager only needs a context, not a shown screen.
		Activity activity = Robolectric.buildActivity(TankenActivity.class).get();
		TestSupport.LoadCallback callback = new TestSupport.LoadCallback();
		TankenManager manager = TankenManager.getInstance(activity);
		// The answer is handled on the main looper, so idleUntil pumps it until the callback marks
		// the load done.
		manager.loadPetrolStationWithParameters(callback, activity, null, null);
		TestSupport.idleUntil(() -> callback.mLoaded);
		Map<String, String> closing = new HashMap<String, String>();
		// The manager holds the result of the latest load, so these are the stations of this
		// search.
		for (PetrolStation station : manager.getPetrolStations()) {
			closing.put(station.get_id(), station.getOpening_times_by_day().getClosingTimeToShow());
		}
		return closing;
	}

	/** The calendar by lowercase state code (private; the station list passes today's date). */
	@Test
	public void holidayCalendarByStateAndYear() throws Exception {
		// The private method is looked up by its exact parameter types, LocalDate and String.
		Method check = TankenManager.class.getDeclaredMethod("checkPublicHoliday", LocalDate.class, String.class);
		check.setAccessible(true);
		TankenManager manager = TankenManager.getInstance(TestSupport.context());
		// Each case is a date, a lowercase state code and the expected result. An empty code
		// matches only the holidays that every state shares, as the cases with "" show.
		Object[][] cases = {
				{"2020-01-01", "", true}, {"2020-12-26", "", true}, {"2020-03-03", "by", false},
				{"2020-01-06", "by", true}, {"2020-01-06", "sn", false}, {"2020-01-06", "", false},
				{"2020-08-15", "sl", true}, {"2020-08-15", "nw", false},
				{"2020-10-31", "sn", true}, {"2020-10-31", "by", false},
				{"2020-11-01", "nw", true}, {"2020-11-01", "sn", false},
				// movable holidays are listed for 2014-2020 only
				{"2019-04-19", "", true}, {"2016-05-26", "by", true}, {"2016-05-26", "sn", false},
				{"2015-11-18", "sn", true}, {"2015-11-18", "by", false}, {"2021-04-02", "", false}};
		for (Object[] c : cases) {
			// The message names the date and the code, so a failing case can be identified; invoke
			// boxes the boolean, and assertEquals compares it as an object.
			assertEquals(c[0] + " " + c[1], c[2], check.invoke(manager, LocalDate.parse((String) c[0]), c[1]));
		}
	}
}
