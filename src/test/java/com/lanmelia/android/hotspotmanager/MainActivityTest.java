/*
 * Robolectric tests of the launcher's first screen. With no saved hotspot, it shows both
 * empty-state texts and opens the add dialog; with one saved hotspot, it draws that row and opens
 * no dialog. Hotspots are saved through HotspotRepository before launch, so the list has them when
 * it is created.
 */
package com.lanmelia.android.hotspotmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsBothListsAndOpensTheAddDialogOnce() {
        final MainActivity activity = Screen.launch().get();
        assertEquals(1, HotspotClientMonitor.getInstance().apState);
        assertEquals("No hotspot is on", Screen.text(activity.getWindow().getDecorView(), R.id.hotspot_status));
        assertEquals("No hotspot is on, so no client can connect",
                Screen.text(activity.getWindow().getDecorView(), R.id.scan_status));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Add hotspot", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void savedHotspotShowsItsRowAndNoDialog() {
        // Security 2 is drawn in the row as "WPA2 PSK", as the assertion below shows.
        HotspotRepository.getInstance().saveOrUpdate(new Hotspot(-1, "Home", 2, "secret123", false));
        final MainActivity activity = Screen.launch().get();
        assertEquals(1, Screen.rowCount(activity));
        assertEquals("Home", Screen.text(Screen.row(activity, 0), R.id.wifi_ssid));
        assertEquals("WPA2 PSK", Screen.text(Screen.row(activity, 0), R.id.wifi_security));
        // With a hotspot saved, no dialog was created at all, so the latest dialog is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
