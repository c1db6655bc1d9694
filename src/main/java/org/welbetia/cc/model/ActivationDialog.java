/*
 * Wraps the DialogListener that runs when the restart dialog's time runs out, so a dialog can take
 * it as one value.
 */
package org.welbetia.cc.model;

/**
 * The action that the restart dialog runs when its time is up.
 */
public class ActivationDialog {
    private final DialogAction.DialogListener listener;

    public ActivationDialog(DialogAction.DialogListener listener) {
        this.listener = listener;
    }

    public DialogAction.DialogListener getListener() {
        return listener;
    }
}
