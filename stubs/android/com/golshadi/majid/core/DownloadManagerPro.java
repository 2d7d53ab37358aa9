// Stands in for golshadi Download Manager Pro: tasks saved under a folder of external storage,
// each downloaded on its own thread (one connection) with callbacks on that thread.
package com.golshadi.majid.core;

import android.content.Context;
import android.os.Environment;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManagerPro {
	private static final AtomicInteger IDS = new AtomicInteger(1);

	private final Map<Integer, ReportStructure> tasks = new ConcurrentHashMap<Integer, ReportStructure>();
	private final Map<Integer, Thread> running = new ConcurrentHashMap<Integer, Thread>();
	private File folder;
	private DownloadManagerListener listener;

	public DownloadManagerPro(Context context) { }
	/**
	 * The context and maxChunks are ignored, and so is priority in addTask; each task gets one
	 * connection and no chunk files.
	 */
	public void init(String sdCardFolderAddress, int maxChunks, DownloadManagerListener listener) { this.folder = new File(Environment.getExternalStorageDirectory(), sdCardFolderAddress); this.listener = listener; }

	public int addTask(String saveName, String url, boolean overwrite, boolean priority) {
		int id = IDS.getAndIncrement();
		File file = new File(folder, saveName);
		if (overwrite) { file.delete(); }
		tasks.put(id, new ReportStructure(id, saveName, url, file.getAbsolutePath()));
		return id;
	}

	public void startDownload(final int token) throws IOException {
		final ReportStructure task = tasks.get(token);
		if (task == null) { throw new IOException("no task " + token); }
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() { download(task); }
		}, "DownloadManagerPro-" + token);
		running.put(token, t);
		t.start();
	}

	public void delete(int token, boolean deleteTaskFile) {
		Thread t = running.remove(token);
		if (t != null) { t.interrupt(); }
		ReportStructure task = tasks.remove(token);
		if (task != null && deleteTaskFile) { new File(task.saveAddress).delete(); }
	}

	public ReportStructure singleDownloadStatus(int token) { return tasks.get(token); }

	private void download(ReportStructure task) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(task.url).openConnection();
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			int code = c.getResponseCode();
			if (code < 200 || code > 299) { throw new IOException("HTTP " + code); }
			long total = c.getContentLength();
			task.setSizes(total, 0);
			if (listener != null) { listener.OnDownloadStarted(task.id); }
			InputStream in = c.getInputStream();
			FileOutputStream out = new FileOutputStream(task.saveAddress);
			long done = 0;
			int lastPercent = -1;
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					out.write(buf, 0, n);
					done += n;
					task.setSizes(total, done);
					double percent = total > 0 ? done * 100.0 / total : 0;
					if (listener != null && (int) percent != lastPercent) {
						lastPercent = (int) percent;
						listener.onDownloadProcess(task.id, percent, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			task.setSizes(done, done);
			running.remove(task.id);
			// With no chunk files to merge, the finished, rebuild and completed callbacks fire
			// back to back on the download thread.
			if (listener != null) {
				listener.OnDownloadFinished(task.id);
				listener.OnDownloadRebuildStart(task.id);
				listener.OnDownloadRebuildFinished(task.id);
				listener.OnDownloadCompleted(task.id);
			}
		} catch (IOException e) {
			running.remove(task.id);
			if (listener != null && !Thread.currentThread().isInterrupted()) {
				listener.connectionLost(task.id);
			}
		} finally {
			if (c != null) { c.disconnect(); }
		}
	}
}
