// Stands in for VolleyPlus's MyStreamRequest: POSTs raw bytes (an upload chunk), answers a string.
package com.android.volley.request;

import com.android.volley.Response;

public class MyStreamRequest extends StringRequest {
	private final byte[] stream;

	public MyStreamRequest(String url, byte[] stream, Response.Listener<String> listener,
						   Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.stream = stream;
	}

	@Override
	public String getBodyContentType() { return "application/octet-stream"; }

	@Override
	public byte[] getBody() { return stream; }
}
