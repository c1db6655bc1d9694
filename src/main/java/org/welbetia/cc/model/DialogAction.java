/*
 * Pairs a button's label, which is a string resource id such as R.string.action_buy, with the
 * DialogListener to call on click.
 */
package org.welbetia.cc.model;

import android.view.View;

/**
 * A dialog button: its text and what a click does.
 */
public class DialogAction {
    private final int text;
    private final DialogListener listener;

    public DialogAction(int text, DialogListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public int getText() {
        return text;
    }

    public DialogListener getListener() {
        return listener;
    }

    /**
     * Receives the clicked View and the DialogButton that tells how the dialog ended.
     */
    public interface DialogListener {
        void onClick(View v, DialogButton button);
    }
}
