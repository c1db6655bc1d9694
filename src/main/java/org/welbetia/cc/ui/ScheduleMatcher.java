/*
 * Decides whether a schedule's minute range holds a given minute of the day, and whether two
 * schedules meet. Both public checks go through the private covers test, which reads a start that
 * is not below the end as a range that wraps past midnight.
 */
package org.welbetia.cc.ui;

import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;

/**
 * A schedule covers the minutes from its start up to, not including, its end; an end earlier than
 * the start runs past midnight, and an end equal to the start covers the whole day.
 */
public class ScheduleMatcher {
    public static boolean isActiveNow(Schedule schedule) {
        return covers(schedule, Time.now().getMinutesOfDay());
    }

    /**
     * Two time ranges meet when either one covers the other's start.
     */
    public static boolean overlaps(Schedule first, Schedule second) {
        return covers(first, second.getStartTime().getMinutesOfDay())
                || covers(second, first.getStartTime().getMinutesOfDay());
    }

    private static boolean covers(Schedule schedule, int minute) {
        int start = schedule.getStartTime().getMinutesOfDay();
        int end = schedule.getEndTime().getMinutesOfDay();
        if (start < end) {
            return minute >= start && minute < end;
        }
        // Reached only when start >= end. For a range from 1320 to 120, minute 60 passes through
        // the second test. With start equal to end, every minute passes one test or the other.
        return minute >= start || minute < end;
    }
}
