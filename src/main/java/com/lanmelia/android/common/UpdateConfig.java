/*
 * Supplies the two URLs the update flow reads: the JSON version feed and a web page used when the
 * store app can't be opened.
 */
package com.lanmelia.android.common;

public interface UpdateConfig {
	
	String getWebUrl();
	
	String getJsonUrl();
	
}
