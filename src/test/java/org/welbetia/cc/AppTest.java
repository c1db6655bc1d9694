/*
 * Base class for the app's Robolectric tests; subclasses start the home screen, act on views and
 * dialogs, and read results through these helpers. Each helper that can post work to the main
 * looper ends with idle(), so assertions see the settled state. The dialog helpers always act on
 * the latest dialog Robolectric recorded, so they assume the wanted dialog is the most recent one
 * shown.
 */
package org.welbetia.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.welbetia.cc.views.HomeActivity;

/**
 * Starts the app's screens as a user meets them, in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected HomeActivity start() {
        return start(new Intent(app, HomeActivity.class));
    }

    protected HomeActivity start(Intent intent) {
        // setup() runs the screen through create, start, resume and visible. The idle after it
        // drains the messages those callbacks posted.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void grantOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static Dialog dialog() {
        // Null when no dialog has been shown in the test, which one language test asserts.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a view of the dialog now on screen.
     */
    protected static void clickInDialog(int id) {
        click(dialog().findViewById(id));
    }

    protected static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * Whether a visible TextView under root shows the text.
     */
    protected static boolean shows(View root, String text) {
        // isShown needs this view and all its ancestors visible and attached, so a matching but
        // hidden view does not count. The search is depth-first and stops at the first match.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }
}
