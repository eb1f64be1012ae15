/*
 * Robolectric tests of the hotspot list on MainActivity. Hotspots are seeded into the
 * HotspotRepository singleton before launch. The tests drive the add/edit dialog, the per-row
 * toggle buttons and the status line, then check toasts, stored preferences and the
 * HotspotClientMonitor's apState and apConfig. Each dialog helper looks up the latest AlertDialog
 * again, because every click on a row or the add item opens a new one. Access point changes take
 * several main-looper tasks, so some tests run one task at a time to catch a state in the middle
 * of a change.
 */
package com.lanmelia.android.hotspotmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.MainActivity;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.Screen;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HotspotListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final HotspotRepository repository = HotspotRepository.getInstance();
    private final HotspotClientMonitor monitor = HotspotClientMonitor.getInstance();

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sets SSID, security position and password, then idles so work queued by the edits runs
     * before the caller reads the OK button state.
     */
    private static void fill(final String ssid, final int security, final String password) {
        ((EditText) dialog().findViewById(R.id.ssid)).setText(ssid);
        ((Spinner) dialog().findViewById(R.id.security)).setSelection(security);
        ((EditText) dialog().findViewById(R.id.password)).setText(password);
        Screen.idle();
    }

    private static ToggleButton toggle(final MainActivity activity, final int position) {
        return (ToggleButton) Screen.row(activity, position).findViewById(R.id.toggle_button);
    }

    private static String status(final MainActivity activity) {
        return Screen.text(activity.getWindow().getDecorView(), R.id.hotspot_status);
    }

    private MainActivity launchWith(final String... ssids) {
        return launchControllerWith(ssids).get();
    }

    private ActivityController<MainActivity> launchControllerWith(final String... ssids) {
        // Each seeded hotspot uses security position 2 and the password "password" plus its SSID,
        // for example "passwordHome", which the edit test expects to see.
        for (String ssid : ssids) repository.saveOrUpdate(new Hotspot(-1, ssid, 2, "password" + ssid, false));
        return Screen.launch();
    }

    @Test
    public void addDialogShowsTheDefaultHotspotAndSaveAddsARow() {
        // With no saved hotspot, launching opens the add dialog by itself, with no menu click.
        final MainActivity activity = Screen.launch().get();
        // The default SSID is "Ap" followed by one to three digits, for example "Ap42". The
        // default password has at least 8 characters and differs from another createDefault()
        // result.
        assertTrue(((EditText) dialog().findViewById(R.id.ssid)).getText().toString().matches("Ap\\d{1,3}"));
        assertEquals(2, ((Spinner) dialog().findViewById(R.id.security)).getSelectedItemPosition());
        final String password = ((EditText) dialog().findViewById(R.id.password)).getText().toString();
        assertTrue(password.length() >= 8 && !password.equals(Hotspot.createDefault().password));
        fill("Cafe", 1, "longenough");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cafe added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Screen.rowCount(activity));
        // Security position 1 is shown on the row as "WPA PSK".
        assertEquals("WPA PSK", Screen.text(Screen.row(activity, 0), R.id.wifi_security));
    }

    @Test
    public void okButtonNeedsEightCharactersOnlyForSecuredTypes() {
        final MainActivity activity = launchWith("Home");
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Screen.idle();
        fill("Open", 0, "");
        // Position 0 accepts an empty password. Positions 1 and 2 reject 7 characters and accept
        // 8.
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        fill("Wpa", 1, "1234567");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        fill("Wpa", 2, "12345678");
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void editRenamesUpdatesOrDoesNothing() {
        final MainActivity activity = launchWith("Home");
        Screen.row(activity, 0).performClick();
        Screen.idle();
        assertEquals("passwordHome", ((EditText) dialog().findViewById(R.id.password)).getText().toString());
        // Pressing OK without changing anything shows no toast.
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowToast.getTextOfLatestToast());

        Screen.row(activity, 0).performClick();
        Screen.idle();
        // Changing only the SSID counts as a rename and is reported as "Home renamed to Office".
        fill("Office", 2, "passwordHome");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Home renamed to Office", ShadowToast.getTextOfLatestToast());
        assertEquals("Office", Screen.text(Screen.row(activity, 0), R.id.wifi_ssid));

        Screen.row(activity, 0).performClick();
        Screen.idle();
        // Keeping the SSID but changing security and password counts as an update, and hotspot 0
        // now stores encryption type 1.
        fill("Office", 1, "newpassword");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Office updated", ShadowToast.getTextOfLatestToast());
        assertEquals(1, repository.getHotspot(0).encryptionType);
    }

    @Test
    public void deleteRemovesTheRowAndItsStoredKeys() {
        final MainActivity activity = launchWith("Home");
        Screen.row(activity, 0).performClick();
        Screen.idle();
        // The negative button of the edit dialog deletes the hotspot.
        Screen.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Home deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Screen.rowCount(activity));
        // Deleting removes each of the four per-hotspot keys, whose names end in the hotspot id (0
        // here).
        for (String key : new String[] {"SSID0", "ENCRYPTION_TYPE0", "PASSWORD0", "SHOW_PASSWORD0"}) {
            assertFalse(key, repository.prefs.contains(key));
        }
        // With no hotspot left, the order key holds an empty string rather than being removed.
        assertEquals("", repository.prefs.getString("KEY_HOTSPOT_IDS", null));
    }

    @Test
    public void toggleTurnsTheHotspotOnThenOff() {
        final MainActivity activity = launchWith("Home");
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Runs one main-looper task at a time until the monitor reaches state 2, so the status
        // still shows "Turning on Home" before the remaining tasks complete the change.
        toggle(activity, 0).performClick();
        while (monitor.apState != 2) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Turning on Home", status(activity));
        Screen.idle();
        assertEquals("Home is on", status(activity));
        assertTrue(toggle(activity, 0).isChecked());
        // Wi-Fi is off while the hotspot is on. Turning the hotspot off turns Wi-Fi back on and
        // removes the wifi_enabled_from_app flag.
        assertFalse(wifi.isWifiEnabled());

        toggle(activity, 0).performClick();
        Screen.idle();
        assertEquals("No hotspot is on", status(activity));
        assertFalse(toggle(activity, 0).isChecked());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("wifi_enabled_from_app"));
        // The listeners registered by the open screen stay in place through the on/off cycle; two
        // are counted.
        assertEquals(2, ((Set) ReflectionHelpers.getField(monitor, "listeners")).size());
    }

    @Test
    public void switchingTurnsTheFirstOffBeforeTheSecondOn() {
        final MainActivity activity = launchWith("Home", "Office");
        toggle(activity, 0).performClick();
        Screen.idle();
        // Stops at state 0 while apConfig still names Home, showing that the first hotspot is
        // being turned off before Office is turned on.
        toggle(activity, 1).performClick();
        while (monitor.apState != 0) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Home", monitor.apConfig.SSID);
        Screen.idle();
        assertEquals("Office is on", status(activity));
        assertFalse(toggle(activity, 0).isChecked());
        assertTrue(toggle(activity, 1).isChecked());
    }

    @Test
    public void failedApShowsTheFailureToastAndChangesNothing() {
        final MainActivity activity = launchWith("Home");
        // Sends state 14 straight to the app. The monitor then reports 4 with no config, the
        // status shows the failure, and a toggle only shows a toast.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 14));
        Screen.idle();
        assertEquals("The hotspot failed", status(activity));
        toggle(activity, 0).performClick();
        Screen.idle();
        assertEquals("The hotspot failed. Check it in the system settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, monitor.apState);
        assertNull(monitor.apConfig);
    }

    @Test
    public void stateChangeWhilePausedIsAppliedOnResume() {
        final ActivityController<MainActivity> controller = launchControllerWith("Home");
        // While paused, the status line is not updated by the state change. The change is applied
        // when the activity resumes.
        controller.pause();
        monitor.setApEnabled(HotspotClientMonitor.toWifiConfiguration(repository.getHotspot(0)), true);
        Screen.idle();
        assertEquals("No hotspot is on", status(controller.get()));
        controller.resume();
        Screen.idle();
        assertEquals("Home is on", status(controller.get()));
    }
}
