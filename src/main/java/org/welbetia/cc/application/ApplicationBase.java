/*
 * Entry point for putting a schedule on screen. applySchedule either starts OverlayService with
 * the schedule's Bundle as extras or, when the overlay flag in OverlayPrefs says the overlay is
 * already shown, broadcasts the colour-update Intent built by DisplayUtils. The running check
 * reads that stored flag, not the system's list of services. A single instance is published in
 * onCreate for static access, and the ScheduleStore is opened lazily on first request.
 */
package org.welbetia.cc.application;

import android.app.Application;
import android.content.Intent;

import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.database.ScheduleStore;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.ui.DisplayUtils;

/**
 * Starts, re-colours and stops the overlay service, and holds the schedule store.
 */
public class ApplicationBase extends Application {
    /**
     * Null until onCreate has run.
     */
    private static ApplicationBase instance;
    private final CrashReporter crashReporter = new CrashReporter();
    private ScheduleStore scheduleStore;

    public static ApplicationBase getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Starts the overlay with the schedule, or re-colours the running one.
     */
    public void applySchedule(Schedule schedule) {
        if (!isServiceRunning()) {
            // The whole schedule travels as the flat Bundle written by Schedule.toBundle.
            startService(new Intent(this, OverlayService.class).putExtras(schedule.toBundle()));
        } else {
            sendBroadcast(DisplayUtils.createColorUpdateIntent(this, schedule));
        }
    }

    /**
     * Like applySchedule, but reports false where the system refuses to start the service.
     */
    public boolean tryApplySchedule(Schedule schedule) {
        try {
            applySchedule(schedule);
            return true;
        } catch (IllegalStateException e) {
            getCrashReporter().logException(e);
            return false;
        }
    }

    public boolean isServiceRunning() {
        return OverlayPrefs.isOverlayActive(this);
    }

    public void stopOverlay() {
        stopService(new Intent(this, OverlayService.class));
    }

    public ScheduleStore getScheduleStore() {
        // Created on first use and then shared, so every caller works on one SQLite helper.
        if (scheduleStore == null) {
            scheduleStore = new ScheduleStore(this);
        }
        return scheduleStore;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }
}
