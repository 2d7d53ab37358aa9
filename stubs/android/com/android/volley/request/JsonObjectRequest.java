// Stands in for VolleyPlus's JsonObjectRequest: sends an optional JSON body, answers a JSONObject.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class JsonObjectRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private final String body;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
							 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.body = jsonRequest == null ? null : jsonRequest.toString();
	}

	@Override
	public String getBodyContentType() { return "application/json; charset=utf-8"; }

	@Override
	public byte[] getBody() { return body == null ? null : body.getBytes(Charset.forName("UTF-8")); }

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new JSONObject(new String(response.data, response.charset())));
		} catch (Exception e) {
			// Volley reports this as ParseError, but the stub gives a plain VolleyError.
			return Response.error(new VolleyError("parse error", e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (listener != null) { listener.onResponse(response); }
	}
}
