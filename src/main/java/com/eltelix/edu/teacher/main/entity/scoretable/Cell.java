package com.eltelix.edu.teacher.main.entity.scoretable;

/**
 * One cell of a score table: a student's name, a subject score or the total.
 */
public class Cell {

	private String score;

	public Cell() {
	}

	public Cell(String score) {
		this.score = score;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
