/*
 * Feeds the hotspot list view. The fragment's items list holds hotspot ids in display order, and
 * each row looks up its id in HotspotRepository and binds the resulting Hotspot to a
 * HotspotItemView.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;
import com.lanmelia.android.hotspotmanager.hotspots.HotspotRepository;

final class HotspotAdapter extends BaseAdapter {
    private final HotspotListFragment parent;
    HotspotAdapter(final HotspotListFragment parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final int getCount() {
        return parent.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        // Looks the id up again on every call, so a row shows whatever is stored for its id at the
        // time it is bound.
        return HotspotRepository.getInstance().getHotspot(
                parent.items.get(position));
    }

    @Override
    public final long getItemId(final int position) {
        // The stored id itself, unboxed from Long, serves as the row id.
        return parent.items.get(position);
    }

    @Override
    public final View getView(final int position, final View convertView,
                               final ViewGroup parentView) {
        final View result;
        // Recycled rows are reused as they are; the cast below holds because this adapter creates
        // no other kind of row.
        if (convertView == null) {
            result = new HotspotItemView(parent.context, parent);
        } else {
            result = convertView;
        }
        ((HotspotItemView)result)
                .setInfo((Hotspot)getItem(position));
        return result;
    }
}
