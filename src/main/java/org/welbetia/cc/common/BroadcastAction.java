/*
 * Intent action strings for the app's broadcasts; getAction gives the string used to build or
 * filter an Intent.
 */
package org.welbetia.cc.common;

public enum BroadcastAction {
    OVERLAY_SERVICE_START_BROADCAST("org.welbetia.cc.OVERLAY_SERVICE_START"),
    OVERLAY_COLOR_UPDATE_BROADCAST("org.welbetia.cc.OVERLAY_COLOR_UPDATE");

    private final String action;

    BroadcastAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
