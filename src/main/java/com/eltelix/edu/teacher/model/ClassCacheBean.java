/*
 * Cached data for one class: a class id plus homework, notice and schedule content, each kept as a
 * single string and filled from the class cache table by ClassCacheBeanRowMapper.
 */
package com.eltelix.edu.teacher.model;

public class ClassCacheBean {

	String classId;
	String homeworks;
	String notices;
	String schedule;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getHomeworks() {
		return homeworks;
	}

	public void setHomeworks(String homeworks) {
		this.homeworks = homeworks;
	}

	public String getNotices() {
		return notices;
	}

	public void setNotices(String notices) {
		this.notices = notices;
	}
}
