/*
 * Background task that starts a file download for a chat message through FileUploadUtil.download.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.Context;
import android.util.Log;

import com.eltelix.edu.teacher.main.util.FileUploadUtil;
import com.eltelix.edu.teacher.model.CzingMessageBean;

public class DownloadFileRunnable implements Runnable {
	private CzingMessageBean bean;
	private Context context;
	public DownloadFileRunnable(CzingMessageBean bean,Context context) {
		this.bean = bean;
		this.context = context;
	}

	@Override
	public void run() {
		Log.i("----开始下载-------", "getMessageId--"+bean.getMessageId());
		// The file bean's status is set to -2 on the shared message bean before the download call
		// begins.
		bean.getFileBean().setFileStatus(-2);
		FileUploadUtil.download(context, bean);
	}
	
}
