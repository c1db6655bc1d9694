/*
 * Text helpers: a blank check and the about line.
 */
package org.welbetia.cc.ui;

public class Formatter {
    public static boolean isBlank(String text) {
        // null, "" and "  " all count as blank.
        return text == null || text.trim().isEmpty();
    }

    public static String formatAbout(String versionName, String build) {
        return String.format("Version %s (build %s)", versionName, build);
    }
}
