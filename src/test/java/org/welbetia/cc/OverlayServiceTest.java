/*
 * Robolectric tests of OverlayService's life: starting it from the intent the application queued,
 * pushing new profiles while it runs, changing configuration and destroying it. The first test
 * follows one service through the whole sequence, so each step depends on the ones before it. The
 * other tests check that two starts keep a single attached overlay, and that destroying a service
 * that was never started leaves no instance and no active flag. color() and notificationText()
 * read what a user would see: a layer's background colour and the text of the last foreground
 * notification.
 */
package org.welbetia.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.views.HomeActivity;

public class OverlayServiceTest extends AppTest {

    private static int color(View layer) {
        return ((ColorDrawable) layer.getBackground()).getColor();
    }

    private static String notificationText(OverlayService service) {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void overlayFollowsTheProfileFromStartToDestroy() {
        Schedule schedule = OverlayPrefs.getDefaultSchedule(app);
        ColorSettings colors = new ColorSettings(200, 100, 50, 40, 30);
        schedule.setColors(colors);
        // Applying the profile queues a service start; the service is then built from that intent
        // with start id 1.
        ApplicationBase.getInstance().applySchedule(schedule);
        ServiceController<OverlayService> controller =
                Robolectric.buildService(OverlayService.class, nextStartedService()).create().startCommand(0, 1);
        OverlayService service = controller.get();
        idle();

        assertTrue(service.getOverlayView().isAttachedToWindow());
        assertTrue(OverlayPrefs.isOverlayActive(app));
        assertEquals(colors.getColorLayerColor(), color(service.getColorLayer()));
        assertEquals(colors.getBrightnessLayerColor(), color(service.getBrightnessLayer()));
        assertEquals(colors.getContrastLayerColor(), color(service.getContrastLayer()));
        assertEquals("Default, Always Active", notificationText(service));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification stays posted: every tap opens the home screen.
        for (int tap = 0; tap < 2; tap++) {
            try {
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError("tap " + (tap + 1) + " was refused", e);
            }
            assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // Running: a new profile arrives as the colour-update broadcast.
        Schedule scheduled = Schedule.create(ItemType.SCHEDULED_ITEM);
        // The id and times make the notification name a scheduled profile with its range. Only
        // blue is set, so the colour layer must change from the first profile's colour.
        scheduled.setId(3);
        scheduled.setStartTime(new Time(8, 0));
        scheduled.setEndTime(new Time(9, 30));
        scheduled.setColors(new ColorSettings(0, 0, 255, 0, 0));
        ApplicationBase.getInstance().applySchedule(scheduled);
        idle();
        assertEquals(scheduled.getColorSettings().getColorLayerColor(), color(service.getColorLayer()));
        assertEquals("Scheduled, 08:00 - 09:30", notificationText(service));

        // A fresh scheduled profile with nothing set on it makes the notification fall back to the
        // no-active-schedule text.
        ApplicationBase.getInstance().applySchedule(Schedule.create(ItemType.SCHEDULED_ITEM));
        idle();
        assertEquals("No active schedule, Create new", notificationText(service));

        // A configuration change must leave the overlay attached.
        service.onConfigurationChanged(new Configuration());
        idle();
        assertTrue(service.getOverlayView().isAttachedToWindow());

        // Destroying the service must detach the overlay, clear the active flag and drop the
        // static instance.
        controller.destroy();
        idle();
        assertFalse(service.getOverlayView().isAttachedToWindow());
        assertFalse(OverlayPrefs.isOverlayActive(app));
        assertNull(OverlayService.getInstance());
    }

    @Test
    public void secondStartBeforeTheOverlayIsActiveKeepsOneOverlay() {
        grantOverlayPermission();
        Intent activate = new Intent(app, HomeActivity.class).setAction("ACTIVATE");
        // Both ACTIVATE starts happen while the overlay flag is still off, so each one queues a
        // start intent rather than a stop.
        start(activate);
        start(activate);
        Intent first = nextStartedService();
        Intent second = nextStartedService();
        OverlayService service = Robolectric.buildService(OverlayService.class, first).create().startCommand(0, 1).get();
        // The second start is delivered straight to the running service with start id 2.
        // Afterwards the one overlay is still attached and the flag is still set.
        service.onStartCommand(second, 0, 2);
        idle();
        assertTrue(service.getOverlayView().isAttachedToWindow());
        assertTrue(OverlayPrefs.isOverlayActive(app));
    }

    @Test
    public void serviceDestroyedBeforeAnyStartEndsCleanly() {
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        controller.destroy();
        assertNull(OverlayService.getInstance());
        assertFalse(OverlayPrefs.isOverlayActive(app));
    }
}
