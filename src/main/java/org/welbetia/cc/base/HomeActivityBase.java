/*
 * Drives a home screen that tints the display through an overlay. Five seek bars for red, green,
 * blue, brightness and contrast feed a color graph and the current schedule; a drawer lists timed
 * schedules; drawer and menu controls toggle the overlay, scheduling, translucency and language.
 * onCreate wires the views, then refreshScheduleState picks the current schedule from preferences,
 * the stored list and the time of day, and pushes its colors to the sliders, graph, overlay and
 * alarms. Creating a schedule is a chain of dialogs: start time, end time, then an optional
 * override of conflicting schedules. The schedule list is cached in a field and the overlay switch
 * is bound from the options menu.
 */
package org.welbetia.cc.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import org.welbetia.cc.R;
import org.welbetia.cc.adapter.LocalizationAdapter;
import org.welbetia.cc.adapter.ScheduleAdapter;
import org.welbetia.cc.common.ColorMode;
import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.common.MessageType;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.common.ProfileAction;
import org.welbetia.cc.common.ScheduleFilter;
import org.welbetia.cc.common.Texts;
import org.welbetia.cc.listener.ScheduleListener;
import org.welbetia.cc.model.ActivationDialog;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.DialogAction;
import org.welbetia.cc.model.DialogAction.DialogListener;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;
import org.welbetia.cc.payments.PaymentHandler;
import org.welbetia.cc.ui.DisplayUtils;
import org.welbetia.cc.ui.Dialogs;
import org.welbetia.cc.ui.Formatter;
import org.welbetia.cc.ui.LocaleWrapper;
import org.welbetia.cc.ui.Logger;
import org.welbetia.cc.ui.ScheduleMatcher;
import org.welbetia.cc.views.ColorGraph;
import org.welbetia.cc.views.HomeActivity;
import org.welbetia.cc.views.PresentsPickerActivity;

/**
 * This is the main Activity that displays the global options.
 */
public class HomeActivityBase extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ScheduleListener {

    /**
     * View fields are filled lazily by their getters on first use and then reused, so every getter
     * depends on setContentView having run first.
     */
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private CheckBox translucentCheckBox;

    private SeekBar seekBarRed;
    private SeekBar seekBarGreen;
    private SeekBar seekBarBlue;
    private SeekBar seekBarContrast;
    private SeekBar seekBarBrightness;


    private Button presentsButton;
    private Button schedulerButton;
    private Button newScheduleButton;
    private Button buyButton;
    private Button aboutButton;
    private SwitchCompat scheduleActivation;
    private SwitchCompat serviceActivatorSwitch;

    private ListView scheduledList;
    private ScheduleAdapter scheduleListAdapter;
    private View defaultItemView;
    private View scheduledProfileCreateView;
    private View countdownView;

    private Spinner phoneLanguageSpinner;
    private Spinner tabletLanguageSpinner;
    private LocalizationAdapter languageAdapter;
    private ColorGraph colorGraph;

    /**
     * Cached schedule list shared by the adapter, the item click handler and the refresh logic; it
     * is replaced only by getScheduleItems, on first use or on a forced refresh.
     */
    private List<Schedule> scheduleItems;
    private View restrictLayout;

    /**
     * Set on a finger lift over a language spinner, so that the spinner's own selection callbacks,
     * including those caused by setSelection during setup, do not open the restart dialog.
     */
    private Boolean userTouched = false;

    /**
     * Intent action strings: handleIncomingIntent compares the incoming action with name(), so the
     * action must be exactly "CREATE" or "ACTIVATE".
     */
    public enum Action {
        CREATE, ACTIVATE
    }

    /**
     * Acts on an action intent that launched the screen. Without overlay permission it only shows
     * the permission dialog. CREATE starts the new profile dialogs; ACTIVATE toggles the overlay
     * and closes the screen. Any other action does nothing.
     */
    private void handleIncomingIntent() {

        if (getIntent() == null || getIntent().getAction() == null) {
            return;
        }

        // Checked before either action because both lead to drawing the overlay.
        if (!DisplayUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }

        if (getIntent().getAction().equals(Action.CREATE.name())) {

            resetSchedule(null);
            startProfileAction(ProfileAction.NEW_PROFILE);

        } else if (getIntent().getAction().equals(Action.ACTIVATE.name())) {

            // Toggle: a running overlay is stopped, otherwise the saved default schedule is
            // applied; the scheduled list plays no part here.
            if (OverlayPrefs.isOverlayActive(getApplicationContext())) {
                getAppBase().stopOverlay();
            } else {
                Schedule schedule = OverlayPrefs.getDefaultSchedule(getApplicationContext());
                getAppBase().applySchedule(schedule);
            }

            // The ACTIVATE action only toggles the overlay, so the screen is closed right away
            // instead of staying open.
            finish();

        }


    }

