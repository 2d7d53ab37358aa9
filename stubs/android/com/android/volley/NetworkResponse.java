// Stands in for VolleyPlus's NetworkResponse: status, body and headers of one HTTP answer.
package com.android.volley;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkResponse {
	/**
	 * Volley's NetworkResponse also carries a notModified flag, which this stub does not have: it
	 * keeps only status, body and headers.
	 */
	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}

	static Map<String, String> headersOf(HttpURLConnection connection) {
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
			if (e.getKey() != null && !e.getValue().isEmpty()) {
				headers.put(e.getKey(), e.getValue().get(0));
			}
		}
		return headers;
	}

	/** Charset named in Content-Type, UTF-8 when none is named. */
	public String charset() {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			if ("content-type".equalsIgnoreCase(e.getKey())) {
				for (String part : e.getValue().split(";")) {
					String p = part.trim();
					if (p.toLowerCase().startsWith("charset=")) {
						return p.substring(8).trim();
					}
				}
			}
		}
		return "UTF-8";
	}
}
