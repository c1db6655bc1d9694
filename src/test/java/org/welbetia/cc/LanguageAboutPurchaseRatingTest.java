/*
 * Robolectric tests for the home screen's language selector, about button, purchase flow, rating
 * prompt and back handling. Some of these change process-wide state, namely the default Locale and
 * the Billing paid flag, so restore() resets both after every test and later tests start in
 * English and unpaid. Purchases go through buy(). It runs the real PaymentHandler activity on the
 * intent the home screen started, then hands the result code back to the home screen.
 */
package org.welbetia.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.welbetia.cc.common.OverlayPrefs;
import org.welbetia.cc.payments.Billing;
import org.welbetia.cc.payments.PaymentHandler;
import org.welbetia.cc.views.HomeActivity;

/**
 * Language, about, purchase, rating and back.
 */
public class LanguageAboutPurchaseRatingTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, so this holds the locale from before the test
     * ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        Billing.setPaid(false);
    }

    private static Spinner spinner(Activity activity) {
        return activity.findViewById(R.id.language_selector_phone);
    }

    @Test
    public void choosingALanguageAfterATouchRestartsHomeInIt() {
        HomeActivity activity = start();
        // A touch-up on the spinner must come before the selection. The next test shows that a
        // selection made without one opens no dialog and keeps English.
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
        spinner(activity).dispatchTouchEvent(up);
        spinner(activity).setSelection(1);
        idle();
        assertTrue(shows(dialog().getWindow().getDecorView(), app.getString(R.string.reboot_message)));

        // Advancing the main looper three seconds lets the delayed restart run after the reboot
        // message. Only after that are the saved language and the finishing state checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("de", OverlayPrefs.getLanguage(app));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        // The restart intent is really started, so the new screen can be checked in German, with
        // its selector on position 1.
        HomeActivity restarted = start(restart);
        assertEquals("Vorlagen", ((Button) restarted.findViewById(R.id.presents_btn)).getText().toString());
        assertEquals(1, spinner(restarted).getSelectedItemPosition());
    }

    @Test
    public void aSelectionBeforeATouchAsksNothing() {
        HomeActivity activity = start();
        spinner(activity).setSelection(1);
        idle();
        assertNull(dialog());
        assertEquals("en", OverlayPrefs.getLanguage(app));
    }

    @Test
    public void aboutShowsTheVersionAndBuild() {
        HomeActivity activity = start();
        // The button shows the version name and the build code; the dialog's version field shows
        // only the name.
        assertEquals("Version 1.5.4 (build 154)", activity.getAboutButton().getText().toString());
        click(activity.getAboutButton());
        assertEquals("Version 1.5.4", dialogText(R.id.version));
    }

    /**
     * Buy, from the home screen's button to its result.
     */
    private HomeActivity buy(int dialogButton, int expectedResult) {
        HomeActivity activity = start();
        click(activity.getBuyButton());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PaymentHandler payment = Robolectric.buildActivity(PaymentHandler.class, request.intent).setup().get();
        // The payment screen shows its own dialog, so the latest dialog is the one whose button is
        // clicked.
        clickInDialog(dialogButton);
        assertTrue(payment.isFinishing());
        assertEquals(expectedResult, shadowOf(payment).getResultCode());
        // The payment screen's code is checked before it is delivered, so a mismatch fails before
        // the home screen sees any result.
        shadowOf(activity).receiveResult(request.intent, expectedResult, null);
        idle();
        return activity;
    }

    @Test
    public void unpaidOrCancelledPurchaseChangesNothing() {
        // The Billing paid flag is false here, so even the buy button must end in RESULT_CANCELED.
        HomeActivity activity = buy(R.id.btn_buy, Activity.RESULT_CANCELED);
        assertFalse(OverlayPrefs.isPurchased(app));
        assertEquals(View.VISIBLE, activity.getBuyButton().getVisibility());
        buy(R.id.btn_cancel, Activity.RESULT_CANCELED);
        assertFalse(OverlayPrefs.isPurchased(app));
    }

    @Test
    public void completedPurchaseHidesTheBuyButton() {
        // The flag is set before buy() so the payment completes; restore() clears it afterwards.
        Billing.setPaid(true);
        HomeActivity activity = buy(R.id.btn_buy, Activity.RESULT_OK);
        assertTrue(OverlayPrefs.isPurchased(app));
        assertEquals(View.GONE, activity.getBuyButton().getVisibility());
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.buy_complete)));
    }

    @Test
    public void backClosesTheDrawerThenPromptsForRatingWhenTheCountRunsOut() {
        // A counter of 1 reaches zero on the first back that counts, so that back must prompt.
        OverlayPrefs.setRateCounter(app, 1);
        HomeActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Closing slides the drawer out; the count waits for the next back.
        assertFalse(activity.isFinishing());
        assertNull(dialog());
        assertEquals(1, OverlayPrefs.getRateCounter(app));
        drawer.closeDrawer(GravityCompat.START, false);

        // With the drawer shut, this back counts down and shows the rating dialog. Rate-later
        // finishes the screen and resets the counter to the interval without marking the app
        // rated.
        activity.onBackPressed();
        idle();
        clickInDialog(R.id.btn_rate_later);
        assertTrue(activity.isFinishing());
        assertFalse(OverlayPrefs.isRated(app));
        assertEquals(OverlayPrefs.RATE_DIALOG_INTERVAL, OverlayPrefs.getRateCounter(app));
    }

    @Test
    public void rateNowAndCancelMarkRated() {
        HomeActivity activity = start();
        activity.showRatingDialog();
        clickInDialog(R.id.btn_rate);
        assertTrue(OverlayPrefs.isRated(app));
        // Rating opens the store page for this package.
        assertEquals("market://details?id=org.welbetia.cc", shadowOf(activity).getNextStartedActivity().getDataString());

        OverlayPrefs.setRated(app, false);
        activity.showRatingDialog();
        clickInDialog(R.id.btn_cancel);
        assertTrue(OverlayPrefs.isRated(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratingCounterFiresOnlyAtZeroAndNeverOnceRated() {
        HomeActivity activity = start();
        // Each call counts down. From 2, the first call returns false; the second reaches zero,
        // returns true and resets the count to RATE_DIALOG_INTERVAL.
        OverlayPrefs.setRateCounter(app, 2);
        assertFalse(activity.shouldShowRating());
        assertTrue(activity.shouldShowRating());
        assertEquals(OverlayPrefs.RATE_DIALOG_INTERVAL, OverlayPrefs.getRateCounter(app));

        // A count already at 0 fires on neither call.
        OverlayPrefs.setRateCounter(app, 0);
        assertFalse(activity.shouldShowRating());
        assertFalse(activity.shouldShowRating());

        // Once the app is rated, the count is left at 1 and back finishes the screen without a
        // prompt.
        OverlayPrefs.setRated(app, true);
        OverlayPrefs.setRateCounter(app, 1);
        assertFalse(activity.shouldShowRating());
        assertEquals(1, OverlayPrefs.getRateCounter(app));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
