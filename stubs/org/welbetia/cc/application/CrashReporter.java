package org.welbetia.cc.application;

import android.util.Log;

/**
 * Stand-in for the outside crash-reporting service, which can't be had here: it only logs.
 */
public class CrashReporter {
    public void logException(Exception exception) {
        Log.e("CrashReporter", "Caught exception", exception);
    }
}
