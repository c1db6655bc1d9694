/*
 * Builds the app's custom dialogs and snackbars as static helpers. Every dialog goes through
 * createDialog, which applies the shared theme, background and animation and shows the dialog
 * before the caller looks up its views and wires buttons. Each button handler calls the matching
 * DialogAction listener first and then dismisses; where a cancel listener is installed, back or an
 * outside touch calls the cancel action with a null view instead. Dismissing does not fire the
 * cancel listener, so the cancel button and a back press never both report for one dialog.
 */
package org.welbetia.cc.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.welbetia.cc.R;
import org.welbetia.cc.common.MessageType;
import org.welbetia.cc.common.ResultType;
import org.welbetia.cc.common.Texts;
import org.welbetia.cc.model.ActivationDialog;
import org.welbetia.cc.model.DialogAction;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Time;

public class Dialogs {
    /**
     * The dialog is already visible when this returns, so every caller's findViewById and listener
     * setup act on a showing window.
     */
    @SuppressWarnings("ConstantConditions")
    private static Dialog createDialog(Context context, int layoutResId) {
        // Every dialog uses R.style.TimePickerTheme, not only the time picker.
        final Dialog dialog = new Dialog(context, R.style.TimePickerTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.support.v4.content.ContextCompat.getColor(context, R.color.time_picker_background)));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

