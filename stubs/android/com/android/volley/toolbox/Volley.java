// Stands in for VolleyPlus's Volley factory.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
	public static RequestQueue newRequestQueue(Context context) { return new RequestQueue(4); }
}
