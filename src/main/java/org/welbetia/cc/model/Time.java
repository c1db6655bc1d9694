/*
 * An immutable hour and minute that converts to and from minutes of the day and to an "HH:MM"
 * string.
 */
package org.welbetia.cc.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day, in 24-hour form.
 */
public class Time {
    private final int hour;
    private final int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Time(Time time) {
        this(time.hour, time.minute);
    }

    public static Time now() {
        Calendar calendar = Calendar.getInstance();
        return new Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static Time ofMinutes(int minutesOfDay) {
        // For example, 605 gives 10:05. Values are not wrapped into one day, so 1500 gives 25:00.
        return new Time(minutesOfDay / 60, minutesOfDay % 60);
    }

    public int getMinutesOfDay() {
        return hour * 60 + minute;
    }

    public String toDisplayString() {
        // Locale.US keeps ASCII digits whatever the app language; 9:05 shows as "09:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
