/*
 * Robolectric tests of scheduled profiles through the home screen and ScheduleStore. They cover
 * creating profiles by answering the start and end time pickers, editing, resolving overlaps,
 * selecting rows, deleting, the schedule switch and the alarms that follow them. profile() sets
 * whole hours wrapped into 0 to 23 and sets red to ten times the start hour as passed, so a test
 * can tell profiles apart by red; stored() also adds the profile to the store. Tests that depend
 * on the clock place profiles relative to HOUR.
 */
package org.welbetia.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.common.ScheduleFilter;
import org.welbetia.cc.database.ScheduleStore;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;
import org.welbetia.cc.payments.PaymentHandler;
import org.welbetia.cc.views.HomeActivity;

/**
 * Scheduled profiles: create, edit, override, pick, delete, the switches and the alarms.
 */
public class ScheduleTest extends AppTest {
    /**
     * Read once when the class loads, as a whole hour from 0 to 23. profile() wraps offsets from
     * it; for example, HOUR 0 minus 1 becomes 23.
     */
    private static final int HOUR = Time.now().getMinutesOfDay() / 60;

    private ScheduleStore store() {
        return ApplicationBase.getInstance().getScheduleStore();
    }

    private static Schedule profile(int startHour, int endHour) {
        Schedule schedule = Schedule.create(ItemType.SCHEDULED_ITEM);
        // Adding 24 before the modulo maps -1 to 23, while 25 becomes 1.
        schedule.setStartTime(new Time((startHour + 24) % 24, 0));
        schedule.setEndTime(new Time((endHour + 24) % 24, 0));
        schedule.setColors(new ColorSettings(startHour * 10, 0, 0, 0, 0));
        return schedule;
    }

    private Schedule stored(int startHour, int endHour) {
        Schedule schedule = profile(startHour, endHour);
        store().add(schedule);
        return schedule;
    }

    /**
     * Answers the start and then the end time picker.
     */
    private static void pickTimes(int startHour, int endHour) {
        // Each confirm closes one picker, and the next latest dialog is the end picker, so the
        // loop answers start first and then end.
        for (int hour : new int[]{startHour, endHour}) {
            TimePicker picker = dialog().findViewById(R.id.timePicker);
            picker.setHour(hour);
            picker.setMinute(0);
            clickInDialog(R.id.btn_confirm);
        }
    }

    private static ListView list(HomeActivity activity) {
        return activity.findViewById(R.id.scheduled_list);
    }

