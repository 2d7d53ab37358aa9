package com.eltelix.edu.teacher.main.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.eltelix.edu.teacher.main.EleduApplication;

/**
 * Holds the app's shared Volley request queue.
 */
public class EduVolleyManager {

    private static EduVolleyManager instance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    public static synchronized EduVolleyManager getInstance() {
        if (instance == null) {
            instance = new EduVolleyManager();
        }
        return instance;
    }

    public void initConfig(Context context) {
        mContext = context.getApplicationContext();
        getRequestQueue();
    }

    /**
     * Created on first use, from the application when initConfig has not run yet.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = mContext != null ? mContext : EleduApplication.getInstance();
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Queues the request with the tag the caller set, so cancelAll(tag) reaches it.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
