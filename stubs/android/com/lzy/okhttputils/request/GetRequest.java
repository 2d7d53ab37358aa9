// Stands in for lzy OkHttpUtils' GetRequest: a GET with headers, run on the shared OkHttp client.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {
	private final String url;
	private final Request.Builder builder;

	public GetRequest(String url) { this.url = url; this.builder = new Request.Builder().url(url).get(); }
	public GetRequest headers(String key, String value) { builder.header(key, value); return this; }
	public String getUrl() { return url; }
	public Call getCall() { return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()); }
	public Response execute() throws IOException { return getCall().execute(); }
}
