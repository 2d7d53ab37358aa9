// Stands in for Aspsine MultiThreadDownload's DownloadManager singleton: the app only hands it
// its configuration, so it keeps that and makes the download folder.
package com.aspsine.multithreaddownload;

public class DownloadManager {
	private static DownloadManager instance;
	private DownloadConfiguration configuration;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) { instance = new DownloadManager(); }
		return instance;
	}

	public synchronized void init(DownloadConfiguration configuration) {
		this.configuration = configuration;
		if (configuration.getDownloadDir() != null) {
			configuration.getDownloadDir().mkdirs();
		}
	}

	public synchronized DownloadConfiguration getConfiguration() { return configuration; }
}
