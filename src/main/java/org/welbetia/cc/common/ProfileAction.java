/*
 * Whether a profile edit creates a new scheduled profile (NEW_PROFILE) or updates an existing one,
 * read through isScheduled.
 */
package org.welbetia.cc.common;

public enum ProfileAction {
    NEW_PROFILE(true), UPDATE_PROFILE(false);

    private final boolean scheduled;

    ProfileAction(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * True when the action creates a new scheduled profile.
     */
    public boolean isScheduled() {
        return scheduled;
    }
}
