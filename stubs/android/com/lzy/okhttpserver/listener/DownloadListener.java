// Stands in for lzy OkHttpServer's DownloadListener: callbacks of one download, on the main thread.
package com.lzy.okhttpserver.listener;

import com.lzy.okhttpserver.download.DownloadInfo;

public abstract class DownloadListener {
	private Object userTag;

	public abstract void onProgress(DownloadInfo downloadInfo);

	public abstract void onFinish(DownloadInfo downloadInfo);

	public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

	public Object getUserTag() { return userTag; }
	public void setUserTag(Object userTag) { this.userTag = userTag; }
}
