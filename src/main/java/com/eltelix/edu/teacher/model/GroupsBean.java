/*
 * Holds one group as plain mutable text fields. The type is a string code, so it must be compared
 * with equals against the values in the class comment, not with ==.
 */
package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * An SNS group (row of the groups table). type: "0"/"4" interest circle, "2" class, "7" special.
 */
public class GroupsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logo;
	private String type;
	private String tag;
	private String schoolName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	@Override
	public String toString() {
		// Shows only id, name and type; logo, tag and school name are left out.
		return "GroupsBean{id=" + id + ", name=" + name + ", type=" + type + "}";
	}
}
