// Stands in for VolleyPlus's StringRequest: the answer body as a string.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
	private final Response.Listener<String> listener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
						 Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) { this(Method.GET, url, listener, errorListener); }

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Without a charset in Content-Type this decodes as UTF-8, where Volley's
			// StringRequest uses ISO-8859-1.
			return Response.success(new String(response.data, response.charset()));
		} catch (UnsupportedEncodingException e) {
			return Response.success(new String(response.data));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		if (listener != null) { listener.onResponse(response); }
	}
}
