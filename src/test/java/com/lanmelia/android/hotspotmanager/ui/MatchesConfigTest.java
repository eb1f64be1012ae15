/*
 * Checks HotspotClientMonitor.matchesConfig against WifiConfigurations built by
 * toWifiConfiguration. For each of the three encryption types, a hotspot matches its own
 * configuration but not the configuration of another type. The password counts only for secured
 * types. A null configuration or a different SSID does not match.
 */
package com.lanmelia.android.hotspotmanager.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchesConfigTest {
    @Test
    public void encryptionTypeIsReadBackForEachType() {
        for (int type = 0; type < 3; type++) {
            final Hotspot hotspot = new Hotspot(1, "Home", type, "password", false);
            assertTrue("type " + type, HotspotClientMonitor.matchesConfig(HotspotClientMonitor.toWifiConfiguration(hotspot), hotspot));
            // (type + 1) % 3 picks a different type for each case, wrapping 2 to 0.
            final Hotspot other = new Hotspot(1, "Home", (type + 1) % 3, "password", false);
            assertFalse("type " + type, HotspotClientMonitor.matchesConfig(HotspotClientMonitor.toWifiConfiguration(other), hotspot));
        }
    }

    @Test
    public void passwordCountsOnlyForSecuredTypes() {
        final Hotspot open = new Hotspot(1, "Home", 0, "one", false);
        // For the open type, passwords "one" and "two" still match because the password is
        // ignored.
        assertTrue(HotspotClientMonitor.matchesConfig(HotspotClientMonitor.toWifiConfiguration(open), new Hotspot(1, "Home", 0, "two", false)));
        final Hotspot secured = new Hotspot(1, "Home", 2, "password1", false);
        assertFalse(HotspotClientMonitor.matchesConfig(HotspotClientMonitor.toWifiConfiguration(secured), new Hotspot(1, "Home", 2, "password2", false)));
        assertFalse(HotspotClientMonitor.matchesConfig(null, secured));
        assertFalse(HotspotClientMonitor.matchesConfig(HotspotClientMonitor.toWifiConfiguration(secured), new Hotspot(1, "Work", 2, "password1", false)));
    }
}
