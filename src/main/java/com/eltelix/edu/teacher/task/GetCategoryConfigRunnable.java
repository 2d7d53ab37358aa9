/*
 * Fetches a school's module configuration and, when its application code differs from the stored
 * one, saves the raw JSON and downloads each category icon into an icons folder on external
 * storage. run only queues a Volley GET. Parsing, the code comparison and scheduling the downloads
 * all happen in the response callback, with each download handed to the thread pool as a
 * BaseFileDownloadRunnable. Network errors are only logged.
 */
package com.eltelix.edu.teacher.task;

import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eltelix.edu.teacher.common.CategoryPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.CategoryBean;
import com.eltelix.edu.teacher.model.CategoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GetCategoryConfigRunnable implements Runnable {
	
	private String school_id;
	public GetCategoryConfigRunnable(String school_id) {
		this.school_id = school_id;
	}

	@Override
	public void run() {
		String url = EduURLConstant.SCHOOL_MODULE_CONFIG + school_id + "?version=1";
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("CategoryConfig", response);
				CategoryConfig newConfig;
				try {
					// Malformed JSON ends here, and an empty body (Gson returns null) ends at the
					// check below; either way the stored config is kept.
					newConfig = new Gson().fromJson(response, CategoryConfig.class);
				} catch (JsonSyntaxException e) {
					Log.d("CategoryConfig", "" + e.getMessage());
					return;
				}
				if (newConfig == null) {
					return;
				}
				int oldConfigCode = CategoryPrefs.getApplicationCode(school_id);
				// Equal codes mean the stored config is current, so nothing is saved or
				// downloaded.
				if (newConfig.getApplicationCode() != oldConfigCode) {
					CategoryPrefs.setModuleConfig(school_id, response);
					List<CategoryBean> list = newConfig.getData();
					if (list != null) {
						for (CategoryBean bean : list) {
							File sdDir = Environment.getExternalStorageDirectory();
							StringBuffer localPath = new StringBuffer();
							localPath.append(sdDir.getAbsoluteFile()+"/");
							localPath.append("tyky_eledu/");
							localPath.append("icons/");
							String iconDir = localPath.toString();
							checkPhotoPath(iconDir);
							localPath.append(bean.getCategoryIcon()+".png");
							// Skips any icon whose name resolves outside the icons folder, for
							// example a name containing ../ segments.
							if (!isInDirectory(iconDir, localPath.toString())) {
								continue;
							}
							String url = EduURLConstant.SCHOOL_MODULE_ICON + bean.getCategoryIcon();
							
							ThreadPoolManager.getInstance().addAsyncTask(
									new BaseFileDownloadRunnable(localPath.toString(), url, "updateIcon"));
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("CategoryConfig", "" + error.getMessage());
			}
		});
		request.setShouldCache(false);
		EleduApplication.getInstance().addToRequestQueue(request);
	}
	//检查路径是否存在
		private void checkPhotoPath(String filePath) {
			File path = new File(filePath);
			// mkdirs also creates any missing parent folders.
			if (!path.exists()) {
				path.mkdirs();
			}
		}
	//检查文件是否位于目录之内
		private boolean isInDirectory(String dirPath, String filePath) {
			try {
				// The trailing separator makes a sibling such as icons2/x.png fail the prefix
				// test, and canonical paths resolve .. segments and symlinks. Any IOException
				// counts as outside.
				String base = new File(dirPath).getCanonicalPath() + File.separator;
				return new File(filePath).getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}
}
