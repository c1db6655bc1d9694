/*
 * Shows a full-screen overlay window that holds three layer views and sets their background
 * colours from a schedule's colour settings. It also keeps a foreground notification that
 * describes that schedule. onStartCommand registers a broadcast receiver, adds the window if it
 * has no parent yet, and passes the start intent to applyIntent; later colour broadcasts reach
 * applyIntent the same way. applyIntent rebuilds a Schedule from the intent extras, refreshes the
 * notification and then recolours the layers. The overlay and layer views are created lazily once
 * and reused; configuration changes re-add the window at the new size, and onDestroy removes it
 * and clears the static instance.
 */
package org.welbetia.cc.services;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;

import org.welbetia.cc.R;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.common.BroadcastAction;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.ui.DisplayUtils;
import org.welbetia.cc.ui.Formatter;
import org.welbetia.cc.ui.Logger;
import org.welbetia.cc.ui.NotificationHelper;

public class OverlayService extends AccessibilityService {

    private static String logTag = "ColorCalibrator";
    private static int notificationId = 1005051;
    private View colorLayerView;
    private View brightnessLayerView;
    private View contrastLayerView;
    private View overlayView;

    /**
     * Set in onStartCommand and cleared in onDestroy, so getInstance returns null until the
     * service has been started and again once it is destroyed.
     */
    private static OverlayService instance;
    private boolean colorReceiverRegistered;

    public static OverlayService getInstance() {
        return instance;
    }

