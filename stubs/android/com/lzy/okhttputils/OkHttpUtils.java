// Stands in for lzy OkHttpUtils: global OkHttp 3 client settings and request builders.
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;

import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static Application context;
	private static OkHttpUtils instance;

	private long connectTimeout = 10000;
	private long readTimeout = 10000;
	private long writeTimeout = 10000;
	private PersistentCookieStore cookieStore;
	private OkHttpClient client;

	public static void init(Application app) { context = app; }
	public static Context getContext() { return context; }

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) { instance = new OkHttpUtils(); }
		return instance;
	}

	public static GetRequest get(String url) { return new GetRequest(url); }
	/**
	 * The tag is ignored and no logging is switched on in this stub, unlike OkHttpUtils, whose
	 * debug adds a logging interceptor that writes each request and response under that tag.
	 */
	public OkHttpUtils debug(String tag) { return this; }

	public synchronized OkHttpUtils setConnectTimeout(long ms) {
		connectTimeout = ms;
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setReadTimeOut(long ms) {
		readTimeout = ms;
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setWriteTimeOut(long ms) {
		writeTimeout = ms;
		client = null;
		return this;
	}

	public synchronized OkHttpUtils setCookieStore(PersistentCookieStore store) {
		cookieStore = store;
		client = null;
		return this;
	}

	public synchronized OkHttpClient getOkHttpClient() {
		if (client == null) {
			OkHttpClient.Builder b = new OkHttpClient.Builder()
					.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
					.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
			if (cookieStore != null) { b.cookieJar(cookieStore); }
			client = b.build();
		}
		return client;
	}
}
