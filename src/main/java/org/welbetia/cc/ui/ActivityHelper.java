/*
 * Holds the activity it was created for, one helper per activity.
 */
package org.welbetia.cc.ui;

import android.app.Activity;

/**
 * Per-activity helper, created by BaseActivity.getHelper.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
