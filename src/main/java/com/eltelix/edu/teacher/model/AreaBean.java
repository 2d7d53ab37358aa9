package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * One entry of the province / city / area menu: its code, name and parent code.
 */
public class AreaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String pcode;

	public AreaBean(String code, String name, String pcode) {
		this.code = code;
		this.name = name;
		this.pcode = pcode;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPcode() {
		return pcode;
	}
}
