/*
 * Whether a schedule load may use cached data (DEFAULT) or must refresh.
 */
package org.welbetia.cc.common;

public enum ScheduleFilter {
    DEFAULT, FORCED_REFRESH;

    public boolean isCached() {
        return this == DEFAULT;
    }

    public boolean isForcedRefresh() {
        return this == FORCED_REFRESH;
    }
}
