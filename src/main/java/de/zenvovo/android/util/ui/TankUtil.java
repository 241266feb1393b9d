/*
 * Formats a timestamp for display. A time on the current day becomes the localized "today" text
 * plus hours and minutes; any other day shows day, month and time, without a year.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;

import de.zenvovo.android.tanken.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TankUtil {

	public static String formatDateTime(Context ctxt, DateTime dateTime) {
		String result="";
		// Compares only the date fields of the two values, so any time earlier today still counts
		// as today.
		if (DateTimeComparator.getDateOnlyInstance().compare(dateTime, DateTime.now())==0) {
			DateTimeFormatter fmtTime=DateTimeFormat.forPattern("HH:mm");
			result=ctxt.getString(R.string.details_updated_today)+" "+dateTime.toString(fmtTime);
		} else {
			DateTimeFormatter fmtDateTime=DateTimeFormat.forPattern("dd.MM. HH:mm");
			result=dateTime.toString(fmtDateTime);
		}
		return result;
	}

}
