// Stands in for lzy OkHttpServer's DownloadManager: download tasks keyed by URL, run on a thread
// pool over OkHttp, written into the target folder, with callbacks on the main thread. Task
// states are kept in SharedPreferences so finished files are found again after a restart.
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Tasks are saved as JSON strings in SharedPreferences, whereas the library keeps them in its own
 * SQLite database.
 */
public class DownloadManager {
	public static final String DM_TARGET_FOLDER = "download" + File.separator;

	public static final int NONE = 0;
	public static final int WAITING = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;
	public static final int FINISH = 4;
	public static final int ERROR = 5;

	private final Map<String, DownloadInfo> tasks = new LinkedHashMap<String, DownloadInfo>();
	private final ThreadPoolExecutor threadPool =
			new ThreadPoolExecutor(3, 32, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private final Handler main = new Handler(Looper.getMainLooper());
	private final SharedPreferences prefs;
	/**
	 * Null until setTargetFolder is called, whereas the library starts it at a download folder
	 * under external storage.
	 */
	private String targetFolder;

	DownloadManager() {
		Context c = OkHttpUtils.getContext();
		prefs = c == null ? null : c.getSharedPreferences("okhttpserver_tasks", Context.MODE_PRIVATE);
		if (prefs != null) {
			for (Object v : prefs.getAll().values()) {
				try {
					JSONObject o = new JSONObject(String.valueOf(v));
					DownloadInfo info = new DownloadInfo();
					info.url = o.getString("url");
					info.fileName = o.optString("fileName", null);
					info.targetFolder = o.optString("targetFolder", null);
					info.targetPath = o.optString("targetPath", null);
					info.totalLength = o.optLong("totalLength");
					info.downloadLength = o.optLong("downloadLength");
					info.progress = (float) o.optDouble("progress", 0);
					int state = o.optInt("state");
					info.state = state == FINISH ? FINISH : (state == ERROR ? ERROR : PAUSE);
					tasks.put(info.url, info);
				} catch (Exception ignored) { }
			}
		}
	}

	public void setTargetFolder(String targetFolder) { this.targetFolder = targetFolder; }
	public String getTargetFolder() { return targetFolder; }
	public ThreadPoolExecutor getThreadPool() { return threadPool; }
	public synchronized DownloadInfo getDownloadInfo(String url) { return tasks.get(url); }
	public synchronized List<DownloadInfo> getAllTask() { return new ArrayList<DownloadInfo>(tasks.values()); }

	/** Adds and starts a task; an existing task for the URL only gets the new listener. */
	public void addTask(String fileName, String url, GetRequest request, DownloadListener listener) {
		DownloadInfo info;
		synchronized (this) {
			info = tasks.get(url);
			if (info != null) {
				info.listener = listener;
				info.request = request;
				if (info.state == DOWNLOADING || info.state == WAITING || info.state == FINISH) { return; }
			} else {
				info = new DownloadInfo();
				info.url = url;
				info.fileName = fileName;
				info.targetFolder = targetFolder;
				if (fileName != null) { info.targetPath = new File(targetFolder, fileName).getAbsolutePath(); }
				info.listener = listener;
				info.request = request;
				tasks.put(url, info);
			}
		}
		start(info);
	}

	public void pauseTask(String url) {
		DownloadInfo info = getDownloadInfo(url);
		if (info != null && (info.state == DOWNLOADING || info.state == WAITING)) {
			info.state = PAUSE;
			save(info);
			notifyProgress(info);
		}
	}

	public void restartTask(String url) {
		DownloadInfo info = getDownloadInfo(url);
		if (info != null && info.state != DOWNLOADING && info.state != WAITING) {
			if (info.request == null) { info.request = OkHttpUtils.get(url); }
			start(info);
		}
	}

	/** Drops the task and deletes its file. */
	public void removeTask(String url) {
		DownloadInfo info;
		synchronized (this) { info = tasks.remove(url); }
		if (info == null) { return; }
		info.state = NONE;
		if (prefs != null) { prefs.edit().remove(url).apply(); }
		if (info.targetPath != null) { new File(info.targetPath).delete(); }
	}

	private void start(final DownloadInfo info) {
		info.state = WAITING;
		save(info);
		threadPool.execute(new Runnable() {
			@Override
			public void run() { download(info); }
		});
	}

	private void download(DownloadInfo info) {
		if (info.state != WAITING) { return; }
		info.state = DOWNLOADING;
		notifyProgress(info);
		try {
			File partial = info.targetPath == null ? null : new File(info.targetPath);
			long start = partial != null && partial.exists() && info.downloadLength > 0 ? partial.length() : 0;
			GetRequest request = info.request;
			request.headers("Range", "bytes=" + start + "-");
			Response response = request.execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new java.io.IOException("HTTP " + response.code());
			}
			if (response.code() != 206) {
				start = 0;
			}
			if (info.targetPath == null) {
				String name = fileNameOf(response, info.url);
				info.fileName = name;
				info.targetPath = new File(info.targetFolder, name).getAbsolutePath();
			}
			File file = new File(info.targetPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			ResponseBody body = response.body();
			long length = body.contentLength();
			info.totalLength = length < 0 ? -1 : start + length;
			info.downloadLength = start;
			InputStream in = body.byteStream();
			FileOutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buf = new byte[8192];
				long windowStart = System.currentTimeMillis();
				long windowBytes = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (info.state != DOWNLOADING) { return; }
					out.write(buf, 0, n);
					info.downloadLength += n;
					windowBytes += n;
					if (info.totalLength > 0) { info.progress = info.downloadLength / (float) info.totalLength; }
					long now = System.currentTimeMillis();
					if (now - windowStart >= 300) {
						info.networkSpeed = windowBytes * 1000 / (now - windowStart);
						windowStart = now;
						windowBytes = 0;
						notifyProgress(info);
					}
				}
			} finally {
				out.close();
				response.close();
			}
			info.totalLength = info.downloadLength;
			info.progress = 1f;
			info.networkSpeed = 0;
			info.state = FINISH;
			save(info);
			notifyProgress(info);
			post(info, true, null, null);
		} catch (Exception e) {
			if (info.state != DOWNLOADING) { return; }
			info.state = ERROR;
			info.networkSpeed = 0;
			save(info);
			post(info, false, e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
	}

	private static String fileNameOf(Response response, String url) {
		String cd = response.header("Content-Disposition");
		if (cd != null && cd.contains("filename=")) {
			String name = cd.substring(cd.indexOf("filename=") + 9).replace("\"", "").trim();
			if (name.length() > 0) {
				return name;
			}
		}
		String path = response.request().url().encodedPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : String.valueOf(url.hashCode() & 0x7fffffff);
	}

	private void save(DownloadInfo info) {
		if (prefs == null || getDownloadInfo(info.url) != info) {
			return;
		}
		try {
			JSONObject o = new JSONObject();
			o.put("url", info.url);
			o.put("fileName", info.fileName);
			o.put("targetFolder", info.targetFolder);
			o.put("targetPath", info.targetPath);
			o.put("totalLength", info.totalLength);
			o.put("downloadLength", info.downloadLength);
			o.put("progress", info.progress);
			o.put("state", info.state);
			prefs.edit().putString(info.url, o.toString()).apply();
		} catch (Exception ignored) { }
	}

	private void notifyProgress(DownloadInfo info) { post(info, null, null, null); }

	/** finished: null = progress, true = finish, false = error. */
	private void post(final DownloadInfo info, final Boolean finished, final String msg, final Exception e) {
		main.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener l = info.listener;
				if (l == null) { return; }
				if (finished == null) {
					l.onProgress(info);
				} else if (finished) {
					l.onFinish(info);
				} else {
					l.onError(info, msg, e);
				}
			}
		});
	}
}
