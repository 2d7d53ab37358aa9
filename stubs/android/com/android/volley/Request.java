// Stands in for VolleyPlus's Request: one HTTP call that a RequestQueue runs and delivers.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {

	/**
	 * Only four methods are defined in this stub, while Volley's Request.Method also has
	 * DEPRECATED_GET_OR_POST, HEAD, OPTIONS, TRACE and PATCH.
	 */
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;
	private Object tag;
	private boolean shouldCache = true;
	private volatile boolean canceled;
	private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
	private Map<String, String> headers = new HashMap<String, String>();

	public Request(int method, String url, Response.ErrorListener listener) {
		this.method = method;
		this.url = url;
		this.errorListener = listener;
	}

	public int getMethod() { return method; }
	public String getUrl() { return url; }
	public Request<?> setTag(Object tag) { this.tag = tag; return this; }
	public Object getTag() { return tag; }
	public final Request<?> setShouldCache(boolean shouldCache) { this.shouldCache = shouldCache; return this; }
	public final boolean shouldCache() { return shouldCache; }
	public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) { this.retryPolicy = retryPolicy; return this; }
	public DefaultRetryPolicy getRetryPolicy() { return retryPolicy; }
	public void cancel() { canceled = true; }
	public boolean isCanceled() { return canceled; }
	public void setHeaders(Map<String, String> headers) { this.headers = headers; }
	/**
	 * Volley's default getHeaders gives an empty immutable map. This stub instead gives whatever
	 * map setHeaders stored, which starts as an empty mutable HashMap.
	 */
	public Map<String, String> getHeaders() throws AuthFailureError { return headers; }
	public String getBodyContentType() { return "application/x-www-form-urlencoded; charset=UTF-8"; }
	public byte[] getBody() throws AuthFailureError { return null; }

	/** Reads a 2xx answer; DownloadRequest streams it to a file instead. */
	protected Response<T> readResponse(HttpURLConnection connection, RequestQueue queue) throws IOException {
		return parseNetworkResponse(new NetworkResponse(connection.getResponseCode(),
				readAll(connection.getInputStream()), NetworkResponse.headersOf(connection)));
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (errorListener != null) { errorListener.onErrorResponse(error); }
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) { return out.toByteArray(); }
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
