/*
 * Reads and writes the app's flags, language, rate counter and default-profile colours in one
 * private SharedPreferences file, and holds the request codes the screens use. Every boolean
 * defaults to false when never written. Every write goes through apply(), which updates the
 * in-memory values at once and saves to disk in the background. The default profile is not kept in
 * ScheduleStore: only its five colour values live here, and getDefaultSchedule rebuilds a Schedule
 * around them.
 */
package org.welbetia.cc.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.welbetia.cc.R;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;

/**
 * The app's settings, in SharedPreferences, and its request codes.
 */
public class OverlayPrefs {
    /**
     * The request codes are distinct, so a result handler can tell which request returned.
     * RATE_DIALOG_INTERVAL (5) is not a request code but the starting value of the rate counter.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1;
    public static final int REQUEST_PRESENTS = 2;
    public static final int REQUEST_PURCHASE = 3;
    public static final int REQUEST_PURCHASE_SCHEDULE = 4;
    public static final int RATE_DIALOG_INTERVAL = 5;

    private static final String OVERLAY_ACTIVE = "overlay_active";
    private static final String SERVICE_ACTIVATED = "service_activated";
    private static final String SCHEDULE_ACTIVATED = "schedule_activated";
    private static final String TRANSLUCENT = "translucent";
    private static final String PURCHASED = "purchased";
    private static final String RATED = "rated";
    private static final String RATE_COUNTER = "rate_counter";
    private static final String LANGUAGE = "language";
    private static final String DEFAULT_COLORS = "default_";

    private static SharedPreferences prefs(Context context) {
        // Every accessor reopens the file by this name. The platform returns the same cached
        // instance for a name, so a value written by one call is seen by the next.
        return context.getSharedPreferences("overlay_prefs", Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key) {
        // Missing keys read as false, so a fresh install starts with the overlay off, no schedule,
        // no purchase and not rated.
        return prefs(context).getBoolean(key, false);
    }

    private static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Kept by the overlay service: true while its overlay is shown.
     */
    public static boolean isOverlayActive(Context context) {
        return get(context, OVERLAY_ACTIVE);
    }

    public static void setOverlayActive(Context context, boolean active) {
        set(context, OVERLAY_ACTIVE, active);
    }

    /**
     * Whether the user has switched the overlay on.
     */
    public static boolean isOverlayEnabled(Context context) {
        return get(context, SERVICE_ACTIVATED);
    }

    /**
     * Writes the key that isOverlayEnabled reads.
     */
    public static void setServiceActivated(Context context, boolean activated) {
        set(context, SERVICE_ACTIVATED, activated);
    }

    public static boolean isScheduleActivated(Context context) {
        return get(context, SCHEDULE_ACTIVATED);
    }

    public static void setScheduleActivated(Context context, boolean activated) {
        set(context, SCHEDULE_ACTIVATED, activated);
    }

    public static boolean isTranslucent(Context context) {
        return get(context, TRANSLUCENT);
    }

    public static void setTranslucent(Context context, boolean translucent) {
        set(context, TRANSLUCENT, translucent);
    }

    public static boolean isPurchased(Context context) {
        return get(context, PURCHASED);
    }

    public static void setPurchased(Context context, boolean purchased) {
        set(context, PURCHASED, purchased);
    }

    public static boolean isRated(Context context) {
        return get(context, RATED);
    }

    public static void setRated(Context context, boolean rated) {
        set(context, RATED, rated);
    }

    public static int getRateCounter(Context context) {
        // Until it is first written, this returns RATE_DIALOG_INTERVAL, that is 5.
        return prefs(context).getInt(RATE_COUNTER, RATE_DIALOG_INTERVAL);
    }

    public static void setRateCounter(Context context, int counter) {
        prefs(context).edit().putInt(RATE_COUNTER, counter).apply();
    }

    /**
     * The chosen language's code; English until one is chosen.
     */
    public static String getLanguage(Context context) {
        return prefs(context).getString(LANGUAGE, "en");
    }

    public static void setLanguage(Context context, String code) {
        prefs(context).edit().putString(LANGUAGE, code).apply();
    }

    /**
     * Stores only the five colour values, under keys with the "default_" prefix (for example
     * "default_red"); name, id and times are not kept.
     */
    public static void saveDefaultSchedule(Context context, Schedule schedule) {
        ColorSettings colors = schedule.getColorSettings();
        prefs(context).edit()
                .putInt(DEFAULT_COLORS + "red", colors.getRed())
                .putInt(DEFAULT_COLORS + "green", colors.getGreen())
                .putInt(DEFAULT_COLORS + "blue", colors.getBlue())
                .putInt(DEFAULT_COLORS + "brightness", colors.getBrightness())
                .putInt(DEFAULT_COLORS + "contrast", colors.getContrast())
                .apply();
    }

    /**
     * The always-active profile, with the colours last saved for it (none, at first).
     */
    public static Schedule getDefaultSchedule(Context context) {
        SharedPreferences prefs = prefs(context);
        // A fresh profile with id -1 and times from 00:00 to 00:00; only the name and colours are
        // filled in.
        Schedule schedule = Schedule.create(ItemType.SYSTEM_DEFAULT);
        schedule.setName(context.getString(R.string.label_default));
        // Unsaved keys read as 0. With all five values at 0, every layer colour from ColorSettings
        // has alpha 0, so the default profile starts fully transparent.
        schedule.setColors(new ColorSettings(
                prefs.getInt(DEFAULT_COLORS + "red", 0),
                prefs.getInt(DEFAULT_COLORS + "green", 0),
                prefs.getInt(DEFAULT_COLORS + "blue", 0),
                prefs.getInt(DEFAULT_COLORS + "brightness", 0),
                prefs.getInt(DEFAULT_COLORS + "contrast", 0)));
        return schedule;
    }
}
