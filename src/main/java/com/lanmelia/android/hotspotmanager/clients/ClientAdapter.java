/*
 * Backs the client ListView with the fragment's clients list. It reads that field on every call
 * rather than keeping its own copy, so when ShowScanResultTask assigns a new list and calls
 * notifyDataSetChanged, the list shows the new results.
 */
package com.lanmelia.android.hotspotmanager.clients;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class ClientAdapter extends BaseAdapter {
	final ClientsFragment fragment;

	ClientAdapter(ClientsFragment fragment) {
		super();
	this.fragment = fragment;
	}

	public final int getCount() {
		return this.fragment.clients.size();
	}

	public final Object getItem(int position) {
		return this.fragment.clients.get(position);
	}

	/**
	 * Uses the position itself as the id, so ids are not stable across scans.
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is reused and only rebound; a new ClientInfoView is built only when
	 * none is given.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ClientInfoView item = (ClientInfoView) convertView;
		if (convertView == null) {
			item = new ClientInfoView(this.fragment.getActivity());
		}
		item.setInfo(this.fragment.clients.get(position));
		return item;
	}

}
