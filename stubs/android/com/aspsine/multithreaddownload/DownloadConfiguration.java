// Stands in for Aspsine MultiThreadDownload's DownloadConfiguration: download folder and thread cap.
package com.aspsine.multithreaddownload;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {
	private final Context context;
	private File downloadDir;
	private int maxThreadNum = 3;

	public DownloadConfiguration(Context context) { this.context = context.getApplicationContext() == null ? context : context.getApplicationContext(); }
	public Context getContext() { return context; }
	public File getDownloadDir() { return downloadDir; }
	public void setDownloadDir(File downloadDir) { this.downloadDir = downloadDir; }
	public int getMaxThreadNum() { return maxThreadNum; }
	public void setMaxThreadNum(int maxThreadNum) { this.maxThreadNum = maxThreadNum; }
}
