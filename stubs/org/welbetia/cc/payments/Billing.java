package org.welbetia.cc.payments;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid; only a
 * test's own call to setPaid changes that.
 */
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    public static boolean purchase(Context context) {
        return paid;
    }

    /**
     * For tests only.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
