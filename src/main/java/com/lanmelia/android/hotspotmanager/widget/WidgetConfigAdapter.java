/*
 * Feeds the hotspot list of WidgetConfigActivity from the activity's hotspotIds, looking each id
 * up in HotspotRepository for display. Item ids are the hotspot ids themselves, which is what the
 * activity stores for the widget on click.
 */
package com.lanmelia.android.hotspotmanager.widget;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

final class WidgetConfigAdapter extends BaseAdapter {
    final WidgetConfigActivity activity;

    WidgetConfigAdapter(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // Reads the activity's list on each call, so that list must be set before the ListView
        // asks for a count.
        return activity.hotspotIds.size();
    }

    @Override
    public final Object getItem(int index) {
        long id = activity.hotspotIds.get(index);
        return HotspotRepository.getInstance().getHotspot(id);
    }

    @Override
    public final long getItemId(int index) {
        return activity.hotspotIds.get(index);
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when no recycled row is passed in; the text of a reused row is
            // overwritten below.
            view = activity.getLayoutInflater().inflate(R.layout.widget_config_item, null);
        }

        final Hotspot hotspot = (Hotspot) getItem(index);
        ((TextView) view.findViewById(R.id.wifi_ssid)).setText(hotspot.ssid);

        // Both branches index a security-name array by the hotspot's encryptionType, so that value
        // must be a valid index into the array used; before Honeycomb a separate background, zero
        // margins and a separate name array are applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // We're pre 3.0, fix the background
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_item);
            layout.setBackgroundResource(R.color.item_background_pre3_0);
            ((FrameLayout.LayoutParams) layout.getLayoutParams()).setMargins(0, 0, 0, 0);
            ((TextView) view.findViewById(R.id.wifi_security))
                    .setText(activity.getResources()
                            .getStringArray(R.array.wifi_security_names_pre3_0)[hotspot.encryptionType]);
        } else
            ((TextView) view.findViewById(R.id.wifi_security))
                    .setText(activity.getResources()
                            .getStringArray(R.array.wifi_security_names)[hotspot.encryptionType]);

        return view;
    }
}
