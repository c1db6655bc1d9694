/*
 * Static helpers for the overlay permission, platform and screen checks, package info, the store
 * rating page, and the daily alarms that switch schedules. scheduleAlarms registers two daily
 * repeating alarms per schedule, each one a broadcast of the Intent from createColorUpdateIntent.
 * cancelAlarm finds those alarms again through the same request codes. nextTime turns a time of
 * day into the next wall-clock moment at which it occurs.
 */
package org.welbetia.cc.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import java.util.Calendar;
import java.util.List;

import org.welbetia.cc.common.BroadcastAction;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;

public class DisplayUtils {
    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists from API 23 onward.
        return Settings.canDrawOverlays(context);
    }

    public static boolean isOreoOrAbove() {
        // Oreo is API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static Point getScreenSize(Display display) {
        Point size = new Point();
        // getRealSize gives the full display, including the areas under the system bars.
        display.getRealSize(size);
        return size;
    }

    public static void openRatingPage(Activity activity) {
        // The installed store app handles the market: scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getBuildInfo(Context context) {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is turned into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The broadcast that the running overlay service applies: the schedule's colours and
     * notification text.
     */
    public static Intent createColorUpdateIntent(Context context, Schedule schedule) {
        // setPackage limits delivery to receivers in this app.
        return new Intent(BroadcastAction.OVERLAY_COLOR_UPDATE_BROADCAST.getAction())
                .setPackage(context.getPackageName())
                .putExtras(schedule.toBundle());
    }

    /**
     * Each schedule applies itself daily at its start and hands over to "no active schedule" at
     * its end.
     */
    public static void scheduleAlarms(Context context, List<Schedule> schedules) {
        AlarmManager alarmManager = getAlarmManager(context);
        for (Schedule schedule : schedules) {
            // The start alarm, at request code id*2, carries the schedule itself.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(schedule.getStartTime()),
                    AlarmManager.INTERVAL_DAY, getAlarmIntent(context, schedule, 0, schedule));
            // The end alarm, at request code id*2+1, carries a fresh SCHEDULED_ITEM profile with
            // id -1, a blank name and zero colours.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(schedule.getEndTime()),
                    AlarmManager.INTERVAL_DAY, getAlarmIntent(context, schedule, 1, Schedule.create(ItemType.SCHEDULED_ITEM)));
        }
    }

    public static void cancelAlarms(Context context, List<Schedule> schedules) {
        for (Schedule schedule : schedules) {
            cancelAlarm(context, schedule);
        }
    }

    public static void cancelAlarm(Context context, Schedule schedule) {
        AlarmManager alarmManager = getAlarmManager(context);
        for (int edge = 0; edge < 2; edge++) {
            // PendingIntent matching ignores extras, so building the end edge's intent with this
            // schedule still finds the alarm that was set with the empty profile.
            PendingIntent intent = getAlarmIntent(context, schedule, edge, schedule);
            alarmManager.cancel(intent);
            // Cancelling the PendingIntent as well removes it from the system, not just the alarm.
            intent.cancel();
        }
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Keyed by the schedule's id and the edge (0 start, 1 end), so that cancelling finds it.
     */
    private static PendingIntent getAlarmIntent(Context context, Schedule schedule, int edge, Schedule applied) {
        // For example, id 3 gives code 6 for the start and 7 for the end. FLAG_UPDATE_CURRENT
        // makes a new call for the same code replace the extras of the existing PendingIntent.
        return PendingIntent.getBroadcast(context, schedule.getId() * 2 + edge,
                createColorUpdateIntent(context, applied), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static long nextTime(Time time) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, time.getMinutesOfDay() / 60);
        calendar.set(Calendar.MINUTE, time.getMinutesOfDay() % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to or earlier than now moves to tomorrow: at 22:00, 07:30 gives 07:30
        // tomorrow, while 23:00 gives 23:00 today.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
