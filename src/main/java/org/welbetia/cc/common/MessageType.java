/*
 * Two message outcomes: success or error.
 */
package org.welbetia.cc.common;

public enum MessageType {
    SUCCESS, ERROR
}
