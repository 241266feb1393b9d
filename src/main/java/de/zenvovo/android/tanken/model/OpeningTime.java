/*
 * Parses one opening period, given as "HH:mm" start and end strings, into minutes since midnight.
 * It keeps the raw strings for display and for the round-the-clock check in OpeningTimes.
 */
package de.zenvovo.android.tanken.model;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OpeningTime {

    private String start_time_of_period;  // HH:mm
    private String end_time_of_period;  // HH:mm
    private int endMinuteOfDay = 0;
    private int startMinuteOfDay = 0;


    public OpeningTime(String pStart_time_of_period, String pEnd_time_of_period) {
        this.start_time_of_period = pStart_time_of_period;
        this.end_time_of_period = pEnd_time_of_period;
        // A parse failure is swallowed and the unparsed minute fields stay 0; an end of 0 makes
        // the period match no minute.
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
            DateTime startTime = DateTime.parse(pStart_time_of_period, dtf);
            this.startMinuteOfDay = startTime.minuteOfDay().get();

            DateTime endTime;
            // An end of "00:00" means midnight at the close of the day, so it becomes 23:59
            // (minute 1439); otherwise "06:00"–"00:00" would give an end of 0 below a start of
            // 360.
            if (pEnd_time_of_period.equals("00:00")) {
                // 00:00 is treated as 23:59
                endTime = DateTime.parse("23:59", dtf);
            } else {
                endTime = DateTime.parse(pEnd_time_of_period, dtf);
            }
            this.endMinuteOfDay = endTime.minuteOfDay().get();
        } catch (Exception e) {
        }
    }


    public int getStartMinuteOfDay() {
        return this.startMinuteOfDay;
    }


    public int getEndMinuteOfDay() {
        return this.endMinuteOfDay;
    }


    public String getStart_time_of_period() {
        return start_time_of_period;
    }


    public String getEnd_time_of_period() {
        return end_time_of_period;
    }
}
