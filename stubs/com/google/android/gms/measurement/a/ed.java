package com.google.android.gms.measurement.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated internal of Google's measurement library that no registry serves:
 * the owner of a component, holding its Context.
 */
public class ed {
    final Context context;

    public ed(Context context) {
        this.context = context;
    }
}
