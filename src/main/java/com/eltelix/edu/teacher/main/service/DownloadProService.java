/*
 * Runs resource downloads in the background: each start intent carries a DownloadBean, which is
 * wrapped in a Download task and submitted through ThreadPoolManager.addSingleAsyncTask. The task
 * gets a DownloadManagerPro shared through EleduApplication.dmMap, which is keyed both by resource
 * id and by task id, then adds and starts the download and keeps the matching resourceInfo row
 * current through CzingDBDAO. The Download's listener callbacks then write status and progress to
 * that row and post DownloadBean objects or string signals on the default EventBus for
 * subscribers.
 */
package com.eltelix.edu.teacher.main.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.download.DownloadBean;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.EleduApplication;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;

public class DownloadProService extends Service {

	private String TAG = DownloadProService.class.getSimpleName();

	/**
	 * Formats megabyte figures with exactly two decimals, so 5.0 becomes 5.00.
	 */
	private static final DecimalFormat DF = new DecimalFormat("0.00");

	/**
	 * Taken in onCreate; it carries DownloadBean objects and the strings updateDownloadBean and
	 * updateListClass to subscribers.
	 */
	private EventBus eventBus;


	/**
	 * Returning null means clients cannot bind, so the service is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start intent queues one independent Download task, while a null intent queues nothing
	 * and only returns the default result.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand: " + intent);
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The intent must hold a DownloadBean under the key downloadBean, because the Download
		// constructor reads its resource id at once.
		DownloadBean downloadBean = (DownloadBean) intent.getSerializableExtra("downloadBean");
		Download download = new Download(downloadBean);
		ThreadPoolManager.getInstance().addSingleAsyncTask(download);

		Toast.makeText(this,"下载开始，详情请进下载管理！",Toast.LENGTH_SHORT).show();
		return super.onStartCommand(intent, flags, startId);
	}



	/**
	 * Converts bytes to megabytes by dividing by 1024*1024 as a float; for example, 5242880 of
	 * 10485760 gives 5.00M/10.00M.
	 */
	private String getDownloadPerSize(long finSize, long totalSize) {
		return DF.format(finSize / (1024 * 1024f)) + "M/" + DF.format(totalSize / (1024 * 1024f)) + "M";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		eventBus=EventBus.getDefault();
	}

	/**
	 * One download job: run() registers and starts the task, and the DownloadManagerListener
	 * callbacks keep the resourceInfo row with this resId in step and post updates.
	 */
	private class Download implements Runnable, DownloadManagerListener {
		private DownloadBean downloadBean;
		private DownloadBean existDownloadBean;
		/**
		 * Holds the row re-read on start and on every progress callback, and a pause writes its
		 * size text and progress back to the table.
		 */
		private DownloadBean progressDownload;
		/**
		 * Holds the whole percent last posted; progress is published only after it passes this by
		 * more than 3.
		 */
		private int progressFlag;
		private DownloadManagerPro dm;
		private boolean isFirst=true;
		private long totalSize;

		Download(DownloadBean downloadBean) {
			this.downloadBean = downloadBean;

			// 如果不存在就创建dm
			String resid = downloadBean.getResId();
			// Managers are cached per resource id, so a repeat request for the same resource
			// reuses the existing one; init, which receives this instance as its listener, runs
			// only when a new manager is created.
			if (!EleduApplication.dmMap.containsKey(resid)) {
				dm = new DownloadManagerPro(EleduApplication.getInstance());

				dm.init("tyky_eledu/download/", 1, this);
				EleduApplication.dmMap.put(resid, dm);
			} else {
				dm = EleduApplication.dmMap.get(resid);
			}

			Log.e(TAG, "Download: " + (this instanceof DownloadManagerListener) + dm);
		}

		public void start() {
		}

		/**
		 * Stores the manager's task id in the row's downloadId column, caches the row for later
		 * pause writes and resets the progress threshold to 0.
		 */
		@Override
		public void OnDownloadStarted(long taskId) {
			Log.i(TAG, "onDownloadStart");

			ContentValues cv = new ContentValues();
			cv.put("downloadId", (int) taskId);

			String[] whereArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, "resId=?", whereArgs);
			progressDownload= CzingDBDAO.queryDownload(downloadBean.getResId());
			progressFlag = 0;
		}

