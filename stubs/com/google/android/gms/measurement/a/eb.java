package com.google.android.gms.measurement.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated internal of Google's measurement library that no registry serves:
 * the base of a component, holding its ed owner.
 */
public abstract class eb {
    private final ed owner;

    eb(ed owner) {
        this.owner = owner;
    }

    /**
     * Checks that the component has a Context to work with.
     */
    protected void k() {
        if (owner.context == null) {
            throw new IllegalStateException("Component has no context");
        }
    }

    protected Context n() {
        return owner.context;
    }

    protected abstract boolean e();
}
