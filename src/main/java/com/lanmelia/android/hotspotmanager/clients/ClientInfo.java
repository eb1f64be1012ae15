package com.lanmelia.android.hotspotmanager.clients;

/**
 * One device found in the ARP table that answered a ping.
 */
public final class ClientInfo {
	public final String hostName;

	public final String ipAddress;

	public final String macAddress;

	public final String device;

	public final boolean reachable;

	/**
	 * All fields are final, so a changed client needs a new instance.
	 */
	public ClientInfo(String hostName, String ipAddress, String macAddress, String device, boolean reachable) {
		this.hostName = hostName;
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
		this.device = device;
		this.reachable = reachable;
	}
}
