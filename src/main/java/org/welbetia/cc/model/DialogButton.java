/*
 * The result value handed to DialogAction listeners; plain buttons share the OK and CANCEL
 * instances.
 */
package org.welbetia.cc.model;

import org.welbetia.cc.common.ResultType;

/**
 * What a dialog reports to its listener: how it ended and, for the time picker, the time picked.
 */
public class DialogButton {
    public static final DialogButton OK = new DialogButton(ResultType.SUCCESS, null);
    public static final DialogButton CANCEL = new DialogButton(ResultType.CANCEL, null);

    private final ResultType result;
    private final Time value;

    /**
     * A listener must check getValue for null before using it, because OK and CANCEL carry none.
     */
    public DialogButton(ResultType result, Time value) {
        this.result = result;
        this.value = value;
    }

    public Time getValue() {
        return value;
    }
}
