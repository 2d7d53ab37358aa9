package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * One member of a group: SNS user name (read back as nick name), nickname in the group, real name,
 * small avatar and role ("0" parent, "1" teacher, "2" child, "3" other).
 */
public class GroupMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String gNickName;
	private String account;
	private String avatarSmall;
	private String role;
	private String name;

	public String getNickName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getgNickName() {
		return gNickName;
	}

	public void setgNickName(String gNickName) {
		this.gNickName = gNickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
