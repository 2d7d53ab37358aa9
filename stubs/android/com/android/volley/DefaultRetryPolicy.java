// Stands in for VolleyPlus's DefaultRetryPolicy: timeout, retry count and backoff of a request.
package com.android.volley;

public class DefaultRetryPolicy {
	private final int initialTimeoutMs;
	private final int maxNumRetries;
	private final float backoffMultiplier;

	public DefaultRetryPolicy() { this(2500, 1, 1f); }

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.initialTimeoutMs = initialTimeoutMs;
		this.maxNumRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	/** Timeout of the given attempt (0 = first); each retry waits longer by the multiplier. */
	public int getTimeoutMs(int attempt) {
		float t = initialTimeoutMs;
		for (int i = 0; i < attempt; i++) { t += t * backoffMultiplier; }
		return (int) Math.min(t, Integer.MAX_VALUE);
	}

	public int getMaxNumRetries() { return maxNumRetries; }
}
