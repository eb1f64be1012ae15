/*
 * Tests of the billing refresh: a RefreshTask runs on its own thread, queries purchases through
 * IabResults and delivers the result to a listener through a Handler on the main looper. refresh
 * keeps the last result and inventory and counts deliveries, so a test sees what the listener
 * received and how often.
 */
package com.lanmelia.android.hotspotmanager.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RefreshTaskTest {
    private BillingResult result;
    private Inventory inventory;
    private int deliveries;

    private void refresh() throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        final RefreshTask task = new RefreshTask(new IabResults(context), Collections.<String>emptyList(),
                new InventoryListener() {
                    @Override
                    public void onInventory(BillingResult aResult, Inventory anInventory) {
                        // The listener must run on the main thread; this fails if RefreshTask
                        // calls it on its worker thread.
                        assertTrue(Looper.myLooper() == Looper.getMainLooper());
                        result = aResult;
                        inventory = anInventory;
                        deliveries++;
                    }
                }, new Handler(Looper.getMainLooper()));
        final Thread thread = new Thread(task);
        thread.start();
        // join waits until the query has finished and posted its delivery; idle then runs that
        // delivery, so the fields are set when refresh returns.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inventoryIsEmptyUntilAPurchaseIsAdded() throws InterruptedException {
        refresh();
        assertTrue(result.isSuccess());
        assertTrue(inventory.purchases.isEmpty());

        // Adds a purchase for this app's package, so the next query returns it keyed by its
        // productId.
        InAppBillingService.addPurchase("com.lanmelia.android.hotspotmanager",
                "{\"productId\":\"premium\",\"purchaseToken\":\"token-1\"}");
        refresh();
        assertTrue(result.isSuccess());
        assertEquals(Collections.singletonList("token-1"), inventory.getTokensBySku("premium"));
        assertEquals(2, deliveries);
    }

    @Test
    public void unreadablePurchaseFailsTheQuery() throws InterruptedException {
        // One unparsable purchase fails the whole query with -1002, the bad-response code, and the
        // listener gets a null inventory.
        InAppBillingService.addPurchase("com.lanmelia.android.hotspotmanager", "not json");
        refresh();
        assertFalse(result.isSuccess());
        assertEquals(-1002, result.code);
        assertTrue(result.toString().contains("Bad response received"));
        assertNull(inventory);
    }
}