    /**
     * Installs the toolbar as action bar and ties it to the drawer through a toggle; syncState
     * makes the toggle icon match whether the drawer is open.
     */
    private void setUpToolbar() {
        setSupportActionBar(getToolbar());

        getToolbar().setTitleTextAppearance(this, R.style.TitleBarTextStyle);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(), getToolbar(), R.string.navi_open, R.string.navi_close);
        getDrawerLayout().addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getTranslucentCheckBox().setOnClickListener(this);
    }

    /**
     * Restores the translucency and scheduling switches from preferences before any listener is
     * attached, so setting them here triggers no click handling. The refresh that follows also
     * loads the cached schedule list that later steps read.
     */
    private void restoreSwitches() {
        getTranslucentCheckBox().setChecked(OverlayPrefs.isTranslucent(getApplicationContext()));
        getScheduleSwitch().setChecked(OverlayPrefs.isScheduleActivated(getApplicationContext()));
        refreshScheduleState();
        getCountdownView().setVisibility(View.GONE);
    }

    /**
     * Attaches this activity as the listener for every control, so onClick, onItemClick and
     * onItemSelected each tell the sources apart by view id.
     */
    private void bindListeners() {

        getPresentsButton().setOnClickListener(this);
        getDefaultItemView().setOnClickListener(this);
        getScheduledProfileCreateView().setOnClickListener(this);


        getScheduleListAdapter().setSchedules(getScheduleItems(ScheduleFilter.DEFAULT));


        getScheduledList().setAdapter(getScheduleListAdapter());
        getScheduleListAdapter().setListener(this);

        // Both spinners share one adapter, whose positions onItemSelected maps back to the
        // language list. On a layout without a tablet spinner both getters return the phone
        // spinner, so it is simply set up twice.
        getPhoneLanguageSpinner().setAdapter(getLanguageAdapter());
        getTabletLanguageSpinner().setAdapter(getLanguageAdapter());

        getPhoneLanguageSpinner().setOnItemSelectedListener(this);
        getTabletLanguageSpinner().setOnItemSelectedListener(this);

        getPhoneLanguageSpinner().setOnTouchListener(this);
        getTabletLanguageSpinner().setOnTouchListener(this);

        getScheduledList().setOnItemClickListener(this);

        getScheduleSwitch().setOnClickListener(this);

        getSeekBarRed().setOnSeekBarChangeListener(this);
        getSeekBarGreen().setOnSeekBarChangeListener(this);
        getSeekBarBlue().setOnSeekBarChangeListener(this);
        getSeekBarBrightness().setOnSeekBarChangeListener(this);
        getSeekBarContrast().setOnSeekBarChangeListener(this);

        getSchedulerButton().setOnClickListener(this);
        getCountdownView().setOnClickListener(this);
        getNewScheduleButton().setOnClickListener(this);
        getAboutButton().setOnClickListener(this);
        getBuyButton().setOnClickListener(this);

        // The buy button is shown only until a purchase is recorded; onActivityResult repeats this
        // check after a payment.
        boolean purchased = OverlayPrefs.isPurchased(getApplicationContext());
        getBuyButton().setVisibility(purchased ? View.GONE : View.VISIBLE);
    }

    /**
     * Persists the current schedule's settings by type: the system default goes to preferences, a
     * scheduled item is updated in the store with a success or failure snackbar. Any other type is
     * not saved.
     */
    private void applyCurrentProfile() {

        if (getCurrentSchedule().getType() == ItemType.SYSTEM_DEFAULT) {
            OverlayPrefs.saveDefaultSchedule(this, getCurrentSchedule());
        }

        if (getCurrentSchedule().getType() == ItemType.SCHEDULED_ITEM) {
            // Update the schedule
            boolean updated = getScheduleStore().update(getCurrentSchedule());
            if (updated) {
                String text = String.format("%s was updated", getCurrentSchedule().getLabel());
                Dialogs.showSnackbar(getDrawerLayout(), text, Gravity.BOTTOM, MessageType.SUCCESS);
                // Reloads the cached list from the store so the next read sees the updated item;
                // the return value is not needed.
                getScheduleItems(ScheduleFilter.FORCED_REFRESH);

            } else {
                String text = String.format("updating %s, failed", getCurrentSchedule().getLabel());
                Dialogs.showSnackbar(getDrawerLayout(), text, Gravity.BOTTOM, MessageType.ERROR);
            }
        }

    }

    /**
     * Recomputes which schedule is current. With scheduling off, the saved default is chosen and
     * every listed schedule is flagged inactive. With scheduling on, every schedule matching the
     * current time is flagged active and the last match becomes current. The result then drives
     * the switch, restriction layout, countdown, colors, list, title, alarms and scheduler button.
     */
    private void refreshScheduleState() {

        boolean scheduledActivated = OverlayPrefs.isScheduleActivated(this);
        boolean currentScheduleDeactivated = !scheduledActivated;

        // Check if there is an active schedule,
        List<Schedule> schedules = getScheduleItems(ScheduleFilter.DEFAULT);
        // The default item's indicator marks that the default profile rules, which is exactly when
        // scheduling is off.
        setItemIndicatorVisible(currentScheduleDeactivated);


        // Use the default schedule when scheduling is deactivated
        Schedule activeSchedule = currentScheduleDeactivated ? OverlayPrefs.getDefaultSchedule(this) : null;

        // Check if a schedule matches for current time
        for (Schedule schedule : schedules) {
            boolean match = ScheduleMatcher.isActiveNow(schedule);
            if (match && !currentScheduleDeactivated) {
                schedule.setActive(true);
                activeSchedule = schedule;

            } else {
                schedule.setActive(false);
            }

        }


        // No schedule matches the current time
        if (activeSchedule == null && schedules.size() > 0) {
            // Scheduling is on and schedules exist but none covers now: an empty scheduled item
            // stands in, and the restriction layout offers to create one. Example: schedules at
            // 08:00-09:00 and 20:00-22:00, at 12:00 neither matches, so this branch runs.
            activeSchedule = Schedule.create(ItemType.SCHEDULED_ITEM);
            getRestrictLayout().setVisibility(View.VISIBLE);

        }

        // No schedules exist, fall back to the default schedule
        else if (activeSchedule == null && schedules.isEmpty()) {
            // Reached only when scheduling is on and the list is empty, because with scheduling
            // off activeSchedule already holds the default. Scheduling is then switched off in
            // both the switch and preferences.
            activeSchedule = OverlayPrefs.getDefaultSchedule(this);
            setItemIndicatorVisible(true);
            getScheduleSwitch().setChecked(false);
            OverlayPrefs.setScheduleActivated(getApplicationContext(), false);
            getRestrictLayout().setVisibility(View.GONE);
            // Updated so the countdown is hidden below as in the scheduling-off case.
            currentScheduleDeactivated = true;
        }


        else {
            getRestrictLayout().setVisibility(View.GONE);
        }

        if (currentScheduleDeactivated)
            getCountdownView().setVisibility(View.GONE);

        // Hide the schedule switch when no items
        if (schedules.size() > 0) {
            getScheduleSwitch().setVisibility(View.VISIBLE);
        } else {
            getScheduleSwitch().setVisibility(View.GONE);
        }

        // Update current color settings
        setCurrentSchedule(activeSchedule);
        // Sets slider progress and the graph curves from the chosen schedule, and also runs
        // handleUpdateAction for it.
        refreshColorGraph();
        getScheduleListAdapter().setSchedules(schedules);
        getScheduleListAdapter().notifyDataSetChanged();

        setTitle(Texts.formatTitle(this, getCurrentSchedule().getLabel(), R.string.action_schedule));
        // Must follow setCurrentSchedule and the preference changes above, because alarms are
        // scheduled or cancelled from the current preferences.
        syncOverlayFromSchedule();
        updateScheduleButtonText();
    }

    /**
     * Pushes the current schedule's settings to the sliders, then its red, green and blue values
     * to the graph. Setting slider progress calls onProgressChanged with fromUser false whenever a
     * value changes, which rereads all five bars into the current schedule.
     */
    private void refreshColorGraph() {
        applyColorSettings(getCurrentSchedule().getColorSettings());
        applyProfileColors(getCurrentSchedule());
    }

    /**
     * Decides what the overlay does with a schedule. If overlay is enabled but not running, the
     * schedule goes to addSchedule. If enabled, running and the mode counts as activation, it is
     * applied. In every other case, including overlay disabled, the overlay is stopped.
     */
    private void handleUpdateAction(ColorMode colorMode, Schedule schedule) {


        boolean overlayEnabled = OverlayPrefs.isOverlayEnabled(this);
        boolean isOverlayActive = OverlayPrefs.isOverlayActive(getApplicationContext());
        Logger.log("ColorCalibrator", "handleUpdateAction " + colorMode.name() + " isOverlayActive " + isOverlayActive);

        // Overlay is enabled but not running yet
        if (overlayEnabled && !isOverlayActive) {
            addSchedule(schedule);


        } else if (overlayEnabled && colorMode.isActivation()) {
            getAppBase().applySchedule(schedule);


        } else {
            getAppBase().stopOverlay();
        }
    }

    /**
     * Starts the dialog chain for creating or editing a schedule. A user without a purchase who
     * already has at least one schedule is sent to payment for a scheduled action;
     * onActivityResult restarts NEW_PROFILE on success. It reads the scheduleItems field directly,
     * which is filled during onCreate by restoreSwitches.
     */
    private void startProfileAction(final ProfileAction action) {

        boolean isPurchased = OverlayPrefs.isPurchased(this);

        if (!isPurchased && action.isScheduled() && scheduleItems.size() > 0) {
            launchActivityForResult(new Intent(this, PaymentHandler.class), OverlayPrefs.REQUEST_PURCHASE_SCHEDULE);
        } else {

            final DialogListener startListener = new DialogListener() {
                @Override
                public void onClick(View v, DialogButton selected) {
                    // The selected button carries the picked time; a fresh Time is built from it.
                    Time time = new Time(selected.getValue());

                    // A scheduled action turns the pending schedule into a scheduled item whose
                    // start time ends up as the picked time, since it is set last. Otherwise the
                    // current schedule is passed to resetSchedule before its start time is set.
                    if (action.isScheduled()) {
                        getPendingSchedule().setStartTime(getScheduleStore().currentTime());
                        getPendingSchedule().setType(ItemType.SCHEDULED_ITEM);
                        getPendingSchedule().setStartTime(new Time(time));

                    } else {
                        resetSchedule(getCurrentSchedule());
                        getPendingSchedule().setStartTime(time);
                    }

                    // The end time dialog continues the chain; cancelling either dialog leaves the
                    // store untouched.
                    showEndTimePicker(action);
                }
            };

            DialogListener cancelListener = new DialogListener() {
                @Override
                public void onClick(View v, DialogButton selected) {

                }
            };

            DialogAction startButton = new DialogAction(R.string.action_start_time, startListener);
            DialogAction cancelButton = new DialogAction(R.string.action_cancel, cancelListener);

            Dialogs.showTimePicker(this, 0, startButton, cancelButton);
        }

    }

    /**
     * Asks whether the new schedule may replace the listed schedules whose times overlap it.
     * Confirming hands those to saveOverrides, cancels their alarms, adds the new one and makes it
     * current, repeating the post-save steps of showEndTimePicker.
     */
    private void showOverrideDialog(final Schedule activeSchedule, final List<Schedule> activeSchedules) {
        // Show popup to let user override schedule

        DialogListener overrideListener = new DialogListener() {
            @Override
            public void onClick(View v, DialogButton selected) {

                // Remove and unschedule the affected schedules
                getScheduleStore().saveOverrides(activeSchedules);
                DisplayUtils.cancelAlarms(getApplicationContext(), activeSchedules);

                // The store returns the list position of the added schedule, kept on the schedule
                // itself.
                int position = getScheduleStore().add(activeSchedule);
                activeSchedule.setPosition(position);
                getScheduleListAdapter().setSchedules(getScheduleItems(ScheduleFilter.FORCED_REFRESH));
                refreshScheduleState();
                // Set after refreshScheduleState because that refresh picks the schedule matching
                // the current time, which may differ from the one just saved.
                setCurrentSchedule(getPendingSchedule());
                updateScheduleButtonText();

                refreshColorGraph();

                String title = Texts.formatTitle(HomeActivityBase.this, getPendingSchedule().getLabel(), R.string.action_schedule);
                setTitle(title);

                getRestrictLayout().setVisibility(View.GONE);

                Dialogs.showSnackbar(getDrawerLayout(), getResources().getString(R.string.profile_saved), Gravity.NO_GRAVITY, MessageType.SUCCESS);

            }
        };

        DialogListener cancelListener = new DialogListener() {
            @Override
            public void onClick(View v, DialogButton selected) {

            }
        };

        DialogAction startButton = new DialogAction(R.string.action_override, overrideListener);
        DialogAction cancelButton = new DialogAction(R.string.action_cancel, cancelListener);

        // One line per conflicting schedule, with newlines only between entries. Example: two
        // conflicts give two lines separated by a single newline and none trailing.
        StringBuilder builder = new StringBuilder();
        Iterator<Schedule> iterator = activeSchedules.iterator();

        while (iterator.hasNext()) {
            Schedule schedule = iterator.next();
            // The label is used as a format pattern with the schedule word as its argument, so a
            // label containing %s has that word placed into it.
            builder.append(String.format("%s, %s - %s", String.format(schedule.getLabel(), getString(R.string.action_schedule)), schedule.getStartTime().toDisplayString(), schedule.getEndTime().toDisplayString()));
            if (iterator.hasNext())
                builder.append("\n");
        }

        Dialogs.showProfileConflict(this, builder.toString(), R.string.profile_exists, startButton, cancelButton);
    }


    /**
     * Keeps alarms in line with preferences: they are scheduled only when the overlay is running
     * and scheduling is on, and cancelled for every listed schedule otherwise.
     */
    private void syncOverlayFromSchedule() {
        boolean scheduleActivated = OverlayPrefs.isScheduleActivated(this);
        boolean isOverlayActive = OverlayPrefs.isOverlayActive(this);

        List<Schedule> schedules = getScheduleItems(ScheduleFilter.DEFAULT);

        // Schedule the alarms
        if (isOverlayActive && scheduleActivated) {
            DisplayUtils.scheduleAlarms(this, schedules);

        }
        // Overlay or scheduling is off, cancel the alarms
        else {
            DisplayUtils.cancelAlarms(this, schedules);
        }
    }

    /**
     * Shows the current schedule's start and end after the scheduled label when it is a scheduled
     * type, otherwise the create label.
     */
    private void updateScheduleButtonText() {

        String buttonText;
        if (getCurrentSchedule().getType().isScheduled()) {
            String startTime = getCurrentSchedule().getStartTime().toDisplayString();
            String endTime = getCurrentSchedule().getEndTime().toDisplayString();
            buttonText = String.format("%s  %s - %s", getResources().getString(R.string.label_scheduled), startTime, endTime);

        } else {
            buttonText = getResources().getString(R.string.label_schedule_create);
        }

        getSchedulerButton().setText(buttonText);
    }


    /**
     * Sets the about text from version and build info, then selects the saved language in both
     * spinners. The resulting selection callbacks reach onItemSelected, but userTouched is still
     * false, so no dialog appears.
     */
    private void initAboutAndLanguage() {
        // Fill in the about text
        String aboutText = Formatter.formatAbout(DisplayUtils.getVersionName(this), DisplayUtils.getBuildInfo(this));
        TextView aboutView = findViewById(R.id.about_text);
        aboutView.setText(aboutText);

        int index = Texts.getLanguageIndex(OverlayPrefs.getLanguage(this));
        getPhoneLanguageSpinner().setSelection(index);
        getTabletLanguageSpinner().setSelection(index);
    }


    /**
     * Created once; its schedules are supplied later through setSchedules.
     */
    private ScheduleAdapter getScheduleListAdapter() {
        if (scheduleListAdapter == null) {
            scheduleListAdapter = new ScheduleAdapter();

        }
        return scheduleListAdapter;
    }

    /**
     * Closes this screen and opens the home activity again, so the new instance gets its context
     * wrapped by attachBaseContext with the newly saved locale.
     */
    private void restartHomeActivity() {
        finish();
        Intent activityIntent = new Intent(getApplication(), HomeActivity.class);
        startActivity(activityIntent);
    }


    /**
     * Second step of the dialog chain. Confirming switches scheduling on, sets the pending
     * schedule's end time and checks the store for overlaps. With none, a new profile is added
     * (its position stored) or an edited one updated, then lists, colors, button and title are
     * refreshed; with overlaps the override dialog takes over.
     */
    private void showEndTimePicker(final ProfileAction profileAction) {
        DialogListener endListener = new DialogListener() {
            @Override
            public void onClick(View v, DialogButton selected) {

                // Scheduling is switched on before the overlap check, so it stays on even if the
                // override dialog is then cancelled.
                getScheduleSwitch().setChecked(true);
                OverlayPrefs.setScheduleActivated(getApplicationContext(), true);

                Time fixedTime = new Time(selected.getValue());
                getPendingSchedule().setEndTime(new Time(fixedTime));
                List<Schedule> activeSchedules = getScheduleStore().findOverlapping(getPendingSchedule());
                // An empty overlap list means the time range is free. Example: pending 10:00-11:00
                // against stored 08:00-09:00, if the store reports no overlap, the profile is
                // saved directly.
                if (activeSchedules.size() <= 0) {

                    // Saving new item
                    if (profileAction.isScheduled()) {
                        int position = getScheduleStore().add(getPendingSchedule());
                        getPendingSchedule().setPosition(position);

                        // Update the existing item
                    } else {
                        getScheduleStore().update(getPendingSchedule());
                    }

                    getScheduleListAdapter().setSchedules(getScheduleItems(ScheduleFilter.FORCED_REFRESH));
                    refreshScheduleState();
                    // Set after refreshScheduleState, which would otherwise leave the schedule
                    // matching the current time as current instead of the one just saved.
                    setCurrentSchedule(getPendingSchedule());
                    updateScheduleButtonText();

                    refreshColorGraph();

                    String title = Texts.formatTitle(HomeActivityBase.this, getPendingSchedule().getLabel(), R.string.action_schedule);
                    setTitle(title);
                    getRestrictLayout().setVisibility(View.GONE);
                } else {
                    showOverrideDialog(getPendingSchedule(), activeSchedules);
                }
            }
        };

        DialogListener cancelListener = new DialogListener() {
            @Override
            public void onClick(View v, DialogButton selected) {

            }
        };

        DialogAction endButton = new DialogAction(R.string.action_end_time, endListener);
        DialogAction cancelButton = new DialogAction(R.string.action_cancel, cancelListener);

        Dialogs.showTimePicker(this, 3, endButton, cancelButton);
    }

    /**
     * The background is hidden only when translucency is checked and accentActive is false. Slider
     * drags pass false, so with translucency on the screen behind shows through while dragging;
     * releasing passes true and brings it back.
     */
    private void updateBackgroundVisibility(boolean accentActive) {
        boolean hideBackground = getTranslucentCheckBox().isChecked() && !accentActive;
        if (!hideBackground) {
            findViewById(R.id.app_background).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.app_background).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the preference and moves the switch only when the value differs. setChecked does not
     * fire the switch's click listener, so onClick and handleUpdateAction are not run from here.
     */
    private void setOverlayActivated(boolean activated) {
        boolean currentValue = getServiceActivatorSwitch().isChecked();
        if (currentValue != activated) {
            OverlayPrefs.setServiceActivated(getApplicationContext(), activated);
            getServiceActivatorSwitch().setChecked(activated);
        }
    }


    /**
     * Copies the schedule's red, green and blue values to the graph curves, then passes the
     * schedule to handleUpdateAction in UPDATE mode.
     */
    private void applyProfileColors(Schedule schedule) {
        ColorSettings colorSettings = schedule.getColorSettings();
        getColorGraph().setCurveRed(colorSettings.getRed());
        getColorGraph().setCurveGreen(colorSettings.getGreen());
        getColorGraph().setCurveBlue(colorSettings.getBlue());
        handleUpdateAction(ColorMode.UPDATE, schedule);
    }

    /**
     * Like the other view getters, it looks the view up once after the content view is set and
     * returns the cached reference afterwards.
     */
    protected SeekBar getSeekBarBlue() {

        if (seekBarBlue == null) {
            seekBarBlue = findViewById(R.id.seekBarB);
        }

        return seekBarBlue;
    }

    protected SeekBar getSeekBarContrast() {

        if (seekBarContrast == null) {
            seekBarContrast = findViewById(R.id.seekBarContrast);
        }

        return seekBarContrast;
    }

    protected SeekBar getSeekBarBrightness() {

        if (seekBarBrightness == null) {
            seekBarBrightness = findViewById(R.id.seekBarBrightness);

        }

        return seekBarBrightness;
    }


    public Button getPresentsButton() {

        if (presentsButton == null) {
            presentsButton = findViewById(R.id.presents_btn);
        }

        return presentsButton;
    }

    public Button getSchedulerButton() {
        if (schedulerButton == null) {
            schedulerButton = findViewById(R.id.scheduler_btn);
        }

        return schedulerButton;
    }


    /**
     * Looked up inside the restriction layout rather than the whole content view.
     */
    public Button getNewScheduleButton() {
        if (newScheduleButton == null) {
            newScheduleButton = getRestrictLayout().findViewById(R.id.item_new_schedule);
        }
        return newScheduleButton;
    }


    public Button getBuyButton() {
        if (buyButton == null) {
            buyButton = findViewById(R.id.btn_buy);
        }
        return buyButton;
    }

    /**
     * Uses the same id as the about text view that initAboutAndLanguage fills.
     */
    public Button getAboutButton() {
        if (aboutButton == null) {
            aboutButton = findViewById(R.id.about_text);
        }
        return aboutButton;
    }


    public View getCountdownView() {

        if (countdownView == null) {
            countdownView = findViewById(R.id.item_countdown);
        }

        return countdownView;
    }

    public SwitchCompat getScheduleSwitch() {

        if (scheduleActivation == null) {
            scheduleActivation = findViewById(R.id.schedule_activation);
        }

        return scheduleActivation;
    }

    public View getDefaultItemView() {

        if (defaultItemView == null) {
            defaultItemView = findViewById(R.id.default_item);
        }

        return defaultItemView;
    }

    public View getScheduledProfileCreateView() {

        if (scheduledProfileCreateView == null) {
            scheduledProfileCreateView = findViewById(R.id.scheduled_profile_create);
        }

        return scheduledProfileCreateView;
    }

    public ListView getScheduledList() {

        if (scheduledList == null) {
            scheduledList = findViewById(R.id.scheduled_list);
        }

        return scheduledList;
    }


    public Spinner getPhoneLanguageSpinner() {

        if (phoneLanguageSpinner == null) {
            phoneLanguageSpinner = findViewById(R.id.language_selector_phone);
        }

        return phoneLanguageSpinner;
    }


    /**
     * Falls back to the phone spinner when the layout has no tablet spinner, so both getters may
     * return the same view and the id check in onItemSelected still matches.
     */
    public Spinner getTabletLanguageSpinner() {

        if (tabletLanguageSpinner == null) {
            tabletLanguageSpinner = findViewById(R.id.language_selector_tablet);
        }

        if (tabletLanguageSpinner == null) {
            tabletLanguageSpinner = findViewById(R.id.language_selector_phone);
        }


        return tabletLanguageSpinner;
    }

    /**
     * Built once from Texts.getLanguages(). A spinner position is an index into that same list,
     * which onItemSelected relies on.
     */
    public LocalizationAdapter getLanguageAdapter() {
        if (languageAdapter == null) {

            languageAdapter = new LocalizationAdapter();
            languageAdapter.setLanguages(Texts.getLanguages());


        }

        return languageAdapter;
    }

    public ColorGraph getColorGraph() {


        // Drawn with a software layer once, when first fetched.
        if (colorGraph == null) {
            colorGraph = findViewById(R.id.color_graph);
            colorGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return colorGraph;
    }

    public View getRestrictLayout() {
        if (restrictLayout == null)
            restrictLayout = findViewById(R.id.restrict_layout);
        return restrictLayout;
    }

    /**
     * The switch lives in the options menu's action view and is null until bindServiceActivator
     * runs. onClick reads it for every click, so no click may be handled before the options menu
     * is created.
     */
    public SwitchCompat getServiceActivatorSwitch() {
        if (serviceActivatorSwitch == null)
            throw new RuntimeException("Application Menu was not configured, see bindServiceActivator");
        return serviceActivatorSwitch;
    }

    /**
     * Loads the list from the store on first use. A cached filter returns that list; a forced
     * refresh reloads it from the store first; any other filter also returns the list as it
     * stands.
     */
    public List<Schedule> getScheduleItems(ScheduleFilter filter) {
        if (scheduleItems == null) {
            scheduleItems = getScheduleStore().loadSchedules();
        }

        if (filter.isCached())
            return scheduleItems;

        if (filter.isForcedRefresh()) {
            scheduleItems = getScheduleStore().loadSchedules();
        }
        return scheduleItems;
    }

    /**
     * Takes the switch from the activator menu item's action view, checks it when the overlay is
     * running and routes its clicks to onClick.
     */
    public void bindServiceActivator(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_activator);
        View view = item.getActionView();
        serviceActivatorSwitch = view.findViewById(R.id.service_activator);
        boolean active = OverlayPrefs.isOverlayActive(getApplicationContext());
        serviceActivatorSwitch.setChecked(active);
        serviceActivatorSwitch.setOnClickListener(this);
    }

    /**
     * Each setProgress whose value changes calls onProgressChanged with fromUser false, which
     * feeds the bars back into the current schedule and the overlay.
     */
    public void applyColorSettings(ColorSettings settings) {
        getSeekBarRed().setProgress(settings.getRed());
        getSeekBarGreen().setProgress(settings.getGreen());
        getSeekBarBlue().setProgress(settings.getBlue());
        getSeekBarBrightness().setProgress(settings.getBrightness());
        getSeekBarContrast().setProgress(settings.getContrast());
    }

    /**
     * OVERRIDES AND EVENT BINDINGS
     **/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources load in the saved locale; this is why a
        // language change requires restarting the activity.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * INVISIBLE rather than GONE, so the default item keeps its layout when the indicator is off.
     */
    public void setItemIndicatorVisible(boolean active) {
        final View indicator = getDefaultItemView().findViewById(R.id.item_indicator);
        if (active) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the schedule from the store and cancels its alarm, then reloads the list and
     * recomputes state; refreshScheduleState replaces the current schedule set here with whichever
     * schedule it picks.
     */
    @Override
    public void onScheduleDeleted(Schedule item) {
        getScheduleStore().delete(item);
        DisplayUtils.cancelAlarm(getApplicationContext(), item);
        setCurrentSchedule(item);
        getScheduleListAdapter().setSchedules(getScheduleItems(ScheduleFilter.FORCED_REFRESH));
        refreshScheduleState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Presets result: the chosen color settings are pushed to the sliders and then saved for
        // the current schedule by its type.
        if (requestCode == OverlayPrefs.REQUEST_PRESENTS) {
            if (resultCode == RESULT_OK) {
                // Applies color settings, saved as default profile or as the updated scheduled item
                ColorSettings colorSettings = ColorSettings.fromBundle(data.getExtras());
                applyColorSettings(colorSettings);
                applyCurrentProfile();
            }
        } else if (requestCode == OverlayPrefs.REQUEST_PURCHASE_SCHEDULE) {
            if (resultCode == RESULT_OK) {
                boolean isPurchased = OverlayPrefs.isPurchased(getApplicationContext());

                getBuyButton().setVisibility(isPurchased ? View.GONE : View.VISIBLE);

                startProfileAction(ProfileAction.NEW_PROFILE);

            }
        } else if (requestCode == OverlayPrefs.REQUEST_PURCHASE) {
            if (resultCode == RESULT_OK) {
                boolean isPurchased = OverlayPrefs.isPurchased(getApplicationContext());

                getBuyButton().setVisibility(isPurchased ? View.GONE : View.VISIBLE);
                String message = getResources().getString(R.string.buy_complete);
                Dialogs.showSnackbar(getBuyButton(), message, Gravity.BOTTOM, MessageType.SUCCESS);

            }
        }
    }

    /**
     * Back first closes an open drawer, then may show the rating dialog, and only otherwise leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            getDrawerLayout().closeDrawer(GravityCompat.START);
        } else if (shouldShowRating()) {
            showRatingDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Dispatches every click by comparing view ids in independent checks, so any view whose id
     * matches more than one control triggers each matching branch.
     */
    @Override
    public void onClick(View v) {


        if (getTranslucentCheckBox().getId() == v.getId()) {

            boolean checked = getTranslucentCheckBox().isChecked();
            OverlayPrefs.setTranslucent(getApplicationContext(), checked);
        }

        if (getPresentsButton().getId() == v.getId()) {
            launchActivityForResult(new Intent(this, PresentsPickerActivity.class), OverlayPrefs.REQUEST_PRESENTS);
        }

        // The switch has already toggled when this runs, so isChecked is the new value.
        if (getScheduleSwitch().getId() == v.getId()) {
            boolean activated = getScheduleSwitch().isChecked();
            OverlayPrefs.setScheduleActivated(getApplicationContext(), activated);
            refreshScheduleState();
        }

        // Flag that service is activated, launch service and apply coloring
        if (getServiceActivatorSwitch().getId() == v.getId()) {

            boolean activated = getServiceActivatorSwitch().isChecked();
            OverlayPrefs.setServiceActivated(getApplicationContext(), activated);
            Logger.log("ColorCalibrator", "onClick getServiceActivatorSwitch " + activated);
            ColorMode colorMode = activated ? ColorMode.ACTIVATE : ColorMode.DEACTIVATE;
            // Activation or deactivation uses the current schedule's colors.
            handleUpdateAction(colorMode, getCurrentSchedule());

        }

        // Click default selection to disable scheduler
        if (getDefaultItemView().getId() == v.getId()) {
            getScheduleSwitch().setChecked(false);
            OverlayPrefs.setScheduleActivated(getApplicationContext(), false);
            refreshScheduleState();
            setTitle(Texts.formatTitle(this, getCurrentSchedule().getLabel(), R.string.action_schedule));
            getCountdownView().setVisibility(View.GONE);
        }

        if (getScheduledProfileCreateView().getId() == v.getId()) {
            getDrawerLayout().closeDrawer(Gravity.LEFT);
            resetSchedule(null);
            startProfileAction(ProfileAction.NEW_PROFILE);
        }

        // A scheduled current item is edited in place; otherwise the pending schedule is reset and
        // a new profile is created.
        if (getSchedulerButton().getId() == v.getId()) {
            ProfileAction profileAction;
            if (getCurrentSchedule().getType().isScheduled()) {
                profileAction = ProfileAction.UPDATE_PROFILE;
            } else {
                resetSchedule(null);
                profileAction = ProfileAction.NEW_PROFILE;
            }

            startProfileAction(profileAction);
        }

        if (getCountdownView().getId() == v.getId()) {

            Dialogs.showMessage(this, R.string.overlay_temporary_disable, null);
        }

        if (getNewScheduleButton().getId() == v.getId()) {
            resetSchedule(null);
            startProfileAction(ProfileAction.NEW_PROFILE);
        }

        if (getBuyButton().getId() == v.getId()) {
            launchActivityForResult(new Intent(this, PaymentHandler.class), OverlayPrefs.REQUEST_PURCHASE);
        }

        if (getAboutButton().getId() == v.getId()) {
            Dialogs.showAbout(this, null);
        }
    }

    /**
     * Order matters: the content view must exist before any getter runs, restoreSwitches loads the
     * schedule list before bindListeners hands it to the adapter, and the incoming intent is
     * handled last because it may start dialogs or finish the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_home);

        setUpToolbar();
        restoreSwitches();
        bindListeners();
        initAboutAndLanguage();
        handleIncomingIntent();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Binding here makes the activator switch available; until then getServiceActivatorSwitch
        // throws.
        bindServiceActivator(menu);
        return true;
    }

    /**
     * Switches scheduling on and refreshes, then makes the tapped schedule current, even if it
     * does not cover the current time. The position indexes the cached list, the same list the
     * adapter was given.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        getScheduleSwitch().setChecked(true);
        OverlayPrefs.setScheduleActivated(getApplicationContext(), true);
        getDrawerLayout().closeDrawer(Gravity.LEFT);
        refreshScheduleState();

        Schedule schedule = getScheduleItems(ScheduleFilter.DEFAULT).get(position);
        getRestrictLayout().setVisibility(View.GONE);
        setCurrentSchedule(schedule);
        refreshColorGraph();
        updateScheduleButtonText();


        setTitle(Texts.formatTitle(this, getCurrentSchedule().getLabel(), R.string.action_schedule));

        // Shown last because the refresh above may have hidden it.
        getCountdownView().setVisibility(View.VISIBLE);
    }

    /**
     * Opens the restart dialog only after a real touch. Confirming saves the locale and language,
     * clears the touch flag and restarts so the new locale takes effect.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == getPhoneLanguageSpinner().getId() || parent.getId() == getTabletLanguageSpinner().getId()) {
            // The position indexes Texts.getLanguages(), the same list the shared adapter shows.
            final String languageCode = Texts.getLanguages().get(position).getCode();

            ActivationDialog activationDialog = new ActivationDialog(new DialogListener() {
                @Override
                public void onClick(View v, DialogButton selected) {

                    userTouched = false;
                    LocaleWrapper.setLocale(getApplicationContext(), languageCode);
                    OverlayPrefs.setLanguage(getApplicationContext(), languageCode);
                    restartHomeActivity();

                }
            });

            if (userTouched)
                Dialogs.showReboot(this, activationDialog);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Recomputes state when leaving the screen, which also schedules or cancels alarms for the
     * current preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        refreshScheduleState();
    }

    /**
     * Reads all five bars into the current schedule and forwards its colors to the graph and
     * overlay for every change. Only a user's drag turns the service switch on and hides the
     * background when translucent.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        ColorSettings settings = readColorSettings();
        getCurrentSchedule().setColors(settings);
        applyProfileColors(getCurrentSchedule());

        if (fromUser) {
            setOverlayActivated(true);
            updateBackgroundVisibility(false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the dragged settings for the current schedule once the drag ends, rather than on every
     * step, then shows the background again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        applyCurrentProfile();
        updateBackgroundVisibility(true);
    }

    /**
     * Returns false so the spinner still handles the touch and opens normally; only a finger lift
     * marks that the user chose.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            userTouched = true;
        }

        return false;
    }

    /**
     * Refreshes only when some listed schedule's active flag has gone stale, avoiding a full
     * refresh on every resume.
     */
    @Override
    public void onScheduleResume() {
        super.onScheduleResume();

        if (isScheduleChanged()) {
            refreshScheduleState();
        }
    }

    /**
     * True when a listed schedule's active flag no longer matches the current time.
     */
    public boolean isScheduleChanged() {
        // Example: scheduling on and a schedule flagged inactive now matches the time, so the
        // comparison differs and true is returned. With scheduling off, any schedule still flagged
        // active also returns true.
        boolean scheduleActivated = OverlayPrefs.isScheduleActivated(this);
        for (Schedule schedule : getScheduleItems(ScheduleFilter.DEFAULT)) {
            if (schedule.isActive() != (scheduleActivated && ScheduleMatcher.isActiveNow(schedule))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds settings from the raw progress values, so their ranges are whatever the seek bars
     * allow.
     */
    public ColorSettings readColorSettings() {

        int red = getSeekBarRed().getProgress();
        int green = getSeekBarGreen().getProgress();
        int blue = getSeekBarBlue().getProgress();
        int brightness = getSeekBarBrightness().getProgress();
        int contrast = getSeekBarContrast().getProgress();

        ColorSettings settings = new ColorSettings();
        settings.setRed(red);
        settings.setGreen(green);
        settings.setBlue(blue);
        settings.setBrightness(brightness);
        settings.setContrast(contrast);
        return settings;
    }


    protected Toolbar getToolbar() {

        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);

        }

        return toolbar;
    }

    protected DrawerLayout getDrawerLayout() {

        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawer_layout);
        }

        return drawerLayout;
    }

    /**
     * Looks in the content view first and, failing that, in the first header view of the
     * navigation drawer.
     */
    public CheckBox getTranslucentCheckBox() {

        if (translucentCheckBox == null) {
            translucentCheckBox = findViewById(R.id.translucent_effect_activator);
        }

        if (translucentCheckBox == null) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            View headerLayout = navigationView.getHeaderView(0);
            translucentCheckBox = headerLayout.findViewById(R.id.translucent_effect_activator);
        }

        return translucentCheckBox;
    }


    protected SeekBar getSeekBarRed() {

        if (seekBarRed == null) {
            seekBarRed = findViewById(R.id.seekBarR);
        }

        return seekBarRed;
    }

    protected SeekBar getSeekBarGreen() {

        if (seekBarGreen == null) {
            seekBarGreen = findViewById(R.id.seekBarG);
        }

        return seekBarGreen;
    }


}
