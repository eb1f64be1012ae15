package com.lanmelia.android.hotspotmanager.billing;

/**
 * Checked exception with an optional message.
 */
public final class InventoryException extends Exception {
	/**
	 * Created without a message, getMessage returns null.
	 */
	public InventoryException() { super(); }
    public InventoryException(final String message) { super(message); }
}
