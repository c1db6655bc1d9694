/*
 * An immutable pair of display name and code; the code is what OverlayPrefs stores and what
 * Texts.getLanguageIndex matches.
 */
package org.welbetia.cc.model;

/**
 * A language the app can be shown in: its name and its code.
 */
public class Language {
    private final String name;
    private final String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
