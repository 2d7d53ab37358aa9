// Stands in for lzy OkHttpServer's DownloadService: holder of the one DownloadManager.
package com.lzy.okhttpserver.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
	private static DownloadManager manager;

	public static synchronized DownloadManager getDownloadManager() {
		if (manager == null) { manager = new DownloadManager(); }
		return manager;
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
