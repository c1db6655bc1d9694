/*
 * Applies the language code stored in OverlayPrefs to a context's resources, or to the JVM default
 * locale.
 */
package org.welbetia.cc.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import org.welbetia.cc.common.OverlayPrefs;

/**
 * Shows the app in the language saved in OverlayPrefs.
 */
public class LocaleWrapper {
    /**
     * A context whose resources resolve in the saved language.
     */
    public static Context wrap(Context context) {
        // Copies the configuration so that the given context's own configuration is left
        // unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Only the language code is set, with no country.
        configuration.setLocale(new Locale(OverlayPrefs.getLanguage(context)));
        return context.createConfigurationContext(configuration);
    }

    public static void setLocale(Context context, String languageCode) {
        // Changes only the JVM default Locale, which formatting without an explicit Locale uses.
        Locale.setDefault(new Locale(languageCode));
    }
}
