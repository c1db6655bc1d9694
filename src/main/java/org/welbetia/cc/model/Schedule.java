/*
 * Carries one profile's id, name, list position, type, start and end times, and colours. It is
 * built empty by create, filled from a database row by ScheduleStore or from prefs by
 * OverlayPrefs, and passed to the overlay service and to alarms as a flat Bundle through toBundle
 * and fromBundle. Times travel as minutes of the day, and the active flag is neither bundled nor
 * stored.
 */
package org.welbetia.cc.model;

import android.os.Bundle;

import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.ui.Formatter;

/**
 * A colour profile: the default one, or one scheduled between a start and an end time. It travels
 * between the screens and the overlay service as a Bundle.
 */
public class Schedule {
    /**
     * -1 means not yet stored; ScheduleStore.add replaces it with the row id.
     */
    private int id = -1;
    private String name = "";
    private int position;
    private ItemType type = ItemType.SCHEDULED_ITEM;
    /**
     * Both times stay 00:00 until they are set.
     */
    private Time startTime = new Time(0, 0);
    private Time endTime = new Time(0, 0);
    private ColorSettings colors = new ColorSettings();
    private boolean active;

    /**
     * An unsaved profile of the given type: id -1 and a blank name. As SCHEDULED_ITEM it stands
     * for "no active schedule".
     */
    public static Schedule create(ItemType type) {
        Schedule schedule = new Schedule();
        schedule.setType(type);
        return schedule;
    }

    public static Schedule fromBundle(Bundle bundle) {
        if (bundle == null) {
            // Callers must handle null when there were no extras.
            return null;
        }
        Schedule schedule = new Schedule();
        // Missing keys fall back to id -1, a blank name, SCHEDULED_ITEM, 00:00 times and zero
        // colours.
        schedule.id = bundle.getInt("id", -1);
        schedule.name = bundle.getString("name", "");
        schedule.position = bundle.getInt("position");
        // valueOf throws IllegalArgumentException for a name that is not an ItemType constant.
        schedule.type = ItemType.valueOf(bundle.getString("type", ItemType.SCHEDULED_ITEM.name()));
        schedule.startTime = Time.ofMinutes(bundle.getInt("start"));
        schedule.endTime = Time.ofMinutes(bundle.getInt("end"));
        schedule.colors = ColorSettings.fromBundle(bundle);
        return schedule;
    }

    public Bundle toBundle() {
        // The colour keys go into the same Bundle first, so the keys added here must not reuse
        // "red", "green", "blue", "brightness" or "contrast".
        Bundle bundle = colors.toBundle();
        bundle.putInt("id", id);
        bundle.putString("name", name);
        bundle.putInt("position", position);
        bundle.putString("type", type.name());
        bundle.putInt("start", startTime.getMinutesOfDay());
        bundle.putInt("end", endTime.getMinutesOfDay());
        return bundle;
    }

    /**
     * A format whose one argument is the generic profile name: the name itself when there is one,
     * else just that argument.
     */
    public String getLabel() {
        // Used as the label for Texts.formatTitle: the name "Night" stays "Night", and a blank
        // name yields the generic name.
        return Formatter.isBlank(name) ? "%s" : name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public ColorSettings getColorSettings() {
        return colors;
    }

    public void setColors(ColorSettings colors) {
        this.colors = colors;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
