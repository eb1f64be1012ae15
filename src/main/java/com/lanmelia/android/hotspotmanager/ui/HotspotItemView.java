/*
 * Draws one row of the hotspot list: the SSID, the security name and an on/off toggle. Row clicks
 * and toggle changes go to an ItemActionListener, and the same listener decides the toggle's
 * checked state when setInfo binds a hotspot.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

/**
 * Represents an item in the wifi list
 */
public final class HotspotItemView extends FrameLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Hotspot item;
    private final TextView ssidView;
    private final TextView securityView;
    private final ToggleButton toggle;
    private final ItemActionListener listener;

    public HotspotItemView(final Context context,
                           final ItemActionListener listener) {
        super(context);
        // addView gives the inflated root default FrameLayout.LayoutParams, which is what allows
        // the cast in the pre-Honeycomb branch below.
        addView(inflate(getContext(), R.layout.wifi_info_item, null));
        // Before Honeycomb the row gets a background color and a 16 pixel bottom margin, and
        // requestLayout is called so the new margin takes effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final RelativeLayout relativeLayout
                    = (RelativeLayout)findViewById(R.id.list_item);
            relativeLayout.setBackgroundResource(
                    R.color.item_background_pre3_0);
            ((FrameLayout.LayoutParams)relativeLayout.getLayoutParams())
                    .setMargins(0, 0, 0, 16);
            relativeLayout.requestLayout();
        }
        ssidView = (TextView)findViewById(R.id.wifi_ssid);
        securityView = (TextView)findViewById(R.id.wifi_security);
        toggle = (ToggleButton)findViewById(R.id.toggle_button);
        toggle.setOnCheckedChangeListener(this);
        this.listener = listener;
        setOnClickListener(this);
    }

    public final void setInfo(final Hotspot item) {
        // cleared first so that setChecked below does not fire a toggle
        this.item = null;
        ssidView.setText(item.ssid);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // encryptionType indexes the string array directly, so a value outside the array
            // throws ArrayIndexOutOfBoundsException.
            securityView.setText(getResources()
                    .getStringArray(R.array.wifi_security_names_pre3_0)
                    [item.encryptionType]);
        } else {
            securityView.setText(getResources()
                    .getStringArray(R.array.wifi_security_names)
                    [item.encryptionType]);
        }
        // The toggle shows whether the listener considers this hotspot on, not the user's last
        // tap.
        toggle.setChecked(listener.isItemEnabled(item));
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
                                        final boolean isChecked) {
        if (item != null) {
            listener.onItemToggle(item, isChecked);
        }
    }

    @Override
    public final void onClick(final View v) {
        // Passes the hotspot last bound by setInfo, which HotspotListFragment opens in the edit
        // dialog.
        listener.onItemClick(item);
    }
}
