/*
 * Applies schedules through the ApplicationBase singleton only once overlay drawing is allowed,
 * asking for that permission through a dialog and retrying in onActivityResult. While the activity
 * is resumed it listens for the overlay-service-start broadcast and forwards it to
 * onOverlayServiceStart; onResume also calls onScheduleResume for subclasses. It holds a current
 * and a pending Schedule for subclasses, and counts down the stored rate counter to decide when to
 * prompt for a rating.
 */
package org.welbetia.cc.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.welbetia.cc.R;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.common.BroadcastAction;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.database.ScheduleStore;
import org.welbetia.cc.model.DialogAction;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.ui.ActivityHelper;
import org.welbetia.cc.ui.DisplayUtils;
import org.welbetia.cc.ui.Dialogs;
import org.welbetia.cc.ui.ScheduleMatcher;

public class BaseActivity extends AppCompatActivity {
    private OverlayReceiver receiver;
    private ActivityHelper helper;
    private Schedule currentSchedule;
    private Schedule pendingSchedule;
    private boolean resumed = false;
    /**
     * Keeps a second permission dialog from stacking on the first; it is cleared only when the
     * overlay-permission request returns in onActivityResult.
     */
    private boolean permissionDialogShown = false;

    /**
     * Without overlay permission the given schedule is dropped; after the user grants it,
     * onActivityResult applies getCurrentSchedule() instead, so callers that want a retry set the
     * current schedule first.
     */
    public void addSchedule(Schedule schedule) {
        if (!DisplayUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        getAppBase().applySchedule(schedule);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each enable registers a new receiver and each disable unregisters the last one created, so
     * calls must stay paired the way onResume and onPause pair them.
     */
    private void setReceiverEnabled(boolean enabled) {
        if (enabled) {
            this.receiver = new OverlayReceiver();
            IntentFilter intentFilter = new IntentFilter(BroadcastAction.OVERLAY_SERVICE_START_BROADCAST.getAction());
            registerReceiver(receiver, intentFilter);
        } else {
            unregisterReceiver(this.receiver);
        }
    }

    public void onOverlayServiceStart() {
    }

    public void setCurrentSchedule(Schedule schedule) {
        this.currentSchedule = schedule;
    }

    public void setPendingSchedule(Schedule schedule) {
        this.pendingSchedule = schedule;
    }

    /**
     * The pending schedule becomes a copy of the given one, so edits leave the original alone;
     * null clears it.
     */
    public void resetSchedule(Schedule schedule) {
        setPendingSchedule(schedule == null ? null : Schedule.fromBundle(schedule.toBundle()));
    }

    /**
     * Hook for subclasses, run on every resume.
     */
    public void onScheduleResume() {
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * Like addSchedule, but reports the outcome: false when the permission dialog was shown, else
     * whatever tryApplySchedule returns.
     */
    protected boolean addScheduleIfAllowed(Schedule schedule) {
        if (!DisplayUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return false;
        }
        return getAppBase().tryApplySchedule(schedule);
    }

    /**
     * True only when ScheduleMatcher says the schedule is active now and isServiceRunning() is
     * also true.
     */
    protected boolean checkSchedule(Schedule schedule) {
        if (ScheduleMatcher.isActiveNow(schedule)) {
            return getAppBase().isServiceRunning();
        }
        return false;
    }

    protected ApplicationBase getAppBase() {
        return ApplicationBase.getInstance();
    }

    protected boolean isServiceReady() {
        return getAppBase().isServiceRunning();
    }

    protected void showOverlayPermissionDialog() {
        if (permissionDialogShown) {
            return;
        }
        Dialogs.showPermission(this,
                new DialogAction(R.string.action_setup, new DialogAction.DialogListener() {
                    @Override
                    public void onClick(View v, DialogButton button) {
                        // Opens the system screen for this package's overlay permission; the
                        // outcome comes back to onActivityResult under REQUEST_OVERLAY_PERMISSION.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OverlayPrefs.REQUEST_OVERLAY_PERMISSION);
                    }
                }),
                new DialogAction(R.string.action_exit, new DialogAction.DialogListener() {
                    @Override
                    public void onClick(View v, DialogButton button) {
                        finish();
                    }
                }));
        permissionDialogShown = true;
    }

    /**
     * Each call while not rated lowers the stored counter by one, and only the call that brings it
     * to exactly 0 returns true and refills it with RATE_DIALOG_INTERVAL; for example a stored 3
     * gives false, false, true over three calls.
     */
    public boolean shouldShowRating() {
        if (!OverlayPrefs.isRated(this)) {
            int showCounter = OverlayPrefs.getRateCounter(this) - 1;
            OverlayPrefs.setRateCounter(this, showCounter);
            if (showCounter == 0) {
                OverlayPrefs.setRateCounter(this, OverlayPrefs.RATE_DIALOG_INTERVAL);
                return true;
            }
        }
        return false;
    }

    public void showRatingDialog() {
        DialogAction rateNow = new DialogAction(R.string.rate_dialog_btn_now, new DialogAction.DialogListener() {
            @Override
            public void onClick(View v, DialogButton button) {
                OverlayPrefs.setRated(getApplicationContext(), true);
                DisplayUtils.openRatingPage(BaseActivity.this);
            }
        });
        // Choosing later finishes the activity without marking the app rated, so the counter in
        // shouldShowRating keeps running.
        DialogAction rateLater = new DialogAction(R.string.rate_dialog_btn_later, new DialogAction.DialogListener() {
            @Override
            public void onClick(View v, DialogButton button) {
                finish();
            }
        });
        DialogAction cancel = new DialogAction(R.string.rate_dialog_btn_cancel, new DialogAction.DialogListener() {
            @Override
            public void onClick(View v, DialogButton button) {
                // Cancel marks the app rated, which makes shouldShowRating return false from then
                // on.
                OverlayPrefs.setRated(getApplicationContext(), true);
            }
        });

        Dialogs.showRate(this, rateNow, rateLater, cancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OverlayPrefs.REQUEST_OVERLAY_PERMISSION) {
            permissionDialogShown = false;
            // Checks again because the user may come back from settings without granting; a
            // refusal shows the dialog again, which is possible only because the flag was just
            // cleared.
            if (DisplayUtils.canDrawOverlays(getApplicationContext())) {
                addSchedule(getCurrentSchedule());
            } else {
                showOverlayPermissionDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received.
        setReceiverEnabled(false);
        setResumed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setReceiverEnabled(true);
        setResumed(true);
        // Runs after the receiver is registered and resumed is true, so subclasses see a fully
        // resumed state.
        onScheduleResume();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public ActivityHelper getHelper() {
        if (helper == null) {
            helper = new ActivityHelper(this);
        }
        return helper;
    }

    public ScheduleStore getScheduleStore() {
        return getAppBase().getScheduleStore();
    }

    public Schedule getCurrentSchedule() {
        return currentSchedule;
    }

    public Schedule getPendingSchedule() {
        // Never returns null: an empty Schedule is created on first use or after
        // resetSchedule(null).
        if (pendingSchedule == null) {
            pendingSchedule = new Schedule();
        }
        return pendingSchedule;
    }

    private class OverlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onOverlayServiceStart();
        }
    }
}
