/*
 * Holds one textbook entry as seven plain text fields with paired getters and setters and no
 * logic. Grade, term and revision number are strings, so any ordering or arithmetic on them needs
 * parsing by the caller. A field never set stays null.
 */
package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * A synchronised textbook (row of sync_book_svc); every field is text.
 */
public class SyncBookBean implements Serializable {

	/**
	 * Fixed at 1 so stored serialized entries still match this class while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String phase;
	private String grade;
	private String term;
	private String subjectCode;
	private String bookVersion;
	private String revisionNum;
	private String syncBookName;

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getBookVersion() {
		return bookVersion;
	}

	public void setBookVersion(String bookVersion) {
		this.bookVersion = bookVersion;
	}

	public String getRevisionNum() {
		return revisionNum;
	}

	public void setRevisionNum(String revisionNum) {
		this.revisionNum = revisionNum;
	}

	public String getSyncBookName() {
		return syncBookName;
	}

	public void setSyncBookName(String syncBookName) {
		this.syncBookName = syncBookName;
	}
}
