/*
 * Helpers that the Robolectric tests share for driving MainActivity and reading its screen.
 * Anything the app posts to the main looper runs only when idle drains it, so launch and press
 * call idle before returning. Analytics hits are read back from the log tag "Analytics", and list
 * rows are built straight from the adapter. describe gathers these readings into one text.
 */
package com.lanmelia.android.hotspotmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Test helper: drives the launcher activity and reads what its screen shows. */
public final class Screen {
    public static void idle() {
        // Runs the tasks now queued on the main looper, so work posted by receivers, checks or
        // clicks takes effect before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the open alert dialog; the click arrives through the main looper. */
    public static void press(final int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    public static ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start and resume, so onResume has already run
        // the update check; idle then runs what it posted.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Every analytics hit the app's tracker stand-in has logged, one a line. */
    public static String hits() {
        final StringBuilder sb = new StringBuilder();
        // Messages are joined with newlines, so tests can use contains for one hit or split to
        // count repeats.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    public static String text(final View root, final int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The hotspot list's row at position, as the adapter draws it. */
    public static View row(final MainActivity activity, final int position) {
        final ListView list = (ListView) activity.findViewById(R.id.hotspot_list);
        // With null as convertView, the adapter builds a fresh view for the position, whether or
        // not the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    public static int rowCount(final MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.hotspot_list)).getAdapter().getCount();
    }

    public static String describe(final MainActivity activity) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Hotspots: ").append(text(activity.getWindow().getDecorView(), R.id.hotspot_status)).append('\n');
        for (int i = 0; i < rowCount(activity); i++) {
            final View row = row(activity, i);
            // Each row line gives the SSID, the security and the toggle's state as ON or OFF.
            sb.append("  ").append(text(row, R.id.wifi_ssid)).append(" | ").append(text(row, R.id.wifi_security))
                    .append(" | ").append(((ToggleButton) row.findViewById(R.id.toggle_button)).isChecked() ? "ON" : "OFF")
                    .append('\n');
        }
        sb.append("Clients: ").append(text(activity.getWindow().getDecorView(), R.id.scan_status)).append('\n');
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays reachable after it is closed, so isShowing keeps closed dialogs
        // out of the summary.
        if (dialog != null && dialog.isShowing()) {
            sb.append("Dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
        }
        return sb.toString();
    }
}
