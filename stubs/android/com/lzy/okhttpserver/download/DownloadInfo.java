// Stands in for lzy OkHttpServer's DownloadInfo: the state and numbers of one download task.
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.GetRequest;

public class DownloadInfo {
	String url;
	String fileName;
	String targetFolder;
	String targetPath;
	long totalLength;
	long downloadLength;
	long networkSpeed;
	float progress;
	volatile int state = DownloadManager.NONE;
	DownloadListener listener;
	GetRequest request;

	public String getUrl() { return url; }
	public String getFileName() { return fileName; }
	public String getTargetFolder() { return targetFolder; }
	public String getTargetPath() { return targetPath; }
	public long getTotalLength() { return totalLength; }
	public long getDownloadLength() { return downloadLength; }

	/** Bytes per second over the last measuring window. */
	public long getNetworkSpeed() { return networkSpeed; }

	/** Share downloaded, from 0 to 1. */
	public float getProgress() { return progress; }
	public int getState() { return state; }
	public DownloadListener getListener() { return listener; }
	public void setListener(DownloadListener listener) { this.listener = listener; }
}