    /**
     * Reacts only to the overlay colour-update action and hands the whole intent to applyIntent,
     * so a broadcast carries the same schedule extras as a start intent.
     */
    private BroadcastReceiver colorUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(logTag, "Received broadcast for overlay services " + intent.toString());
            if (intent != null && intent.getAction().equals(BroadcastAction.OVERLAY_COLOR_UPDATE_BROADCAST.getAction())) {
                applyIntent(intent);
            }
        }
    };

    /**
     * A null schedule leaves every layer unchanged; otherwise each of the three layers gets its
     * own colour from the schedule's ColorSettings.
     */
    private void applyColors(Schedule schedule) {
        if (schedule != null) {
            ColorSettings settings = schedule.getColorSettings();
            getColorLayer().setBackgroundColor(settings.getColorLayerColor());
            getBrightnessLayer().setBackgroundColor(settings.getBrightnessLayerColor());
            getContrastLayer().setBackgroundColor(settings.getContrastLayerColor());
        }
    }

    /**
     * Chooses one of three messages: the no-active-schedule text, a fixed text for the default
     * schedule type, or the scheduled label with start and end times. startForeground is called
     * with the same id each time, so each call replaces the shown notification rather than adding
     * one.
     */
    private void updateNotification(Schedule schedule) {
        if (schedule == null) {
            return;
        }

        String message;
        if (hasNoActiveSchedule(schedule)) {
            message = String.format("%s, %s", "No active schedule", "Create new");
        } else if (schedule.getType().isDefault()) {
            message = String.format("%s, %s", "Default", "Always Active");
        } else {
            String start = schedule.getStartTime().toDisplayString();
            String end = schedule.getEndTime().toDisplayString();
            message = String.format("%s, %s - %s", getResources().getString(R.string.label_scheduled), start, end);
        }
        Notification notification = NotificationHelper.createNotification(getApplicationContext(), getResources().getString(R.string.app_name), message);
        startForeground(notificationId, notification);
    }

    /**
     * All three conditions must hold: id -1, the scheduled item type, and a blank name.
     */
    private boolean hasNoActiveSchedule(Schedule schedule) {
        return schedule.getId() == -1 && schedule.getType() == ItemType.SCHEDULED_ITEM && Formatter.isBlank(schedule.getName());
    }

    /**
     * The window is not focusable or touchable, so input goes to the apps underneath, and
     * TRANSLUCENT lets partly transparent layer colours blend with the screen. From Oreo onward
     * TYPE_APPLICATION_OVERLAY is used in place of TYPE_SYSTEM_OVERLAY.
     */
    private void addOverlayView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.isOreoOrAbove() ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        Point screenSize = DisplayUtils.getScreenSize(getWindowManager().getDefaultDisplay());
        // Oversize the overlay so it still covers the whole screen beyond the display bounds.
        params.height = screenSize.y + 320;
        // For example, a 1080x1920 screen gives a 1400x2240 window.
        params.width = screenSize.x + 320;

        getWindowManager().addView(getOverlayView(), params);
        Logger.log(logTag, "Adding overlay view");
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * Android 13 and later require an export flag for receivers registered at runtime;
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    private void registerColorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.OVERLAY_COLOR_UPDATE_BROADCAST.getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(colorUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(colorUpdateReceiver, filter);
        }
        colorReceiverRegistered = true;
    }

    /**
     * The flag matters because unregisterReceiver throws when the receiver is not registered,
     * which is the case if onDestroy runs before onStartCommand.
     */
    private void unregisterColorReceiver() {
        if (colorReceiverRegistered) {
            unregisterReceiver(colorUpdateReceiver);
            colorReceiverRegistered = false;
        }
    }

    /**
     * Public so it can be called from outside through getInstance as well as from the receiver and
     * onStartCommand. The overlay is marked active before anything else. The notification is
     * updated before the colours, so a schedule that would fail in applyColors has still updated
     * the text.
     */
    public void applyIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        OverlayPrefs.setOverlayActive(getApplicationContext(), true);
        Schedule schedule = Schedule.fromBundle(intent.getExtras());
        updateNotification(schedule);
        applyColors(schedule);
    }

    /**
     * Inflates without a parent because the view becomes the root of its own window through
     * WindowManager.addView.
     */
    public View getOverlayView() {
        if (overlayView == null) {
            overlayView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                    .overlay_layout, null);
        }
        return overlayView;
    }

    /**
     * The three layer getters look inside the overlay view, so they inflate it on first use and
     * then cache the lookup.
     */
    public View getColorLayer() {
        if (colorLayerView == null) {
            colorLayerView = getOverlayView().findViewById(R.id.colorLayer);
        }
        return colorLayerView;
    }

    public View getBrightnessLayer() {
        if (brightnessLayerView == null) {
            brightnessLayerView = getOverlayView().findViewById(R.id.brightnessLayer);
        }
        return brightnessLayerView;
    }

    public View getContrastLayer() {
        if (contrastLayerView == null) {
            contrastLayerView = getOverlayView().findViewById(R.id.contrastLayer);
        }
        return contrastLayerView;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // removeViewImmediate detaches the view at once, so addOverlayView can add the same view
        // again with a size taken from the rotated screen. A failure is reported to the crash
        // reporter instead of being thrown.
        super.onConfigurationChanged(newConfig);
        // Change window dimensions for rotation change to take effect.
        try {
            getWindowManager().removeViewImmediate(getOverlayView());
            addOverlayView();
        } catch (Exception ex) {
            ((ApplicationBase) getApplication()).getCrashReporter().logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        Logger.log(logTag, "Received onDestroy ");
        // The overlay is marked inactive before removeView. Because both calls share one try
        // block, a removeView failure (for example, a view that was never added) does not skip the
        // flag or the cleanup after it.
        try {
            OverlayPrefs.setOverlayActive(getApplicationContext(), false);
            getWindowManager().removeView(getOverlayView());
        } catch (Exception dontCare) {
        }
        unregisterColorReceiver();
        Logger.log(logTag, "Unset broadcast receiver for overlay service");
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Written in the package/.class form of a flattened component name for this service.
     */
    public static String componentName = "org.welbetia.cc/.services.OverlayService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.log(logTag, "Received onStartCommand " + intent);
        OverlayService.instance = this;
        registerColorReceiver();
        // A second start that arrives before the first marked the overlay active finds the view
        // already added.
        if (getOverlayView().getParent() == null) {
            addOverlayView();
        }
        applyIntent(intent);
        return START_STICKY;
    }
}