		/**
		 * Marks the row with status 4 and, when a row was cached, keeps its last size text and
		 * progress in the table.
		 */
		@Override
		public void OnDownloadPaused(long taskId) {
			Log.i(TAG, "onDownloadPause");
			ContentValues cv = new ContentValues();
			cv.put("status", 4);
			if (progressDownload != null) {
				cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, progressDownload.getDownloadPerSize());
				cv.put("downloadProgress", progressDownload.getProgress());
			}
			String[] whereArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, "resId=?", whereArgs);
		}

		/**
		 * percent is truncated to a whole number: with progressFlag at 0, readings 1 to 3 post
		 * nothing, 4 posts and moves the flag to 4, and the next post needs 8. Posted beans carry
		 * status 3, the size text and the percent in memory only, and the table is not written
		 * here.
		 */
		@Override
		public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
			Log.i(TAG, "onProgress");

			Log.i(TAG, "progress：" + percent);
			int pro = (int) percent;

			// The row is re-read on every call, so in-memory values set by an earlier post are
			// replaced by the stored ones.
			progressDownload= CzingDBDAO.queryDownload(downloadBean.getResId());
			if (pro - progressFlag > 3 ) {


				// The total size is fetched from the manager only when a post is due.
				totalSize= dm.singleDownloadStatus((int)taskId).getTotalSize();

				progressFlag = pro;
				String downloadPerSize = getDownloadPerSize(downloadedLength,
						totalSize);
				progressDownload.setStatus(3);
				progressDownload.setDownloadPerSize(downloadPerSize);
				progressDownload.setProgress(pro);
				eventBus.post(progressDownload);
			}
		}

		@Override
		public void OnDownloadFinished(long taskId) {

		}

		@Override
		public void OnDownloadRebuildStart(long taskId) {

		}

		@Override
		public void OnDownloadRebuildFinished(long taskId) {

		}

		/**
		 * Completion forces status 6 and progress 100 in the row, then posts the re-read bean
		 * followed by the updateListClass string.
		 */
		@Override
		public void OnDownloadCompleted(long taskId) {

			Log.i(TAG, "onComplete");


			ContentValues cv = new ContentValues();
			cv.put("status", 6);
			cv.put("downloadProgress", 100);
			String[] whereArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, "resId=?", whereArgs);
			final DownloadBean dlb = CzingDBDAO.queryDownload(downloadBean.getResId());
			eventBus.post(dlb);

			eventBus.post("updateListClass");
		}


		/**
		 * A lost connection marks the row with status 5 and posts the re-read row, the same
		 * outcome as an IOException inside run().
		 */
		@Override
		public void connectionLost(long taskId) {
			Log.i(TAG, "onFailure");

			ContentValues cv = new ContentValues();
			cv.put("status", 5);
			String[] whereArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, "resId=?", whereArgs);
			DownloadBean dlb = CzingDBDAO.queryDownload(downloadBean.getResId());
			eventBus.post(dlb);


		}

		/**
		 * Both branches add a fresh task and map its id to the manager in dmMap; they differ only
		 * in how the resourceInfo row is written.
		 */
		@Override
		public void run() {
			try {
				Log.e("downloadBean-----------", downloadBean.toString());
				if (downloadBean.getDownloadId() == null) {
					// 第一次下载资源的时候downloadId为null
					int mToken = dm.addTask(downloadBean.getFilename(), downloadBean.getUrl(), true, false);
					// The new task id is also mapped to the manager, so code holding only
					// downloadId can reach it.
					//把downloadId与downloadManager映射
					EleduApplication.dmMap.put(String.valueOf(mToken), dm);

					new NotificationCompat.Builder(DownloadProService.this.getApplicationContext()).build();

					//在成功获取资源下载链接的时候就向本地数据库中录入这条信息
					existDownloadBean = CzingDBDAO.queryDownload(downloadBean.getResId());
					// 如果这个下载信息还不存在，就在数据库添加它
					if (existDownloadBean == null) {
						//把资源信息存入数据库

						ContentValues cv = new ContentValues();
						// This block runs only when no row exists yet; an existing row keeps its
						// stored values, and OnDownloadStarted later writes the new task id into
						// it.
						cv.put("resId", downloadBean
								.getResId());

						cv.put("downloadUrl",
								downloadBean.getUrl());
						// 在确定开始下载时就把资源状态设置为下载中
						cv.put("status", 3);
						cv.put(DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID, downloadBean.getBigThumbId());
						cv.put("fileName", downloadBean.getFilename());
						cv.put("fileSize", downloadBean.getFileSize());
						cv.put("localPath", downloadBean.getLocalPath());
						cv.put("downloadProgress", 0);
						cv.put("downloadTime", downloadBean
								.getDownloadTime());
						cv.put("downloadId", mToken);
						cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, "0M/0M");

						//把资源信息插入数据库
						CzingDBDAO.insert("resourceInfo", cv);
					}
					// Started once the row exists, so the task's callbacks find it.
					dm.startDownload(mToken);

				} else {

					// 资源已经下载过但没有下载完或者失败：先删除之前的下载任务及文件，再重新添加
					dm.delete(Integer.parseInt(downloadBean.getDownloadId()),
							true);

					int mToken = dm.addTask(downloadBean.getFilename(),
							downloadBean.getUrl(), true, false);
					EleduApplication.dmMap.put(String.valueOf(mToken), dm);
					new NotificationCompat.Builder(DownloadProService.this.getApplicationContext()).build();

					// Unlike the first branch, the row is always rewritten here, so progress
					// returns to 0, the size text to 0M/0M and downloadId to the new task id.
					ContentValues cv = new ContentValues();
					cv.put("resId", downloadBean
							.getResId());
					cv.put("downloadUrl",
							downloadBean.getUrl());
					// 在确定开始下载时就把资源状态设置为下载中
					cv.put("status", 3);
					cv.put(DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID, downloadBean.getBigThumbId());
					cv.put("fileName", downloadBean.getFilename());
					cv.put("fileSize", downloadBean.getFileSize());
					cv.put("localPath", downloadBean.getLocalPath());
					cv.put("downloadProgress", 0);
					cv.put("downloadTime", downloadBean
							.getDownloadTime());
					cv.put("downloadId", mToken);
					cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, "0M/0M");
					// 用新的downloadId更新数据库中的资源信息
					String[] whereArgs = {downloadBean.getResId()};
					CzingDBDAO.update("resourceInfo", cv,
							"resId=?", whereArgs);
					dm.startDownload(mToken);
				}


				// Posted in both branches, after the row is written and the task starts.
				eventBus.post("updateDownloadBean");

			} catch (IOException e) {
				// Failures are printed, the row is marked status 5 and the re-read row is posted.
				e.printStackTrace();
				ContentValues cv = new ContentValues();
				cv.put("status", 5);
				String[] whereArgs = {downloadBean.getResId()};
				CzingDBDAO.update("resourceInfo", cv, "resId=?", whereArgs);
				DownloadBean dlb = CzingDBDAO.queryDownload(downloadBean.getResId());
				// The re-read row is posted only if it exists, since the failure may come before
				// the row was inserted.
				if (dlb != null) {
					eventBus.post(dlb);
				}

			}

		}

	}

}
