/*
 * Plain bean holding one column title's question number as a string.
 */
package com.eltelix.edu.teacher.main.entity.scoretable;

public class ColTitle {

	/**
	 * 题号
	 */
	private  String  colNumber;

	public String getColNumber() {
		return colNumber;
	}

	public void setColNumber(String colNumber) {
		this.colNumber = colNumber;
	}
}
