/*
 * Robolectric tests of the connected-clients screen. Each test launches MainActivity through
 * Screen and takes the ClientsFragment from clients_container. Most tests then turn the access
 * point on through the shared HotspotClientMonitor singleton and wait for the fragment's
 * background scan. They check the status text, the adapter rows, the refresh spinner, and that
 * leaving the screen stops the scan thread and unregisters from the monitor. The wait works by
 * polling the status text until it no longer starts with "Looking", since that text is shown only
 * while a scan is running.
 */
package com.lanmelia.android.hotspotmanager.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.MainActivity;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.Screen;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClientsFragmentTest {
    private final HotspotClientMonitor monitor = HotspotClientMonitor.getInstance();

    private static ClientsFragment clients(final MainActivity activity) {
        return (ClientsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.clients_container);
    }

    private void turnApOn() {
        // Uses an open hotspot (encryption type 0, empty password) so no password is needed, then
        // idles so the state change reaches the fragment and starts a scan.
        monitor.setApEnabled(HotspotClientMonitor.toWifiConfiguration(new Hotspot(1, "Home", 0, "", false)), true);
        Screen.idle();
    }

    /** Idles the main looper until the background scan has posted its result, 10 s at most. */
    private static void awaitScan(final ClientsFragment fragment) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, which is 10 s; on timeout the caller's assertion
        // fails instead of the test hanging.
        for (int i = 0; i < 200 && fragment.statusText.getText().toString().startsWith("Looking"); i++) {
            Thread.sleep(50);
            Screen.idle();
        }
    }

    @Test
    public void apTurningOnScansAndFindsNoClient() throws InterruptedException {
        final ClientsFragment fragment = clients(Screen.launch().get());
        turnApOn();
        awaitScan(fragment);
        assertEquals("No connected clients", fragment.statusText.getText().toString());
        assertEquals(0, fragment.clientAdapter.getCount());
    }

    @Test
    public void scanResultShowsTheCountAndARowPerClient() {
        final ClientsFragment fragment = clients(Screen.launch().get());
        final ClientScanTask scan = new ClientScanTask(fragment);
        // Runs the result task directly on the test thread, without a scan thread, so the status
        // and list update at once. The second result replaces the first, and the status changes
        // from singular "1 client" to plural "2 clients".
        new ShowScanResultTask(scan, new ArrayList(Arrays.asList(
                new ClientInfo("a", "192.0.2.10", "aa:bb:cc:dd:ee:01", "wlan0", true)))).run();
        assertEquals("1 client", fragment.statusText.getText().toString());
        new ShowScanResultTask(scan, new ArrayList(Arrays.asList(
                new ClientInfo("a", "192.0.2.10", "aa:bb:cc:dd:ee:01", "wlan0", true),
                new ClientInfo("b", "192.0.2.11", "aa:bb:cc:dd:ee:02", "wlan0", true)))).run();
        assertEquals("2 clients", fragment.statusText.getText().toString());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.device_list);
        // Row 1 is the second client, "b", so its IP and MAC lines are checked.
        final View row = list.getAdapter().getView(1, null, list);
        assertEquals("IP: 192.0.2.11", Screen.text(row, R.id.ip_address));
        assertEquals("MAC: aa:bb:cc:dd:ee:02", Screen.text(row, R.id.mac_address));
    }

    @Test
    public void refreshSpinsUntilTheResultArrives() throws InterruptedException {
        final MainActivity activity = Screen.launch().get();
        final ClientsFragment fragment = clients(activity);
        turnApOn();
        awaitScan(fragment);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Right after the click a new scan is running, so the refresh item shows an animated
        // action view. After the scan ends the action view is removed, so it is null.
        assertNotNull(fragment.refreshMenuItem.getActionView().getAnimation());
        assertEquals("Looking for connected clients…", fragment.statusText.getText().toString());
        awaitScan(fragment);
        assertNull(fragment.refreshMenuItem.getActionView());
    }

    @Test
    public void leavingTheScreenStopsTheScanThreadAndDropsTheListener() throws InterruptedException {
        final ActivityController<MainActivity> controller = Screen.launch();
        // The thread is captured before destroy, while the fragment still holds scanThread.
        final Thread scanThread = clients(controller.get()).scanThread.getLooper().getThread();
        controller.pause().stop().destroy();
        // Waits at most 5 s for the looper thread to end after destroy, so a thread that never
        // quits fails the assertion instead of blocking.
        scanThread.join(5000);
        assertFalse(scanThread.isAlive());
        // The monitor's listener set is private and read by reflection; it is empty once the
        // destroyed screen has dropped its listener.
        assertTrue(((Set) ReflectionHelpers.getField(monitor, "listeners")).isEmpty());
    }
}
