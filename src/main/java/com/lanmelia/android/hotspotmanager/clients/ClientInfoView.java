/*
 * A list row that inflates the client_info_view layout into itself and shows one client's IP and
 * MAC address through formatted string resources. On platforms older than Honeycomb it also sets a
 * different background and clears the row's margins.
 */
package com.lanmelia.android.hotspotmanager.clients;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelia.android.hotspotmanager.R;

public final class ClientInfoView extends FrameLayout {

	private TextView ipAddressView;
	private TextView macAddressView;

	public ClientInfoView(Context context) {
		super(context);
		addView(inflate(getContext(), R.layout.client_info_view, null));

		// Below Honeycomb the inner list_item gets the pre-3.0 background colour and zero margins.
		// requestLayout applies the changed margins.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout listItem = (LinearLayout) findViewById(R.id.list_item);
			listItem.setBackgroundResource(R.color.item_background_pre3_0);

			LayoutParams params = (FrameLayout.LayoutParams) listItem.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			listItem.requestLayout();
		}

		this.ipAddressView = (TextView) findViewById(R.id.ip_address);
		this.macAddressView = (TextView) findViewById(R.id.mac_address);
	}

	/**
	 * Each resource string is a format pattern that takes one argument, the client's ipAddress or
	 * macAddress.
	 */
	public final void setInfo(ClientInfo client) {
		String ipAddress=String.format(getResources().getString(R.string.ip_address),client.ipAddress);
		String macAddress=String.format(getResources().getString(R.string.mac_address),client.macAddress);
		this.ipAddressView.setText(ipAddress);
		this.macAddressView.setText(macAddress);
	}
}
