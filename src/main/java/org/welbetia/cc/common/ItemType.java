/*
 * Tells the default profile apart from scheduled ones.
 */
package org.welbetia.cc.common;

public enum ItemType {
    /**
     * Bundles store these by name(), so renaming a constant breaks Schedule.fromBundle.
     */
    SYSTEM_DEFAULT, SCHEDULED_ITEM;

    public boolean isDefault() {
        return this == SYSTEM_DEFAULT;
    }

    public boolean isScheduled() {
        return this == SCHEDULED_ITEM;
    }
}
