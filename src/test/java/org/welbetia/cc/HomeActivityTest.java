/*
 * Robolectric tests that drive the home screen as a user would and check three things: the
 * widgets, the values saved through OverlayPrefs, and the service or activity intents the shadow
 * application recorded. drag() stands in for a finger by calling the bar's listener in the order a
 * touch delivers. startedSchedule() reads the profile back out of an intent aimed at
 * OverlayService. Tests that expect a start call grantOverlayPermission() before start(), because
 * without it the switch shows the permission dialog and starts nothing.
 */
package org.welbetia.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.views.HomeActivity;
import org.welbetia.cc.views.PresentsPickerActivity;

/**
 * The start, the colour sliders, the overlay switch and permission, presets and the launch
 * actions.
 */
public class HomeActivityTest extends AppTest {

    private static SeekBar bar(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * A user's drag of a bar to the value, then its release.
     */
    private static void drag(SeekBar bar, int value, boolean release) {
        // setProgress alone reports the change with fromUser false. The listener is therefore also
        // called with true, between start and stop tracking, as a real touch would call it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        // Leaving out the release keeps the bar in the tracking state, so checks can run in the
        // middle of a drag.
        if (release) {
            listener.onStopTrackingTouch(bar);
        }
        idle();
    }

    private static Schedule startedSchedule(Intent intent) {
        assertEquals(OverlayService.class.getName(), intent.getComponent().getClassName());
        return Schedule.fromBundle(intent.getExtras());
    }

    @Test
    public void launchShowsHomeWithTheDefaultProfile() {
        Schedule saved = OverlayPrefs.getDefaultSchedule(app);
        saved.setColors(new ColorSettings(10, 20, 30, 40, 50));
        OverlayPrefs.saveDefaultSchedule(app, saved);
        Schedule scheduled = Schedule.create(ItemType.SCHEDULED_ITEM);
        scheduled.setEndTime(new Time(1, 0));
        ApplicationBase.getInstance().getScheduleStore().add(scheduled);

        HomeActivity activity = start();

        // The saved default profile's first, third and fifth values, 10, 30 and 50, must reach the
        // red, blue and contrast bars.
        assertEquals(10, bar(activity, R.id.seekBarR).getProgress());
        assertEquals(30, bar(activity, R.id.seekBarB).getProgress());
        assertEquals(50, bar(activity, R.id.seekBarContrast).getProgress());
        assertFalse(activity.getServiceActivatorSwitch().isChecked());
        assertEquals(1, ((ListView) activity.findViewById(R.id.scheduled_list)).getAdapter().getCount());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.language_selector_phone)).getAdapter().getCount());
        assertEquals("Default", activity.getTitle().toString());
    }

    @Test
    public void dragTurnsTheOverlayOnAndReleaseSavesTheDefaultProfile() {
        grantOverlayPermission();
        HomeActivity activity = start();

        // The first drag is not released, so nothing is saved yet. The released second drag must
        // leave 130 in both the last service intent and the stored default profile.
        drag(bar(activity, R.id.seekBarG), 120, false);
        drag(bar(activity, R.id.seekBarG), 130, true);

        assertTrue(activity.getServiceActivatorSwitch().isChecked());
        assertTrue(OverlayPrefs.isOverlayEnabled(app));
        // The first tick only switches the overlay on; the next ones start it with the colours.
        assertEquals(130, startedSchedule(nextStartedService()).getColorSettings().getGreen());
        assertEquals(130, OverlayPrefs.getDefaultSchedule(app).getColorSettings().getGreen());
    }

    @Test
    public void translucentBoxIsSavedAndHidesTheBackgroundWhileDragging() {
        grantOverlayPermission();
        HomeActivity activity = start();
        CheckBox box = activity.getTranslucentCheckBox();
        View background = activity.findViewById(R.id.app_background);

        click(box);
        assertTrue(OverlayPrefs.isTranslucent(app));
        // The box is ticked, so a drag hides the app background until release.
        drag(bar(activity, R.id.seekBarR), 90, false);
        assertEquals(View.GONE, background.getVisibility());
        // The release is sent by hand rather than through drag(), so the hidden state can be
        // checked between the touch and the release.
        shadowOf(bar(activity, R.id.seekBarR)).getOnSeekBarChangeListener().onStopTrackingTouch(bar(activity, R.id.seekBarR));
        assertEquals(View.VISIBLE, background.getVisibility());

        click(box);
        assertFalse(OverlayPrefs.isTranslucent(app));
        // With the box unticked, the same drag leaves the background visible.
        drag(bar(activity, R.id.seekBarR), 100, false);
        assertEquals(View.VISIBLE, background.getVisibility());
    }

    @Test
    public void switchStartsAndStopsTheOverlay() {
        grantOverlayPermission();
        HomeActivity activity = start();

        click(activity.getServiceActivatorSwitch());
        assertTrue(OverlayPrefs.isOverlayEnabled(app));
        assertNotNull(startedSchedule(nextStartedService()));

        // The service marks itself active once it runs.
        OverlayPrefs.setOverlayActive(app, true);
        click(activity.getServiceActivatorSwitch());
        assertFalse(OverlayPrefs.isOverlayEnabled(app));
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionTheDialogOpensTheSettingsAndTheResultApplies() {
        HomeActivity activity = start();
        click(activity.getServiceActivatorSwitch());
        // No permission was granted, so the click opens the dialog and no service starts.
        assertNull(nextStartedService());

        clickInDialog(R.id.btn_overlay_permission);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());

        // Still refused: the dialog shows again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(nextStartedService());
        clickInDialog(R.id.btn_overlay_permission);
        request = shadowOf(activity).getNextStartedActivityForResult();

        // The settings screen reports RESULT_CANCELED in both rounds. Only the permission check on
        // return decides the outcome, so once permission is granted the same cancelled result
        // starts the service.
        grantOverlayPermission();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNotNull(startedSchedule(nextStartedService()));
    }

    @Test
    public void permissionDialogExitClosesTheScreen() {
        HomeActivity activity = start();
        click(activity.getServiceActivatorSwitch());
        clickInDialog(R.id.btn_cancel);
        // Cancelling the permission dialog closes the home screen itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presetColoursComeBackAndAreSaved() {
        grantOverlayPermission();
        HomeActivity activity = start();
        click(activity.findViewById(R.id.presents_btn));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PresentsPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the intent the home screen started, so its result can be handed
        // back by receiveResult as the system would.
        PresentsPickerActivity picker = Robolectric.buildActivity(PresentsPickerActivity.class, request.intent).setup().get();
        click(picker.findViewById(R.id.item_candle));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        // The candle preset must show 165 on red and 37 on contrast, and must also save the red
        // value into the default profile.
        assertEquals(165, bar(activity, R.id.seekBarR).getProgress());
        assertEquals(37, bar(activity, R.id.seekBarContrast).getProgress());
        assertEquals(165, OverlayPrefs.getDefaultSchedule(app).getColorSettings().getRed());
    }

    @Test
    public void backgroundTapCancelsThePresetPicker() {
        PresentsPickerActivity picker = Robolectric.buildActivity(PresentsPickerActivity.class).setup().get();
        click(picker.findViewById(R.id.content_home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancelling still leaves a result intent, but one with no extras.
        assertNull(shadowOf(picker).getResultIntent().getExtras());
    }

    @Test
    public void countdownRowShowsTheTemporaryDisableMessage() {
        HomeActivity activity = start();
        click(activity.getCountdownView());
        assertEquals(app.getString(R.string.overlay_temporary_disable), dialogText(R.id.title_text));
    }

    @Test
    public void activateActionTogglesTheOverlayWithTheDefaultProfileAndFinishes() {
        grantOverlayPermission();
        // The ACTIVATE action runs the switch without keeping the screen. With the overlay
        // inactive, it starts the service with the default profile and finishes. Once the overlay
        // is marked active, the same action stops the service.
        Intent intent = new Intent(app, HomeActivity.class).setAction("ACTIVATE");
        HomeActivity activity = start(intent);
        assertTrue(activity.isFinishing());
        assertTrue(startedSchedule(nextStartedService()).getType().isDefault());

        OverlayPrefs.setOverlayActive(app, true);
        assertTrue(start(intent).isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }
}
