// Stands in for VolleyPlus's VolleyError: a failed request, with the server's answer if one came.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() { networkResponse = null; }
	public VolleyError(NetworkResponse response) { super("HTTP " + response.statusCode); networkResponse = response; }
	public VolleyError(String message) { super(message); networkResponse = null; }
	public VolleyError(String message, Throwable cause) { super(message, cause); networkResponse = null; }
	public VolleyError(Throwable cause) { super(cause); networkResponse = null; }
}
