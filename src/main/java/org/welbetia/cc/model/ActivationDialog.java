package org.welbetia.cc.model;

/**
 * The action that the restart dialog runs when its time is up.
 */
public class ActivationDialog {
    private final Dialog2.DialogListener listener;

    public ActivationDialog(Dialog2.DialogListener listener) {
        this.listener = listener;
    }

    public Dialog2.DialogListener getListener() {
        return listener;
    }
}
