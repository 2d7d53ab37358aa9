package com.eltelix.edu.teacher.main.entity.scoretable;

/**
 * One title of the score table's title row: name, a subject or the total.
 */
public class RowTitle {

	private String subjectName;

	public RowTitle() {
	}

	public RowTitle(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
