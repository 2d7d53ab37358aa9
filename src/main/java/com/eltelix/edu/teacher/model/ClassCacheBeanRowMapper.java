/*
 * Converts the current cursor row of the class cache table into a ClassCacheBean, as the
 * SQLiteTemplate row callback.
 */
package com.eltelix.edu.teacher.model;

import android.database.Cursor;

import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.db.SQLiteTemplate;

public class ClassCacheBeanRowMapper implements SQLiteTemplate.RowMapper<ClassCacheBean> {

	@Override
	public ClassCacheBean mapRow(Cursor cursor, int index) {
		// Indices are looked up by column name for every row, so the query's column order is
		// irrelevant; getColumnIndex returns -1 for a column absent from the result.
		int classIdIndex = cursor
				.getColumnIndex(DataBaseHelper.classCacheCloums.classId);
		int scheduleIndex = cursor
				.getColumnIndex(DataBaseHelper.classCacheCloums.schedule);
		int homeworksIndex = cursor
				.getColumnIndex(DataBaseHelper.classCacheCloums.homeworks);
		int noticesIndex = cursor
				.getColumnIndex(DataBaseHelper.classCacheCloums.notices);

		String classId = cursor.getString(classIdIndex);
		String schedule = cursor.getString(scheduleIndex);
		String homeworks = cursor.getString(homeworksIndex);
		String notices = cursor.getString(noticesIndex);
		ClassCacheBean classCacheBean = new ClassCacheBean();
		classCacheBean.setClassId(classId);
		classCacheBean.setSchedule(schedule);
		classCacheBean.setHomeworks(homeworks);
		classCacheBean.setNotices(notices);

		return classCacheBean;
	}
}
