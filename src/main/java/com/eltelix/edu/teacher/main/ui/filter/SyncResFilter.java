/*
 * Callback receiving the current filter selection after each change.
 */
package com.eltelix.edu.teacher.main.ui.filter;

public interface SyncResFilter {

	void onUpdate(String phase, String grade, String term,
			String subjectCode, String version);

}
