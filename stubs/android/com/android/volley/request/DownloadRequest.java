// Stands in for VolleyPlus's DownloadRequest: streams the answer into a local file, reports
// progress on the main thread and delivers the file's path.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends Request<String> {
	private final String downloadPath;
	private final Response.Listener<String> listener;
	private volatile Response.ProgressListener progressListener;

	public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
						   Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.downloadPath = downloadPath;
		this.listener = listener;
	}

	public void setOnProgressListener(Response.ProgressListener progressListener) { this.progressListener = progressListener; }

	@Override
	protected Response<String> readResponse(HttpURLConnection connection, RequestQueue queue) throws IOException {
		final long total = connection.getContentLength();
		File file = new File(downloadPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCanceled()) {
					return null;
				}
				out.write(buf, 0, n);
				done += n;
				final long transferred = done;
				final Response.ProgressListener pl = progressListener;
				if (pl != null) {
					queue.postToMain(new Runnable() {
						@Override
						public void run() { pl.onProgress(transferred, total); }
					});
				}
			}
		} finally {
			out.close();
			in.close();
		}
		return Response.success(downloadPath);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) { return Response.success(downloadPath); }

	@Override
	protected void deliverResponse(String response) {
		if (listener != null) { listener.onResponse(response); }
	}
}
