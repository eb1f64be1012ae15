/*
 * Tests that HotspotRepository writes hotspots, their display order and widget bindings to
 * SharedPreferences and rebuilds them on a fresh load. reload() clears the static singleton and
 * calls init again, so the new instance reads everything from prefs as a new process would.
 */
package com.lanmelia.android.hotspotmanager.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotspotRepositoryTest {
    private static HotspotRepository reload() {
        ReflectionHelpers.setStaticField(HotspotRepository.class, "instance", null);
        HotspotRepository.init(RuntimeEnvironment.getApplication());
        return HotspotRepository.getInstance();
    }

    @Test
    public void savedHotspotsLoadAgainInOrderAndDropIdsWithoutSsid() {
        final HotspotRepository repository = HotspotRepository.getInstance();
        // On an empty repository a hotspot saved with id -1 gets id 0; B and C then get 1 and 2.
        assertEquals(0, repository.saveOrUpdate(new Hotspot(-1, "A", 0, "", true)).hotspotId);
        repository.saveOrUpdate(new Hotspot(-1, "B", 1, "password1", false));
        repository.saveOrUpdate(new Hotspot(-1, "C", 2, "password2", true));
        repository.orderedIds.clear();
        repository.orderedIds.addAll(Arrays.asList(2L, 0L, 1L));
        repository.saveOrders();
        // Removing SSID1 leaves hotspot 1 without an SSID. On reload it is dropped from the order,
        // leaving 2,0, and the order key is rewritten as "2,0".
        repository.prefs.edit().remove("SSID1").apply();

        final HotspotRepository loaded = reload();
        assertEquals(Arrays.asList(2L, 0L), loaded.orderedIds);
        assertEquals("2,0", loaded.prefs.getString("KEY_HOTSPOT_IDS", null));
        assertEquals(new Hotspot(2, "C", 2, "password2", true), loaded.getHotspot(2));
        assertNull(loaded.getHotspot(1));
        // The next new id is 3 rather than 1, so the id freed by the dropped hotspot is not
        // reused.
        assertEquals(3, loaded.saveOrUpdate(new Hotspot(-1, "D", 0, "", true)).hotspotId);
    }

    @Test
    public void widgetBindingsLoadAgainOnlyForKnownHotspots() {
        final HotspotRepository repository = HotspotRepository.getInstance();
        final Hotspot a = repository.saveOrUpdate(new Hotspot(-1, "A", 0, "", true));
        repository.widgetToHotspot.put(7, a.hotspotId);
        // Widget 8 points at id 42, which no saved hotspot has.
        repository.widgetToHotspot.put(8, 42L);
        repository.saveWidgetIds();
        // Bindings are stored as "widget hotspot" pairs joined by commas.
        assertEquals("7 0,8 42", repository.prefs.getString("KEY_W2H_IDS", null));

        final HotspotRepository loaded = reload();
        assertEquals("A", loaded.getHotspotForWidget(7).ssid);
        // A binding whose hotspot is not in the repository is not restored.
        assertNull(loaded.getHotspotForWidget(8));
    }
}
