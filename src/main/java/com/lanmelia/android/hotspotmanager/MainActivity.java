/*
 * Hosts two fragments, the hotspot list and the client list, and on each resume runs the update
 * check, showing a due promotion only when no check was started. The resumed flag is set in
 * onResume and cleared in onPause, so the update checker can reach this activity through
 * getActivity only while it is in the foreground. The add menu item opens the list fragment's add
 * dialog, and refresh hands the item to the clients fragment before asking it to refresh.
 */
package com.lanmelia.android.hotspotmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanmelia.android.common.promo.PromotionManager;
import com.lanmelia.android.common.upgrade.ActivityProvider;
import com.lanmelia.android.common.upgrade.UpdateChecker;
import com.lanmelia.android.hotspotmanager.clients.ClientsFragment;
import com.lanmelia.android.hotspotmanager.ui.HotspotListFragment;

/**
 * Launcher screen: the saved hotspots above the connected clients.
 */
public class MainActivity extends FragmentActivity implements ActivityProvider {
    private boolean resumed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Fragments are added only on a fresh start; after a restore the fragment manager
        // recreates them, and adding them again would put duplicates in the containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hotspots_container, new HotspotListFragment())
                    .add(R.id.clients_container, new ClientsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // checkForUpdate returns true when it starts a check, which may end in its own dialog. The
        // promotion is tried only when it returns false, as after a check already made that day.
        if (!UpdateChecker.checkForUpdate(this, this)) PromotionManager.showPromoIfDue(this);
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so getActivity answers null from the moment
        // pausing begins.
        resumed = false;
        super.onPause();
    }

    /**
     * Only a resumed activity can show the update dialog.
     */
    @Override
    public Activity getActivity() {
        return resumed ? this : null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            ((HotspotListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hotspots_container)).showAddDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_refresh) {
            final ClientsFragment clients = (ClientsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.clients_container);
            clients.refreshMenuItem = item;
            clients.refreshStatus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
