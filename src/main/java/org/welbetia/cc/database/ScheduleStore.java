/*
 * Keeps the scheduled profiles in one SQLite table and turns rows into Schedule objects and back.
 * Rows are read in position order, appended at a position equal to the current row count, updated
 * in place by id and deleted by id. toValues supplies every column except id and position, so
 * update never moves a profile. Overlap checks load all rows and test each against the given
 * profile through ScheduleMatcher, skipping the profile's own row.
 */
package org.welbetia.cc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.common.ItemType;
import org.welbetia.cc.model.ColorSettings;
import org.welbetia.cc.model.Schedule;
import org.welbetia.cc.model.Time;
import org.welbetia.cc.ui.ScheduleMatcher;

/**
 * The scheduled profiles, in SQLite. Times are stored as minutes of the day.
 */
public class ScheduleStore extends SQLiteOpenHelper {
    private static final String TABLE = "schedules";

    public ScheduleStore(Context context) {
        // Sets the database file name and schema version 1; raising the version makes the platform
        // call onUpgrade.
        super(context, "schedules.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so it is assigned on insert and never reused after a delete. Times
        // are minutes of the day from Time.getMinutesOfDay; for example, 22:30 is 1350.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, position INTEGER,"
                + " start_minute INTEGER, end_minute INTEGER, red INTEGER, green INTEGER, blue INTEGER,"
                + " brightness INTEGER, contrast INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All stored profiles, in position order.
     */
    public List<Schedule> loadSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        // Sorting by id after position keeps rows with equal positions in insertion order.
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "position, id")) {
            while (cursor.moveToNext()) {
                // Rows always load as SCHEDULED_ITEM; the active flag has no column and stays
                // false.
                Schedule schedule = Schedule.create(ItemType.SCHEDULED_ITEM);
                schedule.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                schedule.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                schedule.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                schedule.setStartTime(Time.ofMinutes(cursor.getInt(cursor.getColumnIndexOrThrow("start_minute"))));
                schedule.setEndTime(Time.ofMinutes(cursor.getInt(cursor.getColumnIndexOrThrow("end_minute"))));
                schedule.setColors(new ColorSettings(
                        cursor.getInt(cursor.getColumnIndexOrThrow("red")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("green")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("blue")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("brightness")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("contrast"))));
                schedules.add(schedule);
            }
        }
        return schedules;
    }

    /**
     * Stores the profile last in the list and gives it its id. A profile that has an id already
     * replaces its stored row. Returns the profile's position.
     */
    public int add(Schedule schedule) {
        SQLiteDatabase db = getWritableDatabase();
        // The row count becomes the new position: with three rows stored, the new one gets
        // position 3.
        int position = (int) DatabaseUtils.queryNumEntries(db, TABLE);
        ContentValues values = toValues(schedule);
        values.put("position", position);
        // Only a positive id is sent; an unsaved profile keeps -1, so SQLite assigns a fresh id.
        if (schedule.getId() > 0) {
            values.put("id", schedule.getId());
        }
        // CONFLICT_REPLACE deletes any row with the same id before inserting, so a re-added
        // profile keeps its id. insertWithOnConflict returns -1 on failure, and that -1 then
        // becomes the profile's id.
        schedule.setId((int) db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE));
        return position;
    }

    /**
     * Returns whether a stored row was changed.
     */
    public boolean update(Schedule schedule) {
        // Only the name, times and colours are written; the stored position is left as it was. If
        // no row has that id, as with an unsaved profile's -1, the result is false.
        return getWritableDatabase().update(TABLE, toValues(schedule), "id = ?",
                new String[]{String.valueOf(schedule.getId())}) > 0;
    }

    public void delete(Schedule schedule) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(schedule.getId())});
    }

    /**
     * The other stored profiles whose time range meets the given one's.
     */
    public List<Schedule> findOverlapping(Schedule schedule) {
        List<Schedule> overlapping = new ArrayList<>();
        for (Schedule stored : loadSchedules()) {
            // Comparing ids keeps a stored profile that is being edited from matching itself.
            if (stored.getId() != schedule.getId() && ScheduleMatcher.overlaps(schedule, stored)) {
                overlapping.add(stored);
            }
        }
        return overlapping;
    }

    /**
     * Removes the profiles that a new one overrides.
     */
    public void saveOverrides(List<Schedule> overridden) {
        // Deletes by id one at a time; an empty list changes nothing.
        for (Schedule schedule : overridden) {
            delete(schedule);
        }
    }

    public Time currentTime() {
        return Time.now();
    }

    /**
     * Shared by add and update; add then puts in the position and the id.
     */
    private ContentValues toValues(Schedule schedule) {
        ColorSettings colors = schedule.getColorSettings();
        ContentValues values = new ContentValues();
        values.put("name", schedule.getName());
        values.put("start_minute", schedule.getStartTime().getMinutesOfDay());
        values.put("end_minute", schedule.getEndTime().getMinutesOfDay());
        values.put("red", colors.getRed());
        values.put("green", colors.getGreen());
        values.put("blue", colors.getBlue());
        values.put("brightness", colors.getBrightness());
        values.put("contrast", colors.getContrast());
        return values;
    }
}
