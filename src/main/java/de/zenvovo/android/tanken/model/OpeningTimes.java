/*
 * Decides whether a station is open at the current local time from its regular and public-holiday
 * periods. The setters supply the periods and the holiday flag. The first isOpenNow call evaluates
 * them once and caches openNow, open24h and closingTimeToShow, so the setters must run before it,
 * and later changes are ignored. isOpen24h and getClosingTimeToShow hold results only after
 * isOpenNow.
 */
package de.zenvovo.android.tanken.model;

import org.joda.time.DateTime;

public class OpeningTimes {

    private OpeningTime[] mOpeningTimes;
    private OpeningTime[] mOpeningTimesPublicHoliday;
    private String closingTimeToShow;
    private boolean open24h = false;
    /**
     * Guards the one-time evaluation; nothing resets it.
     */
    private boolean openChecked = false;
    private boolean openNow = false;
    private boolean publicHoliday;


    public boolean isOpenNow() {

        if (!openChecked) {
            OpeningTime[] activeOpeningTimes;
            // Holiday periods replace the regular ones only when the flag is set and the holiday
            // list is non-empty.
            if (this.publicHoliday && (this.mOpeningTimesPublicHoliday != null) && (this.mOpeningTimesPublicHoliday.length > 0)) {
                activeOpeningTimes = this.mOpeningTimesPublicHoliday;
            } else {
                activeOpeningTimes = this.mOpeningTimes;
            }

            if (activeOpeningTimes == null || activeOpeningTimes.length == 0) {
                this.openNow = false;
                this.open24h = false;
            } else if (activeOpeningTimes.length == 1
                    && activeOpeningTimes[0].getStart_time_of_period().equals("00:00")
                    && activeOpeningTimes[0].getEnd_time_of_period().equals("00:00")) {
                // A single period from "00:00" to "00:00" means open all day, so no clock check is
                // needed.
                this.openNow = true;
                this.open24h = true;
            } else {
                DateTime currentTime = new DateTime();
                int currentMinuteOfDay = currentTime.getMinuteOfDay();
                try {
                    for (int i = 0; i < activeOpeningTimes.length; i++) {
                        // Each period is a half-open range [start, end): at 08:30 (510),
                        // "06:00"–"22:00" (360–1320) matches; if several match, the last one's end
                        // string is kept.
                        if (currentMinuteOfDay >= activeOpeningTimes[i].getStartMinuteOfDay() && currentMinuteOfDay < activeOpeningTimes[i].getEndMinuteOfDay()) {
                            this.openNow = true;
                            this.closingTimeToShow = activeOpeningTimes[i].getEnd_time_of_period();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while comparing is treated as open.
                    this.openNow = true;
                }
            }

            this.openChecked = true;
        }

        return this.openNow;
    }


    public void setOpeningTimes(OpeningTime[] pmOpeningTimes) {
        this.mOpeningTimes = pmOpeningTimes;
    }

    public void setOpeningTimesPublicHoliday(OpeningTime[] pmOpeningTimesPublicHoliday) {
        this.mOpeningTimesPublicHoliday = pmOpeningTimesPublicHoliday;
    }


    public String getClosingTimeToShow() {
        return closingTimeToShow;
    }


    public boolean isOpen24h() {
        return open24h;
    }


    public void setPublicHoliday(boolean pPublicHoliday) {
        this.publicHoliday = pPublicHoliday;
    }
}
