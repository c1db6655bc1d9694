/*
 * How a dialog ended; DialogButton.OK and DialogButton.CANCEL carry these values.
 */
package org.welbetia.cc.common;

public enum ResultType {
    SUCCESS, CANCEL
}
