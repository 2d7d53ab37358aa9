/*
 * run does the whole job on the calling thread: open the connection, check the status, copy the
 * bytes into the ".tmp" sibling, swap that file in for the target, then post event. A non-200
 * answer returns before any file is touched. An IOException deletes the temp file. The connection
 * is disconnected on every path.
 */
package com.eltelix.edu.teacher.task;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to localPath (through a temporary file, so a broken download leaves no
 * partial file), then posts event on the EventBus. Nothing is posted on failure.
 */
public class BaseFileDownloadRunnable implements Runnable {

	private static final String TAG = BaseFileDownloadRunnable.class.getSimpleName();
	private String localPath;
	private String url;
	private String event;

	public BaseFileDownloadRunnable(String localPath, String url, String event) {
		this.localPath = localPath;
		this.url = url;
		this.event = event;
	}

	@Override
	public void run() {
		File target = new File(localPath);
		File temp = new File(localPath + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// getResponseCode sends the request; any other status, such as 206 or 304, returns
			// here and leaves an existing target as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "download failed: " + conn.getResponseCode() + " " + url);
				return;
			}
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Closing out flushes the temp file before the rename below; if the copy throws,
				// both streams still close and the catch removes the partial temp.
				out.close();
				in.close();
			}
			// File.renameTo can fail onto an existing file, so the old target is removed first; if
			// the rename still fails, the old file is already gone.
			target.delete();
			if (!temp.renameTo(target)) {
				throw new IOException("cannot write " + localPath);
			}
			// Posted on the download thread, so subscribers with the default thread mode also run
			// there.
			EventBus.getDefault().post(event);
		} catch (IOException e) {
			temp.delete();
			Log.d(TAG, "download failed: " + url + " " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
