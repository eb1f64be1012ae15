/*
 * Keeps every stored hotspot in memory and in the "PREFERENCE_HOTSPOTS" preferences. It tracks
 * three things: hotspotsById, the display order in orderedIds saved as "KEY_HOTSPOT_IDS", and
 * widget-to-hotspot links saved as "KEY_W2H_IDS". init must run before getInstance returns
 * anything but null. The constructor loads the order first, then the hotspots it lists, then the
 * widget links, which are checked against the loaded hotspots.
 */
package com.lanmelia.android.hotspotmanager.hotspots;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HotspotRepository {
	private static final String TAG = HotspotRepository.class.getSimpleName();

	public static final TaggedLogger logger = new TaggedLogger(TAG);

	public final TreeMap<Long, Hotspot> hotspotsById = new TreeMap<Long, Hotspot>();

	public final TreeMap<Integer, Long> widgetToHotspot = new TreeMap<Integer, Long>();

	public final ArrayList<Long> orderedIds = new ArrayList<Long>();

	/**
	 * Always one more than the largest loaded or assigned id, so new ids never reuse a stored one.
	 */
	private long nextId = 0;

	public final SharedPreferences prefs;

	private static HotspotRepository instance;

	public static final HotspotRepository getInstance() {
		return instance;
	}

	public static final void init(Context context) {
		if (instance == null) {
			instance = new HotspotRepository(context);
		}
	}

	/**
	 * Ids listed in the order but lacking a stored SSID are collected in trashIds. They are
	 * removed after the loop, so orderedIds is not changed while it is being iterated, and the
	 * cleaned order is saved at once.
	 */
	private HotspotRepository(Context context) {
		this.prefs = context.getSharedPreferences("PREFERENCE_HOTSPOTS", 
				Context.MODE_PRIVATE);
		loadOrders();
		if (!this.orderedIds.isEmpty())  {
			Set<Long> trashIds = new HashSet<Long>();
			for (Iterator<Long> localIterator = this.orderedIds.iterator(); localIterator.hasNext();) {
				long hotspotId = localIterator.next();
				Hotspot hotspot = Hotspot.load(this.prefs, hotspotId);
				if (hotspot != null) {
					this.hotspotsById.put(hotspot.hotspotId, hotspot);
				} else {
					Logger.trace();
					trashIds.add(hotspotId);
				}
			}
			if(!trashIds.isEmpty()) {
				this.orderedIds.removeAll(trashIds);
				saveOrders();
			}
		}
		// Must come after the hotspots are loaded, because links to unknown hotspot ids are
		// dropped.
		loadWidgetIds();
	}

	public final Hotspot getHotspot(long hotspotId) {
		return this.hotspotsById.get(hotspotId);
	}

	/**
	 * A stored id that the repository does not hold is only logged and returned unsaved. A -1 id
	 * gets a copy with the next id, which is appended to the order and persisted. Callers must use
	 * the returned object, since only that object carries the assigned id.
	 */
	public final Hotspot saveOrUpdate(Hotspot hotspot) {
		Logger.trace();
		if (hotspot.hotspotId != -1) {
			if (!this.hotspotsById.containsKey(hotspot.hotspotId)) {
				Logger.trace();
			}else {
				this.hotspotsById.put(hotspot.hotspotId, hotspot);
				hotspot.saveTo(this.prefs);
				Logger.trace();
			}
		}else {
			Hotspot newHotspot=new Hotspot(this.nextId++, hotspot.ssid, hotspot.encryptionType,
					hotspot.password, hotspot.showPassword);
			this.orderedIds.add(newHotspot.hotspotId);
			saveOrders();
			this.hotspotsById.put(newHotspot.hotspotId, newHotspot);
			newHotspot.saveTo(this.prefs);
			hotspot=newHotspot;
			Logger.trace();
		}
		return hotspot;
	}

	/**
	 * Returns null both for an unknown widget and for a link whose hotspot is absent.
	 */
	public final Hotspot getHotspotForWidget(int widgetId) {
		if (!this.widgetToHotspot.containsKey(widgetId)) {
			return null;
		}
		return getHotspot(this.widgetToHotspot.get(widgetId));
	}

	public final void saveWidgetIds() {
		Logger.trace();
		StringBuilder sb = new StringBuilder();
		Map.Entry<Integer, Long> entry;
		// The pair is appended in the loop's update clause, after the comma check in the body. For
		// example, widget 3 linked to hotspot 0 and widget 5 linked to hotspot 1 give "3 0,5 1". A
		// link to a missing hotspot is only logged and is still written.
		for (Iterator<Map.Entry<Integer, Long>> localIterator = this.widgetToHotspot.entrySet().iterator(); 
				localIterator.hasNext(); sb.append(entry.getKey()).append(" ").append(entry.getValue())) {
			entry = localIterator.next();
			if (sb.length() > 0) {
				sb.append(",");
			}
			if(!this.hotspotsById.containsKey(entry.getValue())) {
				Logger.trace();
			}
		}
		this.prefs.edit().putString("KEY_W2H_IDS", sb.toString()).apply();
		Logger.trace();
	}

	private void loadWidgetIds() {
		Logger.trace();
		// An empty stored string splits to one empty span. That span has one item, not two, so it
		// is skipped, as is any malformed span. A non-numeric part throws NumberFormatException.
		for (String span : this.prefs.getString("KEY_W2H_IDS", "").split(",")) {
			String[] items = span.split(" ");
			if (items.length == 2) {
				int widgetId = Integer.parseInt(items[0]);
				long hotspotId = Long.parseLong(items[1]);
				if(!this.hotspotsById.containsKey(hotspotId)) {
					Logger.trace();
				}else {
					this.widgetToHotspot.put(widgetId, hotspotId);
				}
				
			}
		}
		Logger.trace();
	}

	/**
	 * Writes the ids comma-separated in list order, for example "0,4,2". An empty list stores an
	 * empty string.
	 */
	public final void saveOrders() {
		Logger.trace();
		StringBuilder sb = new StringBuilder();
		for (Iterator<Long> localIterator = this.orderedIds.iterator(); localIterator.hasNext();) {
			long hotspotId = localIterator.next();
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(hotspotId);
		}
		this.prefs.edit().putString("KEY_HOTSPOT_IDS", sb.toString()).apply();
		Logger.trace();
	}

	private void loadOrders() {
		Logger.trace();
		for (String span : this.prefs.getString("KEY_HOTSPOT_IDS", "").split(",")) {
			// Skips the single empty span that an empty stored value splits into. Loading "0,4,2"
			// leaves nextId at 5.
			if (span.isEmpty()) continue;
			long hotspotId = Long.parseLong(span);
			this.orderedIds.add(hotspotId);
			this.nextId = Math.max(hotspotId + 1, this.nextId);
		}
		Logger.trace();
	}
}
