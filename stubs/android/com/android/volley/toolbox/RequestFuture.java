// Stands in for VolleyPlus's RequestFuture: blocks a worker thread until a request is answered.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {
	private boolean done;
	private T result;
	private VolleyError error;

	public static <E> RequestFuture<E> newFuture() { return new RequestFuture<E>(); }
	private RequestFuture() { }

	@Override
	public synchronized void onResponse(T response) {
		done = true;
		result = response;
		notifyAll();
	}

	@Override
	public synchronized void onErrorResponse(VolleyError e) {
		done = true;
		error = e;
		notifyAll();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		try {
			return get(0, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized T get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		while (!done) {
			// A zero timeout waits until an answer comes, whereas Volley's RequestFuture throws
			// TimeoutException at once if no answer has come.
			if (timeout == 0) {
				wait();
			} else {
				long left = end - System.currentTimeMillis();
				if (left <= 0) { throw new TimeoutException(); }
				wait(left);
			}
		}
		if (error != null) { throw new ExecutionException(error); }
		return result;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) { return false; }

	@Override
	public boolean isCancelled() { return false; }

	@Override
	public synchronized boolean isDone() { return done; }
}
