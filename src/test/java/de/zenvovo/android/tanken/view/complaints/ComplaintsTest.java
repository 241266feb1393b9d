/*
 * Drives the complaint screen against the local fuel-price server. open() starts up the app and
 * launches the screen with a station id extra, and select() picks a complaint type by its shown
 * text. send() clicks send, waits for the done layout and returns what the server recorded; it
 * reads the server's complaint list at the index equal to its size before sending, so only the new
 * entry comes back. The tests then check the form rules, the sent fields, the done and error
 * screens, and that a late answer after the screen is destroyed is handled without throwing.
 */
package de.zenvovo.android.tanken.view.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.DigitsKeyListener;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TestSupport;

import fuelserver.FuelPriceServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Error report: the complaint types, the content each type takes, sending to the server
 * (price, time and location complaints) with the done screen, and the error screen for a station
 * the server doesn't know.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

	private FuelPriceServer mServer;
	private ActivityController<ComplaintsActivity> mController;
	private Activity mScreen;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.freshApp();
	}

	/** Starts up the app (session and location fix) and opens the report for the station. */
	private void open(String stationId) throws Exception {
		TestSupport.startUp();
		Intent intent = new Intent(TestSupport.context(), ComplaintsActivity.class)
				.putExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id", stationId);
		// The controller is kept so that a test can destroy the screen while a send is still in
		// flight.
		mController = Robolectric.buildActivity(ComplaintsActivity.class, intent).setup();
		mScreen = mController.get();
	}

	private void select(int typeText) {
		Spinner types = (Spinner) mScreen.findViewById(R.id.complaint_sp_complaint_types);
		// Matched by shown text, not position; if nothing matches, the selection stays as it was
		// and the check after idling fails.
		for (int i = 0; i < types.getCount(); i++) {
			if (types.getItemAtPosition(i).toString().equals(mScreen.getString(typeText))) {
				types.setSelection(i);
			}
		}
		// Idling lets the screen handle the new selection before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mScreen.getString(typeText), types.getSelectedItem().toString());
	}

	private EditText content() {
		return (EditText) mScreen.findViewById(R.id.complaint_et_content);
	}

	/** Sends the form and returns what the server received, or null if nothing was sent. */
	private Map<String, String> send() throws Exception {
		int before = mServer.getComplaints().size();
		mScreen.findViewById(R.id.complaint_btn_send).performClick();
		// A form that fails validation never shows the loading layout, so nothing was sent and
		// null is returned at once.
		if (mScreen.findViewById(R.id.complaint_layout_loading).getVisibility() != View.VISIBLE) {
			return null;
		}
		// Success and failure both end on the done layout, so this wait ends either way.
		TestSupport.idleUntil(() -> mScreen.findViewById(R.id.complaint_layout_done).getVisibility() == View.VISIBLE);
		// When the server recorded nothing new, as for an unknown station, null is returned.
		return mServer.getComplaints().size() > before ? mServer.getComplaints().get(before) : null;
	}

	private void assertDoneScreenCloses(int text) {
		assertEquals(mScreen.getString(text), ((TextView) mScreen.findViewById(R.id.complaint_tv_done)).getText().toString());
		assertEquals(View.GONE, mScreen.findViewById(R.id.complaint_layout_form).getVisibility());
		// On the done screen the send button closes the screen instead of sending again.
		mScreen.findViewById(R.id.complaint_btn_send).performClick();
		assertTrue(mScreen.isFinishing());
	}

	@Test
	public void sendsAPriceWithComma() throws Exception {
		open("ls-aral-nord");
		Spinner types = (Spinner) mScreen.findViewById(R.id.complaint_sp_complaint_types);
		// Twelve types, with the E5 price preselected.
		assertEquals(12, types.getCount());
		assertEquals(mScreen.getString(R.string.wrongPriceE5), types.getSelectedItem().toString());

		// Typed with a decimal comma; the server must receive it with a dot.
		content().setText("1,459");
		Map<String, String> complaint = send();
		assertEquals("ls-aral-nord", complaint.get("petrol_station_id"));
		assertEquals("wrongPriceE5", complaint.get("complaint[complaint_type]"));
		assertEquals("1.459", complaint.get("complaint[price]"));
		assertDoneScreenCloses(R.string.complaint_done);
	}

	@Test
	public void contentRulesPerType() throws Exception {
		open("ls-aral-nord");
		// no content, or a price that isn't a number: error, nothing sent
		assertNull(send());
		// An empty field gets the error text and sending is blocked.
		assertEquals(mScreen.getString(R.string.complaint_content_error), content().getError().toString());
		content().setText("1,2,3");
		// "1,2,3" is not a single number, so again nothing is sent.
		assertNull(send());

		// a new type drops the content typed for the one before
		select(R.string.wrongPriceDiesel);
		content().setText("1,659");
		select(R.string.wrongPetrolStationName);
		// Switching type cleared the price typed before, so the name type starts empty and an
		// empty send is refused.
		assertEquals("", content().getText().toString());
		assertNull(send());

		// postcodes take digits only, prices digits, dot and comma
		select(R.string.wrongPetrolStationPostcode);
		// The postcode listener drops the letter, while the price listener keeps digits, comma and
		// dot and drops the x.
		assertEquals("84036", filtered("84a036"));
		select(R.string.wrongPriceE10);
		assertEquals("1,75.9", filtered("1,75x.9"));
		assertEquals(mScreen.getString(R.string.complaint_content_hint_price), content().getHint().toString());
	}

	/** What the content field's key listener lets through of the typed text. */
	private String filtered(String typed) {
		CharSequence kept = ((DigitsKeyListener) content().getKeyListener())
				.filter(typed, 0, typed.length(), new SpannableStringBuilder(), 0, 0);
		// filter returns null when it keeps the source unchanged, so null means every typed
		// character passes.
		return kept == null ? typed : kept.toString();
	}

	@Test
	public void sendsATimeAsContent() throws Exception {
		open("ls-avia-laendgasse");
		select(R.string.wrongStatusClosed);
		assertEquals(mScreen.getString(R.string.complaint_content_hint_time), content().getHint().toString());
		// The spaces around the time are trimmed before it is sent.
		content().setText(" 22:00 ");
		Map<String, String> complaint = send();
		assertEquals("wrongStatusClosed", complaint.get("complaint[complaint_type]"));
		assertEquals("22:00", complaint.get("complaint[content]"));
	}

	@Test
	public void locationNeedsNoTextAndSendsThePosition() throws Exception {
		open("ls-aral-nord");
		select(R.string.wrongPetrolStationLocation);
		// The field is disabled for a location complaint, yet sending with it empty still goes
		// through.
		assertFalse(content().isEnabled());
		Map<String, String> complaint = send();
		assertNotNull(complaint);
		assertEquals("wrongPetrolStationLocation", complaint.get("complaint[complaint_type]"));
		// The position is the start-up fix, compared within 1e-9 after parsing the posted text.
		assertEquals(TestSupport.LATITUDE, Double.parseDouble(complaint.get("complaint[latitude]")), 1e-9);
		assertEquals(TestSupport.LONGITUDE, Double.parseDouble(complaint.get("complaint[longitude]")), 1e-9);
		assertNull(complaint.get("complaint[content]"));
	}

	@Test
	public void answerAfterTheScreenIsClosedIsDropped() throws Exception {
		open("ls-aral-nord");
		content().setText("1,459");
		int before = mServer.getComplaints().size();
		mScreen.findViewById(R.id.complaint_btn_send).performClick();
		// Destroyed straight after the click, before the looper has handled the answer.
		mController.pause().stop().destroy();
		// Waits on the server's list rather than on the screen, which is already gone.
		TestSupport.idleUntil(() -> mServer.getComplaints().size() > before);
		// the answer comes in on the main looper; handling it must not throw
		TestSupport.idleAWhile();
	}

	@Test
	public void unknownStationShowsTheErrorScreen() throws Exception {
		open("no-such-station");
		content().setText("1,799");
		// The server records nothing for an unknown id, so send returns null even though the done
		// layout appears.
		assertNull(send());
		assertEquals(mScreen.getString(R.string.complaint_description_done_error),
				((TextView) mScreen.findViewById(R.id.complaint_tv_done_description)).getText().toString());
		// The error title is shown, and the button closes the screen just as it does after a
		// success.
		assertDoneScreenCloses(R.string.complaint_error);
	}
}
