package com.eltelix.edu.teacher.main.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.FileBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Files of chat messages on the file service (CHECKFILE, SAVEFILE, UPLOAD_CHUNK, download).
 * Progress goes out as the filetransfer intents on the EventBus.
 */
public class FileUploadUtil {
	private static final String TAG = "FileUploadUtil";

	/**
	 * Uploads the file at the FileBean's local path as one chunk, unless the service already has
	 * it, and sets fileId, fileMD5, fileSize and serverPath. Returns false if it fails.
	 */
	public static boolean upload(Context context, CzingMessageBean bean) {
		FileBean fileBean = bean.getFileBean();
		File file = new File(fileBean.getLocalPath());
		try {
			String md5 = MD5Util.getFileMD5String(file);
			fileBean.setFileMD5(md5);
			fileBean.setFileSize(String.valueOf(file.length()));
			if (fileBean.getFileName() == null) {
				fileBean.setFileName(file.getName());
			}
			JSONObject check = new JSONObject(RestWebserviceUtil.getMethod(EduURLConstant.CHECKFILE + md5));
			String fileId = check.optString("fileId");
			if (!check.optBoolean("success") || !check.optBoolean("finished")) {
				if (!check.optBoolean("success")) {
					JSONObject save = new JSONObject(RestWebserviceUtil.postMethod(EduURLConstant.SAVEFILE
							+ "?fileName=" + URLEncoder.encode(fileBean.getFileName(), "UTF-8")
							+ "&fileSize=" + file.length() + "&md5=" + md5, new ArrayList<NameValuePair>()));
					if (!save.optBoolean("success")) {
						return false;
					}
					fileId = save.getString("fileId");
				}
				JSONObject chunk = new JSONObject(RestWebserviceUtil.postPictureWithProgress(
						EduURLConstant.UPLOAD_CHUNK + fileId + "/0", file.getAbsolutePath(), bean, context));
				if (!chunk.optBoolean("finished")) {
					return false;
				}
			}
			fileBean.setFileId(fileId);
			fileBean.setServerPath(EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + fileId);
			fileBean.setFileProgress(100);
			fileBean.setFileStatus(3);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "upload " + fileBean.getLocalPath() + ": " + e);
			return false;
		}
	}

	/**
	 * Where the file of a received message is kept: chat/<message id>_<file name> under the app's
	 * files, with any '/' of the name turned into '_' so that it stays in that folder.
	 */
	public static String localPath(Context context, String messageId, String fileName) {
		return new File(new File(context.getFilesDir(), "chat"),
				(messageId + "_" + fileName).replace('/', '_')).getAbsolutePath();
	}

	/**
	 * Downloads the file of a received message to its local path (blocking), then posts the final
	 * state: -3 done or -1 failed.
	 */
	public static void download(Context context, CzingMessageBean bean) {
		FileBean fileBean = bean.getFileBean();
		if (fileBean.getLocalPath() == null) {
			fileBean.setLocalPath(localPath(context, bean.getMessageId(), fileBean.getFileName()));
		}
		File file = new File(fileBean.getLocalPath());
		file.getParentFile().mkdirs();
		RestWebserviceUtil.getFileMethod(context, bean);
		if (file.exists() && String.valueOf(file.length()).equals(fileBean.getFileSize())) {
			fileBean.setFileProgress(100);
			fileBean.setFileStatus(-3);
		} else {
			fileBean.setFileProgress(0);
			fileBean.setFileStatus(-1);
		}
		Intent intent = new Intent();
		intent.addCategory("com.eltelix.im.parent.category.filetransfer");
		intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
		intent.putExtra("message", bean);
		EventBus.getDefault().post(intent);
	}
}
