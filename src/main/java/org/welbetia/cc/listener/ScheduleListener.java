/*
 * Callback a caller implements to hear that a schedule was deleted.
 */
package org.welbetia.cc.listener;

import org.welbetia.cc.model.Schedule;

public interface ScheduleListener {
    void onScheduleDeleted(Schedule item);
}