        // Outside touches count as cancel; the helpers that call setCancelable(false) afterwards
        // turn this off again along with back.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        // Runs after show(); clearing these flags lets the dialog window take focus and work with
        // the input method.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return dialog;
    }

    /**
     * action may be null; the OK button dismisses either way, and no cancel listener is installed,
     * so closing by back or an outside touch reports nothing.
     */
    public static void showMessage(Context context, int message, final DialogAction action) {
        final Dialog dialog = createDialog(context, R.layout.dialog_message);

        TextView messageText = dialog.getWindow().findViewById(R.id.title_text);
        messageText.setText(message);

        Button ok = dialog.getWindow().findViewById(R.id.btn_dismiss);
        ok.setText(R.string.action_dismiss);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.getListener().onClick(v, DialogButton.OK);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * hourOffset is added to the picker's current hour, for example 9 plus 2 starts it at 11;
     * confirm receives a SUCCESS DialogButton carrying the chosen Time, and cancel receives
     * DialogButton.CANCEL from its button or, with a null view, from back or an outside touch.
     */
    public static void showTimePicker(Context context, int hourOffset, final DialogAction confirm, final DialogAction cancel) {
        final Dialog dialog = createDialog(context, R.layout.dialog_timepicker);

        final TimePicker timePicker = dialog.getWindow().findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(timePicker.getCurrentHour() + hourOffset);

        Button ok = dialog.getWindow().findViewById(R.id.btn_confirm);
        ok.setText(confirm.getText());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                Time time = new Time(hour, minute);
                // The Time holds the picker's hour and minute at the moment of the click, the hour
                // in 0 to 23.
                confirm.getListener().onClick(v, new DialogButton(ResultType.SUCCESS, time));
                dialog.dismiss();
            }
        });

        TextView cancelButton = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancelButton.setText(cancel.getText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.getListener().onClick(null, DialogButton.CANCEL);
            }
        });
    }

    /**
     * Shows a conflict message under a title resource; override reports OK and cancel reports
     * CANCEL in the same way as in showTimePicker.
     */
    public static void showProfileConflict(Context context, String conflict, int titleResId, final DialogAction override, final DialogAction cancel) {
        final Dialog dialog = createDialog(context, R.layout.dialog_profile_conflict);

        TextView conflictText = dialog.getWindow().findViewById(R.id.conflict_text);
        conflictText.setText(conflict);

        TextView titleText = dialog.getWindow().findViewById(R.id.title_text);
        titleText.setText(titleResId);

        Button ok = dialog.getWindow().findViewById(R.id.btn_override_profile);
        ok.setText(override.getText());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                override.getListener().onClick(v, DialogButton.OK);
                dialog.dismiss();
            }
        });

        TextView cancelButton = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancelButton.setText(cancel.getText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.getListener().onClick(null, DialogButton.CANCEL);
            }
        });
    }

    public static void showReboot(Context context, final ActivationDialog rebootAction) {
        final Dialog dialog = createDialog(context, R.layout.dialog_reboot);
        // No buttons and not cancelable, so the dialog closes only when the delayed task runs.
        dialog.setCancelable(false);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // getCurrentFocus() may be null when nothing in the dialog has focus, so the
                // listener must not rely on the view.
                rebootAction.getListener().onClick(dialog.getCurrentFocus(), DialogButton.OK);
                dialog.dismiss();
            }
        };
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the task runs 3000 ms later.
        Handler h = new Handler();
        h.postDelayed(r, 3000);
    }

    public static void showAbout(Context context, final DialogAction action) {
        final Dialog dialog = createDialog(context, R.layout.app_about);

        // The version label is a fixed string here, not read from the package info.
        String versionText = "Version 1.5.4";
        TextView version = dialog.findViewById(R.id.version);
        version.setText(versionText);

        Button ok = dialog.getWindow().findViewById(R.id.btn_dismiss);
        ok.setText(R.string.action_dismiss);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.getListener().onClick(v, DialogButton.OK);
                }
                dialog.dismiss();
            }
        });
    }

    public static void showPermission(Context context, final DialogAction grant, final DialogAction cancel) {
        final Dialog dialog = createDialog(context, R.layout.dialog_permission);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);

        Button ok = dialog.getWindow().findViewById(R.id.btn_overlay_permission);
        ok.setText(grant.getText());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grant.getListener().onClick(v, DialogButton.OK);
                dialog.dismiss();
            }
        });

        TextView cancelButton = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancelButton.setText(cancel.getText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.getListener().onClick(null, DialogButton.CANCEL);
            }
        });
    }

    /**
     * Not cancelable. Button labels come from the layout; the DialogAction texts are not used.
     */
    public static void showRate(Context context, final DialogAction rate, final DialogAction later, final DialogAction cancel) {
        final Dialog dialog = createDialog(context, R.layout.dialog_rate);
        dialog.setCancelable(false);

        Button rateButton = dialog.getWindow().findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate.getListener().onClick(v, DialogButton.OK);
                dialog.dismiss();
            }
        });

        Button rateLater = dialog.getWindow().findViewById(R.id.btn_rate_later);
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later reports CANCEL just like the cancel button; callers tell them apart only
                // by which DialogAction they passed.
                later.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });

        TextView cancelButton = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });
    }

    public static void showSnackbar(View view, String message, int gravity, MessageType messageType) {
        // The text after the fallback is what the custom view shows; the raw message goes only to
        // Snackbar.make for the hidden default text.
        String text = Texts.orDefault(view.getContext(), message, R.string.action_schedule);

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // the default text is hidden and replaced by a custom layout
        TextView textView = snackBarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the default text's space in the layout while the custom view supplies
        // the visible message.
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_snackbar, null);
        TextView snackText = snackView.findViewById(R.id.snackbar_text);
        snackText.setText(text);

        // ERROR and SUCCESS get colored backgrounds with white text; any other type keeps the
        // snackbar's default colors.
        if (messageType == MessageType.ERROR) {
            snackBarLayout.setBackgroundColor(view.getResources().getColor(R.color.color_error));
            snackText.setTextColor(Color.WHITE);
        }
        if (messageType == MessageType.SUCCESS) {
            snackBarLayout.setBackgroundColor(view.getResources().getColor(R.color.color_success));
            snackText.setTextColor(Color.WHITE);
        }

        // Index 0 places the custom view before the default text and action children.
        snackBarLayout.addView(snackView, 0);

        // Only these four exact values are applied, so a combined gravity such as TOP |
        // CENTER_HORIZONTAL leaves the default position; the cast below requires the snackbar's
        // parent to use FrameLayout.LayoutParams.
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM || gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
            View snackbarView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = gravity;
            snackbarView.setLayoutParams(params);
        }

        snackbar.show();
    }

    /**
     * Same two-button pattern as showProfileConflict: buy reports OK, and cancel reports CANCEL
     * from its button or, with a null view, from back or an outside touch.
     */
    public static void showDonate(Context context, final DialogAction buy, final DialogAction cancel) {
        final Dialog dialog = createDialog(context, R.layout.dialog_donate);

        Button ok = dialog.getWindow().findViewById(R.id.btn_buy);
        ok.setText(buy.getText());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy.getListener().onClick(v, DialogButton.OK);
                dialog.dismiss();
            }
        });

        TextView cancelButton = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancelButton.setText(cancel.getText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.getListener().onClick(v, DialogButton.CANCEL);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.getListener().onClick(null, DialogButton.CANCEL);
            }
        });
    }
}
