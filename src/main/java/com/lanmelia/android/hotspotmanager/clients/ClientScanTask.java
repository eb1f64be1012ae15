/*
 * Runs on the fragment's background scan thread. It asks HotspotClientMonitor for connected
 * clients, then posts the list back to the UI thread through the fragment's uiHandler for display.
 */
package com.lanmelia.android.hotspotmanager.clients;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;

import java.util.ArrayList;

final class ClientScanTask implements Runnable {
	final ClientsFragment fragment;

	ClientScanTask(ClientsFragment fragment) { 
		this.fragment=fragment;
	}

	/**
	 * The scan runs off the UI thread. The result must go through uiHandler because
	 * ShowScanResultTask touches views.
	 */
	public final void run() {
		final ArrayList<ClientInfo> clients = HotspotClientMonitor.getInstance().findConnectedClients();
		this.fragment.uiHandler.post(new ShowScanResultTask(this, clients));
	}
}