    private int alarmCount() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void firstProfileIsCreatedAndListedAndTheSecondNeedsThePurchase() {
        grantOverlayPermission();
        HomeActivity activity = start();
        click(activity.getSchedulerButton());
        // The first dialog's confirm button is labelled for the start-time step.
        assertEquals(app.getString(R.string.action_start_time), dialogText(R.id.btn_confirm));
        pickTimes(1, 2);

        List<Schedule> schedules = store().loadSchedules();
        assertEquals(1, schedules.size());
        assertEquals("01:00", schedules.get(0).getStartTime().toDisplayString());
        assertEquals("02:00", schedules.get(0).getEndTime().toDisplayString());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertTrue(activity.getScheduleSwitch().isChecked());
        assertTrue(OverlayPrefs.isScheduleActivated(app));
        assertEquals("Schedule", activity.getTitle().toString());

        // Without a purchase, a second profile opens PaymentHandler instead of the pickers. Once
        // the purchase flag is set, the same click runs the pickers again.
        click(activity.getScheduledProfileCreateView());
        assertEquals(PaymentHandler.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        OverlayPrefs.setPurchased(app, true);
        click(activity.getScheduledProfileCreateView());
        pickTimes(3, 4);
        assertEquals(2, store().loadSchedules().size());
    }

    @Test
    public void schedulerButtonEditsTheSelectedProfilesTimes() {
        grantOverlayPermission();
        stored(1, 2);
        HomeActivity activity = start();
        // Selecting row 0 makes the scheduler button edit that profile. After the pickers there is
        // still one profile, now starting at 04:00, and its red of 10 is kept.
        activity.onItemClick(list(activity), null, 0, 0);
        click(activity.getSchedulerButton());
        pickTimes(4, 5);

        List<Schedule> schedules = store().loadSchedules();
        assertEquals(1, schedules.size());
        assertEquals("04:00", schedules.get(0).getStartTime().toDisplayString());
        assertEquals(10, schedules.get(0).getColorSettings().getRed());
    }

    @Test
    public void overlappingProfileAsksAndOverrideReplacesTheOverlappedOnes() {
        grantOverlayPermission();
        OverlayPrefs.setPurchased(app, true);
        stored(1, 3);
        stored(5, 6);
        HomeActivity activity = start();

        click(activity.getScheduledProfileCreateView());
        // 22:00 to 02:00 wraps past midnight and meets 01:00 to 03:00 but not 05:00 to 06:00, so
        // the conflict text names only the first profile.
        pickTimes(22, 2);
        assertEquals("Schedule, 01:00 - 03:00", dialogText(R.id.conflict_text));
        clickInDialog(R.id.btn_cancel);
        assertEquals(2, store().loadSchedules().size());

        click(activity.getScheduledProfileCreateView());
        pickTimes(22, 2);
        // Override removes the overlapped profile and keeps the other. The store then lists 05:00
        // first and the new 22:00 profile second.
        clickInDialog(R.id.btn_override_profile);
        List<Schedule> schedules = store().loadSchedules();
        assertEquals(2, schedules.size());
        assertEquals("05:00", schedules.get(0).getStartTime().toDisplayString());
        assertEquals("22:00", schedules.get(1).getStartTime().toDisplayString());
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void pickingARowSelectsItsProfile() {
        // Both profiles start hours after now, so neither is active and the selection comes only
        // from the row click.
        stored(HOUR + 3, HOUR + 4);
        stored(HOUR + 5, HOUR + 6);
        HomeActivity activity = start();
        activity.onItemClick(list(activity), null, 1, 0);

        Schedule selected = activity.getCurrentSchedule();
        assertEquals(store().loadSchedules().get(1).getId(), selected.getId());
        assertEquals(selected.getColorSettings().getRed(), ((SeekBar) activity.findViewById(R.id.seekBarR)).getProgress());
        assertEquals("Scheduled  " + selected.getStartTime().toDisplayString() + " - "
                + selected.getEndTime().toDisplayString(), activity.getSchedulerButton().getText().toString());
        assertEquals("Schedule", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.getCountdownView().getVisibility());
    }

    @Test
    public void deleteAreaRemovesTheProfileAndItsAlarms() {
        OverlayPrefs.setOverlayActive(app, true);
        OverlayPrefs.setScheduleActivated(app, true);
        stored(1, 2);
        HomeActivity activity = start();
        // One profile gives two alarms while the overlay and scheduling are both on. Deleting it
        // from its row's delete area must clear both alarms.
        assertEquals(2, alarmCount());

        View row = list(activity).getAdapter().getView(0, null, list(activity));
        click(row.findViewById(R.id.delete_area));
        assertTrue(store().loadSchedules().isEmpty());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(0, alarmCount());
    }

    @Test
    public void switchAndDefaultItemFollowTheCurrentTime() {
        OverlayPrefs.setScheduleActivated(app, true);
        // HOUR - 1 to HOUR + 2 always holds the current minute. At HOUR 23 it becomes 22:00 to
        // 01:00, which wraps and still covers it.
        Schedule now = stored(HOUR - 1, HOUR + 2);
        HomeActivity activity = start();
        assertEquals(now.getId(), activity.getCurrentSchedule().getId());

        // The default item turns scheduling off and selects the default profile.
        click(activity.getDefaultItemView());
        assertFalse(OverlayPrefs.isScheduleActivated(app));
        assertEquals(ItemType.SYSTEM_DEFAULT, activity.getCurrentSchedule().getType());
        assertEquals("Default", activity.getTitle().toString());

        click(activity.getScheduleSwitch());
        assertTrue(OverlayPrefs.isScheduleActivated(app));
        assertEquals(now.getId(), activity.getCurrentSchedule().getId());

        store().delete(now);
        // With only a future profile, nothing is active: the current schedule has id -1 and the
        // restrict layout is shown.
        stored(HOUR + 3, HOUR + 4);
        activity = start();
        assertEquals(-1, activity.getCurrentSchedule().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restrict_layout).getVisibility());
        click(activity.getNewScheduleButton());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void resumeRefreshesWhenAListedProfilesTimeHasCome() {
        OverlayPrefs.setScheduleActivated(app, true);
        Schedule now = stored(HOUR - 1, HOUR + 2);
        // The screen is built by hand rather than through start(), so the controller can pause and
        // resume the same screen.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        controller.pause();
        // As if the time had just come: the listed flag is stale.
        activity.getScheduleItems(ScheduleFilter.DEFAULT).get(0).setActive(false);
        // The current schedule is set to the default, so only the refresh on resume can bring back
        // the active profile.
        activity.setCurrentSchedule(OverlayPrefs.getDefaultSchedule(app));
        controller.resume();
        assertEquals(now.getId(), activity.getCurrentSchedule().getId());
    }

    @Test
    public void alarmsAreSetOnlyWhileTheOverlayAndSchedulingAreOn() {
        stored(1, 2);
        OverlayPrefs.setScheduleActivated(app, true);
        start();
        // Scheduling alone, with the overlay inactive, sets no alarms.
        assertEquals(0, alarmCount());

        OverlayPrefs.setOverlayActive(app, true);
        HomeActivity activity = start();
        assertEquals(2, alarmCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        // An alarm fires the colour-update broadcast action.
        assertEquals("org.welbetia.cc.OVERLAY_COLOR_UPDATE", fired.getAction());

        click(activity.getDefaultItemView());
        assertEquals(0, alarmCount());
    }

    @Test
    public void rowReleaseSavesTheScheduledProfileAndSaysSo() {
        grantOverlayPermission();
        stored(1, 2);
        HomeActivity activity = start();
        activity.onItemClick(list(activity), null, 0, 0);
        SeekBar bar = activity.findViewById(R.id.seekBarB);
        // setProgress sets the value, and only the release is sent; the release is what saves the
        // value into the selected profile.
        bar.setProgress(77);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();

        assertEquals(77, store().loadSchedules().get(0).getColorSettings().getBlue());
        assertTrue(shows(activity.getWindow().getDecorView(), "Schedule was updated"));
    }

    @Test
    public void createActionStartsTheNewProfileFlow() {
        grantOverlayPermission();
        // The CREATE action opens the start-time picker straight away.
        start(new Intent(app, HomeActivity.class).setAction("CREATE"));
        assertEquals(app.getString(R.string.action_start_time), dialogText(R.id.btn_confirm));
    }

    @Test
    public void overlapRulesAcrossMidnightAndWithItself() {
        // 22:00 to 02:00 does not count as overlapping itself. 01:00 to 03:00 and 21:00 to 23:00
        // each meet it, while 02:00 to 22:00 only touches its end, which the range excludes.
        Schedule night = stored(22, 2);
        assertTrue(store().findOverlapping(night).isEmpty());
        assertEquals(1, store().findOverlapping(profile(1, 3)).size());
        assertEquals(1, store().findOverlapping(profile(21, 23)).size());
        assertTrue(store().findOverlapping(profile(2, 22)).isEmpty());
        // Updating a profile that was never added returns false.
        assertFalse(store().update(profile(1, 3)));
    }
}
