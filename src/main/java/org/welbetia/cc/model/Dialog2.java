package org.welbetia.cc.model;

import android.view.View;

/**
 * A dialog button: its text and what a click does.
 */
public class Dialog2 {
    private final int text;
    private final DialogListener listener;

    public Dialog2(int text, DialogListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public int getText() {
        return text;
    }

    public DialogListener getListener() {
        return listener;
    }

    public interface DialogListener {
        void onClick(View v, DialogButton button);
    }
}
