// Stands in for VolleyPlus's AuthFailureError, thrown by getHeaders/getBody overrides.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
	public AuthFailureError() { }
	public AuthFailureError(String message) { super(message); }
}
