// Stands in for VolleyPlus's RequestQueue: sends each request over HttpURLConnection on worker
// threads and delivers results to the listeners on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

	private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

	private final ExecutorService workers;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<Request<?>> current =
			java.util.Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

	public RequestQueue(int threads) { workers = Executors.newFixedThreadPool(threads); }

	public <T> Request<T> add(final Request<T> request) {
		current.add(request);
		workers.execute(new Runnable() {
			@Override
			public void run() { perform(request); }
		});
		return request;
	}

	/**
	 * A null tag cancels nothing here, whereas Volley's RequestQueue.cancelAll throws
	 * IllegalArgumentException for a null tag.
	 */
	public void cancelAll(Object tag) {
		for (Request<?> r : current) {
			if (tag != null && tag.equals(r.getTag())) {
				r.cancel();
			}
		}
	}

	/** Runs a task on the main thread (used for progress callbacks). */
	public void postToMain(Runnable task) { mainHandler.post(task); }

	private <T> void perform(final Request<T> request) {
		Response<T> response = null;
		int attempt = 0;
		while (response == null && !request.isCanceled()) {
			try {
				response = execute(request, attempt);
			} catch (SocketTimeoutException e) {
				// Only timeouts are retried, each with a longer timeout.
				if (attempt >= request.getRetryPolicy().getMaxNumRetries()) {
					response = Response.error(new VolleyError("timeout", e));
				}
				attempt++;
			} catch (IOException e) {
				response = Response.error(new VolleyError(e));
			} catch (VolleyError e) {
				response = Response.error(e);
			}
		}
		final Response<T> result = response;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				current.remove(request);
				if (request.isCanceled() || result == null) {
					return;
				}
				if (result.isSuccess()) {
					request.deliverResponse(result.result);
				} else {
					request.deliverError(result.error);
				}
			}
		});
	}

	private <T> Response<T> execute(Request<T> request, int attempt) throws IOException, VolleyError {
		HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			int timeout = request.getRetryPolicy().getTimeoutMs(attempt);
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			// shouldCache is ignored and nothing is cached, unlike Volley, which keeps cacheable
			// answers in its disk cache.
			c.setUseCaches(false);
			c.setRequestMethod(METHODS[request.getMethod()]);
			Map<String, String> headers = request.getHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					if (!"Content-Length".equalsIgnoreCase(h.getKey())) {
						c.setRequestProperty(h.getKey(), h.getValue());
					}
				}
			}
			byte[] body = request.getBody();
			if (body != null) {
				c.setDoOutput(true);
				if (headers == null || !headers.containsKey("Content-Type")) {
					c.setRequestProperty("Content-Type", request.getBodyContentType());
				}
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = c.getResponseCode();
			if (code < 200 || code > 299) {
				NetworkResponse nr = new NetworkResponse(code, Request.readAll(c.getErrorStream()),
						NetworkResponse.headersOf(c));
				// Any status outside 2xx fails at once as a plain VolleyError, whereas Volley
				// retries 401 and 403 and reports typed errors such as AuthFailureError or
				// ServerError.
				throw new VolleyError(nr);
			}
			return request.readResponse(c, this);
		} finally {
			c.disconnect();
		}
	}
}
