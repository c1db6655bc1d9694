/*
 * Builds, without posting, a minimum-priority notification whose tap opens HomeActivity, and on
 * Android O and later first makes sure its channel exists. The title argument only names that
 * channel; the notification's own title is always the app name.
 */
package org.welbetia.cc.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.welbetia.cc.R;
import org.welbetia.cc.views.HomeActivity;

public class NotificationHelper {
    public static Notification createNotification(Context context, String title, String message) {
        final Intent homeActivityIntent = new Intent(context, HomeActivity.class);
        // Not one-shot, so every tap on the posted notification opens the home screen. Every call
        // uses request code 0 and the same target.
        final PendingIntent homeIntent = PendingIntent.getActivity(context, 0, homeActivityIntent, 0);

        // The channel id is fixed, so the channel is created on the first call only and keeps the
        // name from that call's title even if later calls pass another.
        final String channelId = "ColorCalibrator";

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.cc_transparent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentIntent(homeIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_MIN);

                mNotificationManager.createNotificationChannel(channel);
            }
        } else {
            // Before O there are no channels, so minimum importance is set through the builder's
            // priority instead.
            builder.setPriority(Notification.PRIORITY_MIN);
        }

        return builder.build();
    }
}
