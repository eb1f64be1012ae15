/*
 * Shows the clients connected to the hotspot. onCreateView builds the list, a BackgroundHandler
 * scan thread and the adapter, then registers for hotspot state changes and starts a first
 * refresh. refreshStatus posts a ClientScanTask to the scan thread. That task posts a
 * ShowScanResultTask to uiHandler, which swaps in the new clients list, sets the status text and
 * notifies the adapter. onDestroyView tears this down and sets scanThread to null, and both
 * refreshStatus and ShowScanResultTask treat a null scanThread as "view gone" and do nothing.
 */
package com.lanmelia.android.hotspotmanager.clients;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmelia.android.common.BackgroundHandler;
import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.HotspotClientMonitor;
import com.lanmelia.android.hotspotmanager.HotspotStateListener;
import com.lanmelia.android.hotspotmanager.R;

import java.util.ArrayList;

public class ClientsFragment extends Fragment implements HotspotStateListener {
	private static final String TAG = ClientsFragment.class.getSimpleName();

	private static final TaggedLogger logger = new TaggedLogger(TAG);

	/**
	 * Replaced wholesale by ShowScanResultTask on the UI thread, never edited in place.
	 * ClientAdapter reads this field directly.
	 */
	ArrayList<ClientInfo> clients;

	BaseAdapter clientAdapter;

	public TextView statusText;

	ProgressBar refreshProgress;

	public MenuItem refreshMenuItem;

	/**
	 * Created on the thread that constructs the fragment, which must be the UI thread for posted
	 * result tasks to touch views.
	 */
	Handler uiHandler = new Handler();

	private ListView clientList;

	/**
	 * Set to null in onDestroyView. That null is the signal that results from a scan still in
	 * flight must be dropped.
	 */
	BackgroundHandler scanThread;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clients_fragment, container, false);
		this.clientList = (ListView) view.findViewById(R.id.device_list);
		// Below Honeycomb the divider is a gradient of three zero colour values, 4 pixels high.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.clientList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { 0, 0, 0 }));
			this.clientList.setDividerHeight(4);
		}

		this.statusText = (TextView) view.findViewById(R.id.scan_status);
		this.refreshProgress = ((ProgressBar) view.findViewById(R.id.refresh_progress));
		this.refreshProgress.setVisibility(View.GONE);

		this.scanThread = new BackgroundHandler(TAG);

		this.clients = new ArrayList<ClientInfo>();
		this.clientAdapter = new ClientAdapter(this);
		this.clientList.setAdapter(this.clientAdapter);

		// Registration comes after scanThread and the adapter exist, since a state callback calls
		// refreshStatus, which posts to scanThread.
		HotspotClientMonitor.getInstance().addListener(this);
		refreshStatus();
		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Unregistering first stops new refreshStatus calls. Clearing both handlers drops queued
		// scans and result tasks. Quitting the looper ends the background thread.
		HotspotClientMonitor.getInstance().removeListener(this);
		this.uiHandler.removeCallbacksAndMessages(null);
		this.scanThread.removeCallbacksAndMessages(null);
		this.scanThread.getLooper().quit();
		this.scanThread = null;
	}

	/**
	 * Only on Honeycomb and later, and only when refreshMenuItem has been set: the menu item's
	 * action view is replaced by an endlessly rotating refresh image. Older platforms use the
	 * refreshProgress bar instead, shown from refreshStatus.
	 */
	public final void startRefreshing() {
		Logger.trace();
		if (this.refreshMenuItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView iv = (ImageView) inflater.inflate(R.layout.refresh_action_view, null);

			Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_refresh);
			// The rotation loops until stopRefreshing clears it.
			rotateAnim.setRepeatCount(Animation.INFINITE);
			iv.startAnimation(rotateAnim);
			this.refreshMenuItem.setActionView(iv);
		}
	}

	/**
	 * Mirrors startRefreshing. It clears the animation before removing the action view, and does
	 * nothing if no action view is set.
	 */
	public final void stopRefreshing() {
		Logger.trace();
		if (this.refreshMenuItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (this.refreshMenuItem.getActionView() != null) {
				this.refreshMenuItem.getActionView().clearAnimation();
				this.refreshMenuItem.setActionView(null);
			}
		}
	}

	/**
	 * Does nothing when the monitor instance is missing or the view has been destroyed. For any
	 * apState other than 3 it only shows the no-hotspot text and starts no scan.
	 */
	public final void refreshStatus() {
		if (HotspotClientMonitor.getInstance() != null && this.scanThread != null) {
			if (HotspotClientMonitor.getInstance().apState != 3) {
				this.statusText.setText(R.string.scan_status_no_hotspot);
			} else {
				this.statusText.setText(R.string.scan_status_refreshing);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					this.refreshProgress.setVisibility(View.VISIBLE);
				}
				startRefreshing();
				// Pending scans are dropped so that repeated state changes queue at most one new
				// scan.
				this.scanThread.removeCallbacksAndMessages(null);
				this.scanThread.post(new ClientScanTask(this));
			}
		}
	}

	@Override
	public final boolean onStateChanged(int newState) {
		refreshStatus();
		return false;
	}
}
