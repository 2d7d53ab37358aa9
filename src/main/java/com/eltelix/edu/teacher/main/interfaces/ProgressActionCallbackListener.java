/*
 * Callback set for a tracked action: progress updates, success or saved results carrying url, date
 * and filename, and failure text.
 */
package com.eltelix.edu.teacher.main.interfaces;

public interface ProgressActionCallbackListener {

	public void onProgress(double progress);

	public void onSuccess(String url, String date, String filename);

	public void onFailure(String errorInfo);
	public void onSaved(String url, String date, String filename);
}
