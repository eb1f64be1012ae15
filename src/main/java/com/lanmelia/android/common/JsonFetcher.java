/*
 * Downloads a URL with a blocking HTTP GET and parses the body as a JSON object, yielding null on
 * any network, status or parse failure. fetchJson calls fetchString for the transfer and then
 * parses; both log the cause through a tagged logger. A new client is made for every call and shut
 * down afterwards, so nothing is shared between calls. Because the call blocks, callers run it on
 * a worker thread, as UpdateCheckTask does.
 */
package com.lanmelia.android.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JsonFetcher {
	private static final TaggedLogger LOG = new TaggedLogger(JsonFetcher.class
			.getSimpleName());

	/**
	 * Returns the body only for status 200; any other status, or a caught protocol or IO
	 * exception, gives null.
	 */
	private static String fetchString(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				LOG.warn("Fail to get JSON string, status: " + statusCode);
				return null;
			}

			HttpEntity getResponseEntity = getResponse.getEntity();
			InputStream httpResponseStream = getResponseEntity.getContent();

			// Decodes with the platform default charset, not one named in the response headers.
			BufferedReader r = new BufferedReader(new InputStreamReader(
					httpResponseStream));
			StringBuilder total = new StringBuilder();
			String line = null;
			// readLine strips line breaks, so lines are joined with nothing between them; JSON
			// treats those breaks as whitespace, so parsing is unaffected.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			return total.toString();
		} catch (ClientProtocolException e) {
			LOG.error("Fail to get JSON string", e);
		} catch (IOException e) {
			LOG.error("Fail to get JSON string", e);
		} finally {
			// Closes the connection and its response stream, whether reading ended or failed.
			client.getConnectionManager().shutdown();
		}
		// Reached only after one of the caught exceptions.
		return null;
	}

	/**
	 * Any exception from the JSONObject constructor, not only JSONException, is logged and turned
	 * into null.
	 */
	public static JSONObject fetchJson(String url) {
		String s = fetchString(url);
		if (s != null) {
			try {
				return new JSONObject(s);
			} catch (Exception e) {
				LOG.error("Fail to parse JSON object", e);
			}
		}
		return null;
	}
}
