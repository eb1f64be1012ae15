/*
 * Lists the saved hotspots, shows the access point's state, and lets the user add, edit, delete
 * and switch hotspots. Rows come from HotspotRepository.orderedIds through HotspotAdapter and
 * report back through ItemActionListener, while HotspotEditDialog reports through
 * ItemEditListener. HotspotClientMonitor state changes arrive in onStateChanged between
 * onCreateView and onDestroyView. Add requests and refreshes that arrive while paused are kept as
 * flags and replayed in onResume. Enabling a hotspot while another is on is split into a disable
 * now and an enable that runs once the monitor reports state 1.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelia.android.common.AnalyticsHolder;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.HotspotStateListener;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.WifiHelper;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

import java.util.ArrayList;

public class HotspotListFragment extends Fragment implements
        ItemEditListener, ItemActionListener, HotspotStateListener {
    private static final String TAG = HotspotListFragment.class.getSimpleName();
    static final TaggedLogger LOG = new TaggedLogger(TAG);
    private TextView statusText;
    /**
     * Points at the repository's own orderedIds list, not a copy, so removals in onDelete change
     * what the adapter counts.
     */
    ArrayList<Long> items;
    /**
     * Set to the activity in onCreate and used for toasts, flags and new rows.
     */
    Context context;
    private BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        context = getActivity();
        items = HotspotRepository.getInstance().orderedIds;
        // paused is still true here, so showAddDialog only sets reloadPending and the dialog opens
        // in the first onResume. loadRequested limits this to one request per fragment instance.
        if (items.isEmpty() && !loadRequested) {
            loadRequested = true;
            showAddDialog();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Logger.trace();
        final View view = inflater.inflate(R.layout.wifi_fragment, group, false);
        statusText = (TextView)view.findViewById(R.id.hotspot_status);
        updateStatus();
        // adapter for the list view
        final ListView list = (ListView)view.findViewById(R.id.hotspot_list);
        // Before Honeycomb, rows are separated by a 4 pixel gap drawn with a fully transparent
        // gradient.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0,0,0}));
            list.setDividerHeight(4);
        }
        adapter = new HotspotAdapter(this);
        list.setAdapter(adapter);
        // Registered here and removed in onDestroyView(), so state changes reach this fragment only while its
        // view exists.
        HotspotClientMonitor.getInstance().addListener(this);
        return view;
    }

    private boolean loadRequested = false;

    /**
     * Starts true, so state changes and add requests that arrive before the first onResume are
     * deferred.
     */
    private boolean paused = true;
    /**
     * Records a state change seen while paused; reloadPending below records an add request seen
     * while paused.
     */
    private boolean refreshPending = false;
    private boolean reloadPending = false;

    /**
     * Applies a state change or an add dialog request that arrived while paused
     */
    @Override
    public final void onResume() {
        Logger.trace();
        super.onResume();
        paused = false;
        // Runs in the same order as onStateChanged: the status text, then the pending enable,
        // which checks the current state, then the row refresh.
        if (refreshPending) {
            refreshPending = false;
            updateStatus();
            runPendingAction();
            adapter.notifyDataSetChanged();
        }
        if (reloadPending) {
            // paused is already false here, so showAddDialog shows the dialog instead of deferring
            // it again.
            showAddDialog();
            reloadPending = false;
        }
    }

    @Override
    public final void onPause() {
        Logger.trace();
        super.onPause();
        paused = true;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        HotspotClientMonitor.getInstance().removeListener(this);
    }

    private void updateStatus() {
        // Only states 0 to 4 change the text; any other value leaves the previous message. The
        // turning off, turning on and on messages format apConfig.SSID into the string before
        // Html.fromHtml renders it.
        switch(HotspotClientMonitor.getInstance().apState) {
            case 0: // turning off
                statusText.setText(Html.fromHtml(String.format(getResources().getString(R.string.hotspot_status_msg_hotspot_turnnning_off), HotspotClientMonitor.getInstance().apConfig.SSID)));
                break;
            case 1: // no hotspot
                statusText.setText(Html.fromHtml(getResources().getString(R.string.hotspot_status_msg_no_hotspot)));
                break;
            case 2: // turning on
                statusText.setText(Html.fromHtml(String.format(getResources().getString(R.string.hotspot_status_msg_hotspot_turnnning_on), HotspotClientMonitor.getInstance().apConfig.SSID)));
                break;
            case 3: // on
                statusText.setText(Html.fromHtml(String.format(getResources().getString(R.string.hotspot_status_msg_hotspot_on), HotspotClientMonitor.getInstance().apConfig.SSID)));
                break;
            case 4: // error
                statusText.setText(Html.fromHtml(getResources().getString(R.string.hotspot_status_msg_hotspot_error)));
                break;
        }
    }

    /**
     * While paused the dialog cannot be shown, so the request is remembered and replayed in onResume().
     */
    public final void showAddDialog() {
        if (paused) {
            reloadPending = true;
        } else {
            final HotspotEditDialog dialog = new HotspotEditDialog();
            dialog.listener = this;
            dialog.item = Hotspot.createDefault();
            dialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * An enable waiting for the current hotspot to turn off; onItemToggle sets it and
     * runPendingAction runs it.
     */
    private Runnable pendingAction;

    private void runPendingAction() {
        // runs once the previous hotspot is turned off
        if (pendingAction != null
                && HotspotClientMonitor.getInstance().apState == 1) {
            // Cleared before running, so the action runs only once, even if running it leads to
            // another state change that calls this method again.
            final Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    /**
     * The OnToggleClicked callback
     */
    @Override
    public final void onItemToggle(final Hotspot item, final boolean enable) {
        Logger.trace();
        // Check whether hotspot failed to turn on
        if (HotspotClientMonitor.getInstance().apState == 4) {
            Toast.makeText(
                    context,
                    R.string.hotspot_failed_message,
                    Toast.LENGTH_LONG).show();
        } else {
            // A null item returns before the list refresh below.
            if (item == null) {
                return;
            }
            final WifiConfiguration config = HotspotClientMonitor.toWifiConfiguration(item);
            if (enable) {
                if (AnalyticsHolder.tracker != null) {
                    AnalyticsHolder.tracker.a(new com.google.android.gms.b.i()
                            .a("User Actions")
                            .b("Turn on from app")
                            .a());
                }
                // With a hotspot already on (3), it is turned off first, and the enable is stored
                // only if disableHotspot reports success; otherwise nothing is enabled. For
                // example, tapping hotspot B while A is on disables A, and B is enabled when a
                // later state change reports 1.
                if (HotspotClientMonitor.getInstance().apState == 3) {
                    final boolean hotspotDisabled = WifiHelper.disableHotspot(getActivity(), true);
                    if (hotspotDisabled) {
                        pendingAction = new PendingEnableRunnable(this, config);
                    }
                } else {
                    // Marks this enable as coming from the app; HotspotStateCallback, which is
                    // registered on disable, clears the mark.
                    WifiHelper.setFlag(context, "wifi_enabled_from_app");
                    WifiHelper.enableHotspot(getActivity(), config);
                }
            } else {
                if (AnalyticsHolder.tracker != null) {
                    AnalyticsHolder.tracker.a(new com.google.android.gms.b.i()
                            .a("User Actions")
                            .b("Turn off from app")
                            .a());
                }
                WifiHelper.disableHotspot(getActivity(), false);
                // Each disable registers a new HotspotStateCallback, which clears the app flag
                // when the state reaches 1 or 3.
                HotspotClientMonitor.getInstance().addListener(new HotspotStateCallback(this));
            }
        }
        // Rebinds the rows, and setInfo sets each toggle from isItemEnabled. A toggle tapped on
        // therefore shows off again until the monitor reports state 3 for that hotspot.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(final Hotspot item) {
        final HotspotEditDialog dialog = new HotspotEditDialog();
        dialog.listener = this;
        dialog.item = item;
        dialog.show(getFragmentManager(), "AddWifiDialog");
    }

    /**
     * Helper that returns whether the specified wifi access point is enabled or not
     */
    @Override
    public final boolean isItemEnabled(final Hotspot item) {
        final WifiConfiguration config =
                HotspotClientMonitor.getInstance().apConfig;
        // True only while the access point is on (3) and its current configuration matches the
        // item by matchesConfig; in any other state every toggle shows off.
        return HotspotClientMonitor.getInstance().apState == 3
                && HotspotClientMonitor.matchesConfig(config, item);
    }

    @Override
    public final void onDelete(final Hotspot item) {
        Logger.trace();
        final HotspotRepository repository =
                HotspotRepository.getInstance();
        final long id = item.hotspotId;
        Logger.trace();
        final Hotspot removed = repository.getHotspot(id);
        if (removed != null) {
            // Removing the id by value also drops it from the adapter's list, since items is this
            // same list.
            repository.orderedIds.remove(Long.valueOf(id));
            repository.saveOrders();
            repository.hotspotsById.remove(Long.valueOf(id));
            final SharedPreferences preferences = repository.prefs;
            removed.requireValidId();
            // Removes the four stored fields, whose keys end in the id: for id 5 they are SSID5,
            // ENCRYPTION_TYPE5, PASSWORD5 and SHOW_PASSWORD5. apply() writes the change in the
            // background.
            preferences.edit().remove("SSID" + removed.hotspotId).remove("ENCRYPTION_TYPE" + removed.hotspotId)
                    .remove("PASSWORD" + removed.hotspotId).remove("SHOW_PASSWORD" + removed.hotspotId).apply();
            Logger.trace();
        }
        Toast.makeText(context,
                String.format(getResources().getString(
                        R.string.dialog_delete_toast), item.ssid),
                Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onUpdate(final Hotspot item) {
        if (item.hotspotId == -1L) {
            final Hotspot added = HotspotRepository.getInstance().saveOrUpdate(item);
            Toast.makeText(context,
                    String.format(getResources().getString(
                            R.string.dialog_add_toast), added.ssid),
                    Toast.LENGTH_SHORT).show();
        } else {
            final Hotspot original = HotspotRepository.getInstance().getHotspot(
                    item.hotspotId);
            // A missing id or an unchanged hotspot returns without a toast or list refresh; the
            // unchanged check depends on Hotspot.equals.
            if (original == null) {
                Logger.trace();
                return;
            } else if (original.equals(item)) {
                Logger.trace();
                return;
            }
            final Hotspot updated =
                HotspotRepository.getInstance().saveOrUpdate(item);
            // If the name changed, the toast names both SSIDs: renaming Home to Office gives the
            // new-SSID message with Home and Office. Otherwise the plain update message names the
            // one SSID.
            if (original.ssid.equals(updated.ssid)) {
                Toast.makeText(context,
                        String.format(getResources().getString(
                                R.string.dialog_update_toast), original.ssid),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        String.format(getResources().getString(
                                R.string.dialog_update_new_ssid_toast), original.ssid, updated.ssid),
                        Toast.LENGTH_SHORT).show();
            }
            Logger.trace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When hotspot changes its state, updates the status text, runs a
     * pending enable action and refreshes the list; while paused the
     * refresh is deferred until resume.
     */
    @Override
    public final boolean onStateChanged(final int state) {
        // Returns false for every state, whereas HotspotStateCallback returns true once a settled
        // state arrives; while paused, only refreshPending is set.
        if (paused) {
            refreshPending = true;
        } else {
            updateStatus();
            runPendingAction();
            adapter.notifyDataSetChanged();
        }
        return false;
    }
}
