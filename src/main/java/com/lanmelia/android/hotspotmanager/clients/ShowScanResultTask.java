/*
 * Runs on the UI thread with one scan's results. It stops the refresh indicators, then, if the
 * fragment's view still exists, installs the clients, picks a status message by count and
 * refreshes the list.
 */
package com.lanmelia.android.hotspotmanager.clients;

import android.os.Build;
import android.view.View;

import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.R;

import java.util.ArrayList;

final class ShowScanResultTask implements Runnable {
	 final ClientScanTask scanTask;

	 final ArrayList<ClientInfo> clients;

	 ShowScanResultTask(ClientScanTask scanTask,
			 ArrayList<ClientInfo> clients) { super();
	this.scanTask = scanTask;
	this.clients = clients;
	}

	 public final void run() {
		// Indicators are stopped before the scanThread check, so they are cleared even when the
		// results are discarded.
		this.scanTask.fragment.stopRefreshing();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.scanTask.fragment.refreshProgress.setVisibility(View.GONE);
		}
		if (this.scanTask.fragment.scanThread != null) {
			this.scanTask.fragment.clients = this.clients;
			// Zero clients re-checks apState, since the hotspot may have stopped during the scan.
			// One client uses a fixed singular string. Larger counts format the number into a
			// pattern; for example, 3 clients fill the pattern with 3.
			if(this.scanTask.fragment.clients.size()==0) {
				if (HotspotClientMonitor.getInstance().apState != 3) {
					scanTask.fragment.statusText.setText(R.string.scan_status_no_hotspot);
				} else {
					scanTask.fragment.statusText.setText(R.string.scan_status_no_connected_clients);
				}
			} else if (this.scanTask.fragment.clients.size()==1) {
				this.scanTask.fragment.statusText.setText(R.string.scan_status_client_info);
			} else {
				String results=this.scanTask.fragment.getActivity().getResources().getString(R.string.scan_status_clients_info);
				String resultText=String.format(results, this.scanTask.fragment.clients.size());
				this.scanTask.fragment.statusText.setText(resultText);
			}
			this.scanTask.fragment.clientAdapter.notifyDataSetChanged();
		}
	}
}
