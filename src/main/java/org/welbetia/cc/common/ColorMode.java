/*
 * Three colour-change modes; ACTIVATE and UPDATE count as activations, DEACTIVATE does not.
 */
package org.welbetia.cc.common;

public enum ColorMode {
    ACTIVATE, UPDATE, DEACTIVATE;

    /**
     * Only DEACTIVATE stops the overlay; an update re-colours a running one.
     */
    public boolean isActivation() {
        return this != DEACTIVATE;
    }
}
