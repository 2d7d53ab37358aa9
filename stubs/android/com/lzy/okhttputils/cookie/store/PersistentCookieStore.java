// Stands in for lzy OkHttpUtils' PersistentCookieStore: cookies kept per host in SharedPreferences.
package com.lzy.okhttputils.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
	private final SharedPreferences prefs;

	public PersistentCookieStore() { prefs = OkHttpUtils.getContext().getSharedPreferences("okhttputils_cookie", Context.MODE_PRIVATE); }

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		List<Cookie> kept = loadForRequest(url);
		Set<String> out = new HashSet<String>();
		for (Cookie old : kept) {
			boolean replaced = false;
			for (Cookie c : cookies) {
				if (c.name().equals(old.name()) && c.path().equals(old.path())) {
					replaced = true;
				}
			}
			if (!replaced) { out.add(old.toString()); }
		}
		for (Cookie c : cookies) {
			if (c.expiresAt() > System.currentTimeMillis()) {
				out.add(c.toString());
			}
		}
		prefs.edit().putStringSet(url.host(), out).apply();
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		for (String s : prefs.getStringSet(url.host(), new HashSet<String>())) {
			Cookie c = Cookie.parse(url, s);
			if (c != null && c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
				result.add(c);
			}
		}
		return result;
	}
}
