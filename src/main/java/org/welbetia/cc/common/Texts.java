/*
 * Builds display titles from format strings and string resources, and holds the fixed list of
 * languages with lookup by code. A title is a format, such as the one from Schedule.getLabel, with
 * one resource string substituted into it.
 */
package org.welbetia.cc.common;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.welbetia.cc.model.Language;
import org.welbetia.cc.ui.Formatter;

public class Texts {
    /**
     * A fixed-size list whose order gives the indexes that getLanguageIndex returns.
     */
    private static final List<Language> LANGUAGES = Arrays.asList(
            new Language("English", "en"),
            new Language("Deutsch", "de"));

    /**
     * label is a format whose one argument is the string defaultName names.
     */
    public static String formatTitle(Context context, String label, int defaultName) {
        // Label "%s" gives the resource text itself. A label without %s comes back unchanged,
        // because String.format ignores an unused argument.
        return String.format(label, context.getString(defaultName));
    }

    /**
     * The default text for a blank one; else the text with the default substituted into it.
     */
    public static String orDefault(Context context, String text, int defaultText) {
        return Formatter.isBlank(text) ? context.getString(defaultText) : formatTitle(context, text, defaultText);
    }

    /**
     * The languages the app is translated into.
     */
    public static List<Language> getLanguages() {
        return LANGUAGES;
    }

    /**
     * The row of the given language code, or 0 (English) for an unknown one.
     */
    public static int getLanguageIndex(String code) {
        // "de" gives 1, while "fr" or null gives 0.
        for (int i = 0; i < LANGUAGES.size(); i++) {
            if (LANGUAGES.get(i).getCode().equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
